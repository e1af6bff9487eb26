// Stand-in for the Agora RTC SDK's engine (the SDK is a media engine, not rebuilt here): no audio or video.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;

/**
 * The engine that puts this device into a channel. Methods answer 0 on success and a negative
 * error code otherwise. The stand-in carries no media: the engines of this process that join one
 * channel see each other join, leave, mute and turn video on or off, through their handlers.
 */
public abstract class RtcEngine {

    /**
     * Gives a fixed text here, unlike Agora, which gives the SDK's version number.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngineImpl(context, appId, handler);
    }

    /** A plain view that the video of a user would be drawn into. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int setLogFile(String filePath);

    /** How often, in ms, the speakers' volumes would be reported; 0 or less turns it off. */
    public abstract int enableAudioVolumeIndication(int interval, int smooth);

    public abstract int setEncryptionSecret(String secret);

    /** With uid 0 the engine picks one. Reports onJoinChannelSuccess, then a user joined per other user. */
    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    /** Reports onLeaveChannel; the others in the channel get onUserOffline. */
    public abstract int leaveChannel();

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract boolean isSpeakerphoneEnabled();

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int enableVideo();

    public abstract int disableVideo();

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int switchCamera();
}
