/*
 * Wraps one RtcEngine and at most one CallSession for a one-to-one or group call. startMeeting
 * clears earlier state and builds the session from CallParams. joinMeeting enters the engine
 * channel, and setCallState pushes each state to MeetingManager while driving the ringtone,
 * vibration and a one-second duration timer. hangUp and endCall leave the channel and cancel
 * timers and the call notification, then report the outcome to the controller listener. Most
 * queries return null, -1, "" or false while no session exists, and member lookups use the group
 * list when a group is set, otherwise the self and peer members.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.MeetingCallback;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.CallParams;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.CallSession;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipRole;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.ActivityTracker;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.SoundSettings;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeItemView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeMainBigView;
import com.selnotro.atwork.modules.voip.control.agora.RtcEventHandler;
import com.selnotro.atwork.modules.voip.control.agora.listener.VoipCallController;
import com.selnotro.atwork.modules.voip.control.agora.listener.VoipCallListener;
import com.selnotro.atwork.modules.voip.control.common.util.VibrateHelper;
import com.selnotro.atwork.modules.voip.service.VoipService;
import com.selnotro.atwork.modules.voip.utils.RingtonePlayer;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VoipManager implements MeetingCallback {

    /**
     * Created lazily by getInstance; sLock serialises the first creation.
     */
    public static VoipManager instance;

    private static Object sLock = new Object();

    /**
     * Null until init succeeds and again after releaseEngine; each engine call below checks for
     * null and then does nothing or returns false.
     */
    private RtcEngine mRtcEngine;

    private VoipCallController meetingListener = null;
    private VoipCallListener meetingUiListener = null;

    /**
     * Null means no call is in progress; isActive and most getters key off this field.
     */
    private CallSession meeting = null;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private RtcEventHandler rtcEventHandler = new RtcEventHandler();

    /**
     * A single thread runs the duration ticks, so onTimerTick and the notification refresh are
     * called off the main thread.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Handle of the repeating tick that is running, or null when no timer is running.
     */
    private ScheduledFuture timerTask;

    private VoipService voipService = new VoipService();

    public static VoipManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new VoipManager();
                }
            }
        }
        return instance;
    }


    /**
     * Registers rtcEventHandler to receive engine callbacks and asks for speaker volume reports
     * every 500 ms. If create throws, the exception is only printed and mRtcEngine keeps its
     * earlier value.
     */
    public void init(Context context) {
        LogUtil.e("key", "version -> " + RtcEngine.getSdkVersion());
        try {
            mRtcEngine = RtcEngine.create(context, AppConfig.agoraKey, rtcEventHandler);
            mRtcEngine.setLogFile(AppConfigUtil.getInstance().getLogFile());
            mRtcEngine.enableAudioVolumeIndication(500, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VoipService getVoipService() {
        return voipService;
    }


    public long getDurationSeconds() {
        return durationSeconds;
    }


    /**
     * Derived from the wall clock on each tick rather than counted, so a late or skipped tick does
     * not make the duration drift.
     */
    private long durationSeconds = 0;
    private long startTimeMillis = 0;

    private void startTimer() {
        // Cancelling first ensures only one repeating task updates the duration at a time.
        stopTimer();

        startTimeMillis = System.currentTimeMillis();
        durationSeconds = 0;

        timerTask = scheduler.scheduleAtFixedRate(() -> {
            // Ticks only do work while a UI listener is set. Example: with startTimeMillis at
            // 10,000 and a tick at 75,400, (75,400 - 10,000) / 1000 gives 65 seconds.
            if (getMeetingUiListener() != null) {
                durationSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000;
                LogUtil.e("agora", "time counting ->" + durationSeconds);
                // While the app is in the background, the ongoing notification is reposted each
                // second with the new duration.
                if (BaseApplication.isInBackground) {
                    VoipNotificationManager.getInstance().showOngoingNotification(AtworkApplication.appContext, durationSeconds);
                }
                // The duration is also copied into the session so it is still there after the
                // timer stops.
                CallSession meeting = getInstance().getMeeting();
                if (meeting != null) {
                    meeting.durationSeconds = durationSeconds;
                }
                getMeetingUiListener().onTimerTick(durationSeconds);
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void stopTimer() {
        if (timerTask != null) {
            // Passing true interrupts a tick that is already running.
            timerTask.cancel(true);
            timerTask = null;
        }
    }

    /**
     * True only once a session exists and its meetingUid has been set away from -1.
     */
    public boolean isMeetingActive() {
        return isActive() && -1 != meeting.meetingUid;
    }

    @Override
    public void joinMeeting(String meetingId, String token) {
        // Needs an active session: without one getSelfMember returns null and getUid would throw.
        // The state moves to StartCall before the channel is joined.
        if (mRtcEngine != null) {
            int uid = getSelfMember().getUid();

            getInstance().setCallState(CallState.CallState_StartCall);

            if (AppConfig.encryptionEnabled) {
                // The meeting id doubles as the encryption secret; a result of 0 means the engine
                // accepted it.
                int i = mRtcEngine.setEncryptionSecret(meetingId);
                LogUtil.e("key", "voip setEncryptionSecret result -> " + (i == 0));
            }

            mRtcEngine.joinChannel(token, meetingId, "", uid);

            LogUtil.e("key", "meeting id -> " + meetingId);
            LogUtil.e("key", "uid -> " + uid);
        }
    }

    @Override
    public boolean isVideoEnabled() {
        return isActive() && getSelfMember().videoEnabled;
    }

    @Override
    public void setMeetingUid(int uid) {
        // Ignored when no session exists.
        if (isActive()) {
            meeting.meetingUid = uid;
        }
    }

    /**
     * Lazily points the big view at the local user when meetingUid is still -1; returns -1 when no
     * session exists.
     */
    public int getBigViewUid() {
        if (isActive()) {
            if (-1 == getMeeting().meetingUid) {
                getMeeting().meetingUid = getSelfMember().getUid();
            }
            return getMeeting().meetingUid;
        }
        return -1;
    }

    /**
     * Only drops the reference; no engine method is called here.
     */
    public void releaseEngine() {
        mRtcEngine = null;
    }

    @Override
    public boolean isActive() {
        return null != meeting;
    }

    public CallSession getMeeting() {
        return meeting;
    }

    public void startMeeting(String meetingId, MeetingInfo info, VoipType type, CallParams params) {
        // resetMeeting also clears the engine reference and both listeners, so init and the
        // listener setters must run after this call for engine calls and callbacks to take effect.
        resetMeeting();

        meeting = new CallSession();

        meeting.meetingId = meetingId;
        meeting.mMeetingInfo = info;
        meeting.mVoipType = type;
        meeting.callParams = params;

        // Both branches share selfMember. Setting meetingGroup is what later makes isGroupMeeting
        // true, while one-to-one calls keep peerMember instead.
        if (params.isGroupMeeting()) {
            meeting.selfMember = params.selfMember;
            meeting.meetingGroup = params.meetingGroup;
        } else {
            meeting.selfMember = params.selfMember;
            meeting.peerMember = params.peerMember;
        }
    }

    public void setMeetingId(String meetingId) {
        if (isActive()) {
            meeting.meetingId = meetingId;
        }
    }

    public void setMeetingListener(VoipCallController listener) {
        this.meetingListener = listener;
    }

    public void setMeetingUiListener(VoipCallListener listener) {
        this.meetingUiListener = listener;
    }

    public VoipCallController getMeetingListener() {
        return meetingListener;
    }

    public VoipCallListener getMeetingUiListener() {
        return meetingUiListener;
    }

    @Override
    public String getMeetingId() {
        return isActive() ? meeting.meetingId : "";
    }

    @Override
    public void addMembers(ArrayList<VoipMeetingMember> members) {
        if (isActive()) {
            for (VoipMeetingMember member : members) {
                member.setStatus(UserStatus.UserStatus_NotJoined);

                meeting.meetingGroup.members.remove(member);
            }

            meeting.meetingGroup.members.addAll(members);

            if (getMeetingUiListener() != null) {
                getMeetingUiListener().onMembersChanged();
            }
        }
    }

    @Override
    public void setMeetingGroup(VoipMeetingGroup group) {
        if (isActive()) {
            meeting.meetingGroup = group;

            if (getMeetingUiListener() != null) {
                getMeetingUiListener().onMembersChanged();
            }
        }
    }


    @Override
    public VoipMeetingGroup createMeetingGroup() {
        VoipMeetingGroup meetingGroup = new VoipMeetingGroup();
        meetingGroup.members = new CopyOnWriteArrayList<>();
        meetingGroup.members.add(getSelfMember());
        meetingGroup.members.add(getPeerMember());
        meeting.meetingGroup = meetingGroup;

        return meeting.meetingGroup;
    }

    @Override
    public void endCall() {
        stopTimer();

        setCallState(CallState.CallState_Ending);

        setCallState(CallState.CallState_Ended);

        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }

        // Overtime and service timers exist only for group calls, so they are cancelled only
        // there.
        if (isGroupMeeting()) {
            MeetingManager.getInstance().getOvertimeNotifier().cancelAll();
            getVoipService().cancelAll();
        }

        MeetingManager.getInstance().cancelRefreshTimer();
        MeetingManager.getInstance().getTimeoutManager().cancelAll();

        VoipNotificationManager.getInstance().cancelCallNotification(AtworkApplication.appContext);
    }

    /**
     * The outcome depends on how far the call got. Past Idle and Init it reports onCallEnded(-1);
     * otherwise an originator reports onCallCancelled and a recipient reports onCallRejected. Any
     * other role only ends the call.
     */
    public void hangUp() {
        if (!isActive()) {
            return;
        }

        if (VoipRole.Originator == getSelfMember().getRole()) {

            // Read before endCall, because endCall moves the state to Ended and would hide whether
            // the call had started.
            CallState callState = MeetingManager.getInstance().getCallState();

            getInstance().endCall();

            if (CallState.CallState_Idle != callState && CallState.CallState_Init != callState) {
                endCallWithReason(-1);
            } else if (VoipRole.Originator == getSelfMember().getRole() && getMeetingListener() != null) {
                getMeetingListener().onCallCancelled();
            }

        } else if (VoipRole.Recipient == getSelfMember().getRole()) {
            CallState callState = MeetingManager.getInstance().getCallState();

            getInstance().endCall();

            if (CallState.CallState_Idle != callState && CallState.CallState_Init != callState) {
                endCallWithReason(-1);
            } else if (getMeetingListener() != null) {
                getMeetingListener().onCallRejected();
            }
        } else {
            getInstance().endCall();
        }
    }


    /**
     * Clears the listener after notifying it, so a second hang-up cannot report the end twice;
     * nothing happens when no listener is set.
     */
    private void endCallWithReason(int reason) {

        if (getMeetingListener() != null) {
            ActivityTracker.clearActivities();
            getMeetingListener().onCallEnded(reason);
            setMeetingListener(null);
        }
    }


    public boolean setSpeakerphone(boolean enable) {
        if (mRtcEngine != null) {
            // The engine returns 0 on success, so any other code yields false.
            return mRtcEngine.setEnableSpeakerphone(enable) == 0;
        }
        return false;
    }

    public boolean isSpeakerphoneOn(Context context) {
        if (mRtcEngine != null) {
            return mRtcEngine.isSpeakerphoneEnabled();
        } else {
            // Without an engine, the stored preference stands in as the current speaker setting.
            return SoundSettings.getSpeakerphonePreference(context);
        }
    }


    /**
     * Mutes both the microphone and all incoming audio; the two results are ignored.
     */
    public void setMuted(boolean muted) {
        muteLocalAudio(muted);

        muteRemoteAudio(muted);
    }

    public boolean muteLocalAudio(boolean muted) {
        if (mRtcEngine != null) {
            int ret = mRtcEngine.muteLocalAudioStream(muted);
            if (ret == 0) {
                // The self member's flag changes only after the engine accepts the mute, so the UI
                // state matches the engine.
                getSelfMember().muted = muted;
                return true;
            }
        }
        return false;
    }

    public boolean muteRemoteAudio(boolean muted) {
        boolean succeed = false;
        if (mRtcEngine != null) {
            int ret = mRtcEngine.muteAllRemoteAudioStreams(muted);
            succeed = ret == 0;
        }

        return succeed;
    }

    public boolean enableVideo(boolean enable) {
        boolean succeed = false;
        if (mRtcEngine != null) {
            int ret = enable ? mRtcEngine.enableVideo() : mRtcEngine.disableVideo();
            succeed = ret == 0;
        }

        if (succeed && getSelfMember() != null) {
            // videoEnabled is recorded only after the engine succeeds; isVideoEnabled reads it
            // back.
            getSelfMember().videoEnabled = enable;
        }

        return succeed;
    }

    @Nullable
    public SurfaceView createRendererView(Context context) {
        if (mRtcEngine != null) {
            return RtcEngine.CreateRendererView(context);
        }
        return null;
    }

    /**
     * The local canvas is used when the uid is the self member's, and a remote canvas for any
     * other uid.
     */
    public boolean setupVideo(SurfaceView view, int uid) {
        if (getSelfMember().getUid() == uid) {
            return setupLocalVideo(view);
        } else {
            return setupRemoteVideo(view, uid);
        }
    }

    private boolean setupLocalVideo(SurfaceView view) {
        return mRtcEngine != null && mRtcEngine.setupLocalVideo(new VideoCanvas(view)) == 0;
    }

    private boolean setupRemoteVideo(SurfaceView view, int uid) {
        return mRtcEngine != null && mRtcEngine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid)) == 0;
    }

    /**
     * Binds a null canvas to the uid, detaching any view from it; local or remote is chosen the
     * same way as setupVideo.
     */
    public boolean setupVideoForUid(int uid) {
        if (getSelfMember().getUid() == uid) {
            return clearLocalVideo();
        } else {
            return clearRemoteVideo(uid);
        }
    }

    private boolean clearRemoteVideo(int uid) {
        return mRtcEngine != null && mRtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid)) == 0;
    }

    private boolean clearLocalVideo() {
        return mRtcEngine != null && mRtcEngine.setupLocalVideo(new VideoCanvas(null)) == 0;
    }

    /**
     * Both uids are detached before the views swap members. tileUid becomes meetingUid, so later
     * getBigViewUid calls return the uid now in the big view. Example: big view on 10 and tile on 20
     * gives big 20, tile 10, meetingUid 20.
     */
    public void swapVideoViews(MeetingVideoModeMainBigView bigView, MeetingVideoModeItemView itemView) {
        int bigViewUid = getBigViewUid();
        int tileUid = itemView.member.getUid();

        setupVideoForUid(bigViewUid);
        setupVideoForUid(tileUid);

        setMeetingUid(tileUid);

        bigView.setTag(tileUid);
        bigView.setMember(itemView.member);

        itemView.setTag(bigViewUid);
        // The old big-view member is looked up by uid; if no member has that uid, the tile gets
        // null.
        itemView.setMember(findMemberByUid(bigViewUid));

        bigView.refresh();
        itemView.refresh();
    }


    public boolean setCameraToFront() {
        // Works only when the engine is an RtcEngineImpl; any other engine type returns false.
        return mRtcEngine != null
                && mRtcEngine instanceof RtcEngineImpl
                && ((RtcEngineImpl) mRtcEngine).setVideoCamera(1) == 0;
    }

    public boolean switchCamera() {

        return mRtcEngine != null && mRtcEngine.switchCamera() == 0;
    }

    public void setCallState(CallState callState) {
        CallState currentCallState = MeetingManager.getInstance().getCallState();

        // Unchanged states are skipped, except ReConnecting, which is applied every time so
        // repeated reconnect events reach the UI.
        if (CallState.CallState_ReConnecting == callState || callState != currentCallState) {
            MeetingManager.getInstance().setCallState(callState);
            if (getMeetingUiListener() != null) {
                getMeetingUiListener().onCallStateChanged(callState);
            }

            switch (callState) {
                case CallState_Init:
                    // Every case rings except a group call this user started. A one-to-one
                    // originator and any recipient both hear it.
                    if (!isGroupMeeting() || VoipRole.Originator != getSelfMember().getRole()) {
                        RingtonePlayer.getInstance().play(AtworkApplication.appContext);
                    }
                    break;
                case CallState_Calling:
                    // Coming back from ReConnecting or Disconnected keeps the running timer, so
                    // the duration continues across the reconnection instead of restarting at 0.
                    if (CallState.CallState_ReConnecting != currentCallState
                            && CallState.CallState_Disconnected != currentCallState) {
                        startTimer();
                    }

                    if (VoipRole.Originator == getSelfMember().getRole()) {
                        VibrateHelper.vibrate(AtworkApplication.appContext, 100);
                    }

                    RingtonePlayer.getInstance().stop();
                    break;
                case CallState_Ended:
                    RingtonePlayer.getInstance().release();
                    break;
            }
        }
    }

    /**
     * Idle is written straight to MeetingManager, with no UI callback. That makes Init always
     * count as a change, so the ringtone logic runs even if the state was already Init.
     */
    public void acceptCall() {
        setIdleState();

        setCallState(CallState.CallState_Init);

        if (getMeetingListener() != null && VoipRole.Originator == getSelfMember().getRole()) {
            getMeetingListener().onCallInitiated();
        }
    }

    /**
     * Same sequence as acceptCall: force Idle, enter Init, and notify onCallInitiated only for the
     * originator.
     */
    public void acceptIncomingCall() {
        setIdleState();

        setCallState(CallState.CallState_Init);

        if (getMeetingListener() != null && VoipRole.Originator == getSelfMember().getRole()) {
            getMeetingListener().onCallInitiated();
        }
    }

    public boolean isMemberPresent(int uid) {
        VoipMeetingMember member = findMemberByUid(uid);
        return member != null;
    }

    public boolean isMemberJoined(int uid) {
        VoipMeetingMember member = findMemberByUid(uid);
        if (member != null) {
            return UserStatus.UserStatus_Joined == member.getStatus();
        }
        return false;
    }

    /**
     * Group calls scan the member list. One-to-one calls compare self, then peer, and expect peer
     * to be set. Returns null with no session or no match.
     */
    @Nullable
    public VoipMeetingMember findMemberByUid(int uid) {
        if (isActive()) {
            if (isGroupMeeting()) {
                for (VoipMeetingMember member : meeting.meetingGroup.members) {
                    if (uid == member.getUid()) {
                        return member;
                    }
                }
            } else {
                if (uid == getSelfMember().getUid()) {
                    return getSelfMember();
                }
                if (uid == getPeerMember().getUid()) {
                    return getPeerMember();
                }
            }
        }
        return null;
    }

    @Nullable
    public VoipMeetingMember findMemberById(String userId) {
        if (isActive()) {
            if (isGroupMeeting()) {
                for (VoipMeetingMember member : meeting.meetingGroup.members) {
                    if (userId.equals(member.getId())) {
                        return member;
                    }
                }
            } else {
                if (userId.equals(getSelfMember().getId())) {
                    return getSelfMember();
                }
                if (userId.equals(getPeerMember().getId())) {
                    return getPeerMember();
                }
            }
        }
        return null;
    }

    /**
     * Scans Joined and NotJoined members, skipping the current user, and reports whether any of
     * them has video on.
     */
    public boolean hasOtherVideoMember() {
        for (VoipMeetingMember member : getMembersToNotify()) {
            if (!User.isCurrentUser(AtworkApplication.appContext, member.getId()) && member.videoEnabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when no other member has joined, because the empty loop falls through.
     */
    public boolean allOtherMembersMuted() {
        for (VoipMeetingMember member : getJoinedMembers()) {
            if (!User.isCurrentUser(AtworkApplication.appContext, member.getId()) && !member.muted) {
                return false;
            }
        }
        return true;
    }

    @Override
    @NonNull
    public List<VoipMeetingMember> getMembersToNotify() {
        List<VoipMeetingMember> members = new ArrayList<>();
        for (VoipMeetingMember member : getAllMembers()) {
            if (UserStatus.UserStatus_Joined.equals(member.getStatus())
                    || UserStatus.UserStatus_NotJoined.equals(member.getStatus())) {
                members.add(member);
            }
        }
        return members;
    }

    @NonNull
    public List<VoipMeetingMember> getJoinedMembers() {
        List<VoipMeetingMember> members = new ArrayList<>();
        for (VoipMeetingMember member : getAllMembers()) {
            if (UserStatus.UserStatus_Joined.equals(member.getStatus())) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * A copy, so callers may change it freely. With no session it holds two null entries, since
     * getSelfMember and getPeerMember return null.
     */
    @NonNull
    public List<VoipMeetingMember> getAllMembers() {
        List<VoipMeetingMember> members = new ArrayList<>();
        if (isGroupMeeting()) {
            members.addAll(getMeeting().meetingGroup.members);
        } else {
            members.add(getSelfMember());
            members.add(getPeerMember());
        }
        return members;
    }

    public VoipMeetingMember getSelfMember() {
        return isActive() ? meeting.selfMember : null;
    }

    public VoipMeetingMember getPeerMember() {
        return isActive() ? meeting.peerMember : null;
    }

    /**
     * Copies mGateWay into the members held by CallParams. startMeeting stored the same self, peer
     * and group objects in the session, so lookups see the copied gateways too.
     */
    public void fillGateways(List<VoipMeetingMember> meetingMembers) {
        if (isActive()) {
            CallParams params = meeting.callParams;

            if (params.peerMember != null) {
                copyGateway(meetingMembers, params.peerMember);
            }

            if (params.selfMember != null) {
                copyGateway(meetingMembers, params.selfMember);
            }

            if (params.meetingGroup != null) {
                for (VoipMeetingMember member : params.meetingGroup.members) {
                    copyGateway(meetingMembers, member);
                }
            }
        }
    }

    private void copyGateway(List<VoipMeetingMember> meetingMembers, VoipMeetingMember targetMember) {
        // indexOf matches with equals, so a member without a matching entry keeps its current
        // gateway.
        int index = meetingMembers.indexOf(targetMember);
        if (-1 != index) {
            targetMember.mGateWay = meetingMembers.get(index).mGateWay;
        }
    }

    public VoipMeetingGroup getMeetingGroup() {
        return meeting.meetingGroup;
    }

    @Override
    public boolean isGroupMeeting() {
        return isActive() && null != meeting.meetingGroup;
    }

    @Override
    public void setMemberStatus(@NonNull VoipMeetingMember member, UserStatus status) {
        if (isActive()) {
            // Looks up the stored member by id so the session's own instance is updated, not the
            // one passed in; the UI is notified only when a match is found.
            VoipMeetingMember targetMember = findMemberById(member.getId());

            if (targetMember != null) {
                targetMember.setStatus(status);

                if (getInstance().getMeetingUiListener() != null) {
                    getInstance().getMeetingUiListener().onMembersChanged();
                }
            }
        }
    }


    @Override
    public void removeMember(String employeeId) {
        List<String> ids = new ArrayList<>();
        ids.add(employeeId);
        removeMembers(ids);
    }

    @Override
    public void removeMembers(List<String> employeeIds) {
        // Only group sessions change. All ids are removed before a single onMembersChanged call.
        if (isGroupMeeting()) {

            removeMembersById(employeeIds);

            if (getInstance().getMeetingUiListener() != null) {
                getInstance().getMeetingUiListener().onMembersChanged();
            }
        }
    }

    public void removeMembersById(List<String> removingMemberIds) {
        for (String memberId : removingMemberIds) {
            removeMemberById(memberId);
        }
    }

    /**
     * Compares the mUserId field directly and removes only the first match.
     */
    public void removeMemberById(String memberId) {
        VoipMeetingMember member = null;
        for (VoipMeetingMember existingMember : getMeetingGroup().members) {
            if (memberId.equals(existingMember.mUserId)) {
                member = existingMember;
                break;
            }
        }

        if (member != null) {
            getMeetingGroup().members.remove(member);
        }
    }

    @Override
    public void onMemberStatusChanged(String userId) {
        if (getMeetingUiListener() != null) {
            getMeetingUiListener().onMemberStatusChanged(userId);
        }
    }

    /**
     * Writes straight to MeetingManager, with no UI callback and no ringtone side effects.
     */
    public void setIdleState() {
        MeetingManager.getInstance().setCallState(CallState.CallState_Idle);
    }


    /**
     * Only stored here; resetMeeting sets it back to false.
     */
    private boolean meetingRecording = false;

    public void setRecording(boolean recording) {
        this.meetingRecording = recording;
    }

    public boolean isRecording() {
        return meetingRecording;
    }

    /**
     * Returns the manager to its no-call state: engine reference, session, listeners, duration and
     * recording flag are cleared, and the state is set to Idle without any UI callback.
     */
    public void resetMeeting() {
        releaseEngine();

        meeting = null;

        MeetingManager.getInstance().setCallState(CallState.CallState_Idle);
        setMeetingListener(null);
        setMeetingUiListener(null);

        durationSeconds = 0;
        startTimeMillis = 0;

        setRecording(false);
    }

}
