// Stand-in for the Agora RTC SDK's event handler base class (the SDK is a media engine, not rebuilt here).
package io.agora.rtc;

/**
 * What the engine reports to the app. Every event does nothing unless a subclass overrides it.
 */
public abstract class IRtcEngineEventHandler {

    /** A user left of their own accord. */
    public static final int USER_OFFLINE_QUIT = 0;

    /** Figures of a session, reported when the channel is left. */
    public static class RtcStats {
        /** Seconds in the channel. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionLost() {
    }

    public void onError(int err) {
    }
}
