// Stand-in for the Agora RTC SDK's engine implementation (the SDK is a media engine, not rebuilt here): no audio or video.
package io.agora.rtc.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The engine that RtcEngine.create hands out. Channels live in this process: an engine that joins
 * one is told of the engines already in it, and they of it. Events reach the handlers on the
 * main thread, posted after the call that caused them returns.
 */
public class RtcEngineImpl extends RtcEngine {

    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_READY = -3;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    /** channel name : the engines in it, in the order they joined. */
    private static final Map<String, List<RtcEngineImpl>> sChannels = new HashMap<>();

    private static final Random sRandom = new Random();

    private final IRtcEngineEventHandler mHandler;

    /**
     * Events are posted to the main thread here, whereas the Agora SDK calls its handler on a
     * thread of its own.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mChannel;

    private int mUid;

    private long mJoinTimeMillis;

    private boolean mSpeakerphone;

    private boolean mLocalAudioMuted;

    private boolean mVideoEnabled;

    public RtcEngineImpl(Context context, String appId, IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /** 0 is the rear camera, 1 the front one. */
    public int setVideoCamera(int camera) {
        return camera == 0 || camera == 1 ? 0 : ERR_INVALID_ARGUMENT;
    }

    @Override
    public int setLogFile(String filePath) {
        // The path is ignored in this stub; Agora writes its log to that file.
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        // No volumes are ever reported here, unlike Agora, which calls onAudioVolumeIndication at
        // that interval.
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        // The secret is ignored here; Agora encrypts the channel's media with it.
        return 0;
    }

    @Override
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        List<RtcEngineImpl> others;
        synchronized (sChannels) {
            if (mChannel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            List<RtcEngineImpl> engines = sChannels.get(channelName);
            if (engines == null) {
                engines = new ArrayList<>();
                sChannels.put(channelName, engines);
            }
            others = new ArrayList<>(engines);
            mChannel = channelName;
            mUid = optionalUid != 0 ? optionalUid : 1 + sRandom.nextInt(Integer.MAX_VALUE - 1);
            mJoinTimeMillis = System.currentTimeMillis();
            engines.add(this);
        }
        final String channel = mChannel;
        final int uid = mUid;
        // Elapsed is always 0 in this stub, while Agora gives the ms since joinChannel was called.
        report(() -> mHandler.onJoinChannelSuccess(channel, uid, 0));
        for (RtcEngineImpl other : others) {
            final int otherUid = other.mUid;
            final boolean otherMuted = other.mLocalAudioMuted;
            final boolean otherVideo = other.mVideoEnabled;
            report(() -> mHandler.onUserJoined(otherUid, 0));
            if (otherMuted) {
                report(() -> mHandler.onUserMuteAudio(otherUid, true));
            }
            if (otherVideo) {
                report(() -> mHandler.onUserEnableVideo(otherUid, true));
            }
            other.report(() -> other.mHandler.onUserJoined(uid, 0));
        }
        if (mLocalAudioMuted) {
            reportToOthers(handler -> handler.onUserMuteAudio(uid, true));
        }
        if (mVideoEnabled) {
            reportToOthers(handler -> handler.onUserEnableVideo(uid, true));
        }
        return 0;
    }

    @Override
    public int leaveChannel() {
        List<RtcEngineImpl> others;
        final int uid = mUid;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        synchronized (sChannels) {
            if (mChannel == null) {
                return 0;
            }
            List<RtcEngineImpl> engines = sChannels.get(mChannel);
            engines.remove(this);
            if (engines.isEmpty()) {
                sChannels.remove(mChannel);
            }
            others = new ArrayList<>(engines);
            stats.totalDuration = (int) ((System.currentTimeMillis() - mJoinTimeMillis) / 1000);
            mChannel = null;
            mUid = 0;
        }
        report(() -> mHandler.onLeaveChannel(stats));
        for (RtcEngineImpl other : others) {
            other.report(() -> other.mHandler.onUserOffline(uid, IRtcEngineEventHandler.USER_OFFLINE_QUIT));
        }
        return 0;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        if (mLocalAudioMuted != muted) {
            mLocalAudioMuted = muted;
            final int uid = mUid;
            reportToOthers(handler -> handler.onUserMuteAudio(uid, muted));
        }
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        // Ignored here; Agora stops playing every remote user's audio.
        return 0;
    }

    @Override
    public int enableVideo() {
        return setVideoEnabled(true);
    }

    @Override
    public int disableVideo() {
        return setVideoEnabled(false);
    }

    private int setVideoEnabled(boolean enabled) {
        if (mVideoEnabled != enabled) {
            mVideoEnabled = enabled;
            final int uid = mUid;
            reportToOthers(handler -> handler.onUserEnableVideo(uid, enabled));
        }
        return 0;
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        // The view is never drawn into here; Agora shows the local camera in it.
        return 0;
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        return remote != null ? 0 : ERR_INVALID_ARGUMENT;
    }

    @Override
    public int switchCamera() {
        return mVideoEnabled ? 0 : ERR_NOT_READY;
    }

    private void report(Runnable event) {
        if (mHandler != null) {
            mMainHandler.post(event);
        }
    }

    /** Reports an event of this engine to the other engines in its channel, if it is in one. */
    private void reportToOthers(Event event) {
        List<RtcEngineImpl> others;
        synchronized (sChannels) {
            if (mChannel == null) {
                return;
            }
            others = new ArrayList<>(sChannels.get(mChannel));
        }
        for (RtcEngineImpl other : others) {
            if (other != this) {
                other.report(() -> event.deliver(other.mHandler));
            }
        }
    }

    private interface Event {
        void deliver(IRtcEngineEventHandler handler);
    }
}
