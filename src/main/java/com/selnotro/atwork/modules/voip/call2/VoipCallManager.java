/*
 * Singleton that runs one voice or video call at a time over the Tang conference SDK, holding its
 * participants, call state, phone dial-out, video windows and desktop-share state. startP2pCall or
 * startGroupCall wipes the previous call through clearCallData and enters Init, and startCallTo
 * then asks the SDK wrapper to join. SDK events such as onConfJoined, onUserJoined, onUserLeft,
 * onTangUserChanged and onAudioDataReady feed tryStartCalling, which moves the call to Calling
 * once it may start. A lazily built MemberState list, with cached speaking and video sublists,
 * merges the SDK roster with the self, peer or group members, and changes are pushed to the two
 * view callbacks, often posted on mHandler. endCall tears the call down and, when the SDK session
 * is valid, arms a two-second timer that forces onConfLeft so the call reaches Ended even if the
 * SDK reports nothing.
 */
package com.selnotro.atwork.modules.voip.call2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipNotificationManager;
import com.selnotro.atwork.infrastructure.MeetingCallback;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.CallType;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipRole;
import com.selnotro.atwork.infrastructure.model.voip.AudioType;
import com.selnotro.atwork.infrastructure.model.voip.MemberState;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ActivityTracker;
import com.selnotro.atwork.modules.voip.manager.call2.callback.CallViewCallback;
import com.selnotro.atwork.modules.voip.manager.call2.callback.ConferenceViewCallback;
import com.selnotro.atwork.modules.voip.manager.call2.sdk.TangAudioController;
import com.selnotro.atwork.modules.voip.manager.call2.sdk.TangDesktopController;
import com.selnotro.atwork.modules.voip.manager.call2.sdk.TangVideoController;
import com.selnotro.atwork.modules.voip.manager.call2.sdk.TangSdkWrapper;
import com.selnotro.atwork.modules.voip.manager.call2.util.PermissionHelper;
import com.selnotro.atwork.modules.voip.manager.call2.util.TangUserHelper;
import com.selnotro.atwork.modules.voip.manager.call2.util.VoipRouteController;
import com.selnotro.atwork.modules.voip.control.common.util.VibrateHelper;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.PhoneCallNum;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoipCallManager implements MeetingCallback {
    /**
     * Created by getInstance and then kept; each new call resets its fields through clearCallData
     * instead of making a new instance.
     */
    private static VoipCallManager instance = null;

    private final int sdkVersion = 1;
    /**
     * Set only by init and shared by every call; setSystemSpeaker and isSystemSpeakerOn return
     * early while it is null, and it is also the context used for vibration.
     */
    private static Context appContext;

    /**
     * init must run before any start call, because clearCallData calls reset() on this field and
     * then replaces it with a new wrapper. Most methods check isValid() before touching it.
     */
    private TangSdkWrapper sdkWrapper;

    private MeetingInfo mMeetingInfo;

    private String domain;
    private VoipType mVoipType;

    /**
     * All three lists are nulled by clearCallData. members is rebuilt by getMembers on demand, and
     * the other two are rebuilt from its entries, so all three share the same MemberState objects.
     */
    private List<MemberState> members = null;           // 所有的成员
    private List<MemberState> speakingMembers = null;   // 当前说话的人
    private List<MemberState> videoMembers = null;      // 所有显示视频的人

    private VoipMeetingMember selfMember = null;        // 用户
    private VoipMeetingMember peerMember = null;        // 对方

    private VoipMeetingGroup meetingGroup = null;       // 组会议的成员

    /**
     * Bit mask built with OR; the default sets both the audio and the video bits, and each start
     * method overwrites it with the caller's value.
     */
    private int callType = CallType.CallType_Audio.value() | CallType.CallType_Video.value();
    private CallState callState = CallState.CallState_Idle;

    /**
     * Starts on the main looper, but clearCallData replaces it with a no-argument Handler, which
     * binds to the looper of whichever thread starts the next call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled by startCallTo and used by its originator fallback branch; cleared by clearCallData.
     */
    private String pendingNumber = "";

    private CallViewCallback callViewCallback = null;
    private ConferenceViewCallback conferenceViewCallback = null;

    private boolean cameraPermitted = false;
    private boolean conferenceEnabled = false;

    /**
     * pendingSpeaker and pendingHost are written by selectPendingSpeaker and read, then cleared,
     * by setPendingP2p; an empty pendingSpeaker means nothing is pending.
     */
    private String pendingSpeaker = "";
    private boolean pendingHost = false;
    private boolean p2pCall = false;

    /**
     * Camera used for local preview and publishing. Preview, publish and close only act while 0 <=
     * cameraIndex < camera count, and switchCamera clamps and rotates it. Example: on a one-camera
     * device switchCamera clamps 1 to 0, and (0+1)%1 leaves it at 0, so the rotation changes
     * nothing.
     */
    private int cameraIndex = 1;

    /**
     * remoteWidth and remoteHeight go to startRemoteVideo; localWidth and localHeight are passed
     * to setVideoSize after each remote preview starts.
     */
    private int remoteWidth = 360;
    private int remoteHeight = 640;

    private int localWidth = 360;
    private int localHeight = 640;

    private String phoneNumber = "";
    /**
     * Tracks only the dial-out started by dialPhone: it goes Idle, then Connecting, then Connected
     * or Disconnect; onSessionErrorHandle and hangUpPhone put it back to Idle.
     */
    private PhoneState phoneState = PhoneState.PhoneState_Idle;

    /**
     * Both values are in whole seconds; the duration timer recomputes callDuration from
     * callStartTime on each tick.
     */
    private long callDuration = 0;
    private long callStartTime = 0;
    private Timer durationTimer = null;
    private TimerTask durationTask = null;
    private Timer ringTimer = null;
    private TimerTask ringTimeoutTask = null;
    private Timer endTimer = null;
    private TimerTask endTask = null;
    /**
     * Set by the ring timeout before it calls endCall, so setCallState(Ended) skips its usual
     * audio route change.
     */
    private boolean callTimedOut = false;       // 是否通话超时
    private boolean callingStarted = false;     // 是否通话已经进行

    /**
     * SDK user id of the member sharing a desktop; 0 means no share, which is exactly how
     * isDesktopShared decides.
     */
    private long sharingUserId = 0;             // 桌面分享用户Id

    private VoipCallManager() {
        callState = CallState.CallState_Idle;
    }

    public static VoipCallManager getInstance() {
        if (instance == null) {
            instance = new VoipCallManager();
        }
        return instance;
    }

    /**
     * Any exception is printed and swallowed, so the steps after the one that throws do not run.
     * The wrapper is created only once; later calls reuse it.
     */
    public void init(final Context context, final String licenseCode) {
        try {
            appContext = context;
            TangSdkWrapper.init(context, licenseCode);
            if (sdkWrapper == null) {
                sdkWrapper = new TangSdkWrapper();
            }
            VoipRouteController.getInstance().init(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * clearCallData runs first because it nulls selfMember, peerMember and meetingGroup; storing
     * the new participants before it would lose them. setCallState(Init) stops any old duration
     * timer and sets the audio route, and the view update is posted so it runs on mHandler's
     * looper after this method returns.
     */
    public void startP2pCall(final int callType, final VoipMeetingMember self, final VoipMeetingMember peer) {
        clearCallData();
        callingStarted = false;
        this.callType = callType;
        selfMember = self;
        peerMember = peer;
        p2pCall = true;
        setCallState(CallState.CallState_Init);

        // Only the caller arms the 60-second ring timeout; a recipient's unanswered call is not
        // ended by this class.
        if (selfMember.getRole() == VoipRole.Originator) {
            startRingTimeout();
        }

        // The runnable reads the members through the getters when it runs, not when it is posted,
        // so it shows whatever call is current at that moment.
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (getCallViewCallback() != null) {
                            getCallViewCallback().showMember(getSelfMember().mUserId, getSelfMember().mDomainId);
                            getCallViewCallback().showMember(getPeerMember().mUserId, getPeerMember().mDomainId);
                            if (getSelfMember().getRole() == VoipRole.Originator) {
                                getCallViewCallback().showConnecting();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Follows the same reset-then-store order as startP2pCall but stores the group instead of a
     * peer. No ring timeout is armed, and p2pCall is false, so the one-to-one window swapping in
     * onVideoMemberAdded and onVideoMemberRemoved stays off.
     */
    public void startGroupCall(final int callType, final VoipMeetingMember self, final VoipMeetingGroup group) {
        clearCallData();
        callingStarted = false;
        this.callType = callType;
        selfMember = self;
        meetingGroup = group;
        p2pCall = false;
        setCallState(CallState.CallState_Init);

        mHandler.post(() -> {
            if (getCallViewCallback() != null) {
                getCallViewCallback().showMember(getSelfMember().mUserId, getSelfMember().mDomainId);
                getCallViewCallback().showGroup(getMeetingGroup());
                if (getSelfMember().getRole() == VoipRole.Originator) {
                    getCallViewCallback().showConnecting();
                }
            }
        });

    }

    public void setCallViewCallback(CallViewCallback callViewCallback) {
        this.callViewCallback = callViewCallback;
    }

    public void setConferenceViewCallback(ConferenceViewCallback callback) {
        conferenceViewCallback = callback;
    }

    /**
     * 是否是组通讯
     */
    @Override
    public boolean isGroupMeeting() {
        // Group mode depends only on meetingGroup being non-null, so createGroup and syncGroup can
        // turn a running one-to-one call into a group call.
        return meetingGroup != null;
    }

    public CallState getCallState() {
        return callState;
    }

    public VoipMeetingMember getSelfMember() {
        return selfMember;
    }

    public VoipMeetingMember getPeerMember() {
        return peerMember;
    }

    /**
     * 由当前的成员创建组
     */
    @Override
    public VoipMeetingGroup createGroup() {
        // Wraps the current self and peer in a new group and makes it the active group, which
        // switches isGroupMeeting to true. The CopyOnWriteArrayList lets fillMember append
        // placeholder members while other code is looping over this list.
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.members = new CopyOnWriteArrayList<VoipMeetingMember>();
        group.members.add(getSelfMember());
        group.members.add(getPeerMember());
        meetingGroup = group;
        return meetingGroup;
    }

    public VoipMeetingGroup getMeetingGroup() {
        return meetingGroup;
    }

    public CallViewCallback getCallViewCallback() {
        return callViewCallback;
    }

    public ConferenceViewCallback getConferenceViewCallback() {
        return conferenceViewCallback;
    }

    /**
     * 点击结束电话
     * 有可能对方没有接听
     */
    public void onEndCallClicked() {
        // With no self member there is no call to end, so the button does nothing.
        VoipMeetingMember self = getSelfMember();
        if (self == null) {
            return;
        }
        /*
		 * 对于主动发起呼叫的人
		 * 在会议中按此按钮则表示会议结束
		 * 在响铃中按此按钮则表示主动取消
		 */
        if (self.getRole() == VoipRole.Originator) {
            // The state and the user count are read before endCall, which moves callState to
            // Ending or Ended, so the branch below still sees the state from before the hang-up.
            CallState state = getCallState();
            int totalUsers = getUserCount();
            endCall();

            // Idle or Init means the other side never connected. Otherwise onCallEnded closes the
            // screen with the user count taken before leaving.
            if (state == CallState.CallState_Idle || state == CallState.CallState_Init) {
                /*
				 * 未接通情况下，服务端不会回调如下函数，需要手动关闭视图
				 */
                if (self.getRole() ==  VoipRole.Originator) {
                    // The one-second delay lets endCall's teardown start before the call screen is
                    // told the call was cancelled.
                    mHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (getCallViewCallback() != null) {
                                        getCallViewCallback().onCancelled();
                                    }
                                }
                            }, 1000
                    );
                }
            } else {
                onCallEnded(totalUsers);
            }
        } else if (self.getRole() ==  VoipRole.Recipient) {
            CallState state = getCallState();
            int totalUsers = getUserCount();
            endCall();

            // A recipient that has not connected gets showCallEnd at once instead of the caller's
            // delayed onCancelled.
            if (state == CallState.CallState_Idle || state == CallState.CallState_Init) {
                /*
				 * 未接通情况下，服务端不会回调如下函数，需要手动关闭视图
				 */
                if (getCallViewCallback() != null) {
                    getCallViewCallback().showCallEnd();
                }
            } else {
                onCallEnded(totalUsers);
            }
        }

        LogUtil.e("qsy", "qsy click end call time -> " + System.currentTimeMillis());
    }

    /**
     * 取消主叫
     */
    public void onCancelCallClicked() {
        VoipMeetingMember self = getSelfMember();
        if (self == null) {
            return;
        }
        // The caller's view is told about the cancel before endCall runs. onCallEnded is then used
        // only if the call had got past Init.
        if (VoipRole.Originator == self.getRole()) {
            if (getCallViewCallback() != null) {
                getCallViewCallback().onCancelled();
            }
            CallState state = getCallState();
            int totalUsers = getUserCount();
            endCall();

            if (CallState.CallState_Idle != state && CallState.CallState_Init != state) {
                onCallEnded(totalUsers);
            }
        } else if (VoipRole.Recipient == self.getRole()) {
            if (getCallViewCallback() != null && !isGroupMeeting()) {
            }
            CallState state = getCallState();
            int totalUsers = getUserCount();
            endCall();

            if (CallState.CallState_Idle != state && CallState.CallState_Init != state) {
                onCallEnded(totalUsers);
            }
        }
    }

    /**
     * 点击接听
     */
    public void onAcceptClicked() {
        // Only drives the view to its connecting and accepted screens; it changes no call state
        // and joins nothing.
        if (getCallViewCallback() != null) {
            LogUtil.e("qsy", "qsy click accpet call time -> " + System.currentTimeMillis());
            getCallViewCallback().showConnecting();
            getCallViewCallback().showAccepted();
        }
    }

    /**
     * An active dial-out is hung up before the number is cleared and the audio controller is
     * reset, so the controller never resets while a call leg is still live.
     */
    public void resetPhone() {
        if (!sdkWrapper.isValid()) {
            return;
        }
        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController != null) {
            if (phoneState == PhoneState.PhoneState_Connecting || phoneState == PhoneState.PhoneState_Connected) {
                hangUpPhone();
            }
            phoneNumber = "";
            audioController.reset();
        }
    }

    public void resumePhoneAudio() {
        if (!sdkWrapper.isValid()) {
            return;
        }
        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController != null) {
            audioController.resume();
        }
    }

    public void onSignalLevel(int level) {
        // Levels of 3 and above show the poor-signal prompt; lower levels are ignored, and nothing
        // ever hides the prompt.
        if (level >= 3) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getConferenceViewCallback() != null) {
                                getConferenceViewCallback().showPoorSignal();
                            }
                        }
                    }
            );
        }
    }

    /**
     * A false readiness value is ignored; a true one retries the move to Calling, which may have
     * been waiting only for audio.
     */
    public void onAudioDataReady(final boolean isReady) {
        if (!isReady) {
            return;
        }
        tryStartCalling();
    }

    /**
     * Reads the SDK's audioDataReady property into a variant; false when there is no audio
     * controller.
     */
    public boolean isAudioDataReady() {
        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController == null) {
            return false;
        }
        CGNetTangVariant result = new CGNetTangVariant();
        audioController.getPropertyValue("audioDataReady", result);
        return result.getBoolVal();
    }

    /**
     * Gate into Calling. It returns true at once when already Calling. From Init, StartCall or
     * Waiting it moves on when audio data is ready and, for a one-to-one call, the peer is either
     * in the session under its user id or connected through its phone line; a group call needs
     * only audio. Every other state returns false, and onConfJoined uses that result to enter
     * Waiting. Example: one-to-one in StartCall, audio ready, peer only on the phone with audio
     * status 4, gives Calling and starts the duration timer.
     */
    private boolean tryStartCalling() {
        if (getCallState() == CallState.CallState_Calling) {
            return true;
        }
        boolean isAudioDataReady = isAudioDataReady();
        if (getCallState() == CallState.CallState_Init ||
                getCallState() == CallState.CallState_StartCall ||
                getCallState() == CallState.CallState_Waiting) {
            boolean isPhoneAudioConnected = false;
            if (!isGroupMeeting()) {
                isPhoneAudioConnected = isPeerAudioConnected();
                boolean isPeerPresent = isPeerInSession();
                if (isAudioDataReady && (isPeerPresent || isPhoneAudioConnected)) {
                    setCallState(CallState.CallState_Calling);
                    startDurationTimer();
                    return true;
                }
            } else {
                if (isAudioDataReady) {
                    setCallState(CallState.CallState_Calling);
                    startDurationTimer();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up the SDK user named with the peer's phone number and accepts only audio status 4,
     * the same value updatePhoneState treats as connected and fillMember maps to TEL unmuted.
     */
    private boolean isPeerAudioConnected() {
        if (peerMember == null || TextUtils.isEmpty(peerMember.getPhone())) {
            return false;
        }
        if (!sdkWrapper.isValid()) {
            return false;
        }
        IGNetTangUser peerUser = sdkWrapper.getUserByName(peerMember.getPhone());
        if (peerUser == null) {
            return false;
        }
        return (peerUser.getAudioStatus() == 4);
    }

    /**
     * Presence only: true when the SDK has a user named with the peer's app user id, whatever that
     * user's audio state is.
     */
    private boolean isPeerInSession() {
        if (peerMember == null)
            return false;

        if (!sdkWrapper.isValid()) {
            return false;
        }
        IGNetTangUser peerUser = sdkWrapper.getUserByName(peerMember.mUserId);
        return (peerUser != null);
    }

    /**
     * 拨打会议电话
     */
    public void dialPhone(final String phoneNumber) {
        if (!sdkWrapper.isValid()) {
            return;
        }

        // 0 means the self member was not found in the SDK roster, so there is no user to attach
        // the phone leg to.
        long userId = getPhoneUserId();
        if (userId == 0) {
            return;
        }

        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController == null) {
            return;
        }

        boolean disconnected = false;
        if (phoneState == PhoneState.PhoneState_Connecting || phoneState == PhoneState.PhoneState_Connected) {
            hangUpPhone();
            disconnected = true;
        } else {
            resumePhoneAudio();
        }

        // Stored before the delayed branch because its runnable reads this field, not the
        // parameter, and it also looks up the user id and audio controller again when it runs.
        this.phoneNumber = phoneNumber;
        if (disconnected) {
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            PhoneCallNum call = new PhoneCallNum();
                            call.setNUserID(getPhoneUserId());
                            call.setSPhoneNum(VoipCallManager.this.phoneNumber);
                            phoneCallNumArray calls = new phoneCallNumArray(1);
                            calls.setitem(0, call);
                            TangAudioController audioController = sdkWrapper.getAudioController();
                            if (audioController != null) {
                                audioController.startCalls(calls, 1);
                            }
                            phoneState = PhoneState.PhoneState_Connecting;
                            if (getCallViewCallback() != null) {
                                getCallViewCallback().showPhoneNumber(VoipCallManager.this.phoneNumber);
                            }
                        }
                    }, 1000
            );

        } else {
            PhoneCallNum call = new PhoneCallNum();
            call.setNUserID(userId);
            call.setSPhoneNum(this.phoneNumber);
            phoneCallNumArray calls = new phoneCallNumArray(1);
            calls.setitem(0, call);
            sdkWrapper.getAudioController();
            audioController.startCalls(calls, 1);
            phoneState = PhoneState.PhoneState_Connecting;
            if (getCallViewCallback() != null) {
                getCallViewCallback().showPhoneNumber(this.phoneNumber);
            }
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void hangUpPhone() {
        if (!sdkWrapper.isValid()) {
            return;
        }
        // Only a Connecting or Connected leg is hung up. The state goes to Idle before the SDK
        // call, and the number is cleared in every case once the SDK is valid.
        if (phoneState == PhoneState.PhoneState_Idle || phoneState == PhoneState.PhoneState_Disconnect) {

        } else {
            phoneState = PhoneState.PhoneState_Idle;
            TangAudioController audioController = sdkWrapper.getAudioController();
            if (audioController != null) {
                long userId = getPhoneUserId();
                intArray users = new intArray(1);
                users.setitem(0, userId);
                audioController.hangUpUsers(users, 1);
            }
        }
        phoneNumber = "";
    }

    /**
     * Three separate reactions to one SDK user change. If it is the self member's SDK user during
     * a dial-out, phone state is checked again after 1000 ms. If it is a type-1 user named with
     * the peer's phone, the call may now start. Finally that user's member entry and video state
     * are refreshed.
     */
    public void onTangUserChanged(IGNetTangUser tangUser) {
        if (tangUser == null) {
            return;
        }
        if (getPhoneUserId() == tangUser.getUserID()) {
            if (phoneState == PhoneState.PhoneState_Connecting || phoneState == PhoneState.PhoneState_Connected) {
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                updatePhoneState();
                            }
                        }, 1000
                );
            }
        }
        if (tangUser.getUserType() == 1) {
            if (peerMember != null && !TextUtils.isEmpty(peerMember.getPhone())) {
                if (tangUser.getUserName().equals(peerMember.getPhone())) {
                    tryStartCalling();
                }
            }
        }
        String userId = TangUserHelper.toUserId(tangUser);
        refreshMemberVideo(userId);
    }

    /**
     * Moves Connecting to Connected when the self user's audio status reaches 4, and Connected to
     * Disconnect when it falls below 4. Example: status 2 while Connected gives Disconnect. Only
     * the connect path calls notifyPhoneConnection.
     */
    private void updatePhoneState() {
        IGNetTangUser user = null;
        if (sdkWrapper.isValid()) {
            user = sdkWrapper.getUserByID(getPhoneUserId());
        }
        if (user == null) {
            return;
        }
        long status = user.getAudioStatus();
        if (phoneState == PhoneState.PhoneState_Connecting) {
            if (status == 4) {
                phoneState = PhoneState.PhoneState_Connected;
                if (getConferenceViewCallback() != null) {
                    getConferenceViewCallback().onPhoneStateChanged(phoneState);
                }
                notifyPhoneConnection(true);
            }
        } else if (phoneState == PhoneState.PhoneState_Connected) {
            if (status < 4) {
                phoneState = PhoneState.PhoneState_Disconnect;
                if (getConferenceViewCallback() != null) {
                    getConferenceViewCallback().onPhoneStateChanged(phoneState);
                }
            }
        }
    }

    public void notifyPhoneConnection(boolean connected) {
        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().onPhoneConnectionChanged(connected);
        }
    }

    /**
     * 设置麦克风静音
     */
    public void setUserMuted(boolean muted) {
        if (!sdkWrapper.isValid()) {
            return;
        }

        long userId = getPhoneUserId();
        if (userId == 0) {
            return;
        }

        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController == null) {
            return;
        }

        intArray users = new intArray(1);
        users.setitem(0, userId);
        if (muted) {
            audioController.muteUsers(users, 1);
        } else {
            audioController.unmuteUsers(users, 1);
        }
    }

    public void setSpeakerphone(boolean on) {

        // Without a valid SDK session the system AudioManager is switched and the view is told at
        // once. With a session the SDK controller switches the speaker, and this method sends no
        // view notification.
        if (!sdkWrapper.isValid()) {
            setSystemSpeaker(on);
            notifySpeakerChanged(on);
            return;
        }

        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController == null) {
            return;
        }

        if (on) {
            audioController.enableSpeakerphone();
        } else {
            audioController.disableSpeakerphone();
        }

    }

    /**
     * Mirrors setSpeakerphone: the system speaker flag without a session, otherwise the SDK's
     * loudSpeakerStatus property, and false when there is no audio controller.
     */
    public boolean isSpeakerphoneOn() {

        if (!sdkWrapper.isValid()) {
            return isSystemSpeakerOn();
        }

        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController == null) {
            return false;
        }

        CGNetTangVariant result = new CGNetTangVariant();
        audioController.getPropertyValue("loudSpeakerStatus", result);
        return result.getBoolVal();
    }

    public void notifySpeakerChanged(boolean isOn) {
        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().onSpeakerChanged(isOn);
        }
    }

    private void setSystemSpeaker(boolean on) {
        if (appContext == null) {
            return;
        }
        // Turning the speaker on also sets MODE_IN_CALL first; turning it off leaves the audio
        // mode unchanged.
        if (on) {
            try {
                AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                AudioManager audioMgr = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                if (audioMgr != null) {
                    audioMgr.setSpeakerphoneOn(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean isSystemSpeakerOn() {
        if (appContext == null) {
            return false;
        }

        // A failing AudioManager lookup or call counts as speaker off.
        boolean on = false;
        try {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            on = audioManager.isSpeakerphoneOn();
        } catch (Exception ex) {
            ex.printStackTrace();
            on = false;
        }
        return on;
    }

    /**
     * 获得所有加入会议的成员
     */
    @Override
    @NonNull
    public List<VoipMeetingMember> getJoinedMembers() {
        // Keeps members whose status is Joined or NotJoined, so invited people who have not
        // arrived are included, while Left and every other status are dropped. Calling it may
        // build the member list.
        List<MemberState> members = getMembers();
        List<VoipMeetingMember> joined = new ArrayList<>();
        for (MemberState state : members) {
            VoipMeetingMember one = state.getMember();
            if (UserStatus.UserStatus_Joined.equals(one.getStatus())
                    || UserStatus.UserStatus_NotJoined.equals(one.getStatus())) {
                joined.add(one);
            }
        }
        return joined;
    }

    /**
     * 所有需要加入会议的成员
     */
    @NonNull
    public List<MemberState> getMembers() {
        // Returns the live cached list, so callers that add or remove entries change shared state.
        // An empty result is cached as well, so a list built before selfMember is set stays empty
        // until clearCallData nulls it.
        if (members == null) {
            members = buildMemberList();
        }
        return members;
    }

    /**
     * Insert-or-refresh by user id. An existing entry that fillMember can no longer resolve is
     * removed and null is returned. A new entry is added only if fillMember succeeds, which fails
     * with no self member, or in a one-to-one call for an unknown user when a peer already exists.
     */
    public MemberState updateMember(String userId, String domainId) {
        List<MemberState> list = getMembers();
        MemberState ms = findMember(userId, list);
        if (ms != null) {
            if (!fillMember(userId, domainId, ms)) {
                list.remove(ms);
                ms = null;
            }
        } else {
            ms = new MemberState();
            if (fillMember(userId, domainId, ms)) {
                list.add(ms);
            } else {
                ms = null;
            }
        }
        return ms;
    }

    /**
     * Linear search by SDK user id; null when no entry matches, including entries not yet seen by
     * the SDK, whose id was set to 0.
     */
    MemberState findMemberById(long tangUserId) {
        List<MemberState> members = getMembers();
        if (members == null) {
            return null;
        }
        MemberState memberState = null;
        for (MemberState ms : members) {
            if (ms == null) {
                continue;
            }
            if (ms.getTangUserId() == tangUserId) {
                memberState = ms;
                break;
            }
        }
        return memberState;
    }

    /**
     * 获取房间成员个数
     */
    public int getUserCount() {
        // 0 when the SDK is not valid; otherwise the SDK's count cast from long.
        if(!sdkWrapper.isValid()) {
            return 0;
        }
        return (int) sdkWrapper.getUserCount();
    }

    public void onUserJoined(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The domain comes from MeetingManager keyed by getMeetingId, which is empty for
        // one-to-one calls.
        MemberState ms = updateMember(userId, MeetingManager.getInstance().getMemberDomainId(getMeetingId(), userId));
        if (ms == null) {
            return;
        }
        if (ms.isVideoOn()) {
            addVideoMember(ms.getTangUserId());
        }

        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().refreshView();
        }

        // Vibrates and re-routes audio when someone joins a group call that is already running.
        if (getCallState() == CallState.CallState_Calling && isGroupMeeting()) {
            if (getUserCount() >= 1) {
                VibrateHelper.vibrate(appContext, 100);
                VoipRouteController.getInstance().setRoute(3, 0);
            }
        }

        // A joining peer may be the last condition tryStartCalling was waiting for.
        tryStartCalling();

        // Posted so the bridge between the peer's app user and phone user is attempted after this
        // event has finished updating member state.
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        connectUsers(userId);
                    }
                }
        );
    }

    /**
     * Refreshes the member from the SDK and makes the video list follow its videoOn flag, which
     * fillMember reads from the SDK's videoShareStatus property; the view is refreshed afterwards.
     */
    public void refreshMemberVideo(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        MemberState ms = updateMember(userId, MeetingManager.getInstance().getMemberDomainId(getMeetingId(), userId));
        if (ms == null) {
            return;
        }
        if (ms.isVideoOn()) {
            addVideoMember(ms.getTangUserId());
        } else { // 视频共享隐藏
            removeVideoMember(ms.getTangUserId());
        }

        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().refreshView();
        }
    }

    public void onUserLeft(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // In a one-to-one call, when the other party leaves and at most one SDK user remains, the
        // whole call is ended instead of just marking the member Left.
        if (!isGroupMeeting() && selfMember != null &&
                !userId.equals(selfMember.mUserId) &&
                getCallState() != CallState.CallState_Ending) {
            int userCount = getUserCount();
            if (userCount <= 1) {
                endCall();
                // onCallEnded runs here only if endCall already reached Ended, which happens when
                // the SDK was not valid or refused to end the conference; otherwise the end timer
                // or onConfLeft finishes the call.
                if (getCallState() == CallState.CallState_Ended) {
                    onCallEnded(0);
                }
                return;
            }
        }

        MemberState ms = findMember(userId, getMembers());
        if (ms != null) {
            if (ms.isVideoOn()) {
                removeVideoMember(ms.getTangUserId());
            }
            // setSpeaking refreshes the member through fillMember, which rewrites its status, so
            // Left is set after it to make sure that status sticks.
            setSpeaking(ms.getUserID(), false);
            ms.getMember().setStatus(UserStatus.UserStatus_Left);
            if (getConferenceViewCallback() != null) {
                getConferenceViewCallback().refreshView();
            }
        }
    }

    /**
     * Updates the member's speaking flag, then keeps speakingMembers as an insertion-ordered list,
     * firing onSpeakersChanged only when the list itself changed. Example: A speaking while absent
     * is added and "A" is reported; A speaking again reports nothing; A silent is removed and
     * reported.
     */
    public void setSpeaking(String userId, boolean speaking) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String domainId = MeetingManager.getInstance().getMemberDomainId(getMeetingId(), userId);
        if (speakingMembers == null) {
            speakingMembers = new ArrayList<MemberState>();
        }

        MemberState ms = updateMember(userId, domainId);
        if (ms != null) {
            ms.setSpeaking(speaking);
            if (getConferenceViewCallback() != null) {
                getConferenceViewCallback().refreshView();
            }
        }

        // Matches by user id rather than by object, so an entry rebuilt by updateMember still
        // finds its older list entry.
        MemberState historyState = null;
        for (MemberState state : speakingMembers) {
            if (state == null) {
                continue;
            }
            if (state.getMember().mUserId.equals(userId)) {
                historyState = state;
                break;
            }
        }

        boolean speakerChanged = false;
        if (historyState != null) {
            if (!speaking) {
                speakingMembers.remove(historyState);
                speakerChanged = true;
            } else {
                speakerChanged = false;
            }
        } else {
            // A member that updateMember could not resolve is never added, even if it is reported
            // as speaking.
            if (speaking && ms != null) {
                speakingMembers.add(ms);
                speakerChanged = true;
            } else {
                speakerChanged = false;
            }
        }

        if (getConferenceViewCallback() != null && speakerChanged) { // 通知列表内容变化
            String displayNames = getSpeakingNames();
            getConferenceViewCallback().onSpeakersChanged(displayNames);
        }
    }

    /**
     * 获得当前说话人的名字
     */
    public String getSpeakingNames() {
        // Returns an empty name string when the SDK is not valid or there are no members; in the
        // second case the cached speaking list is dropped too.
        if (!sdkWrapper.isValid()) {
            return "";
        }
        List<MemberState> all = getMembers();
        if (all == null || all.size() == 0) {
            speakingMembers = null;

            return "";
        }

        // A missing list is rebuilt from every member's isSpeaking flag, so it may include members
        // that setSpeaking never reported.
        if (speakingMembers == null) {
            speakingMembers = new ArrayList<MemberState>();
            for (MemberState one : all) {
                if (one != null && one.isSpeaking()) {
                    speakingMembers.add(one);
                }
            }
        }

        // Display names are joined with single spaces in list order; for example Ann then Bob
        // gives "Ann Bob".
        String displayedNames = "";
        boolean isFirst = true;
        for (MemberState one : speakingMembers) {
            if (one == null) {
                continue;
            }
            if (isFirst) {
                displayedNames = one.getMember().mShowName;
                isFirst = false;
            } else {
                displayedNames += " ";
                displayedNames += one.getMember().mShowName;
            }
        }
        return displayedNames;
    }

    /**
     * 获取所有拥有视频的成员
     */
    public List<MemberState> getVideoMembers() {
        // Returns null, not an empty list, when the SDK is not valid or there are no members, so
        // every caller checks for null. Otherwise it returns the live cached list, built once from
        // the members' videoOn flags.
        if (!sdkWrapper.isValid()) {
            return null;
        }
        List<MemberState> all = getMembers();
        if (all == null || all.size() == 0) {
            videoMembers = null;
            return null;
        }

        if (videoMembers == null) {
            videoMembers = new ArrayList<MemberState>();
            for (MemberState one : all) {
                if (one != null && one.isVideoOn()) {
                    videoMembers.add(one);
                }
            }
        }
        return videoMembers;
    }

    /**
     * 向视频列表中添加某个视频成员
     * 添加后会进行队列的处理
     */
    public void addVideoMember(long tangUserId) {
        List<MemberState> all = getMembers();
        if (all == null) {
            return;
        }
        List<MemberState> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return;
        }

        MemberState target = null;
        boolean cached = false;
        for (MemberState ms : videoMembers) {
            if (ms != null && ms.getTangUserId() == tangUserId) {
                ms.setVideoOn(true);
                target = ms;
                break;
            }
        }
        if (target == null) {
            for (MemberState ms : all) {
                if (ms != null && ms.getTangUserId() == tangUserId) {
                    ms.setVideoOn(true);
                    videoMembers.add(ms);
                    target = ms;
                    cached = true;
                    break;
                }
            }
        }

        if (target != null && cached) {
            onVideoMemberAdded(target);
        }
    }

    private void onVideoMemberAdded(MemberState target) {
        // Every addition is reported to the view as onMemberSpeaking, before the checks below.
        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().onMemberSpeaking(target.getMember().mUserId);
        }
        // The window swapping below runs only for a one-to-one call whose conference view is
        // enabled.
        if (!conferenceEnabled || !p2pCall) {
            return;
        }
        // When the other party starts video and no third member already has a window, their video
        // is bound, and the self preview is rebound if it had a window. When the self member
        // starts video, its preview is rebound.
        if (!selfMember.mUserId.equals(target.getMember().mUserId)) { // 其它用户开启视频
            List<MemberState> videoMembers = getVideoMembers();
            if (videoMembers == null) {
                return;
            }

            MemberState other = null;
            MemberState self = null;
            for (MemberState one : videoMembers) {
                if (one == null) {
                    continue;
                }
                if (one.getMember().mUserId.equals(selfMember.mUserId)) {
                    self = one;
                } else if (other == null &&
                        !one.getMember().mUserId.equals(target.getMember().mUserId) &&
                        one.getRenderWindow() != null) {
                    other = one;
                }
                if (self != null && other != null) {
                    break;
                }
            }

            if (other == null) {
                switchVideo(target.getMember().mUserId);
                if (self != null && self.getRenderWindow() != null) {
                    switchVideo(self.getMember().mUserId);
                }
            }
        } else { // 自己开启视频
            if (target.isVideoOn()) {
                updateVideoMember(target);
            }
        }
    }

    /**
     * 从视频列表中删除某个视频成员
     * 删除后会进行队列的处理
     */
    public void removeVideoMember(long tangUserId) {
        List<MemberState> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return;
        }
        MemberState target = null;
        for (MemberState ms : videoMembers) {
            if (ms != null && ms.getTangUserId() == tangUserId) {
                target = ms;
                break;
            }
        }
        if (target != null) {
            target.setVideoOn(false);
            videoMembers.remove(target);
            onVideoMemberRemoved(target);
        }
    }

    /**
     * Reports the removal to the view, then in an enabled one-to-one conference frees the window.
     * If another member with no window exists, it gets the window; otherwise the self preview is
     * rebound if it has one. With neither, or when the self member stops and no windows remain,
     * the conference is disabled.
     */
    private void onVideoMemberRemoved(MemberState target) {
        if (getConferenceViewCallback() == null) {
            return;
        }

        getConferenceViewCallback().onVideoSpeakerRemoved(target.getMember().mUserId);

        if (!conferenceEnabled || !p2pCall) {
            return;
        }

        boolean isSelf = selfMember.mUserId.equals(target.getMember().mUserId);
        if (!isSelf) { // 其它人关闭视频

            // A member that had no window frees nothing, so no other member needs to move.
            if (target.getRenderWindow() == null) {
                return;
            }

            List<MemberState> videoMembers = getVideoMembers();
            if (videoMembers == null) {
                return;
            }

            MemberState other = null;
            MemberState self = null;
            for (MemberState one : videoMembers) {
                if (one == null) {
                    continue;
                }
                if (one.getMember().mUserId.equals(selfMember.mUserId)) {
                    self = one;
                } else if (other == null &&
                        !one.getMember().mUserId.equals(target.getMember().mUserId) &&
                        one.getRenderWindow() == null) {
                    other = one;
                }
                if (self != null && other != null) {
                    break;
                }
            }

            boolean noOtherRemain = false;
            if (other == null) {
                setMemberVideoStatusInternal(target, false);
                if (self != null && self.getRenderWindow() != null) {
                    updateVideoMember(self);
                } else {
                    noOtherRemain = true;
                }
            } else {
                setMemberVideoStatusInternal(target, false);
                updateVideoMember(other);
            }
            if (noOtherRemain) {
                disableConference();
            }
        } else { // 自己关闭视频
            if (target.getRenderWindow() != null) {
                setMemberVideoStatusInternal(target, false);
            }
            int numOfVideos = getVideoMemberCount();
            if (numOfVideos == 0) {
                disableConference();
            }
        }
    }

    /**
     * 请求某个人的视频
     */
    public void requestMemberVideo(long tangUserId) {
        List<MemberState> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return;
        }

        MemberState target = null;
        for (MemberState ms : videoMembers) {
            if (ms != null && ms.getTangUserId() == tangUserId) {
                target = ms;
                break;
            }
        }
        if (target != null) {
            String userId = target.getMember().mUserId;
            String domainId = target.getMember().mDomainId;

            // The view loads the member's video after a 100 ms delay; the ids are read now, so a
            // later change to the entry does not affect the request.
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getConferenceViewCallback() != null) {
                                getConferenceViewCallback().loadMemberVideo(userId, domainId);
                            }
                        }
                    }, 100
            );
        }
    }

    public void enableConference() {
        conferenceEnabled = true;
    }

    @Override
    public boolean isConferenceEnabled() {
        return conferenceEnabled;
    }

    public void disableConference() {
        // Windows are stopped and the view is told to detach them before the flag drops and
        // onConferenceDisabled is sent.
        stopVideoMembers(true);
        conferenceEnabled = false;
        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().onConferenceDisabled();
        }
    }

    /**
     * Stops every remote window first and handles the self preview last: it stops the preview,
     * detaches the window if asked, and closes the self member's published video. The list is then
     * cleared but kept, so getVideoMembers will not scan the members again; entries come back only
     * through addVideoMember or switchVideo. endCall passes false because the screens are going
     * away.
     */
    private void stopVideoMembers(boolean notify) {
        if (videoMembers == null) {
            return;
        }
        MemberState selfState = null;
        for (MemberState ms : videoMembers) {
            if (ms == null || ms.getRenderWindow() == null) {
                continue;
            }
            if (selfMember.mUserId.equals(ms.getMember().mUserId)) {
                selfState = ms;
                continue;
            }
            stopVideo(ms.getTangUserId());

            if (notify && getConferenceViewCallback() != null) {
                getConferenceViewCallback().detachRenderWindow(ms.getMember().mUserId, ms.getRenderWindow());
            }
            ms.setRenderWindow(null);
        }
        if (selfState != null && selfState.getRenderWindow() != null) {
            stopPreview();

            if (notify && getConferenceViewCallback() != null) {
                getConferenceViewCallback().detachRenderWindow(selfState.getMember().mUserId, selfState.getRenderWindow());
            }

            closeMemberVideo(selfState.getTangUserId());
            selfState.setRenderWindow(null);
        }
        if (videoMembers != null) {
            videoMembers.clear();
        }
    }

    /**
     * 切换某个人的视频观看
     */
    public void switchVideo(String userId) {
        if (getConferenceViewCallback() == null) {
            return;
        }
        if (selfMember == null) {
            return;
        }

        List<MemberState> videoMembers = getVideoMembers();
        MemberState target = null;
        if (videoMembers != null) {
            for (MemberState one : videoMembers) {
                if (one == null) {
                    continue;
                }
                if (one.getMember().mUserId.equals(userId)) {
                    target = one;
                    break;
                }
            }
        }
        if (target == null && userId.equals(selfMember.mUserId)) {
            target = findMember(userId, getMembers());
            if (target != null) {
                Object window = getConferenceViewCallback().getMemberRenderWindow(userId);
                // A missing view window aborts before anything starts, so no preview is left
                // without a window.
                if (window == null) {
                    return;
                }
                startLocalPreview(window);
                final long tangUserId = target.getTangUserId();
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                startRemoteVideo(tangUserId);
                            }
                        }
                );
                target.setRenderWindow(window);
                target.setVideoOn(true);
                videoMembers.add(target);
            }
        } else if (target != null) {
            updateVideoMember(target);
        }
    }

    /**
     * 为成员重新绑定视频窗口
     */
    private void updateVideoMember(MemberState target) {
        if (getConferenceViewCallback() == null || target == null) {
            return;
        }
        String userId = target.getMember().mUserId;
        if (selfMember.mUserId.equals(userId)) {
            if (target.getRenderWindow() != null) {
                stopPreview();
                if (getConferenceViewCallback() != null) {
                    getConferenceViewCallback().detachRenderWindow(target.getMember().mUserId, target.getRenderWindow());
                }
                target.setRenderWindow(null);
                Object window = getConferenceViewCallback().getMemberRenderWindow(userId);
                if (window == null) {
                    return;
                }
                startLocalPreview(window);
                target.setRenderWindow(window);
            } else {
                Object window = getConferenceViewCallback().getMemberRenderWindow(userId);
                if (window == null) {
                    return;
                }
                startLocalPreview(window);
                final long tangUserId = target.getTangUserId();
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                startRemoteVideo(tangUserId);
                            }
                        }
                );
                target.setRenderWindow(window);
            }
        } else if (target.getRenderWindow() != null) {
            stopVideo(target.getTangUserId());
            if (getConferenceViewCallback() != null) {
                getConferenceViewCallback().detachRenderWindow(target.getMember().mUserId, target.getRenderWindow());
            }
            final Object window = getConferenceViewCallback().getMemberRenderWindow(userId);
            if (window == null) {
                return;
            }
            final long tangUserId = target.getTangUserId();
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            startRemotePreview(tangUserId, window);
                        }
                    }
            );
            target.setRenderWindow(window);
        } else {
            Object window = getConferenceViewCallback().getMemberRenderWindow(userId);
            if (window == null) {
                return;
            }
            startRemotePreview(target.getTangUserId(), window);
            target.setRenderWindow(window);
        }
    }

    /**
     * Finds the member by user id in the full list, not only the video list, so a member with no
     * window can still have its video closed.
     */
    public void setMemberVideoStatus(String userId, boolean closeVideo) {
        List<MemberState> members = getMembers();
        MemberState target = null;
        if (members != null) {
            for (MemberState ms : members) {
                if (ms != null && ms.getMember().mUserId.equals(userId)) {
                    target = ms;
                    break;
                }
            }
        }
        if (target != null) {
            setMemberVideoStatusInternal(target, closeVideo);
        }
    }

    /**
     * 解除成员的视频窗口, closeVideo 为 true 时关闭自己的视频
     */
    private void setMemberVideoStatusInternal(MemberState target, boolean closeVideo) {
        if (target == null) {
            return;
        }
        if (target.getRenderWindow() != null) {
            if (selfMember.mUserId.equals(target.getMember().mUserId)) {
                stopPreview();
                if (getConferenceViewCallback() != null) {
                    getConferenceViewCallback().detachRenderWindow(target.getMember().mUserId, target.getRenderWindow());
                }
                if (closeVideo) {
                    closeMemberVideo(target.getTangUserId());
                }
            } else {
                stopVideo(target.getTangUserId());
                if (getConferenceViewCallback() != null) {
                    getConferenceViewCallback().detachRenderWindow(target.getMember().mUserId, target.getRenderWindow());
                }
            }
            target.setRenderWindow(null);
        } else if (closeVideo) {
            closeMemberVideo(target.getTangUserId());
        }
    }

    /**
     * Only members in the video list are retargeted: the SDK renders into the new window and the
     * entry records it.
     */
    public void updateRenderWindow(String userId, Object renderWindow) {
        List<MemberState> videoMembers = getVideoMembers();
        MemberState target = null;
        if (videoMembers != null) {
            for (MemberState ms : videoMembers) {
                if (ms != null && ms.getMember().mUserId.equals(userId)) {
                    target = ms;
                    break;
                }
            }
        }
        if (target != null) {
            resetRenderWindow(target.getTangUserId(), renderWindow);
            target.setRenderWindow(renderWindow);
        }
    }

    /**
     * Counts only entries with a bound window, not every video-on member. Example: three video
     * members with one window bound gives 1.
     */
    public int getVideoMemberCount() {
        List<MemberState> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return 0;
        }
        int count = 0;
        for (MemberState ms : videoMembers) {
            if (ms == null || ms.getRenderWindow() == null) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * True only when the member is in the video list and has a bound window.
     */
    public boolean hasVideo(String userId) {
        List<MemberState> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return false;
        }

        MemberState target = null;
        for (final MemberState one : videoMembers) {
            if (one != null && one.getMember().mUserId.equals(userId)) {
                if (one.getRenderWindow() != null) {
                    target = one;

                    break;
                }
            }
        }
        return target != null;
    }

    /**
     * Releases every bound window and remembers who should take the screen again. The host is
     * noted, the first windowed non-host becomes the candidate, and other windowed members are
     * released. Example: host H, then A and B with windows: B is released, then H and A; A becomes
     * pending and pendingHost is true.
     */
    @Override
    public void selectPendingSpeaker(int position) {
        // Pending state is cleared first, so an early return leaves nothing pending.
        pendingSpeaker = "";
        pendingHost = false;

        if (!isConferenceEnabled()) { // 会议未开启
            return;
        }
        if (getVideoMemberCount() == 0) {
            return;
        }

        List<MemberState> videoMembers = getVideoMembers();
        MemberState hostMember = null;
        MemberState candidate = null;
        for (MemberState ms : videoMembers) {
            if (ms == null) {
                continue;
            }
            if (ms.isHost()) {
                hostMember = ms;
                continue;
            }
            if (candidate == null && ms.getRenderWindow() != null) {
                candidate = ms;
                continue;
            }
            if (ms.getRenderWindow() != null) {
                setMemberVideoStatusInternal(ms, false);
            }
        }

        // With no candidate the host becomes the pending speaker, and pendingHost marks that the
        // host's window was released.
        if (candidate == null || candidate.getRenderWindow() == null) {
            if (hostMember != null) {
                if (hostMember.getRenderWindow() != null) {
                    setMemberVideoStatusInternal(hostMember, false);
                }
                pendingSpeaker = hostMember.getMember().mUserId;
                pendingHost = true;
            }
        } else {
            if (hostMember != null) {
                if (hostMember.getRenderWindow() != null) {
                    setMemberVideoStatusInternal(hostMember, false);
                }
                pendingHost = true;
            }
            setMemberVideoStatusInternal(candidate, false);
            pendingSpeaker = candidate.getMember().mUserId;
        }
    }

    public boolean hasPendingSpeaker() {
        return pendingSpeaker.length() != 0;
    }

    public String getPendingSpeaker() {
        return pendingSpeaker;
    }

    public boolean isPendingHost() {
        return pendingHost;
    }

    /**
     * Consumes what selectPendingSpeaker saved. In a one-to-one call, or when the p2p flag is
     * true, a pending speaker found among the video members is re-enabled and switched to. In a
     * group call that is switched back to non-p2p, the pending state is simply dropped. Pending
     * state is cleared on every path.
     */
    public void setPendingP2p(boolean p2pCall) {
        this.p2pCall = p2pCall;

        if (p2pCall || !isGroupMeeting()) {
            if (!hasPendingSpeaker()) {
                pendingSpeaker = "";
                pendingHost = false;
                return;
            }

            if (isGroupMeeting()) {
                boolean hasMatch = false;
                for (MemberState ms : getVideoMembers()) {
                    if (ms == null) {
                        continue;
                    }

                    if (!ms.getMember().mUserId.equals(pendingSpeaker)) {
                        continue;
                    }

                    hasMatch = true;

                    enableConference();
                    switchVideo(pendingSpeaker);
                    break;
                }

                // The self member may be the pending speaker without being in the video list,
                // since its preview was released; switchVideo re-adds it.
                if (!hasMatch && selfMember != null && selfMember.mUserId.equals(pendingSpeaker)) {
                    enableConference();
                    switchVideo(pendingSpeaker);
                }

            } else {
                List<MemberState> videoMembers = getVideoMembers();
                if (videoMembers != null) {
                    for (MemberState ms : videoMembers) {
                        if (ms == null) {
                            continue;
                        }
                        if (selfMember == null) {
                            continue;
                        }
                        if (selfMember.mUserId.equals(ms.getMember().mUserId)) {
                            continue;
                        }
                        if (ms.getMember().mUserId.equals(pendingSpeaker)) {
                            enableConference();
                            switchVideo(pendingSpeaker);
                            break;
                        }
                    }
                }

                // && binds tighter than ||, so pendingHost on its own is enough to switch the
                // screen to the self preview.
                if (selfMember != null && selfMember.mUserId.equals(pendingSpeaker) || pendingHost) {
                    enableConference();
                    switchVideo(selfMember.mUserId);
                }
            }

            pendingSpeaker = "";
            pendingHost = false;

        } else {
            pendingSpeaker = "";
            pendingHost = false;
        }
    }

    /**
     * Clamps cameraIndex to the last camera, then moves it to the next camera modulo the count.
     * Example: two cameras at index 1 go to 0, and three at 1 go to 2. With a bound self window
     * the SDK camera is switched and the preview restarted in the same window; without one, a new
     * window is fetched and previewed.
     */
    public void switchCamera() {
        List<MemberState> videoMembers = getVideoMembers();
        if (videoMembers == null) {
            return;
        }

        TangVideoController videoController = sdkWrapper.getVideoController();
        if (videoController == null) {
            return;
        }
        long numCameras = videoController.getCameraCount();
        if (numCameras <= 0) {
            return;
        }
        if (numCameras > 0 && cameraIndex >= numCameras) {
            cameraIndex = (int) numCameras - 1;
        }

        MemberState target = null;
        for (MemberState one : videoMembers) {
            if (one != null && one.getMember().mUserId.equals(selfMember.mUserId)) {
                target = one;
                break;
            }
        }

        if (target != null) {
            int temp = cameraIndex;
            cameraIndex = (cameraIndex + 1) % (int) numCameras;
            // temp != cameraIndex is false on a one-camera device, so nothing restarts there.
            if (temp != cameraIndex && cameraIndex >= 0 && cameraIndex < numCameras) {
                if (target.getRenderWindow() != null) {
                    long tangUserId = target.getTangUserId();
                    videoController.selectCamera(tangUserId, cameraIndex);
                    stopPreview();
                    startLocalPreview(target.getRenderWindow());
                    resetRenderWindow(tangUserId, target.getRenderWindow());
                } else {
                    Object renderWindow = getConferenceViewCallback().getMemberRenderWindow(target.getUserID());
                    if (renderWindow == null) {
                        return;
                    }
                    startLocalPreview(renderWindow);
                    target.setRenderWindow(renderWindow);
                }

            }
        }
    }

    private void startLocalPreview(Object renderWindow) {
        if (!sdkWrapper.isValid()) {
            return;
        }

        if (renderWindow == null) {
            return;
        }

        TangVideoController videoController = sdkWrapper.getVideoController();
        if (videoController == null) {
            return;
        }

        long numCameras = videoController.getCameraCount();
        // Preview starts only while cameraIndex is within the camera count; with no cameras it
        // silently does nothing.
        if (cameraIndex >= 0 && cameraIndex < numCameras) {
            videoController.startPreview(cameraIndex, renderWindow, 1);
        }
    }

    private void stopPreview() {
        TangVideoController videoController = sdkWrapper.getVideoController();
        if (videoController == null) {
            return;
        }
        videoController.stopPreview();
    }

    /**
     * Starts the remote member's stream in the window, then posts a resize using localWidth and
     * localHeight, checking again that the SDK is still valid when the post runs.
     */
    private void startRemotePreview(final long tangUserId, Object renderWindow) {
        if (!sdkWrapper.isValid()) {
            return;
        }

        TangVideoController videoController = sdkWrapper.getVideoController();
        if (videoController == null) {
            return;
        }

        videoController.startRemotePreview(tangUserId, renderWindow, 1);

        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!sdkWrapper.isValid()) {
                            return;
                        }
                        TangVideoController videoController = sdkWrapper.getVideoController();
                        if (videoController == null) {
                            return;
                        }
                        videoController.setVideoSize(tangUserId, localWidth, localHeight);
                    }
                }
        );
    }

    /**
     * Points an already started stream at another window without stopping it; used after camera
     * switches and window changes.
     */
    private void resetRenderWindow(long tangUserId, Object renderWindow) {
        if (!sdkWrapper.isValid()) {
            return;
        }

        if (renderWindow == null) {
            return;
        }

        TangVideoController videoController = sdkWrapper.getVideoController();
        if (videoController == null) {
            return;
        }

        videoController.resetRenderWindow(tangUserId, renderWindow, 1);
    }

    /**
     * Publishes with the current camera at remoteWidth by remoteHeight; callers pass the self
     * member's SDK id.
     */
    private void startRemoteVideo(long tangUserId) {
        if (!sdkWrapper.isValid()) {
            return;
        }

        TangVideoController videoController = sdkWrapper.getVideoController();
        if (videoController == null) {
            return;
        }

        long numCameras = videoController.getCameraCount();
        if (cameraIndex >= 0 && cameraIndex < numCameras) {
            videoController.startRemoteVideo(tangUserId, cameraIndex, remoteWidth, remoteHeight);
        }
    }

    /**
     * Closing is guarded by the same camera-range check as opening, so it does nothing when
     * cameraIndex is out of range.
     */
    private void closeMemberVideo(long tangUserId) {
        if (!sdkWrapper.isValid()) {
            return;
        }

        TangVideoController videoController = sdkWrapper.getVideoController();
        if (videoController == null) {
            return;
        }

        long numCameras = videoController.getCameraCount();
        if (cameraIndex >= 0 && cameraIndex < numCameras) {
            videoController.closeVideo(tangUserId);
        }
    }

    private void stopVideo(long tangUserId) {
        if (!sdkWrapper.isValid()) {
            return;
        }

        TangVideoController videoController = sdkWrapper.getVideoController();
        if (videoController == null) {
            return;
        }
        videoController.stopRemoteVideo(tangUserId);
    }

    public void setVideoView(ImageView videoView) {
        if (videoView == null) {
            return;
        }
        if (!sdkWrapper.isValid()) {
            return;
        }
        TangDesktopController desktopController = sdkWrapper.getDesktopController();
        if (desktopController == null) {
            return;
        }
        desktopController.setView(videoView);
    }

    /**
     * Returns without action once the call is Ending or Ended, which is why endCall calls it
     * before setting Ending.
     */
    public void stopDesktopView() {
        if (!sdkWrapper.isValid()) {
            return;
        }
        if (getCallState() == CallState.CallState_Ending || getCallState() == CallState.CallState_Ended) {
            return;
        }

        TangDesktopController desktopController = sdkWrapper.getDesktopController();
        if (desktopController == null) {
            return;
        }

        desktopController.stopView();

        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (getConferenceViewCallback() != null) {
                            getConferenceViewCallback().onDesktopViewerStopped();
                        }
                    }
                }
        );
    }

    /**
     * After 100 ms, reads the SDK's shareUserID. A non-zero value is recorded before the refresh
     * so fillMember marks that member as sharing; 0 leaves the recorded sharer untouched.
     */
    public void checkDesktopShare() {
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!sdkWrapper.isValid()) {
                            return;
                        }
                        TangDesktopController desktopController = sdkWrapper.getDesktopController();
                        if (desktopController == null) {
                            return;
                        }

                        CGNetTangVariant result = new CGNetTangVariant();
                        desktopController.getPropertyValue("shareUserID", result);
                        if (result.getUintVal() != 0) {
                            sharingUserId = result.getUintVal();
                            refreshMemberVideo(getUserNameById(sharingUserId));
                            if (getConferenceViewCallback() != null) {
                                getConferenceViewCallback().onDesktopShared();
                            }
                        }
                    }
                }, 100
        );
    }

    public void onDesktopShared() {
        TangDesktopController desktopController = sdkWrapper.getDesktopController();
        if (desktopController == null) {
            return;
        }

        CGNetTangVariant result = new CGNetTangVariant();
        desktopController.getPropertyValue("shareUserID", result);
        // Reset to 0 first so a 0 property clears any old share, and the view is told either way.
        sharingUserId = 0;
        if (result.getUintVal() != 0) {
            sharingUserId = result.getUintVal();
            refreshMemberVideo(getUserNameById(sharingUserId));
        }

        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().onDesktopShared();
        }
    }

    public void onDesktopShareStoped() {
        // The id is cleared before the refresh so fillMember marks the old sharer as no longer
        // sharing. If the old id is 0, getUserNameById finds no user and the refresh does nothing.
        long oldSharingUserId = sharingUserId;
        sharingUserId = 0;
        refreshMemberVideo(getUserNameById(oldSharingUserId));
        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().hideDesktopShare();
        }
    }

    public void onDesktopViewerStarted() {
        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().onDesktopViewing();
        }
    }

    /**
     * A stopped viewer is handled exactly like the share ending.
     */
    public void onDesktopViewerStopped() {
        onDesktopShareStoped();
    }

    public boolean isDesktopShared() {
        return (sharingUserId != 0);
    }

    public MemberState getSharingMember() {
        if (!isDesktopShared()) {
            return null;
        }
        return findMemberById(sharingUserId);
    }

    public TangDesktopController getDesktopViewer() {
        if (!sdkWrapper.isValid()) {
            return null;
        }
        return sdkWrapper.getDesktopController();
    }

    /**
     * Success tries to start the call, and a one-to-one call in StartCall that cannot start yet
     * goes to Waiting. A successful reconnect goes through onReconnected. Network, auth,
     * conference-info and user-info failures end the call. Any other status is ignored.
     */
    public void onConfJoined(int confJoinStatus) {
        if (TANG_JOINCONF_STATUS.swigToEnum(confJoinStatus) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED) {
            if (!tryStartCalling()) {
                if (!isGroupMeeting() && getCallState() == CallState.CallState_StartCall) {
                    setCallState(CallState.CallState_Waiting);
                }
            }
        } else if (TANG_JOINCONF_STATUS.swigToEnum(confJoinStatus) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED) {
            onReconnected();
        } else if (TANG_JOINCONF_STATUS.swigToEnum(confJoinStatus) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKCONNECTFAILED ||
                TANG_JOINCONF_STATUS.swigToEnum(confJoinStatus) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKAUTHFAILED) {
            // Ending is set before Ended so both transitions reach MeetingManager and the view,
            // since setCallState ignores repeats; Ended also resets meeting info and releases
            // routing.
            setCallState(CallState.CallState_Ending);
            setCallState(CallState.CallState_Ended);
            onCallEnded(0);
        } else if (TANG_JOINCONF_STATUS.swigToEnum(confJoinStatus) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETCONFINFOFAILED ||
                TANG_JOINCONF_STATUS.swigToEnum(confJoinStatus) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETUSERINFOFAILED) {
            setCallState(CallState.CallState_Ending);
            setCallState(CallState.CallState_Ended);
            onCallEnded(0);
        }
    }

    public void onConfLeft(int confLeftReason) {
        // A network drop only marks the call Disconnected and keeps all data so reconnectCall can
        // resume it; the duration timer keeps running.
        if (TANG_LEFTCONF_REASON.swigToEnum(confLeftReason) == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
            setCallState(CallState.CallState_Disconnected);
        } else {
            // Any other reason ends the call for good: the duration timer stops, the state goes to
            // Ended, the view is closed, and clearCallData wipes the call, including the SDK
            // wrapper.
            stopDurationTimer();
            setCallState(CallState.CallState_Ended);
            onCallEnded(0);
            clearCallData();
        }
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo sessionInfo) {
        if (sessionInfo == null) {
            return;
        }
        // Reacts only while a dial-out is Connecting and the error is an audio-session error with
        // message id 0; it resets the dial-out and tells the view it failed.
        if (phoneState == PhoneState.PhoneState_Connecting &&
                (sessionInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO &&
                        sessionInfo.getMessageID() == 0)) {
            phoneState = PhoneState.PhoneState_Idle;
            phoneNumber = "";
            if (getConferenceViewCallback() != null) {
                getConferenceViewCallback().onPhoneStateChanged(phoneState);
            }
            notifyPhoneConnection(false);
        }
    }

    @Override
    public boolean isInCall() {
        // Tied to selfMember, which the start methods set and clearCallData clears, so an Ended
        // call still counts as in progress until its data is cleared.
        return selfMember != null;
    }

    @Override
    public void startCallTo(String userId, @NonNull String phoneNumber) {
        // Returns without joining when the wrapper already reports a valid session, when there is
        // no self member, or when the call has Ended.
        if (sdkWrapper.isValid()) {
            return;
        }
        if (selfMember == null) {
            return;
        }
        if (getCallState() == CallState.CallState_Ended) {
            return;
        }
        pendingNumber = phoneNumber;

        boolean isPeerValid = false;
        if (!isGroupMeeting() && selfMember.getRole() == VoipRole.Originator &&
                peerMember != null && !TextUtils.isEmpty(peerMember.getPhone())) {
            isPeerValid = true;
        }

        // Group calls, recipients, and callers whose peer has a phone number move to StartCall and
        // pass the given number to the wrapper. The remaining caller case uses pendingNumber and
        // only from Init.
        if (isGroupMeeting() || selfMember.getRole() == VoipRole.Recipient || isPeerValid) {
            setCallState(CallState.CallState_StartCall);
            sdkWrapper.startCall(phoneNumber);
        } else if (!isGroupMeeting() && selfMember != null &&
                selfMember.getRole() == VoipRole.Originator &&
                pendingNumber.length() > 0) {
            if (getCallState() == CallState.CallState_Init) {
                setCallState(CallState.CallState_StartCall);
                sdkWrapper.startCall(pendingNumber);
            }
        }
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getMeetingId() {
        // Empty for one-to-one calls or a group without an id; it is the key for MeetingManager's
        // domain lookups.
        return meetingGroup != null && meetingGroup.mMeetingId != null ? meetingGroup.mMeetingId : "";
    }

    /**
     * Order matters here. Timers, the phone leg, audio and the desktop view are stopped before
     * Ending is set, since stopDesktopView refuses in Ending. Video windows are then released
     * without view callbacks. A group conference is ended only when no other members remain,
     * otherwise this user just leaves; a one-to-one conference is always ended.
     */
    @Override
    public void endCall() {
        if (selfMember == null) {
            return;
        }
        CallState prevState = callState;
        stopDurationTimer();
        stopRingTimeout();
        hangUpPhone();
        resumePhoneAudio();
        stopDesktopView();
        int success = -1;
        setCallState(CallState.CallState_Ending);
        if (isGroupMeeting()) {
            if (sdkWrapper.isValid()) {
                stopVideoMembers(false);
                if (isAllMembersLeft()) {
                    success = sdkWrapper.endConf();
                } else {
                    success = sdkWrapper.leaveConf();
                }
                // When the SDK call succeeds, Ended arrives through onConfLeft, or the end timer
                // forces it after two seconds.
                startEndTimer();
            }
        } else {
            if (sdkWrapper.isValid()) {
                stopVideoMembers(false);
                success = sdkWrapper.endConf();
                startEndTimer();
            }
        }
        // success stays -1 when the SDK is not valid, so a call with no session, or a non-zero SDK
        // result, reaches Ended immediately.
        if (success != 0) {
            setCallState(CallState.CallState_Ended);
        }

        if (isGroupMeeting()) {
            MeetingManager.getInstance().getOvertimeNotifier().cancelAll();
        }

        VoipNotificationManager.getInstance().cancelCallNotification(AtworkApplication.appContext);

    }

    /**
     * A non-zero result drops straight back to Disconnected; a successful reconnect is reported
     * later through onConfJoined, which leads to onReconnected.
     */
    public void reconnectCall() {
        if (sdkWrapper.isValid()) {
            setCallState(CallState.CallState_ReConnecting);
            int success = sdkWrapper.reconnectConf();
            if (success != 0) {
                setCallState(CallState.CallState_Disconnected);
            }
        }
    }

    /**
     * Only a call that was reconnecting or disconnected returns to Calling; the duration timer is
     * not restarted because a network drop never stopped it.
     */
    public void onReconnected() {
        if (getCallState() == CallState.CallState_ReConnecting ||
                getCallState() == CallState.CallState_Disconnected) {
            setCallState(CallState.CallState_Calling);
        }
    }

    @Override
    public void syncGroup(VoipMeetingGroup newGroup) {
        if (newGroup == null) {
            return;
        }

        meetingGroup = newGroup;
        p2pCall = false;
        List<MemberState> ms = getMembers();
        if (ms != null && ms.size() > 0) {
            for (MemberState one: ms) {
                if (one == null) {
                    continue;
                }
                updateMember(one.getUserID(), one.getDomainId());
            }
        }
        for (VoipMeetingMember one: meetingGroup.members) {
            if (one == null) {
                continue;
            }
            updateMember(one.mUserId, one.mDomainId);
        }
        if (sdkWrapper.isValid()) {
            long numOfUsers = sdkWrapper.getUserCount();
            for (int i = 0 ; i < numOfUsers; i++) {
                IGNetTangUser one = sdkWrapper.getUserAt(i);
                if (one == null) {
                    continue;
                }
                String userId = TangUserHelper.toUserId(one);
                // ms is the live member list from getMembers, so entries added here are shared
                // with every other reader.
                MemberState target = findMember(userId, ms);
                if (target == null) {
                    target = new MemberState();
                    fillMember(userId, MeetingManager.getInstance().getMemberDomainId(getMeetingId(), userId), target);
                    ms.add(target);
                }
            }
        }

        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().refreshView();
        }
    }

    @Override
    public void addGroupMembers(ArrayList<VoipMeetingMember> list) {
        // Runs on the handler. A member already in the group is reset to NotJoined, as for a fresh
        // invite; a new one is appended. Either way its member state is refreshed.
        mHandler.post(() -> {
            if (meetingGroup == null) {
                return;
            }
            for (VoipMeetingMember one: list) {
                if (one == null) {
                    continue;
                }
                boolean found = false;
                for (VoipMeetingMember ma: meetingGroup.members) {
                    if (ma == null) {
                        continue;
                    }
                    if (one.mUserId.equals(ma.mUserId)) {
                        found = true;
                        ma.setStatus(UserStatus.UserStatus_NotJoined);
                        break;
                    }
                }
                if (!found) {
                    meetingGroup.members.add(one);
                }
                updateMember(one.mUserId, one.mDomainId);
            }
            if (getConferenceViewCallback() != null) {
                getConferenceViewCallback().refreshView();
            }
        });
    }

    @Override
    public void removeGroupMember(String userId) {
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);
        removeGroupMembers(userIds);
    }

    @Override
    public void removeGroupMembers(List<String> userIds) {
        if (meetingGroup == null) {
            return;
        }
        removeMembersFromGroup(userIds);

        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().refreshView();
        }
    }

    public void removeMembersFromGroup(List<String> users) {
        for (String one: users) {
            removeMemberFromGroup(one);
        }
    }

    /**
     * Expects meetingGroup to be non-null, which removeGroupMembers checks. The member leaves both
     * the group list and the state list, and a missing id only affects the state list.
     */
    public void removeMemberFromGroup(String userId) {
        VoipMeetingMember target = null;
        for (VoipMeetingMember one: meetingGroup.members) {
            if (userId.equals(one.mUserId)) {
                target = one;
                break;
            }
        }
        if (target != null) {
            meetingGroup.members.remove(target);
        }
        removeMemberFromList(userId);
    }

    @Override
    public void setMemberStatus(@NonNull VoipMeetingMember one, UserStatus status) {
        List<VoipMeetingMember> list = new ArrayList<VoipMeetingMember>();
        list.add(one);
        setMembersStatus(list, status);
    }

    public void setMembersStatus(List<VoipMeetingMember> list, UserStatus status) {
        if (meetingGroup == null) {
            return;
        }
        applyMembersStatus(list, status);

        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().refreshView();
        }
    }

    /**
     * Existing group entries take the new status and unknown members are appended with it, then
     * each is passed to updateMember. fillMember then rewrites the status from SDK presence.
     * Example: marking someone Joined who is absent from the SDK ends up as Left.
     */
    public void applyMembersStatus(List<VoipMeetingMember> list, UserStatus status) {
        for (VoipMeetingMember one: list) {
            boolean found = false;
            for (VoipMeetingMember ma: meetingGroup.members) {
                if (ma == null) {
                    continue;
                }
                if (one.mUserId.equals(ma.mUserId)) {
                    found = true;
                    ma.setStatus(status);
                    break;
                }
            }
            if (!found) {
                one.setStatus(status);
                meetingGroup.members.add(one);
            }
            updateMember(one.mUserId, one.mDomainId);
        }
    }

    /**
     * Finds the target among the self member, then the group, or else the peer. The avatar is
     * compared with != and the name with equals, and a null incoming name is ignored. The member
     * state and view refresh only when something changed and a conference view callback is set.
     */
    public void updateMemberInfo(VoipMeetingMember info) {
        if(selfMember== null || (meetingGroup == null && peerMember == null) || info == null) {
            return;
        }
        VoipMeetingMember target = null;
        if (info.mUserId.equals(selfMember.mUserId)) {
            target = selfMember;
        } else if (meetingGroup != null){
            for (VoipMeetingMember one : meetingGroup.members) {
                if (one == null) {
                    continue;
                }

                if (info.mUserId.equals(one.mUserId)) {
                    target = one;
                    break;
                }
            }
        } else if (info.mUserId.equals(peerMember.mUserId)) {
            target = peerMember;
        }

        if (target == null) {
            return;
        }
        boolean dataChanged = false;
        if (target.mAvatar != info.mAvatar) {
            target.mAvatar = info.mAvatar;
            dataChanged = true;
        }
        if (info.mShowName != null && !info.mShowName.equals(target.mShowName)) {
            target.mShowName = info.mShowName;
            dataChanged = true;
        }
        if (dataChanged && getConferenceViewCallback() != null) {
            updateMember(info.mUserId, info.mDomainId);
            getConferenceViewCallback().refreshView();
        }
    }

    @Override
    public void onMemberVideoChanged(String userId) {
        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().onVideoStatusChanged(userId);
        }
    }

    /**
     * Same change-detection as updateMemberInfo, applied to the group's avatar and name.
     */
    public void updateGroupInfo(VoipMeetingGroup info) {
        if(meetingGroup == null || info == null) {
            return;
        }
        boolean dataChanged = false;
        if (meetingGroup.mAvatar != info.mAvatar) {
            meetingGroup.mAvatar = info.mAvatar;
            dataChanged = true;
        }
        if (!meetingGroup.mName.equals(info.mName)) {
            meetingGroup.mName = info.mName;
            dataChanged = true;
        }
        if (dataChanged && getConferenceViewCallback() != null) {
            getConferenceViewCallback().refreshView();
        }
    }

    /**
     * Runs only while a call view callback is set, and clears it afterwards, so when several end
     * paths fire for one call only the first reaches the view. Tracked activities are finished
     * only when a login username exists.
     */
    private void onCallEnded(int numUsers) {
        if (getCallViewCallback() != null) {
            if (!StringUtils.isEmpty(AccountManager.getInstance().getLoginUsername(appContext))) {
                ActivityTracker.finishAll();
            }

            getCallViewCallback().onCallEnd(numUsers);
            setCallViewCallback(null);
        }
    }

    /**
     * Builds the list in order: the self member, then SDK roster users not yet listed, then group
     * members or the peer not yet listed. The self and peer entries are given their own member
     * objects through setMember before fillMember copies fields into them.
     */
    private List<MemberState> buildMemberList() {
        List<MemberState> result = new ArrayList<>();
        if (selfMember == null) {
            return result;
        }
        MemberState self = new MemberState();
        self.setMember(selfMember);
        fillMember(selfMember.mUserId, selfMember.mDomainId, self);

        result.add(self);

        // 加入列表中
        if (sdkWrapper.isValid()) {
            long numOfUsers = sdkWrapper.getUserCount();
            for (int i = 0; i < numOfUsers; i++) {
                IGNetTangUser one = sdkWrapper.getUserAt(i);
                if (one == null) {
                    continue;
                }
                String userId = TangUserHelper.toUserId(one);
                MemberState target = findMember(userId, result);
                if (target == null) {
                    target = new MemberState();
                    fillMember(userId, MeetingManager.getInstance().getMemberDomainId(getMeetingId(), userId), target);
                    result.add(target);
                }
            }
        }

        if (meetingGroup != null) {
            for (VoipMeetingMember one : meetingGroup.members) {
                MemberState target = findMember(one.mUserId, result);
                if (target != null) {
                    continue;
                }
                target = new MemberState();
                fillMember(one.mUserId, one.mDomainId, target);
                result.add(target);
            }
        } else if (peerMember != null) {
            MemberState target = findMember(peerMember.mUserId, result);
            if (target == null) {
                target = new MemberState();
                target.setMember(peerMember);

                fillMember(peerMember.mUserId, peerMember.mDomainId, target);
                result.add(target);
            }
        }
        return result;
    }

    private void removeMemberFromList(String userId) {
        List<MemberState> members = getMembers();
        if (CollectionUtil.isEmpty(members)) {
            return;
        }
        MemberState ms = findMember(userId, members);

        if (ms != null) {
            members.remove(ms);
        }
    }

    @Nullable
    private MemberState findMember(String userId, List<MemberState> members) {
        if (members == null) {
            return null;
        }
        MemberState memberState = null;
        for (MemberState ms : members) {
            if (ms == null) {
                continue;
            }
            if (ms.getMember().mUserId.equals(userId)) {
                memberState = ms;
                break;
            }
        }
        return memberState;
    }

    /**
     * Resolves the user to the self member, a group member or the peer. An unknown user gets a
     * NotJoined recipient placeholder named by its id, and the view is asked to load its profile.
     * It then copies the SDK state into ms. It returns false without a self member, or in a
     * one-to-one call for an unknown user when a peer already exists.
     */
    private boolean fillMember(final String userId, final String domainId, MemberState ms) {
        if (ms == null) {
            return false;
        }
        if (selfMember == null) {
            return false;
        }
        VoipMeetingMember member = null;
        boolean isSelf = selfMember.mUserId.equals(userId);
        if (isSelf) {
            ms.setSelf(true);
            member = selfMember;
        } else {
            ms.setSelf(false);

            if (isGroupMeeting()) {
                for (VoipMeetingMember one: meetingGroup.members) {
                    if (one.mUserId.equals(userId)) {
                        member = one;
                        break;
                    }
                }

            } else {
                if (peerMember.mUserId.equals(userId)) {
                    member = peerMember;
                }
            }
        }

        if (member == null) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getCallViewCallback() != null) {
                                getCallViewCallback().showMember(userId, domainId);
                            }
                        }
                    }
            );
            // The user id doubles as the display name until the posted showMember supplies the
            // real profile.
            member = new VoipMeetingMember(userId, domainId, VoipRole.Recipient, userId, null, UserStatus.UserStatus_NotJoined);

            if (meetingGroup != null) {
                meetingGroup.members.add(member);
            } else {
                if (peerMember == null) {
                    peerMember = member;
                } else {
                    return false;
                }
            }
        } else if (member.mUserId == null || TextUtils.isEmpty(member.mShowName)) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getCallViewCallback() != null) {
                                getCallViewCallback().showMember(userId, domainId);
                            }
                        }
                    }
            );
        }

        IGNetTangUser tangUser = null;
        if (sdkWrapper.isValid()) {
            tangUser = sdkWrapper.getUserByName(userId);
            if (tangUser == null) {
                // The second lookup only succeeds for the peer: given the peer's user id it
                // returns the peer's phone, so a peer present only as a phone user is still
                // matched.
                String phone = getUserIdByPhone(userId);
                tangUser = sdkWrapper.getUserByName(phone);
            }
        }

        // Not in the SDK: all live flags are reset, a Joined member becomes Left, and any other
        // status is kept.
        if (tangUser == null) {
            ms.setTangUserId(0);
            ms.setMuted(false);
            ms.setAudioType(AudioType.NONE);
            ms.setSpeaking(false);
            ms.setVideoOn(false);
            ms.setDesktopShared(false);

            // 设置成员状态
            if(member != null) {
                UserStatus status = member.getStatus();
                if(status == UserStatus.UserStatus_Joined) {
                    member.setStatus(UserStatus.UserStatus_Left);
                }else {
                    member.setStatus(status);
                }
            }

        } else {

            ms.setTangUserId(tangUser.getUserID());

            // Audio status 1 maps to VOIP unmuted, 2 and 3 to VOIP muted, 4 to TEL unmuted, 5 and
            // 6 to TEL muted, and any other value to NONE unmuted.
            long status = tangUser.getAudioStatus();
            if (status == 1) {
                ms.setAudioType(AudioType.VOIP);
                ms.setMuted(false);
            } else if (status == 2) {
                ms.setAudioType(AudioType.VOIP);
                ms.setMuted(true);
            } else if (status == 3) {
                ms.setAudioType(AudioType.VOIP);
                ms.setMuted(true);
            } else if (status == 4) {
                ms.setMuted(false);
                ms.setAudioType(AudioType.TEL);
            } else if (status == 5) {
                ms.setAudioType(AudioType.TEL);
                ms.setMuted(true);
            } else if (status == 6) {
                ms.setAudioType(AudioType.TEL);
                ms.setMuted(true);
            } else {
                ms.setAudioType(AudioType.NONE);
                ms.setMuted(false);
            }
            // Any non-zero isSpeaking or videoShareStatus property turns the matching flag on; a
            // missing property turns it off.
            CGNetTangVariant result = tangUser.getProperty("isSpeaking");
            if (result != null && result.getUintVal() != 0) {
                ms.setSpeaking(true);
            } else {
                ms.setSpeaking(false);
            }
            result = tangUser.getProperty("videoShareStatus");
            if (result != null && result.getIntVal() != 0) {
                ms.setVideoOn(true);
            } else {
                ms.setVideoOn(false);
            }

            if (isDesktopShared() && tangUser.getUserID() == sharingUserId) {
                ms.setDesktopShared(true);
            } else {
                ms.setDesktopShared(false);
            }

            // 设置成员状态
            if(member != null) {
                member.setStatus(UserStatus.UserStatus_Joined);
            }
        }

        // Identity fields are copied into the MemberState's own member, which for the self and
        // peer entries is the same object set by buildMemberList.
        ms.getMember().mUserId = member.mUserId;
        ms.getMember().mAvatar = member.mAvatar;
        ms.getMember().mShowName = member.mShowName;
        ms.getMember().setRole(member.getRole());
        ms.getMember().setStatus(member.getStatus());

        return true;
    }

    /**
     * SDK user id of the self member, or 0 when the session is not valid, there is no self member,
     * or it is not in the roster.
     */
    private long getPhoneUserId() {
        long userId = 0;
        if (!sdkWrapper.isValid()) {
            return userId;
        }

        if (selfMember == null) {
            return userId;
        }
        return getUserIdByName(selfMember.mUserId);
    }

    /**
     * Scans the roster: type-0 users must be named with nameId, and type-1 users must be named
     * with the peer's phone, which only applies when nameId is the peer's id. The first match
     * wins; 0 means none.
     */
    private long getUserIdByName(String nameId) {
        long userId = 0;
        if (!sdkWrapper.isValid()) {
            return userId;
        }
        if (selfMember == null) {
            return userId;
        }

        long numTangUsers = sdkWrapper.getUserCount();
        for (int i = 0; i < numTangUsers; i++) {
            IGNetTangUser oneTangUser = sdkWrapper.getUserAt(i);
            if (oneTangUser == null) {
                continue;
            }
            if (oneTangUser.getUserType() == 0) {
                if (oneTangUser.getUserName().equals(nameId)) {
                    userId = oneTangUser.getUserID();
                }
            } else if (oneTangUser.getUserType() == 1) {
                String phoneNumber = getUserIdByPhone(nameId);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (oneTangUser.getUserName().equals(phoneNumber)) {
                        userId = oneTangUser.getUserID();
                    }
                }
            }
            if (userId != 0) {
                break;
            }
        }
        return userId;
    }

    /**
     * Returns the app-side id of the SDK user with that id; the loop does not stop, so a later
     * match would overwrite an earlier one. Returns an empty string when there is no session, no
     * self member or no match.
     */
    private String getUserNameById(long userId) {
        if (!sdkWrapper.isValid()) {
            return "";
        }
        if (selfMember == null) {
            return "";
        }

        String userName = "";
        long numTangUsers = sdkWrapper.getUserCount();
        for (int i = 0; i < numTangUsers; i++) {
            IGNetTangUser oneTangUser = sdkWrapper.getUserAt(i);
            if (oneTangUser == null) {
                continue;
            }
            if (oneTangUser.getUserID() == userId) {
                userName = TangUserHelper.toUserId(oneTangUser);
            }
        }
        return userName;
    }

    private void setCallState(CallState newCallState) {
        // These effects run even when the state does not change: Init stops the duration timer and
        // zeroes it, Ended resets meeting info, and Calling marks that the call has started.
        if (newCallState == CallState.CallState_Init) {
            stopDurationTimer();
            callDuration = 0;
        } else if (newCallState == CallState.CallState_Ended) {
            resetMeetingInfo();
        } else if (newCallState == CallState.CallState_Calling) {
            callingStarted = true;
        }
        // Repeated states stop here, so MeetingManager, the view and audio routing see each change
        // only once.
        if (callState == newCallState) {
            return;
        }
        callState = newCallState;
        MeetingManager.getInstance().setCallState(newCallState);

        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().onCallStateChanged(newCallState);
        }
        switch (newCallState) {
            case CallState_Init: {
                VoipRouteController.getInstance().setRoute(1, -1);
            } break;
            case CallState_Calling: {
                if (getSelfMember().getRole() == VoipRole.Originator) {
                    VibrateHelper.vibrate(appContext, 100);
                }
                VoipRouteController.getInstance().setRoute(3, 0);
            } break;
            // Ended keeps the usual route unless the ring timeout ended the call, then releases
            // routing one second later.
            case CallState_Ended: {
                if (!callTimedOut) {
                    VoipRouteController.getInstance().setRoute(3, 0);
                }
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                VoipRouteController.getInstance().release();
                            }
                        }, 1000
                );
            } break;
            default: {

            } break;
        }
    }

    /**
     * True when no non-host member is still in a status other than Left or Rejected; an empty list
     * counts as true. Example: host plus A Left plus B NotJoined gives false because of B.
     */
    public boolean isAllMembersLeft() {
        List<MemberState> members = getMembers();
        if (members == null || members.size() == 0) {
            return true;
        }
        boolean haveOthers = false;
        for (MemberState one : members) {
            if (one == null) {
                continue;
            }
            if (!one.isHost() &&
                    one.getUserStatus() != UserStatus.UserStatus_Left &&
                    one.getUserStatus() != UserStatus.UserStatus_Rejected) {
                haveOthers = true;
                break;
            }
        }
        return !haveOthers;
    }

    /**
     * The Timer thread only posts, so callDuration and the view are updated on mHandler's looper.
     * A zero duration is shown at once, and each tick computes the current seconds minus the
     * start; for example a start at 1000 s and a tick at 1065 s gives 65.
     */
    private void startDurationTimer() {
        stopDurationTimer();
        durationTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(() -> {
                    long current = System.currentTimeMillis() / 1000;
                    callDuration = current - callStartTime;
                    if (getConferenceViewCallback() != null) {
                        getConferenceViewCallback().onDurationChanged(callDuration);
                    }
                });
            }
        };
        durationTimer = new Timer();

        callDuration = 0;
        callStartTime = System.currentTimeMillis() / 1000;
        if (getConferenceViewCallback() != null) {
            getConferenceViewCallback().onDurationChanged(callDuration);
        }
        durationTimer.scheduleAtFixedRate(durationTask, 0, 1000);
    }

    private void stopDurationTimer() {
        if (durationTask != null) {
            durationTask.cancel();
            durationTask = null;
        }
        if (durationTimer != null) {
            durationTimer.purge();
            durationTimer.cancel();
            durationTimer = null;
        }
    }

    /**
     * Fires once after 60000 ms. If the call is still in Init, StartCall or Waiting, callTimedOut
     * is set before endCall so Ended keeps the timeout route, and the view shows the timeout.
     */
    private void startRingTimeout() {
        stopRingTimeout();
        ringTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (getCallState() == CallState.CallState_Init ||
                                        getCallState() == CallState.CallState_StartCall ||
                                        getCallState() == CallState.CallState_Waiting) {
                                    callTimedOut = true;
                                    VoipRouteController.getInstance().setRoute(2, 0);
                                    endCall();
                                    if (getCallViewCallback() != null) {
                                        getCallViewCallback().showTimeout();
                                    }
                                }
                                stopRingTimeout();
                            }
                        }
                );
            }
        };
        ringTimer = new Timer();
        ringTimer.schedule(ringTimeoutTask, 60000);
    }

    private void stopRingTimeout() {
        if (ringTimeoutTask != null) {
            ringTimeoutTask.cancel();
            ringTimeoutTask = null;
        }
        if (ringTimer != null) {
            ringTimer.purge();
            ringTimer.cancel();
            ringTimer = null;
        }
    }

    /**
     * Fallback end after 2000 ms: if the SDK session is still valid, onConfLeft is called as a
     * self-leave, which sets Ended, closes the view and clears call data, and then the wrapper is
     * reset.
     */
    private void startEndTimer() {
        stopEndTimer();
        endTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (sdkWrapper.isValid()) {
                                    onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue());
                                    sdkWrapper.reset();
                                }
                                stopEndTimer();
                            }
                        }
                );
            }
        };
        endTimer = new Timer();
        endTimer.schedule(endTask, 2000);
    }

    private void stopEndTimer() {
        if (endTask != null) {
            endTask.cancel();
            endTask = null;
        }
        if (endTimer != null) {
            endTimer.purge();
            endTimer.cancel();
            endTimer = null;
        }
    }

    /**
     * Only a granted permission is cached; a refusal is asked again on the next call, and
     * clearCallData clears the cache.
     */
    public boolean checkCameraPermission() {
        if (cameraPermitted) {
            return cameraPermitted;
        }
        cameraPermitted = PermissionHelper.getCameraPermission();
        return cameraPermitted;
    }


    public void setupMeeting(String domain, MeetingInfo meetingInfo, VoipType type) {
        setDomain(domain);
        setMeetingInfo(meetingInfo);
        setVoipType(type);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setMeetingInfo(MeetingInfo meetingInfo) {
        this.mMeetingInfo = meetingInfo;
    }

    public MeetingInfo getMeetingInfo() {
        return mMeetingInfo;
    }

    public void setVoipType(VoipType type) {
        this.mVoipType = type;
    }

    public VoipType getVoipType() {
        return this.mVoipType;
    }

    /**
     * Resets the audio controller, then dials the peer's phone if one is known.
     */
    public void restartPhoneCall() {
        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController == null) {
            return;
        }
        audioController.reset();
        dialPeerPhone();
    }

    public void dialPeerPhone() {
        if (peerMember == null || TextUtils.isEmpty(peerMember.getPhone())) {
            return;
        }
        callPhoneNumber(peerMember.getPhone());
    }

    /**
     * Unlike dialPhone, it passes 0 as the user id and leaves phoneState and phoneNumber
     * unchanged, so updatePhoneState and hangUpPhone do not track this call.
     */
    public void callPhoneNumber(String phone) {
        if (!sdkWrapper.isValid()) {
            return;
        }
        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController == null) {
            return;
        }
        PhoneCallNum call = new PhoneCallNum();
        call.setNUserID(0);
        call.setSPhoneNum(phone);
        phoneCallNumArray calls = new phoneCallNumArray(1);
        calls.setitem(0, call);
        audioController.startCalls(calls, 1);
    }

    /**
     * Given the peer's phone number, returns the peer's user id; any other input gives an empty
     * string.
     */
    private String getPhoneByUserId(String userId) {
        if (peerMember == null || TextUtils.isEmpty(userId)) {
            return "";
        }
        if (!userId.equals(peerMember.getPhone())) {
            return "";
        }
        return peerMember.mUserId;
    }

    /**
     * Given the peer's user id, returns the peer's phone number; any other input, or no peer,
     * gives an empty string.
     */
    private String getUserIdByPhone(String phone) {
        if (peerMember == null || TextUtils.isEmpty(phone)) {
            return "";
        }
        if (!phone.equals(peerMember.mUserId)) {
            return "";
        }
        return peerMember.getPhone();
    }

    /**
     * Only the peer has a phone mapping, so this only acts when userId is the peer's. Their app
     * user and phone user are bridged when both are present in the SDK with non-zero ids.
     */
    public void connectUsers(String userId) {
        String phone = getUserIdByPhone(userId);
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        if (!sdkWrapper.isValid()) {
            return;
        }
        IGNetTangUser appUser = sdkWrapper.getUserByName(userId);
        long appUserId = 0;
        if (appUser != null) {
            appUserId = appUser.getUserID();
        }
        if (appUserId == 0) {
            return;
        }
        IGNetTangUser phoneUser = sdkWrapper.getUserByName(phone);
        long phoneUserId = 0;
        if (phoneUser != null) {
            phoneUserId = phoneUser.getUserID();
        }
        if (phoneUserId == 0) {
            return;
        }

        TangAudioController audioController = sdkWrapper.getAudioController();
        if (audioController != null) {
            audioController.bridgeUsers(appUserId, phoneUserId);
        }
    }

    /**
     * Checks whether the counterpart of a peer user is present: the phone user for a type-0 app
     * user, or the app user for a type-1 phone user.
     */
    public boolean isUserPresent(IGNetTangUser tangUser) {
        if (!sdkWrapper.isValid()) {
            return false;
        }
        String userId = "";
        if (tangUser.getUserType() == 0) {
            userId = getUserIdByPhone(tangUser.getUserName());
        } else if (tangUser.getUserType() == 1) {
            userId = getPhoneByUserId(tangUser.getUserName());
        }
        return sdkWrapper.getUserByName(userId) != null;
    }

    /**
     * Full per-call reset: call state goes back to Idle without running setCallState's side
     * effects, the SDK wrapper is reset and replaced, every member cache and pending flag is
     * dropped, and the handler is recreated on the current thread.
     */
    private void clearCallData() {
        Log.e("voip", "qsy sdk clear data");
        callType = CallType.CallType_Audio.value() | CallType.CallType_Video.value();
        callState = CallState.CallState_Idle;
        MeetingManager.getInstance().setCallState(CallState.CallState_Idle);
        selfMember = null;
        peerMember = null;
        meetingGroup = null;
        pendingNumber = "";
        sdkWrapper.reset();

        sdkWrapper = new TangSdkWrapper();

        members = null;
        speakingMembers = null;
        pendingSpeaker = "";
        pendingHost = false;
        p2pCall = false;
        conferenceEnabled = false;
        videoMembers = null;
        cameraIndex = 1;
        phoneNumber = "";
        phoneState = PhoneState.PhoneState_Idle;
        mHandler = new Handler();
        cameraPermitted = false;
        callTimedOut = false;
        resetMeetingInfo();
        sharingUserId = 0;

    }

    /**
     * Called from clearCallData and on every setCallState(Ended), so meeting details never outlive
     * the call.
     */
    private void resetMeetingInfo() {
        setDomain("");
        setMeetingInfo(null);
        setVoipType(null);
    }
}
