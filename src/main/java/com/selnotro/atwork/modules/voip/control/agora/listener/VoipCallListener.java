package com.selnotro.atwork.modules.voip.control.agora.listener;

import com.selnotro.atwork.infrastructure.model.voip.CallState;

/**
 * The call screen as VoipManager sees it. The calls may come on any thread.
 */
public interface VoipCallListener {

    /** Each second of a connected call, with the seconds since it connected. */
    void onTimerTick(long durationSeconds);

    /** Members came, went, or their status changed. */
    void onMembersChanged();

    void onCallStateChanged(CallState callState);

    /** One member's status, audio or video changed. */
    void onMemberStatusChanged(String userId);
}
