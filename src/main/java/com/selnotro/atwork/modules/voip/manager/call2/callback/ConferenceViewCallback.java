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
    default void onDurationChanged(long seconds) {
        // Each default here only forwards to the method below it; overriding the default one stops
        // that forwarding.
        onCallTimeChanged(seconds);
    }

    void onCallTimeChanged(long duration);

    /** The member list or a member's state changed. */
    void refreshView();

    void onUserListUpdated();

    default void showPoorSignal() {
        onNetworkPoor();
    }

    void onNetworkPoor();

    void onPhoneStateChanged(PhoneState phoneState);

    void onPhoneConnectionChanged(boolean connected);

    void onSpeakerChanged(boolean on);

    /** The names of who speaks now, space-separated. */
    default void onSpeakersChanged(String displayNames) {
        onSpeakingChanged(displayNames);
    }

    void onSpeakingChanged(String userName);

    /** A member started video. */
    default void onMemberSpeaking(String userId) {
        // A member starting video is forwarded as onVideoMemberAdded.
        onVideoMemberAdded(userId);
    }

    void onVideoMemberAdded(String userId);

    /** A member stopped video. */
    default void onVideoSpeakerRemoved(String userId) {
        onVideoMemberRemoved(userId);
    }

    void onVideoMemberRemoved(String userId);

    /** A member's video changed; the screen names the member by the second id (none here). */
    default void onVideoStatusChanged(String userId) {
        // The one-argument form passes a null device id.
        onVideoStatusChanged(userId, null);
    }

    void onVideoStatusChanged(String userId, String deviceId);

    /**
     * Does nothing unless overridden.
     */
    default void loadMemberVideo(String userId, String domainId) {
    }

    /** The window to draw a member's video in, or null when the screen has none for them. */
    default Object getMemberRenderWindow(String userId) {
        // By default each ask creates a new remote view; null means the screen has no window for
        // that member.
        return createRemoteView(userId);
    }

    Object createRemoteView(String userId);

    /** A member's video no longer draws in that window. */
    default void detachRenderWindow(String userId, Object renderWindow) {
        // The window is handed back so the screen can let go of the right one when a member has
        // more than one.
        onRenderWindowReleased(userId, renderWindow);
    }

    void onRenderWindowReleased(String userId, Object renderWindow);

    /** Video view is off: no member's video is shown. */
    default void onConferenceDisabled() {
        // Forwards to onVideoStopped.
        onVideoStopped();
    }

    void onVideoStopped();

    void onDesktopShared();

    /**
     * Forwards to onDesktopStopped, like onDesktopViewing to onDesktopRefresh.
     */
    default void hideDesktopShare() {
        onDesktopStopped();
    }

    void onDesktopStopped();

    default void onDesktopViewing() {
        onDesktopRefresh();
    }

    void onDesktopRefresh();

    void onDesktopViewerStopped();

    void onToast(String content);
}
