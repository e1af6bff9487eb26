package com.selnotro.atwork.modules.voip.control.agora.listener;

import com.selnotro.atwork.infrastructure.model.voip.CallState;

/**
 * The call screen as VoipManager sees it. The calls may come on any thread. The screen refreshes
 * on every members' change and shows the duration of each tick.
 */
public interface VoipCallListener {

    /** Each second of a connected call, with the seconds since it connected. */
    default void onTimerTick(long durationSeconds) {
        // The defaults only forward, so an implementer needs only onDurationChanged and
        // refreshCallView.
        onDurationChanged(durationSeconds);
    }

    /** Members came, went, or their status changed. */
    default void onMembersChanged() {
        // Both member changes default to a full refresh; override to update less.
        refreshCallView();
    }

    void onCallStateChanged(CallState callState);

    /** One member's status, audio or video changed. */
    default void onMemberStatusChanged(String userId) {
        refreshCallView();
    }

    void onDurationChanged(long durationSeconds);

    /** Shows the members, the buttons and the videos as the call now has them. */
    void refreshCallView();

    void showErrorToast(String error);
}
