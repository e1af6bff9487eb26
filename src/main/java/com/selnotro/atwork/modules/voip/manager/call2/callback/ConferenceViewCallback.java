package com.selnotro.atwork.modules.voip.manager.call2.callback;

import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;

/**
 * The QSY call screen while in the conference, as VoipCallManager drives it: call state and
 * duration, members, speakers, the phone leg, the loudspeaker, video windows and desktop share.
 */
public interface ConferenceViewCallback {

    void onCallStateChanged(CallState callState);

    /** Seconds since the call connected. */
    void onDurationChanged(long seconds);

    /** The member list or a member's state changed. */
    void refreshView();

    void showPoorSignal();

    void onPhoneStateChanged(PhoneState phoneState);

    void onPhoneConnectionChanged(boolean connected);

    void onSpeakerChanged(boolean on);

    /** The names of who speaks now, space-separated. */
    void onSpeakersChanged(String displayNames);

    /** A member started video. */
    void onMemberSpeaking(String userId);

    /** A member stopped video. */
    void onVideoSpeakerRemoved(String userId);

    void onVideoStatusChanged(String userId);

    void loadMemberVideo(String userId, String domainId);

    /** The window to draw a member's video in, or null when the screen has none for them. */
    Object getMemberRenderWindow(String userId);

    /** A member's video no longer draws in that window. */
    void detachRenderWindow(String userId, Object renderWindow);

    /** Video view is off: no member's video is shown. */
    void onConferenceDisabled();

    void onDesktopShared();

    void hideDesktopShare();

    void onDesktopViewing();

    void onDesktopViewerStopped();
}
