/*
 * Runs the in-call screen for one voice or video call, either one-to-one or group, by passing
 * button taps to the VoipCallManager singleton and redrawing itself when that manager calls back
 * through ConferenceViewCallback. newInstance registers the fragment as the manager's view
 * callback. initCall then picks the first layout from the caller's role and the call state, and
 * setCallType switches among the audio, video and incoming-call layouts. A single Timer sends
 * one-second ticks to a Handler, which counts down both the auto-hide of the controls and the wait
 * for an answer. One-to-one video lets a full-screen view and a thumbnail trade places, while
 * group video pages through one view per sending member with a matching row of dots.
 */
package com.selnotro.atwork.modules.voip.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.AudioType;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MemberState;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipRole;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.infrastructure.utils.DeviceUtil;
import com.selnotro.atwork.utils.FloatWindowHelper;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.modules.voip.adapter.AudioUserAdapter;
import com.selnotro.atwork.modules.voip.adapter.VideoPagerAdapter;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.SwitchVoiceActivity;
import com.selnotro.atwork.modules.voip.fragment.CallEventReporter;
import com.selnotro.atwork.modules.voip.call2.VoipCallManager;
import com.selnotro.atwork.modules.voip.manager.call2.callback.CallViewCallback;
import com.selnotro.atwork.modules.voip.manager.call2.callback.ConferenceViewCallback;
import com.selnotro.atwork.modules.voip.component.qsy.DesktopShareView;
import com.selnotro.atwork.modules.voip.component.qsy.LazyViewPager;
import com.selnotro.atwork.modules.voip.component.qsy.TangVideoView;
import com.selnotro.atwork.modules.voip.model.CallType;
import com.selnotro.atwork.modules.voip.utils.qsy.DimensionUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通话界面
 */
public class CallFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, LazyViewPager.OnPageChangeListener, ConferenceViewCallback {

    /**
     * Static, so it is shared by every instance. Set by both start methods and consumed once by
     * updateVideoButtonState, which turns the speaker on the first time a video layout is shown,
     * unless a wired headset is plugged in.
     */
    private static boolean speakerAutoOn = false;
    /**
     * Width divided by height of a video frame. Heights come from dividing a width by it, so a
     * 1080-pixel-wide screen gets a 1080 / 0.5625 = 1920-pixel-tall video area.
     */
    private static float videoAspectRatio = 0.5625F;

    /**
     * True only between a start method and the first CallState_Calling. In that window, controls
     * are enabled after a one-second delay and local video is switched on for video calls, rather
     * than enabling controls at once.
     */
    private static boolean callStartPending = false;

    /**
     * Row holding the mute, speaker, video and audio-source buttons. It is hidden until the call
     * connects and shown again by setControlsEnabled(true).
     */
    private LinearLayout controlLayout;

    //最小化通话界面按钮
    private ImageView minimizeBtn;

    /**
     * Shown only while local video is on; setCallType and both local-video methods keep its
     * visibility in step with that state.
     */
    private ImageView cameraSwitchBtn;
    //查看所有视频按钮
    private ImageView viewAllBtn;

    /**
     * The selected state of the speaker, mute and video buttons is the only record here of whether
     * each feature is on. Toggles invert it to pick the new value, and the icon setters write it
     * back.
     */
    private ImageView speakerBtn;
    private ImageView muteBtn;
    private ImageView videoBtn;
    /**
     * Opens the screen for switching the audio source; it is enabled and disabled together with
     * the other controls.
     */
    private Button audioBtn;

    /**
     * These labels are dimmed to 35% alpha when their buttons are disabled.
     */
    private TextView audioBtnDesc;
    private TextView speakerDesc;
    private TextView muteDesc;
    private TextView videoDesc;

    private Button inviteBtn;

    private TextView videoUserName;

    /**
     * The hang-up layout is always visible once a layout is set up. The pickup layout is shown
     * only for an incoming call, and hangupText switches between cancel, hang up and reject.
     */
    private RelativeLayout hangupCallLayout;
    private RelativeLayout pickupCallLayout;
    private ImageView hangupIcon;
    private TextView hangupText;
    private ImageView pickupIcon;

    /**
     * Shares the status area with chatStatusText. setPreCallTip and setStatusText each clear the
     * other, so only one of the two shows text at a time.
     */
    private TextView preCallTip;

    /**
     * One-to-one and incoming calls show the single-user layout; group audio shows the member list
     * instead.
     */
    private RelativeLayout audioContentLayout;
    private LinearLayout audioSingleUserLayout;
    private ListView audioUserListView;
    /**
     * Shows the peer's mute state or audio path in one-to-one calls; it is hidden in every other
     * layout.
     */
    private ImageView audioStateIcon;

    /**
     * Quick-reply controls offered only while an incoming call is ringing.
     */
    private ImageView replyMsgBtn;
    private LinearLayout replyMsgArea;
    /**
     * Shows who is speaking, and only in group video.
     */
    private LinearLayout speakingLayout;

    private TextView speakingNameText;

    //对方头像
    private ImageView avatarView;

    /**
     * Entry area with two parts: one to switch from an audio layout into video, and one to open a
     * shared desktop. refreshEnterAreas decides what is visible.
     */
    private LinearLayout enterVideoDeskShareArea;
    private RelativeLayout videoEnterArea;
    private TextView videoEnterText;
    private RelativeLayout videoEnterBtn;
    private RelativeLayout deskShareEnterArea;
    private RelativeLayout deskShareEnterBtn;

    /**
     * Container for deskshareView; it stays gone unless a desktop share is being viewed.
     */
    private RelativeLayout desktopViewRoot;

    /**
     * Non-null only while a desktop share is open. Its visibility also decides whether
     * setOrientationMode follows the sensor or forces portrait.
     */
    private DesktopShareView deskshareView;

    //对方名字
    private TextView userNameText;

    //顶部通话状态
    private TextView chatStatusText;

    /**
     * The top bar and bottom area fade in and out together when the video area is tapped.
     */
    private RelativeLayout topBar;

    private LinearLayout bottomArea;

    /**
     * Laid over the screen as soon as hang up or cancel is pressed, and again when the call ends.
     */
    private LinearLayout coverLayout;

    //无应答提示
    private RelativeLayout noAnswerPrompt;

    //网络不好提示
    private RelativeLayout networkPoorPrompt;
    /**
     * Holds the one-to-one large and small video views. swapVideoViews reorders its children, so
     * the thumbnail is always the last child added.
     */
    private FrameLayout p2pVideoLayout;

    /**
     * Group video pager state. videoViews is the list handed to the adapter when the pager is
     * built, and videoViewMap finds a member's view by user id when members are added or removed.
     */
    private LazyViewPager videoPager = null;
    private VideoPagerAdapter videoPagerAdapter = null;
    private List<TangVideoView> videoViews = new ArrayList<>(0);
    private Map<String, TangVideoView> videoViewMap = new HashMap<>();

    /**
     * Each dot is tagged with a user id and added in page order, so onPageSelected can highlight a
     * dot by page index.
     */
    private LinearLayout dotsContainer;

    private List<ImageView> dotViews = new ArrayList<>();
    private ViewGroup videoUsernameContainer;

    /**
     * While true, onClick ignores button taps; a tap on the video area shows the controls instead.
     */
    private boolean controlsHidden = false;
    /**
     * Set when group video is left through the view-all button, so the member list can be seen
     * while the pager and its views are kept. The video entry then reads as viewing video, and
     * returning skips rebuilding the pager.
     */
    private boolean viewAllPending = false;

    private AudioUserAdapter audioUserAdapter;

    /**
     * Current layout mode. It changes only through setCallType, and the touch, video and speaking
     * handlers read it.
     */
    private CallType callType;

    /**
     * Created on first use by setOrientationListener. orientation holds the last requested
     * orientation, and the sensor thresholds are compared against it.
     */
    private OrientationEventListener orientationListener = null;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

    /**
     * Keeps the screen bright. It is held from onResume to onPause and taken again in
     * onActivityCreated.
     */
    private PowerManager.WakeLock wakeLock;

    private SurfaceView surfaceView = null;

    /**
     * Reconnect bookkeeping. reconnecting is set by CallState_ReConnecting, the count goes up with
     * each retry, and both are reset when the call reaches CallState_Calling.
     */
    private boolean reconnecting = false;
    private int reconnectCount = 0;

    private int lastOrientation = -1;

    /**
     * Records that newInstance set this fragment as the manager's conference callback, so
     * cleanUpCall clears that callback only once.
     */
    private boolean registeredCallback = false;

    //加载动画
    private ImageView waitingImage;
    /**
     * Rotating loading animation shown on waitingImage while the call is not yet connected.
     */
    private Animation loadingAnimation;

    /**
     * 300 ms fades for the top bar and bottom area; both listeners are set up in initAnimations.
     */
    private Animation showAnimation, hideAnimation;

    /**
     * Counts one-second ticks before the controls hide. The first tick fires at once, so the
     * values 5 down to 0 take about five seconds and the sixth tick hides them.
     */
    private int hideCountdown = 5; //5s后隐藏control时间
    /**
     * The caller waits waitCountdown ticks (30), then sees the no-answer prompt for
     * noAnswerDelaySeconds (30) before cancelling, which is about 60 seconds in all. The callee's
     * countdown is set to 60 instead.
     */
    private int noAnswerDelaySeconds = 30;
    private int waitCountdown = 60 - noAnswerDelaySeconds;

    /**
     * Created in initCall. Both tasks run every second on the timer thread and only post messages
     * to mHandler, so the UI work runs on the handler's thread.
     */
    private Timer mTimer;
    private TimerTask hideControlsTask;
    private TimerTask waitAnswerTask;

    /**
     * Read from the fragment arguments in initCall. VIDEO changes the invitation text and turns on
     * local video once the call connects.
     */
    private VoipType mVoipType = VoipType.VOICE;

    /**
     * One-to-one video views. largeIsMain is true while the large view fills the screen with the
     * small one as a thumbnail, and false after the two are swapped.
     */
    private TangVideoView largeVideoView;
    private TangVideoView smallVideoView;
    private FrameLayout groupVideoLayout;
    private boolean largeIsMain = true;

    /**
     * Posted when the caller's wait countdown runs out and removed by cancelNoAnswerPrompt; if it
     * runs, the prompt is closed and the call is cancelled.
     */
    private Runnable noAnswerRunnable = new Runnable() {
        @Override
        public void run() {
            noAnswerPrompt.setVisibility(View.GONE);
            cancelCall();
        }
    };

    /**
     * new call fragment
     */
    public static CallFragment newInstance(Context context) {
        // Sets up the shared manager with the app's call config and registers the new fragment as
        // its conference view callback before returning. The registration is recorded so
        // cleanUpCall can undo it.
        CallFragment cf = new CallFragment();
        VoipCallManager.getInstance().init(context, AppConfigUtil.getInstance().getVoipConfig());
        VoipCallManager.getInstance().setConferenceViewCallback(cf);
        cf.registeredCallback = true;
        return cf;
    }

    /**
     * A null peer starts nothing. The manager call below runs before the posted runnable, so the
     * 10 ms post fills in the name and avatar from the peer as the manager has stored it.
     */
    public void startP2pCall(int publicGroupId, VoipMeetingMember self, VoipMeetingMember peer) {
        if (peer == null) {
            return;
        }

        // set peer user name, then call avatar loader
        mHandler.postDelayed(() -> {
            // Reads the peer back from the manager rather than using the argument, and gives up if
            // the manager has none.
            VoipMeetingMember peerMember = VoipCallManager.getInstance().getPeerMember();
            if (peerMember == null) {
                return;
            }
            String userName = peerMember.mShowName;
            userNameText.setText(userName);
            AvatarLoader.display(peerMember, avatarView);
        }, 10);

        // Both flags are set before the manager starts the call, so the CallState_Calling that
        // follows enables controls with the delayed path and turns the speaker on for video.
        speakerAutoOn = true;
        callStartPending = true;
        VoipCallManager.getInstance().startP2pCall(publicGroupId, self, peer);
    }

    /**
     * Mirrors startP2pCall for a group: a null group starts nothing, and the header later shows
     * the group name as the manager stored it.
     */
    public void startGroupCall(int publicGroupId, VoipMeetingMember initiator, VoipMeetingGroup group) {
        if (group == null) {
            return;
        }

        // 设置群组名称
        mHandler.postDelayed(() -> {
            VoipMeetingGroup groupInfo = VoipCallManager.getInstance().getMeetingGroup();
            if (groupInfo == null) {
                return;
            }

            String name = groupInfo.mName;
            userNameText.setText(name);
        }, 10);

        speakerAutoOn = true;
        callStartPending = true;
        VoipCallManager.getInstance().startGroupCall(publicGroupId, initiator, group);
    }

    /**
     * The view callback lives in the manager, not in this fragment; getCallViewCallback reads it
     * back from there.
     */
    public void setCallViewCallback(CallViewCallback callViewCallback) {
        VoipCallManager.getInstance().setCallViewCallback(callViewCallback);
    }

    /**
     * Asks the manager to call a single user id, passing null as the first argument.
     */
    public void callTo(String userId) {
        VoipCallManager.getInstance().startCallTo(null, userId);
    }

    public void addGroupMembers(ArrayList<VoipMeetingMember> kcMembers) {
        VoipCallManager.getInstance().addGroupMembers(kcMembers);
    }

    /**
     * Nothing happens until the manager has a self member. Group calls only refresh the member
     * list, while one-to-one calls update the header only when the member's user id matches the
     * current peer.
     */
    public void updateMemberInfo(VoipMeetingMember member) {
        if (getSelfMember() == null) {
            return;
        }

        VoipCallManager.getInstance().updateMemberInfo(member);

        if (VoipCallManager.getInstance().isGroupMeeting()) {
            if (audioUserAdapter != null) {
                audioUserAdapter.notifyDataSetChanged();
            }
        } else {
            if (getPeerMember() == null) {
                return;
            }
            if (member.mUserId.equals(getPeerMember().mUserId)) {
                String userName = member.mShowName;
                userNameText.setText(userName);
                AvatarLoader.display(member, avatarView);
            }
        }
    }

    /**
     * The header takes its name and avatar from chatInfo, not from the group; a null chatInfo
     * updates the manager only.
     */
    public void updateGroupInfo(VoipMeetingGroup group, UserHandleInfo chatInfo) {
        VoipCallManager.getInstance().updateGroupInfo(group);
        if (chatInfo != null) {
            String chatName = chatInfo.mShowName;
            userNameText.setText(chatName);
            AvatarLoader.display(chatInfo, avatarView);
        }
    }

    /**
     * These getters read live state from the manager on every call and cache nothing here; callers
     * in this class check the member and group getters for null.
     */
    public VoipMeetingMember getSelfMember() {
        return VoipCallManager.getInstance().getSelfMember();
    }

    public VoipMeetingMember getPeerMember() {
        return VoipCallManager.getInstance().getPeerMember();
    }

    public VoipMeetingGroup getMeetingGroup() {
        return VoipCallManager.getInstance().getMeetingGroup();
    }

    public CallViewCallback getCallViewCallback() {
        return VoipCallManager.getInstance().getCallViewCallback();
    }

    @Override
    protected void initViews(View rootView) {
        // Finds every view field in the inflated layout; later methods use these fields without
        // null checks.
        topBar = (RelativeLayout) rootView.findViewById(R.id.common_top_bar);
        minimizeBtn = (ImageView) rootView.findViewById(R.id.btn_minimize_window);
        chatStatusText = (TextView) rootView.findViewById(R.id.common_chat_status);
        inviteBtn= (Button) rootView.findViewById(R.id.invite_btn);
        cameraSwitchBtn = (ImageView) rootView.findViewById(R.id.video_mode_camera_switch_btn);
        viewAllBtn = (ImageView) rootView.findViewById(R.id.video_group_mode_viewall_btn);
        hangupCallLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hangup_call);
        pickupCallLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pickup_call);
        hangupIcon = (ImageView) rootView.findViewById(R.id.iv_hangup_call);
        hangupText = (TextView) rootView.findViewById(R.id.tv_hangup_call);
        pickupIcon = (ImageView) rootView.findViewById(R.id.iv_pickup_call);

        bottomArea = (LinearLayout) rootView.findViewById(R.id.buttom_area);
        enterVideoDeskShareArea = (LinearLayout) rootView.findViewById(R.id.enter_video_and_deskshare_area);
        videoEnterArea = (RelativeLayout) rootView.findViewById(R.id.video_enter_area);
        videoEnterBtn = (RelativeLayout) rootView.findViewById(R.id.video_enter_btn);
        videoEnterText = (TextView) rootView.findViewById(R.id.video_enter_tv);
        deskShareEnterArea = (RelativeLayout) rootView.findViewById(R.id.desk_share_enter_area);
        deskShareEnterBtn = (RelativeLayout) rootView.findViewById(R.id.desk_share_enter_btn);

        desktopViewRoot = (RelativeLayout) rootView.findViewById(R.id.desktopViewRoot);

        controlLayout = (LinearLayout) rootView.findViewById(R.id.ll_control);
        muteBtn = (ImageView) rootView.findViewById(R.id.btn_mute);
        speakerBtn = (ImageView) rootView.findViewById(R.id.speaker_button);
        videoBtn = (ImageView) rootView.findViewById(R.id.video_button);
        audioBtn = (Button) rootView.findViewById(R.id.audio_btn);

        muteDesc = (TextView) rootView.findViewById(R.id.mute_checkbox_desc);
        speakerDesc = (TextView) rootView.findViewById(R.id.speaker_checkbox_desc);
        videoDesc = (TextView) rootView.findViewById(R.id.video_checkbox_desc);
        audioBtnDesc = (TextView) rootView.findViewById(R.id.audio_btn_desc);

        userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
        noAnswerPrompt = (RelativeLayout) rootView.findViewById(R.id.no_answer_prompt_lay);

        networkPoorPrompt = (RelativeLayout) rootView.findViewById(R.id.rl_network_poor_prompt);

        coverLayout = (LinearLayout) rootView.findViewById(R.id.ll_cover);
        // The cover starts hidden and is shown only once hang up or cancel is pressed, or the call
        // ends.
        coverLayout.setVisibility(View.GONE);

        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), com.selnotro.atwork.R.anim.tangsdk_rotate_loading);
        // initAnimations builds fade listeners that use topBar and bottomArea, which are already
        // found above.
        initAnimations();

        waitingImage = (ImageView) rootView.findViewById(R.id.img_waiting);
        p2pVideoLayout = (FrameLayout) rootView.findViewById(R.id.video_p2p_lay);
        groupVideoLayout = (FrameLayout) rootView.findViewById(R.id.video_group_lay);
        dotsContainer = (LinearLayout) rootView.findViewById(R.id.viewpager_dots_container);
        videoUsernameContainer = (ViewGroup) rootView.findViewById(R.id.viewpager_video_username_container);
        videoUserName = (TextView) rootView.findViewById(R.id.video_user_name);

        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);

        preCallTip = (TextView) rootView.findViewById(R.id.tv_pre_call_tip);

        audioContentLayout = (RelativeLayout) rootView.findViewById(R.id.audio_content_lay);
        audioUserListView = (ListView) rootView.findViewById(R.id.audio_user_listview);
        // The member list starts hidden; only setupAudioGroupLayout shows it.
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout = (LinearLayout) rootView.findViewById(R.id.audio_single_user_lay);

        audioStateIcon = (ImageView) rootView.findViewById(R.id.img_audio_state);

        replyMsgArea = (LinearLayout) rootView.findViewById(R.id.reply_msg_area);
        replyMsgBtn = (ImageView) rootView.findViewById(R.id.reply_msg_btn);

        speakingLayout = (LinearLayout) rootView.findViewById(R.id.video_group_speaking_lay);
        speakingNameText = (TextView) rootView.findViewById(R.id.speaking_name_tv);
    }

    /**
     * Copies the bundled database file off the main thread; initCall starts it as its last step.
     */
    class DbInitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            initDb("tangsdkui.db", 1, R.raw.tangsdkui);
            return null;
        }

    }

    /**
     * Sends every button tap to onClick, and touches on both video containers to onTouch to toggle
     * the controls.
     */
    private void bindClickListeners() {
        minimizeBtn.setOnClickListener(this);
        cameraSwitchBtn.setOnClickListener(this);
        viewAllBtn.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        hangupIcon.setOnClickListener(this);
        pickupIcon.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        speakerBtn.setOnClickListener(this);
        muteBtn.setOnClickListener(this);
        audioBtn.setOnClickListener(this);
        replyMsgBtn.setOnClickListener(this);
        deskShareEnterBtn.setOnClickListener(this);
        videoEnterBtn.setOnClickListener(this);

        p2pVideoLayout.setOnTouchListener(this);
        groupVideoLayout.setOnTouchListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_qsy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind click listeners after finding views
        bindClickListeners();

        // Locks the screen to portrait and records that in the orientation field, which
        // setOrientationMode and the sensor listener compare against.
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        getActivity().setRequestedOrientation(orientation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initCall needs the activity and the fragment arguments, so it runs here rather than in
        // onCreate.
        initCall();
        acquireWakeLock();
    }

    @Override
    public void onResume() {
        super.onResume();
        // acquireWakeLock releases any lock it already holds, so taking it again here after
        // onActivityCreated still leaves exactly one.
        acquireWakeLock();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    @Override
    public void onDestroy() {
        // Cleans up before super.onDestroy. If CallState_Ended already ran cleanUpCall, the repeat
        // finds its timers and callback already cleared.
        cleanUpCall();
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Overlay permission exists only from Android 6. Result codes 1 and 2 are both handled as
        // a return from the overlay settings screen, and the flow goes on only if permission is
        // now granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (1 == requestCode) {
                if (Settings.canDrawOverlays(getActivity())) {
                    onOverlayGranted();
                }
            } else if (2 == requestCode) {
                if (Settings.canDrawOverlays(getActivity())) {
                    onOverlayGranted();
                }
            }
        }
    }

    /**
     * Resets CallActivity.isShowing, clears the pending speaker with -1 and asks the view callback
     * to resume. All ways of minimising end here once overlay permission is present.
     */
    public void onOverlayGranted() {
        CallActivity.isShowing = false;
        LogUtil.e("voip", "set IsOpening");
        VoipCallManager.getInstance().selectPendingSpeaker(-1);
        VoipCallManager.getInstance().getCallViewCallback().resume();
    }

    @Override
    protected boolean onBackPressed() {
        // Back minimises the call instead of leaving it; returning true consumes the key.
        minimizeWindow();
        return true;
    }

    /**
     * <p>最小化窗口</p>
     */
    public void minimizeWindow() {
        //1.如果是特殊ROM
        if (DeviceUtil.isCustomRom() || DeviceUtil.isVendorRom()) {
            //1.1判断权限
            if (FloatWindowHelper.checkFloatPermission(getActivity())) {
                onOverlayGranted();
            } else {
                //1.2无权限，提示用户
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.CLASSIC);
                // On custom or vendor ROMs the float permission is checked through
                // FloatWindowHelper, and if it is missing the user only gets a dialog that names
                // the app twice in its text.
                int appName = R.string.app_name;
                builder.setTitleText(R.string.float_windows_no_permission_alert_title).setContent(getString(R.string.float_windows_no_permission_alert_content, getString(appName), getString(appName))).show();
            }
        } else {
            // Elsewhere on Android 6 and up, without overlay permission, the system settings page
            // for this package opens with request code 2; onActivityResult continues only if it
            // was granted. Earlier versions go straight on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 2);
            } else {
                onOverlayGranted();
            }
        }
    }

    private void toggleSpeaker() {
        // The new state is the inverse of the button's selected state. The icon is not changed
        // here; it follows when the manager reports onSpeakerChanged.
        boolean isSpeakerOn = !speakerBtn.isSelected();
        VoipCallManager.getInstance().setSpeakerphone(isSpeakerOn);
    }

    private void toggleVideo() {
        // With no network the toggle is refused with a toast. On Wi-Fi it runs at once, and on
        // other networks it runs only after the user confirms a data-usage dialog.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_network_invalid_prompt), Toast.LENGTH_SHORT).show();
            return;
        }

        if (NetworkUtil.isWifiConnected(getActivity())) {
            if (videoBtn.isSelected()) {//视频中，本地视频已开启，关闭本地视频
                disableLocalVideo();
            } else {//开启本地视频
                enableLocalVideo();
            }
        } else {
            DimensionUtils.showConfirmDialog(getString(R.string.tangsdk_prompt_text), getString(R.string.tangsdk_not_wifi_prompt), getString(R.string.tangsdk_continue_btn_text), null, getActivity(),
                    (dialog1, which) -> {
                        // Reads the button's state again when the dialog is confirmed, so the
                        // choice reflects the state at confirm time, not at tap time.
                        if (videoBtn.isSelected()) {//视频中，本地视频已开启，关闭本地视频
                            disableLocalVideo();
                        } else {//开启本地视频
                            enableLocalVideo();
                        }
                    },
                    (dialog1, which) -> {
                    }, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap stops the pending auto-hide and resets its countdown. While the controls are
        // hidden, the tap goes no further.
        cancelHideControls();
        if (controlsHidden) {
            return;
        }

        int vid = v.getId();

        if (R.id.btn_minimize_window == vid) {
            minimizeWindow();
        } else if (R.id.invite_btn == vid) {
            if (getCallViewCallback() != null) {
                getCallViewCallback().onInviteClicked();
            }
        } else if (R.id.iv_hangup_call == vid) {
            hangUp();
        } else if (R.id.iv_pickup_call == vid) {
            acceptCall();
        } else if (R.id.btn_mute == vid) {
            // Mute works like the speaker: the new value inverts the button's selected state, and
            // the icon is updated elsewhere.
            boolean isMuted = !muteBtn.isSelected();
            VoipCallManager.getInstance().setUserMuted(isMuted);
        } else if (R.id.speaker_button == vid) {
            toggleSpeaker();
        } else if (R.id.video_button == vid) {
            // The video button accepts at most one tap per second and needs camera permission
            // first; denial shows an alert naming the permission.
            if (ClickUtil.isFastClick(1000)) {
                return;
            }
            PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    //切换期间先禁用视频按钮，切换完再启用
                    updateVideoButton(false);
                    toggleVideo();
                    updateVideoButton(true);
                }

                @Override
                public void onPermissionDenied(String deniedPermission) {
                    KeyboardUtils.showPermissionAlert(getContext(), deniedPermission);
                }
            });
        } else if (R.id.audio_btn == vid) {
            Intent intent = new Intent(getActivity(), SwitchVoiceActivity.class);
            startActivity(intent);
            // Slides the audio-source screen up from the bottom; the 0 keeps the call screen in
            // place.
            getActivity().overridePendingTransition(R.anim.tangsdk_push_bottom_in, 0);
        } else if (R.id.video_mode_camera_switch_btn == vid) {
            VoipCallManager.getInstance().switchCamera();
        } else if (R.id.video_group_mode_viewall_btn == vid) {
            // View-all leaves group video for the member list but keeps the pager and its views;
            // the video entry area then leads back through onVideoEnterClicked.
            viewAllPending = true;
            setCallType(CallType.AUDIO_GROUP);
        } else if (R.id.reply_msg_btn == vid) {
            showReplyDialog();
        } else if (R.id.desk_share_enter_btn == vid) {
            onDeskShareEnterClicked();
        } else if (R.id.video_enter_btn == vid) {
            onVideoEnterClicked();
        }
    }

    /**
     * Uses the same network gate as toggleVideo: a toast without a network, at once on Wi-Fi,
     * otherwise after confirmation.
     */
    private void onDeskShareEnterClicked() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_network_invalid_prompt), Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetworkUtil.isWifiConnected(getActivity())) {
            showDeskShare();
        } else {
            DimensionUtils.showConfirmDialog(getString(R.string.tangsdk_prompt_text), getString(R.string.tangsdk_not_wifi_prompt), getString(R.string.tangsdk_continue_btn_text), null, getActivity(),
                    (dialog, which) -> showDeskShare(),
                    (dialog, which) -> {
                    }, true);
        }
    }

    private void onVideoEnterClicked() {
        // Returning from view-all switches back to group video while viewAllPending is still true,
        // so setupVideoGroupLayout reuses the existing pager instead of building another. The flag
        // is cleared only afterwards.
        if (viewAllPending) {
            setCallType(CallType.VIDEO_GROUP);
            viewAllPending = false;
        } else {
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.tangsdk_network_invalid_prompt), Toast.LENGTH_SHORT).show();
                return;
            }
            if (NetworkUtil.isWifiConnected(getActivity())) {
                // Turns conference mode on before switching to a video layout; the same order is
                // repeated in the confirm-dialog branch below.
                VoipCallManager.getInstance().enableConference();
                if (VoipCallManager.getInstance().isGroupMeeting()) {
                    startVideoGroup();
                } else {
                    startVideoCall();
                }
            } else {
                DimensionUtils.showConfirmDialog(getString(R.string.tangsdk_prompt_text), getString(R.string.tangsdk_not_wifi_prompt), getString(R.string.tangsdk_continue_btn_text), null, getActivity(),
                        (dialog, which) -> {
                            VoipCallManager.getInstance().enableConference();
                            if (VoipCallManager.getInstance().isGroupMeeting()) {
                                startVideoGroup();
                            } else {
                                startVideoCall();
                            }
                        },
                        (dialog, which) -> {
                        }, true);
            }
        }
    }

    private void hangUp() {
        // The cover goes up at once. The screen closes only when the manager later reports
        // CallState_Ended.
        coverLayout.setVisibility(View.VISIBLE);
        VoipCallManager.getInstance().onEndCallClicked();
    }

    /**
     * Used by the no-answer timeouts as well as by the handler; it reports a cancel rather than an
     * end of call.
     */
    private void cancelCall() {
        coverLayout.setVisibility(View.VISIBLE);
        VoipCallManager.getInstance().onCancelCallClicked();
    }

    private void acceptCall() {
        // Accepting always opens an audio layout, group or one-to-one; video starts only through
        // the video controls.
        VoipCallManager.getInstance().onAcceptClicked();
        if (VoipCallManager.getInstance().isGroupMeeting()) {
            setCallType(CallType.AUDIO_GROUP);
        } else {
            setCallType(CallType.AUDIO_P2P);
        }
    }

    private void startVideoCall() {
        // With no video members yet, only the layout switches to one-to-one video. With exactly
        // one, self video is switched on too. In every case the peer's video is switched on last.
        int videoMemberSize = VoipCallManager.getInstance().getVideoMemberCount();
        if (videoMemberSize == 0) {
            setCallType(CallType.VIDEO_P2P);
        } else if (videoMemberSize == 1) {
            VoipCallManager.getInstance().switchVideo(getSelfMember().mUserId);
        }
        VoipCallManager.getInstance().switchVideo(getPeerMember().mUserId);
    }

    private void startVideoGroup() {
        // Rebuilding would run initVideoPager again and add the pager to its container a second
        // time, so the layout is set only when it isn't already group video.
        if (getCallType() != CallType.VIDEO_GROUP) {
            setCallType(CallType.VIDEO_GROUP);
        }
    }

    /**
     * 打开本地视频，视频通话中
     */
    private void enableLocalVideo() {
        // The camera permission check is skipped while returning from view-all.
        if (!viewAllPending && !VoipCallManager.getInstance().checkCameraPermission()) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_no_camera_permission_prompt), Toast.LENGTH_SHORT).show();
            return;
        }

        VoipCallManager.getInstance().enableConference();

        String userId = getSelfMember().mUserId;

        if (VoipCallManager.getInstance().isGroupMeeting()) {
            // The icon is set before setCallType below, so initVideoPager sees the video button
            // selected and builds a page for the self member.
            setVideoIcon(true);
            //当前视频模式则直接添加视频
            if (getCallType() == CallType.VIDEO_GROUP && videoPagerAdapter != null) {
                // Already in group video, the self view is appended as the last page with an
                // unselected dot, and the pager jumps to it; the page index is taken from the
                // map's size.
                TangVideoView videoView = createVideoView(userId);
                videoViewMap.put(userId, videoView);
                videoPagerAdapter.addVideoView(userId, videoView);
                addDot(userId, false);
                videoPager.setCurrentItem(videoViewMap.size() - 1);
                cameraSwitchBtn.setVisibility(View.VISIBLE);
                int videoMemberCount = VoipCallManager.getInstance().getVideoMemberCount();
                // The paging tip is shown once, the first time two or more members send video in
                // group video.
                if (videoMemberCount >= 2 && callType == CallType.VIDEO_GROUP) {
                    boolean tipShown = DimensionUtils.hasShownVideoTip(getActivity());
                    if (!tipShown) {
                        DimensionUtils.showVideoTip(getActivity());
                    }
                }
            } else {
                setCallType(CallType.VIDEO_GROUP);
            }
        } else {
            if (getCallType() != CallType.VIDEO_P2P) {
                setCallType(CallType.VIDEO_P2P);
            }

            int videoMemberSize = VoipCallManager.getInstance().getVideoMemberCount();

            //尚无视频时
            if (videoMemberSize == 0) {
                String firstVideoUserId = "";
                List<MemberState> members = VoipCallManager.getInstance().getVideoMembers();
                if (members != null) {
                    for (MemberState member : members) {
                        if (member == null) {
                            continue;
                        }

                        String memberUserId = member.getMember().mUserId;
                        if (!memberUserId.equals(getSelfMember().mUserId)) {
                            firstVideoUserId = memberUserId;
                            break;
                        }
                    }
                }

                // 先打开对方视频
                if (firstVideoUserId.length() > 0) {
                    VoipCallManager.getInstance().switchVideo(firstVideoUserId);
                }
            }
            // Self video is always switched on last in one-to-one calls, so when the peer is
            // already showing, self lands in the thumbnail.
            VoipCallManager.getInstance().switchVideo(userId);
            setVideoIcon(true);
            cameraSwitchBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭本地视频，视频通话中
     */
    private void disableLocalVideo() {
        // Group video drops the self page and dot only if the adapter still holds that view. When
        // no pages remain, conference mode is turned off and the view-all state is cleared.
        String userId = getSelfMember().mUserId;

        if (callType == CallType.VIDEO_GROUP) {
            if (videoPagerAdapter == null) {
                return;
            }

            TangVideoView videoView = videoViewMap.get(userId);
            int position = videoPagerAdapter.getItemPosition(videoView);
            if (position >= 0) {
                removeDot(userId);
                videoViewMap.remove(userId);
                videoPagerAdapter.removeVideoView(userId);
            }

            // Reports the self member's video status to the manager with true; the one-to-one
            // branch below does the same.
            VoipCallManager.getInstance().setMemberVideoStatus(userId, true);

            //如果已经没有视频显示
            if (videoViewMap.size() == 0) {
                VoipCallManager.getInstance().disableConference();
                viewAllPending = false;
            }
        } else if (callType == CallType.VIDEO_P2P) {
            VoipCallManager.getInstance().setMemberVideoStatus(userId, true);
        }

        // Both branches end with the video icon off and the camera switch hidden.
        setVideoIcon(false);
        cameraSwitchBtn.setVisibility(View.GONE);
    }

    private void initVideoPager() {
        // The pager is created once and reused, but it is added to groupVideoLayout on every call,
        // sized to the full screen width and width / 0.5625 high.
        if (videoPager == null) {
            videoPager = new LazyViewPager(getActivity());
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int viewPagerHeight = (int) (dm.widthPixels / videoAspectRatio);
        FrameLayout.LayoutParams videoPagerParams = new FrameLayout.LayoutParams(dm.widthPixels, viewPagerHeight);
        videoPagerParams.gravity = Gravity.CENTER;
        groupVideoLayout.addView(videoPager, videoPagerParams);
        List<MemberState> videoMemberList = null;
        videoMemberList = VoipCallManager.getInstance().getVideoMembers();
        // With no video member list, the pager stays empty and no adapter is set.
        if (videoMemberList == null) {
            return;
        }

        String userId = getSelfMember().mUserId;
        TangVideoView selfVideoView;
        int tabCount = 0;
        int currentIndex = 0;
        boolean firstDot = true;
        // The self page comes first when local video is on or the self member is the pending host.
        // Its dot is the selected one, and the icon is turned on if it wasn't.
        if(videoBtn.isSelected() || VoipCallManager.getInstance().isPendingHost()) {
            selfVideoView = createVideoView(userId);
            videoViews.add(selfVideoView);
            videoViewMap.put(userId, selfVideoView);
            addDot(getSelfMember().mUserId, true);
            tabCount++;
            firstDot = false;
            if (!videoBtn.isSelected()) {
                setVideoIcon(true);
            }

            String pendingUserId = VoipCallManager.getInstance().getPendingSpeaker();
            if (pendingUserId.equals(userId)) {
                currentIndex = tabCount - 1;
            }
        }

        // One page is added per other sending member, in the manager's order, and the page of the
        // pending speaker becomes current. For self sending, members [A, self, B] and pending
        // speaker B: pages are self, A, B and the current index is 2.
        int size1 = videoMemberList.size();
        for (int i = 0; i < size1; i++) {
            MemberState videoMember = videoMemberList.get(i);
            String peerUserId = videoMember.getUserID();
            if (peerUserId.equals(userId)) {
                continue;
            }

            TangVideoView videoView = createVideoView(peerUserId);
            videoViews.add(videoView);
            videoViewMap.put(peerUserId, videoView);
            MemberState peerMember = videoMember;
            addDot(peerMember.getMember().mUserId, firstDot);
            if (firstDot) {
                firstDot = false;
            }
            tabCount++;

            String pendingUserId = VoipCallManager.getInstance().getPendingSpeaker();
            if (pendingUserId.equals(peerUserId)) {
                currentIndex = tabCount - 1;
            }
        }

        // The adapter is built on videoViews, so the order of that list is the page order that the
        // dots follow.
        videoPagerAdapter = new VideoPagerAdapter(videoViews);
        videoPagerAdapter.notifyDataSetChanged();
        videoPager.setAdapter(videoPagerAdapter);
        videoPager.setOnPageChangeListener(this);
        if (videoViews.size() > 0) {
            videoPager.setCurrentItem(currentIndex);
        }
        // The same one-time paging tip as in enableLocalVideo.
        if (videoViews.size() >= 2 && callType == CallType.VIDEO_GROUP) {
            boolean tipShown = DimensionUtils.hasShownVideoTip(getActivity());
            if (!tipShown) {
                DimensionUtils.showVideoTip(getActivity());
            }
        }
    }

    /**
     * 创建视频view
     *
     * @param userId 视频用户id
     * @return TangVideoView
     */
    private TangVideoView createVideoView(String userId) {
        // Every pager view routes touches to onTouch, so tapping a page toggles the controls.
        TangVideoView videoView = new TangVideoView(getActivity(), userId, false);
        videoView.setOnTouchListener(this);
        return videoView;
    }

    private void addDot(String userId, boolean isSelected) {
        // A user id that already has a dot is ignored, so each user has at most one dot.
        if (dotViews != null) {
            int dotSize = dotViews.size();
            for (int i = 0; i < dotSize; i++) {
                ImageView dot = dotViews.get(i);
                if (dot.getTag().equals(userId)) {
                    return;
                }
            }
        }

        ImageView dotView = new ImageView(getActivity());
        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams((int) DimensionUtils.dpToPx(getActivity(), 8), (int) DimensionUtils.dpToPx(getActivity(), 8));
        // Dots are 8 dp squares. An unselected dot gets a 9 dp left margin while a selected one
        // gets none, which is why initVideoPager adds the selected dot first.
        if (isSelected) {
            dotView.setImageResource(R.mipmap.tangsdk_dot_selected);
        } else {
            dotView.setImageResource(R.mipmap.tangsdk_dot_unselect);
            dotLp.leftMargin = (int) DimensionUtils.dpToPx(getActivity(), 9);
        }

        dotView.setTag(userId);
        dotViews.add(dotView);
        dotsContainer.addView(dotView, dotLp);
    }

    private void removeDot(String userId) {
        if (dotViews == null) {
            return;
        }

        // The loop stops right after the removal, because continuing a for-each over an ArrayList
        // changed during iteration can throw ConcurrentModificationException.
        for (ImageView dotView : dotViews) {
            if (userId.equals(dotView.getTag())) {
                dotsContainer.removeView(dotView);
                dotViews.remove(dotView);
                break;
            }
        }
    }

    private TangVideoView createLargeVideoView(String userId) {
        // Any previous large view is removed first; releaseLargeVideoView does nothing in group
        // meetings. The new view fills the screen width with a height of width / 0.5625, centred.
        releaseLargeVideoView();
        Context context = getActivity();
        largeVideoView = new TangVideoView(context, userId, false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int viewPagerHeight = (int) (dm.widthPixels / videoAspectRatio);
        FrameLayout.LayoutParams videoPagerParams = new FrameLayout.LayoutParams(dm.widthPixels, viewPagerHeight);
        videoPagerParams.gravity = Gravity.CENTER;
        p2pVideoLayout.addView(largeVideoView, videoPagerParams);

        SurfaceView surfaceView = largeVideoView.getSurfaceView();
        // The full-screen surface stays below the window, while any thumbnail surface is made a
        // transparent media overlay so it draws above the large surface.
        surfaceView.setZOrderOnTop(false);

        if (smallVideoView != null) {
            // This path takes the thumbnail's first child as its surface rather than calling
            // getSurfaceView.
            SurfaceView smallSurfaceView = (SurfaceView) smallVideoView.getChildAt(0);
            if (smallSurfaceView != null) {
                smallSurfaceView.setZOrderMediaOverlay(true);
                smallSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            }
        }

        largeVideoView.setOnTouchListener(this);
        // Only one-to-one calls can swap. A click on the large view acts only when it is the
        // thumbnail and brings it back to full screen.
        if (!VoipCallManager.getInstance().isGroupMeeting()) {
            largeVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (largeIsMain) {
                        return;
                    }
                    swapVideoViews(largeIsMain);
                }
            });
        }
        return largeVideoView;
    }

    private TangVideoView createSmallVideoView(String userId) {
        releaseSmallVideoView();
        Context context = getActivity();
        smallVideoView = new TangVideoView(context, userId, true);
        // The thumbnail is 90 dp wide and 90 / 0.5625 = 160 dp tall, centred vertically on the
        // right with a 10 dp margin.
        FrameLayout.LayoutParams videoViewParams = new FrameLayout.LayoutParams((int) DimensionUtils.dpToPx(context, 90), (int) DimensionUtils.dpToPx(context, 90 / videoAspectRatio));
        videoViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        videoViewParams.rightMargin = (int) DimensionUtils.dpToPx(getActivity(), 10);
        p2pVideoLayout.addView(smallVideoView, videoViewParams);

        if (largeVideoView != null) {
            SurfaceView surfaceView = largeVideoView.getSurfaceView();
            surfaceView.setZOrderOnTop(false);
        }

        SurfaceView smallSurfaceView = smallVideoView.getSurfaceView();
        // A media-overlay surface with a transparent format lets the thumbnail draw above the
        // full-screen surface.
        smallSurfaceView.setZOrderMediaOverlay(true);
        smallSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        smallVideoView.setOnTouchListener(this);
        // A click on the small view swaps only while the large view is the main one.
        smallVideoView.setOnClickListener(view -> {
            if (!largeIsMain) {
                return;
            }
            swapVideoViews(largeIsMain);
        });
        return smallVideoView;
    }

    /**
     * The parameter shadows the field and holds the state before the swap. The views are re-added
     * main first and thumbnail second, so the thumbnail draws on top. Each user's surface is then
     * handed back to the manager, and the field is flipped.
     */
    private void swapVideoViews(boolean largeIsMain) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (!largeIsMain) {//large view back to main
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) largeVideoView.getLayoutParams();
            lp.width = dm.widthPixels;
            lp.height = (int) (dm.widthPixels / videoAspectRatio);
            lp.rightMargin = 0;
            lp.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams smallLp = (FrameLayout.LayoutParams) smallVideoView.getLayoutParams();
            smallLp.width = (int) DimensionUtils.dpToPx(getActivity(), 90);
            smallLp.height = (int) DimensionUtils.dpToPx(getActivity(), 90 / videoAspectRatio);
            smallLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            smallLp.rightMargin = (int) DimensionUtils.dpToPx(getActivity(), 10);

            p2pVideoLayout.removeAllViews();
            p2pVideoLayout.addView(largeVideoView, lp);
            p2pVideoLayout.addView(smallVideoView, smallLp);
            if (largeVideoView != null) {
                SurfaceView surfaceView = largeVideoView.getSurfaceView();
                surfaceView.setZOrderOnTop(false);
                String userId = largeVideoView.getBindUserID();
                // After re-adding, each surface is passed to updateRenderWindow with its bound
                // user id so video keeps rendering into the moved views.
                VoipCallManager.getInstance().updateRenderWindow(userId, largeVideoView.getSurfaceView());
            }

            SurfaceView smallSurfaceView = smallVideoView.getSurfaceView();
            smallSurfaceView.setZOrderMediaOverlay(true);
            smallSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            String userId = smallVideoView.getBindUserID();
            VoipCallManager.getInstance().updateRenderWindow(userId, smallVideoView.getSurfaceView());

            this.largeIsMain = true;
        } else {
            // Mirror of the branch above: the small view grows to full screen and the large view
            // becomes the 90 dp thumbnail.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) smallVideoView.getLayoutParams();
            lp.width = dm.widthPixels;
            lp.height = (int) (dm.widthPixels / videoAspectRatio);
            lp.rightMargin = 0;
            lp.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams largeLp = (FrameLayout.LayoutParams) largeVideoView.getLayoutParams();
            largeLp.width = (int) DimensionUtils.dpToPx(getActivity(), 90);
            largeLp.height = (int) DimensionUtils.dpToPx(getActivity(), 90 / videoAspectRatio);
            largeLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            largeLp.rightMargin = (int) DimensionUtils.dpToPx(getActivity(), 10);

            p2pVideoLayout.removeAllViews();
            p2pVideoLayout.addView(smallVideoView, lp);
            p2pVideoLayout.addView(largeVideoView, largeLp);

            if (smallVideoView != null) {
                SurfaceView surfaceView = smallVideoView.getSurfaceView();
                surfaceView.setZOrderOnTop(false);
                String userId = smallVideoView.getBindUserID();
                VoipCallManager.getInstance().updateRenderWindow(userId, smallVideoView.getSurfaceView());
            }

            SurfaceView largeSurfaceView = largeVideoView.getSurfaceView();
            largeSurfaceView.setZOrderMediaOverlay(true);
            largeSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            String userId = largeVideoView.getBindUserID();
            VoipCallManager.getInstance().updateRenderWindow(userId, largeVideoView.getSurfaceView());

            this.largeIsMain = false;
        }
    }

    private void releaseLargeVideoView() {
        // In group meetings the views belong to the pager, so releasing does nothing there.
        // Otherwise the view is hidden, detached and forgotten.
        if (VoipCallManager.getInstance().isGroupMeeting()) {
            return;
        }
        if (largeVideoView != null) {
            largeVideoView.setVisibility(View.INVISIBLE);
            if (largeVideoView.getParent() != null) {
                ((ViewGroup) largeVideoView.getParent()).removeView(largeVideoView);
            }
            largeVideoView = null;
        }
    }

    private void releaseSmallVideoView() {
        if (VoipCallManager.getInstance().isGroupMeeting()) {
            return;
        }
        if (smallVideoView != null) {
            smallVideoView.setVisibility(View.INVISIBLE);
            if (smallVideoView.getParent() != null) {
                ((ViewGroup) smallVideoView.getParent()).removeView(smallVideoView);
            }
            smallVideoView = null;
        }
    }

    @Override
    public Object createRemoteView(String userId) {
        // Returns the surface view to use for this user's video, or null. Group meetings reuse the
        // page built for the user; one-to-one calls create a large or small view from the current
        // video member count.
        boolean self = userId.equals(getSelfMember().mUserId);
        SurfaceView surfaceView = null;
        if (VoipCallManager.getInstance().isGroupMeeting()) {
            TangVideoView videoView = videoViewMap.get(userId);
            // A group page may have no surface yet, and then null is returned. The self page's
            // cover image is hidden once a surface exists.
            surfaceView = videoView.getSurfaceOrNull();
            if (surfaceView != null) {
                videoView.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
                if (userId.equals(getSelfMember().mUserId)) {
                    ImageView coverView = videoView.getCoverView();
                    coverView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            int size = VoipCallManager.getInstance().getVideoMemberCount();
            // With no video members, the user gets the full-screen view. A peer shows a
            // placeholder until frames arrive, while the self surface is shown at once, without
            // cover or progress bar.
            if (size == 0) {
                TangVideoView videoView = createLargeVideoView(userId);
                surfaceView = videoView.getSurfaceView();
                if (!userId.equals(getSelfMember().mUserId)) {
                    videoView.showPlaceholder();
                } else {
                    surfaceView.setVisibility(View.VISIBLE);
                    videoView.getCoverView().setVisibility(View.INVISIBLE);
                    videoView.setProgressBarVisible(View.GONE);
                }
            } else if (size >= 1) {
                // Self goes to the thumbnail only while the large view is main and the peer
                // already has video; any other case replaces the large view. For example, peer
                // video first gives the peer the full screen, then self becomes the thumbnail.
                if (self && largeIsMain && VoipCallManager.getInstance().hasVideo(getPeerMember().mUserId)) {
                    TangVideoView videoView = createSmallVideoView(userId);
                    surfaceView = videoView.getSurfaceView();
                } else {
                    TangVideoView videoView = createLargeVideoView(userId);
                    surfaceView = videoView.getSurfaceView();
                    if (!userId.equals(getSelfMember().mUserId)) {
                        videoView.showPlaceholder();
                    } else {
                        surfaceView.setVisibility(View.VISIBLE);
                        videoView.getCoverView().setVisibility(View.INVISIBLE);
                        videoView.setProgressBarVisible(View.GONE);
                    }
                }
            }
        }
        return surfaceView;
    }

    @Override
    public void onRenderWindowReleased(String userId, Object renderWindow) {
        SurfaceView surfaceView = (SurfaceView) renderWindow;
        if (surfaceView == null) {
            return;
        }

        // Only surfaces sitting inside a video view are handled; anything else is ignored.
        if (!(surfaceView.getParent() instanceof TangVideoView)) {
            return;
        }
        TangVideoView videoView = (TangVideoView) surfaceView.getParent();
        if (videoView == null) {
            return;
        }

        videoView.clearSurface();
        surfaceView.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        // In a group meeting only the surface leaves its page, so the page and its dot stay in the
        // pager.
        if (VoipCallManager.getInstance().isGroupMeeting()) {
            if (surfaceView.getParent() != null) {
                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
            }
        } else {
            // In one-to-one calls the whole view leaves the layout. If the self video was the main
            // view after a swap, the large view is restored to full screen, largeIsMain is set
            // back, and its user is re-rendered there.
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);

                if (!largeIsMain && userId.equals(getSelfMember().mUserId)) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) largeVideoView.getLayoutParams();
                    lp.width = dm.widthPixels;
                    lp.height = (int) (dm.widthPixels / videoAspectRatio);
                    lp.rightMargin = 0;
                    lp.gravity = Gravity.CENTER;
                    p2pVideoLayout.removeAllViews();
                    p2pVideoLayout.addView(largeVideoView, lp);
                    SurfaceView surfaceViewLarge = largeVideoView.getSurfaceView();
                    surfaceViewLarge.setZOrderOnTop(false);
                    largeIsMain = true;
                    String largeUserId = largeVideoView.getBindUserID();
                    VoipCallManager.getInstance().updateRenderWindow(largeUserId, largeVideoView.getSurfaceView());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setFullScreen(boolean fullscreen) {
        // The choice is stored under "fullScreen" in the default preferences with commit, which
        // writes synchronously.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        if (fullscreen) {
            // Fullscreen also adds FLAG_LAYOUT_NO_LIMITS so the window can extend past the system
            // bars; leaving fullscreen clears both flags.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            settings.edit().putBoolean("fullScreen", true).commit();
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            settings.edit().putBoolean("fullScreen", false).commit();
        }
    }

    public void setOrientationMode(int orientation) {
        // Without a visible desktop share the argument is ignored and the screen is forced back to
        // portrait. Fullscreen is turned off only when the requested orientation actually changes.
        if (!isDeskShareVisible()) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setFullScreen(false);
            }
        } else {
            // With desktop share visible, a repeat of the current orientation does nothing.
            // Landscape orientations go fullscreen and portrait ones leave it.
            if (orientation == this.orientation) {
                return;
            }

            this.orientation = orientation;

            getActivity().setRequestedOrientation(this.orientation);
            if (this.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || this.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                setFullScreen(false);
            } else {
                setFullScreen(true);
            }
        }
    }

    private void setOrientationListener(boolean listen) {
        if (orientationListener == null) {
            // On first use the activity is set to NOSENSOR, so only this listener's thresholds
            // rotate the screen.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int rotation) {
                    // The gaps between the ranges act as hysteresis. From portrait, 60 to 120
                    // degrees goes to reverse landscape and 240 to 300 to landscape; from either
                    // landscape, 320 and above or 0 to 40 returns to portrait. A reading of 90 in
                    // portrait therefore requests reverse landscape.
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        if (rotation >= 60 && rotation <= 120) {
                            setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else if (rotation >= 240 && rotation <= 300) {
                            setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        if (rotation >= 320 || rotation >= 0 && rotation <= 40) {
                            setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (rotation >= 240 && rotation <= 300) {
                            setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        if (rotation >= 320 || rotation >= 0 && rotation <= 40) {
                            setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (rotation >= 60 && rotation <= 120) {
                            setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    }
                }
            };
        }

        // The listener survives being disabled and is enabled again by the next showDeskShare.
        if (listen) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    private void acquireWakeLock() {
        // 先释放已持有的锁，避免重复获取导致泄漏
        releaseWakeLock();
        // Takes a screen-bright lock tagged "CallFragment". The release just above it keeps
        // exactly one lock held.
        wakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CallFragment");
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Can run twice, from CallState_Ended and again from onDestroy; every step below checks or
     * clears its own state so a repeat is harmless.
     */
    public void cleanUpCall() {
        hideDeskShare();
        setOrientationListener(false);
        cancelHideControls();
        cancelWaitAnswer();
        cancelNoAnswerPrompt();
        if (mTimer != null) {
            // cancel stops the timer and purge drops its cancelled tasks. Nulling it makes
            // scheduleHideControls skip scheduling afterwards.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        hideControlsTask = null;
        waitAnswerTask = null;

        if (registeredCallback) {
            // The cast picks the ConferenceViewCallback overload for the null argument.
            VoipCallManager.getInstance().setConferenceViewCallback((ConferenceViewCallback) null);
            registeredCallback = false;
        }

        stopWaitingAnimation();
    }

    private void showReplyDialog() {
        if (getCallViewCallback() == null) {
            return;
        }

        // The list holds the callback's replies followed by a cancel item, so the last index means
        // cancel. With three replies, indices 0 to 2 send a reply and 3 closes the dialog.
        List<String> msgs = new ArrayList<>();
        ArrayList<String> parsedMsgs = getCallViewCallback().getReplyMessages();
        if (parsedMsgs == null) {
            return;
        }

        msgs.addAll(parsedMsgs);
        msgs.add(getString(R.string.tangsdk_cancel_btn_title));
        if (msgs.isEmpty()) {
            Log.e("CallFragment", "messages is null");
            return;
        }

        DimensionUtils.showListDialog(null, msgs, getActivity(), (dialog1, which) -> {
            if (which == msgs.size() - 1) {
                dialog1.dismiss();
            } else {
                if (getCallViewCallback() != null) {
                    // The reply is sent by index and the call is then hung up, so choosing a reply
                    // also rejects the call.
                    getCallViewCallback().sendReplyMessage(which);
                    hangUp();
                    dialog1.dismiss();
                }
            }
        });
    }

    /**
     * Vertical positions of the current gesture, relative to the touched view; a tap is told from
     * a drag by comparing them.
     */
    private float touchDownY = 0;
    private float touchMoveY = 0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // In one-to-one video with the large view main, touches on the thumbnail return false
        // untouched, so its click listener can swap the views without toggling the controls.
        if (callType == CallType.VIDEO_P2P && largeIsMain) {
            if (smallVideoView != null && view.hashCode() == smallVideoView.hashCode()) {
                return false;
            }
        }

        cancelHideControls();

        // Only taps starting between 85 dp and 385 dp from the top of the touched view toggle the
        // controls.
        int topAreaHeight = (int) DimensionUtils.dpToPx(getActivity(), 85);
        int bottomAreaHeight = (int) DimensionUtils.dpToPx(getActivity(), 385);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                touchMoveY = touchDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A gesture counts as a tap when it moved less than 20 pixels vertically between
                // down and up.
                if (Math.abs(touchMoveY - touchDownY) < 20) {
                    if (touchDownY > topAreaHeight && touchDownY < bottomAreaHeight) {
                        if (controlsHidden) {
                            showControls();
                        } else {
                            hideControls();
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Group meetings consume the touch. One-to-one calls return false so the click listeners
        // on the video views still fire.
        if (VoipCallManager.getInstance().isGroupMeeting()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The dot at the page's index is highlighted, which relies on dots having been added in
        // page order.
        if (dotViews == null) {
            return;
        }

        int size = dotViews.size();
        for (int i = 0; i < size; i++) {
            if (i == position) {
                dotViews.get(i).setImageResource(R.mipmap.tangsdk_dot_selected);
            } else {
                dotViews.get(i).setImageResource(R.mipmap.tangsdk_dot_unselect);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any change of scroll state hides the name label at once; onVideoStatusChanged shows it
        // again.
        setVideoUsernameVisible(false);
    }

    private CallType getCallType() {
        return callType;
    }

    private void setCallType(CallType type) {
        // The type is stored before the layout methods run, because they and
        // updateVideoButtonState read callType.
        this.callType = type;

        switch (type) {
            case AUDIO_P2P:
                setupAudioP2pLayout();
                break;
            case AUDIO_GROUP:
                setupAudioGroupLayout();
                break;
            case VIDEO_P2P:
                setupVideoP2pLayout();
                break;
            case VIDEO_GROUP:
                setupVideoGroupLayout();
                break;
            case RECEIVE_CALL:
                setupReceiveCallLayout();
                break;
        }

        // Whatever the layout method did, the camera switch is finally set from whether the self
        // member's video counts as active.
        boolean hasVideo = updateVideoButtonState();
        if (hasVideo) {
            cameraSwitchBtn.setVisibility(View.VISIBLE);
        } else {
            cameraSwitchBtn.setVisibility(View.GONE);
        }

        refreshEnterAreas();
    }

    private void setupAudioP2pLayout() {
        minimizeBtn.setVisibility(View.VISIBLE);
        cameraSwitchBtn.setVisibility(View.GONE);
        viewAllBtn.setVisibility(View.GONE);
        p2pVideoLayout.setVisibility(View.GONE);

        // The waiting animation keeps running until CallState_Calling stops it.
        startWaitingAnimation();

        updateCallState(VoipCallManager.getInstance().getCallState());

        audioContentLayout.setVisibility(View.VISIBLE);
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.VISIBLE);
        VoipMeetingMember peerMember = VoipCallManager.getInstance().getPeerMember();
        // Without a peer the method stops here, so the views set below keep their previous state.
        if (peerMember == null) {
            return;
        }

        String userName = peerMember.mShowName;
        userNameText.setText(userName);

        replyMsgArea.setVisibility(View.GONE);
        pickupCallLayout.setVisibility(View.GONE);

        // Each connected layout shows a hang-up button whose text depends on role and call state;
        // the incoming layout passes false for reject.
        updateHangupButtons(true);
        groupVideoLayout.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);
    }

    private void setupAudioGroupLayout() {
        minimizeBtn.setVisibility(View.VISIBLE);
        cameraSwitchBtn.setVisibility(View.GONE);
        viewAllBtn.setVisibility(View.GONE);

        updateCallState(VoipCallManager.getInstance().getCallState());

        audioContentLayout.setVisibility(View.VISIBLE);
        audioUserListView.setVisibility(View.VISIBLE);
        audioSingleUserLayout.setVisibility(View.GONE);
        pickupCallLayout.setVisibility(View.GONE);

        updateHangupButtons(true);
        audioStateIcon.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.GONE);
        waitingImage.setVisibility(View.INVISIBLE);
        groupVideoLayout.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);
    }

    private void setupVideoP2pLayout() {
        minimizeBtn.setVisibility(View.VISIBLE);
        p2pVideoLayout.setVisibility(View.VISIBLE);
        viewAllBtn.setVisibility(View.GONE);

        updateCallState(VoipCallManager.getInstance().getCallState());

        audioContentLayout.setVisibility(View.GONE);
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.GONE);
        pickupCallLayout.setVisibility(View.GONE);

        updateHangupButtons(true);
        audioStateIcon.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.GONE);
        waitingImage.setVisibility(View.INVISIBLE);
        groupVideoLayout.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);
    }

    private void setupVideoGroupLayout() {
        minimizeBtn.setVisibility(View.VISIBLE);
        viewAllBtn.setVisibility(View.VISIBLE);

        updateCallState(VoipCallManager.getInstance().getCallState());

        audioContentLayout.setVisibility(View.GONE);
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.GONE);
        pickupCallLayout.setVisibility(View.GONE);

        updateHangupButtons(true);
        audioStateIcon.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.GONE);
        waitingImage.setVisibility(View.INVISIBLE);
        groupVideoLayout.setVisibility(View.VISIBLE);
        p2pVideoLayout.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.VISIBLE);
        // The pager is built only when not returning from view-all, where the existing pager is
        // kept.
        if (!viewAllPending) {
            initVideoPager();
        }

        // Group video starts the five-second auto-hide of the controls as soon as it is shown.
        scheduleHideControls();
    }

    private void setupReceiveCallLayout() {
        minimizeBtn.setVisibility(View.GONE);
        cameraSwitchBtn.setVisibility(View.GONE);
        viewAllBtn.setVisibility(View.GONE);

        updateCallState(VoipCallManager.getInstance().getCallState());

        inviteBtn.setVisibility(View.GONE);

        audioContentLayout.setVisibility(View.VISIBLE);
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.VISIBLE);
        pickupCallLayout.setVisibility(View.VISIBLE);

        updateHangupButtons(false);
        audioStateIcon.setVisibility(View.GONE);
        // The call controls stay hidden until setControlsEnabled(true) runs on connection.
        controlLayout.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.VISIBLE);
        waitingImage.setVisibility(View.VISIBLE);
        groupVideoLayout.setVisibility(View.GONE);
        dotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);
        startWaitingAnimation();
    }

    private void updateHangupButtons(boolean hasHangupButton) {
        hangupCallLayout.setVisibility(View.VISIBLE);
        if (hasHangupButton) {
            // The caller still in CallState_Init sees cancel, everyone else sees hang up; an
            // incoming call shows reject.
            if (CallState.CallState_Init == VoipCallManager.getInstance().getCallState() && VoipRole.Originator == getSelfMember().getRole()) {
                hangupText.setText(R.string.cancel);
            } else {
                hangupText.setText(R.string.hand_up);
            }
        } else {
            hangupText.setText(R.string.reject);
        }
    }

    private boolean isDeskShareVisible() {
        return deskshareView != null && deskshareView.isVisible();
    }

    private void showDeskShare() {
        if (desktopViewRoot == null) {
            return;
        }

        desktopViewRoot.setVisibility(View.VISIBLE);
        // A view that has not finished loading is replaced instead of reused.
        if (deskshareView == null || !deskshareView.isLoaded()) {
            deskshareView = new DesktopShareView();
        }

        deskshareView.init(this, desktopViewRoot, true);

        // Desktop sharing starts in portrait and turns on the sensor listener, so rotating the
        // device can then switch to landscape.
        setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setOrientationListener(true);
    }

    private void hideDeskShare() {
        if (deskshareView == null) {
            return;
        }

        // The view is released and nulled before setOrientationMode runs, so isDeskShareVisible is
        // false and portrait is forced.
        deskshareView.release(false);
        deskshareView = null;
        setOrientationListener(false);
        setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        desktopViewRoot.setVisibility(View.GONE);
    }

    @Override
    public void onCallStateChanged(CallState callState) {
        // The update is posted to the UI thread, so the manager can report from any thread; a
        // detached fragment ignores it.
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> updateCallState(callState));
    }

    // 更新UI显示通话状态
    private void updateCallState(CallState callState) {
        // Nothing is shown before the views exist or while the manager has no self member.
        if (chatStatusText == null) {
            return;
        }

        if (getSelfMember() == null) {
            return;
        }

        VoipRole role = getSelfMember().getRole();

        boolean isGroupMeeting = VoipCallManager.getInstance().isGroupMeeting();

        Log.i("CallFragment", "callState->" + callState.name());
        switch (callState) {
            case CallState_Init:
                // CallState_Init restarts the answer countdown: 30 ticks for the caller, whose
                // no-answer prompt adds 30 seconds more, and 60 ticks for the callee.
                if (VoipRole.Originator.equals(getSelfMember().getRole())) {
                    waitCountdown = 60 - noAnswerDelaySeconds;
                } else {
                    waitCountdown = 60;
                }
                cancelWaitAnswer();
                scheduleWaitAnswer();

                // Group callers see the connecting status. Callees are invited to a video or audio
                // meeting depending on mVoipType, and one-to-one callers are told to wait for the
                // peer.
                if (isGroupMeeting) {
                    if (VoipRole.Originator == role) {
                        showStatusRes(R.string.tangsdk_connecting_msg);
                    } else {
                        if (VoipType.VIDEO.equals(mVoipType)) {
                            showPreCallTip(R.string.voip_tip_invite_join_video_meeting);
                        } else {
                            showPreCallTip(R.string.voip_tip_invite_join_audio_meeting);
                        }
                    }
                } else {
                    if (VoipRole.Originator == role) {
                        showPreCallTip(R.string.voip_tip_wait_peer_accept);
                    } else {
                        if (VoipType.VIDEO.equals(mVoipType)) {
                            showPreCallTip(R.string.voip_tip_invite_join_video_meeting);
                        } else {
                            showPreCallTip(R.string.voip_tip_invite_join_audio_meeting);
                        }
                    }
                }
                LogUtil.e("qsy", "qsy voip init call time -> " + System.currentTimeMillis());
                break;
            case CallState_StartCall:
                showStatusRes(R.string.tangsdk_connecting_msg);
                break;
            case CallState_Waiting:
                if (VoipRole.Originator == role) {
                    showStatusRes(R.string.tangsdk_waitting_peer_answer);
                }
                break;
            case CallState_Calling:
                // Connecting stops both no-answer timers.
                cancelNoAnswerPrompt();
                cancelWaitAnswer();
                // A call started from this fragment enables the controls one second later, after
                // checking the fragment is still attached, and then turns on local video for video
                // calls. Calls joined otherwise enable the controls at once.
                if (callStartPending) {
                    mHandler.postDelayed(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        setControlsEnabled(true);
                        if (VoipType.VIDEO.equals(mVoipType)) {
                            enableLocalVideo();
                        }
                    }, 1000);
                } else {
                    setControlsEnabled(true);
                }
                callStartPending = false;
                stopWaitingAnimation();
                reconnecting = false;
                reconnectCount = 0;
                if (VoipRole.Originator == role) {
                    CallEventReporter.reportCallConnected();
                }
                LogUtil.e("qsy", "qsy voip connect success time -> " + System.currentTimeMillis());
                break;
            case CallState_Disconnected:
                setControlsEnabled(false);
                // The first disconnect shows a toast and retries after five seconds. Once the
                // manager reports reconnecting, each further disconnect retries until the count
                // reaches 6, then hangs up and resets both fields.
                if (!reconnecting) {
                    Toast.makeText(getActivity(), getString(R.string.tangsdk_chat_audio_reconnect_msg), Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(() -> {
                        VoipCallManager.getInstance().reconnectCall();
                        reconnectCount++;
                    }, 5000);
                } else {
                    if (reconnectCount < 6) {
                        mHandler.postDelayed(() -> {
                            VoipCallManager.getInstance().reconnectCall();
                            reconnectCount++;
                        }, 5000);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.tangsdk_reconnect_failed), Toast.LENGTH_SHORT).show();
                        hangUp();
                        reconnecting = false;
                        reconnectCount = 0;
                    }
                }
                break;
            case CallState_ReConnecting:
                setControlsEnabled(false);
                reconnecting = true;
                break;
            case CallState_Ended:
                setControlsEnabled(false);
                // Ending shows the cover and status, releases timers and callbacks through
                // cleanUpCall, then finishes the screen.
                coverLayout.setVisibility(View.VISIBLE);
                showStatusRes(R.string.tangsdk_call_will_soon_end);
                cleanUpCall();
                this.finish();
                break;
            case CallState_Idle:
            default:
                break;
        }
    }

    @Override
    public void onSpeakerChanged(boolean isSpeakerphoneOn) {
        // Together with refreshCallUi, this is what keeps the speaker icon and selected state in
        // step after a toggle.
        setSpeakerIcon(isSpeakerphoneOn);
    }

    @Override
    public void onSpeakingChanged(String userName) {
        // The speaker name shows only in group video; an empty name hides it.
        if (callType == CallType.VIDEO_GROUP && VoipCallManager.getInstance().isGroupMeeting()) {
            Log.d("CallFragment", "CallFragment::onIsSpeakingChanged");
            if (TextUtils.isEmpty(userName)) {
                speakingLayout.setVisibility(View.GONE);
            } else {
                speakingLayout.setVisibility(View.VISIBLE);
                speakingNameText.setText(userName);
            }
        } else {
            speakingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCallTimeChanged(long duration) {
        updateCallTime(duration);
    }

    /**
     * 更新audio状态
     *
     * @param type     下行音频类型 VOIP/TEL/NONE
     * @param isMuted  通话是否静音
     */
    private void updateAudioState(AudioType type, boolean isMuted) {
        // Mute takes priority over the audio path. A type other than the three handled leaves the
        // icon as it was.
        if (isMuted) {
            audioStateIcon.setVisibility(View.VISIBLE);
            audioStateIcon.setImageResource(R.mipmap.tangsdk_mute_state_icon);
        } else {
            if (type == AudioType.TEL) {
                audioStateIcon.setVisibility(View.VISIBLE);
                audioStateIcon.setImageResource(R.mipmap.tangsdk_tel_normal_icon);
            } else if (type == AudioType.VOIP) {
                audioStateIcon.setVisibility(View.VISIBLE);
                audioStateIcon.setImageResource(R.mipmap.tangsdk_voip_normal_icon);
            } else if (type == AudioType.NONE) {
                audioStateIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setSpeakerIcon(boolean isSpeakerOn) {
        if (speakerBtn == null) {
            return;
        }
        if (isSpeakerOn) {
            speakerBtn.setImageResource(R.mipmap.tangsdk_hand_free_pressed);
        } else {
            speakerBtn.setImageResource(R.mipmap.tangsdk_hand_free_normal);
        }
        // The selected state changes with the icon because toggleSpeaker reads it to decide the
        // next value.
        speakerBtn.setSelected(isSpeakerOn);
    }

    private void setMuteIcon(boolean isMuted) {
        if (isMuted) {
            muteBtn.setImageResource(R.mipmap.tangsdk_mute_button_pressed);
        } else {
            muteBtn.setImageResource(R.mipmap.tangsdk_mute_button_normal);
        }
        muteBtn.setSelected(isMuted);
    }

    private void setVideoIcon(boolean isLocalVideoOn) {
        if (isLocalVideoOn) {
            videoBtn.setImageResource(R.mipmap.tangsdk_btn_video_switch_pressed);
        } else {
            videoBtn.setImageResource(R.mipmap.tangsdk_btn_video_switch_normal);
        }
        videoBtn.setSelected(isLocalVideoOn);
    }

    private void updateVideoButton(boolean enabled) {
        // Enabling restores the icon from the selected state. Disabling shows the disabled icon
        // but leaves the selected state as it is.
        if (enabled) {
            if (videoBtn.isSelected()) {
                videoBtn.setImageResource(R.mipmap.tangsdk_btn_video_switch_pressed);
            } else {
                videoBtn.setImageResource(R.mipmap.tangsdk_btn_video_switch_normal);
            }
        } else {
            videoBtn.setImageResource(R.mipmap.tangsdk_btn_video_switch_disabled);
        }
        videoBtn.setEnabled(enabled);
    }

    private void updateSpeakerButton(boolean enabled) {
        if (enabled) {
            if (speakerBtn.isSelected()) {
                speakerBtn.setImageResource(R.mipmap.tangsdk_hand_free_pressed);
            } else {
                speakerBtn.setImageResource(R.mipmap.tangsdk_hand_free_normal);
            }
        } else {
            speakerBtn.setImageResource(R.mipmap.tangsdk_hand_free_disabled);
        }
        speakerBtn.setEnabled(enabled);
    }

    private void updateMuteButton(boolean enabled) {
        if (enabled) {
            if (muteBtn.isSelected()) {
                muteBtn.setImageResource(R.mipmap.tangsdk_mute_button_pressed);
            } else {
                muteBtn.setImageResource(R.mipmap.tangsdk_mute_button_normal);
            }
        } else {
            muteBtn.setImageResource(R.mipmap.tangsdk_mute_button_diabled);
        }
        muteBtn.setEnabled(enabled);
    }

    private void setAudioButtonEnabled(boolean enabled) {
        audioBtn.setEnabled(enabled);
    }

    @Override
    public void onVideoMemberAdded(String userId) {
        // The paging tip also appears here, for the first video member once group video is
        // showing.
        int memberCount = VoipCallManager.getInstance().getVideoMemberCount();
        if (memberCount >= 1 && callType == CallType.VIDEO_GROUP) {
            boolean tipShown = DimensionUtils.hasShownVideoTip(getActivity());
            if (!tipShown) {
                DimensionUtils.showVideoTip(getActivity());
            }
        }

        // In a group meeting with a pager, the self member gets a new last page and dot. The first
        // dot is forced back to selected, and the video on the current page is switched again.
        if (VoipCallManager.getInstance().isGroupMeeting()) {
            boolean isSelf = userId.equals(getSelfMember().mUserId);
            if (isSelf) {
                if (videoPagerAdapter != null) {
                    TangVideoView videoView = createVideoView(userId);
                    videoViewMap.put(userId, videoView);
                    videoPagerAdapter.addVideoView(userId, videoView);
                    addDot(userId, false);
                    ImageView dotView = dotViews.get(0);
                    dotView.setImageResource(R.mipmap.tangsdk_dot_selected);
                    int currentIndex = videoPager.getCurrentItem();
                    TangVideoView currentVideoView = videoViews.get(currentIndex);
                    VoipCallManager.getInstance().switchVideo(currentVideoView.getBindUserID());
                }
                // The self case returns before refreshEnterAreas, so only other members' video
                // updates the entry area.
                return;
            } else {
                // Other members get a page and an unselected dot appended. One-to-one calls only
                // refresh the entry area.
                if (videoPagerAdapter != null) {
                    TangVideoView videoView = createVideoView(userId);
                    videoViewMap.put(userId, videoView);
                    videoPagerAdapter.addVideoView(userId, videoView);
                    addDot(userId, false);
                }
            }
        }
        refreshEnterAreas();
    }

    private void refreshEnterAreas() {
        // Looks for any sending member other than self; that alone decides whether video can be
        // entered from an audio layout.
        boolean hasPeerVideo = false;
        List<MemberState> members = VoipCallManager.getInstance().getVideoMembers();
        if (members != null) {
            for (MemberState member : members) {
                if (member == null) {
                    continue;
                }

                String memberUserId = member.getMember().mUserId;
                if (!memberUserId.equals(getSelfMember().mUserId)) {
                    hasPeerVideo = true;
                    break;
                }
            }
        }

        // 语音模式下有对方视频时显示进入视频入口
        boolean showVideoEnter = (callType == CallType.AUDIO_P2P || callType == CallType.AUDIO_GROUP) && hasPeerVideo;

        // The outer area is hidden only when neither entry applies. The video entry reads as
        // viewing video after view-all, and as receiving video otherwise.
        boolean hasDeskShare = VoipCallManager.getInstance().isDesktopShared();
        if (!showVideoEnter && !hasDeskShare) {
            enterVideoDeskShareArea.setVisibility(View.GONE);
        } else {
            enterVideoDeskShareArea.setVisibility(View.VISIBLE);
        }

        if (!showVideoEnter) {
            videoEnterArea.setVisibility(View.GONE);
        } else {
            videoEnterArea.setVisibility(View.VISIBLE);
            if (viewAllPending) {
                videoEnterText.setText(getString(R.string.tangsdk_view_video_text));
            } else {
                videoEnterText.setText(getString(R.string.tangsdk_receive_video_text));
            }
        }

        if (hasDeskShare) {
            deskShareEnterArea.setVisibility(View.VISIBLE);
            deskShareEnterBtn.setVisibility(View.VISIBLE);
        } else {
            deskShareEnterArea.setVisibility(View.GONE);
            deskShareEnterBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoMemberRemoved(String userId) {
        // Mirrors onVideoMemberAdded: the member's page and dot go only if the adapter still has
        // the view, and conference mode turns off once no pages remain.
        if (VoipCallManager.getInstance().isGroupMeeting() && videoPagerAdapter != null && videoPager != null) {
            TangVideoView videoView = videoViewMap.get(userId);
            int position = videoPagerAdapter.getItemPosition(videoView);
            if (position >= 0) {
                removeDot(userId);
                videoViewMap.remove(userId);
                videoPagerAdapter.removeVideoView(userId);
            }

            //如果已经没有视频显示
            if (videoViewMap.size() == 0) {
                VoipCallManager.getInstance().disableConference();
            }
        }
        refreshEnterAreas();
    }

    @Override
    public void onVideoStopped() {
        cancelHideControls();

        // Group calls return to the audio group layout and drop the pager, adapter, views and map,
        // so the next group video builds everything from scratch. One-to-one calls return to the
        // audio layout.
        if (VoipCallManager.getInstance().isGroupMeeting()) {
            // release video views
            setCallType(CallType.AUDIO_GROUP);
            if (videoPager != null && videoPager.getParent() != null) {
                videoPager.setVisibility(View.GONE);
                ((ViewGroup) videoPager.getParent()).removeView(videoPager);
            }
            videoPager = null;

            if (videoPagerAdapter != null) {
                videoPagerAdapter.clear();
                videoPagerAdapter = null;
            }

            if (videoViews != null) {
                videoViews.clear();
            }

            if (videoViewMap != null) {
                videoViewMap.clear();
            }
        } else {
            setCallType(CallType.AUDIO_P2P);
        }

        // The controls are brought back if video mode had hidden them.
        if (controlsHidden) {
            showControls();
        }
    }

    @Override
    public void onDesktopShared() {
        refreshEnterAreas();
    }

    @Override
    public void onDesktopStopped() {
        // Stopping the share, or stopping viewing it, closes the viewer and returns to portrait
        // before the entry area is refreshed.
        hideDeskShare();
        refreshEnterAreas();
    }

    @Override
    public void onDesktopRefresh() {
        // A refresh with no viewer open is ignored.
        if (deskshareView == null) {
            return;
        }

        deskshareView.refresh();
    }

    @Override
    public void onDesktopViewerStopped() {
        hideDeskShare();
        refreshEnterAreas();
    }

    @Override
    public void onVideoStatusChanged(String userId, String deviceId) {
        // In group meetings the user's surface is cleared and their name label shown for five
        // seconds; in one-to-one calls only the large view is cleared.
        if (VoipCallManager.getInstance().isGroupMeeting()) {
            int videoCount = videoViewMap.size();
            if (videoCount <= 0) {
                return;
            }

            TangVideoView videoView = videoViewMap.get(userId);
            if (videoView != null) {
                videoView.clearSurface();
                updateVideoUserName(userId, deviceId);
                setVideoUsernameVisible(true);
            }
        } else {
            if (largeVideoView != null) {
                largeVideoView.clearSurface();
            }
        }
    }

    @Override
    public void onNetworkPoor() {
        networkPoorPrompt.setVisibility(View.VISIBLE);
        // The poor-network banner hides itself after three seconds.
        networkPoorPrompt.postDelayed(() -> networkPoorPrompt.setVisibility(View.GONE), 3000);
    }

    @Override
    public void onPhoneConnectionChanged(boolean isConnected) {
        if (isConnected) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_switch_to_phone_call_success), Toast.LENGTH_SHORT).show();
        } else {
            // When switching to a phone call fails, the manager's phone state is reset before the
            // failure is shown.
            VoipCallManager.getInstance().resetPhone();
            Toast.makeText(getActivity(), getString(R.string.tangsdk_switch_to_phone_call_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPhoneStateChanged(PhoneState phoneState) {
        // A disconnected phone leg ends the whole call.
        if(phoneState == PhoneState.PhoneState_Disconnect) {
            hangUp();
        }
    }

    private void updateCallTime(long sec) {
        // Hours are shown only when non-zero and are not padded. 3725 seconds gives h 1, remainder
        // 125, m 2, s 5, so "1:02:05"; 65 seconds gives "01:05".
        long h = sec / 3600;
        long secondsInHour = sec % 3600;
        long m = secondsInHour / 60;
        long s = secondsInHour % 60;
        String time = (h > 0 ? h + ":" : "") + String.format("%02d", m) + ":" + String.format("%02d", s);
        setStatusText(time);
    }

    private void initAnimations() {
        // fillAfter keeps the final alpha after each 300 ms fade.
        showAnimation = new AlphaAnimation(0F, 1F);
        showAnimation.setDuration(300);
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
                bottomArea.setVisibility(View.VISIBLE);

                // When the controls reappear in a video layout, the auto-hide countdown starts
                // again.
                if (callType == CallType.VIDEO_P2P || callType == CallType.VIDEO_GROUP) {
                    scheduleHideControls();
                }
            }

        });

        hideAnimation = new AlphaAnimation(1F, 0F);
        hideAnimation.setDuration(300);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The top bar is removed from layout, but the bottom area only becomes invisible
                // and keeps its space.
                topBar.setVisibility(View.GONE);
                bottomArea.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showControls() {
        bottomArea.startAnimation(showAnimation);
        topBar.startAnimation(showAnimation);
        // The flag changes as the animation starts, not when it ends, so taps during the fade
        // already see the new state.
        controlsHidden = false;
    }

    private void hideControls() {
        bottomArea.startAnimation(hideAnimation);
        topBar.startAnimation(hideAnimation);
        controlsHidden = true;
    }

    private void setControlsEnabled(boolean enabled) {
        // Enabling also makes the control row and invite button visible. Disabling only greys them
        // out and leaves them where they are.
        if (enabled) {
            controlLayout.setVisibility(View.VISIBLE);
            inviteBtn.setVisibility(View.VISIBLE);
            updateHangupButtons(true);
        }

        inviteBtn.setEnabled(enabled);
        updateSpeakerButton(enabled);
        updateMuteButton(enabled);
        updateVideoButton(enabled);
        setAudioButtonEnabled(enabled);
        speakerDesc.setAlpha(enabled ? 1.0f : 0.35f);
        muteDesc.setAlpha(enabled ? 1.0f : 0.35f);
        videoDesc.setAlpha(enabled ? 1.0f : 0.35f);
        audioBtnDesc.setAlpha(enabled ? 1.0f : 0.35f);
    }

    private boolean updateVideoButtonState() {
        boolean selfActive = false;

        // Only video layouts can count self video as active: self is in the video member list, is
        // the pending host, or is on the group pager's current page.
        if (callType == CallType.VIDEO_P2P || callType == CallType.VIDEO_GROUP) {
            // The one-time speaker switch-on happens here, skipped when the speaker is already on
            // or a wired headset is connected.
            if (speakerAutoOn && !speakerBtn.isSelected() && !isWiredHeadsetOn()) {
                toggleSpeaker();
                speakerAutoOn = false;
            }
            List<MemberState> members = VoipCallManager.getInstance().getVideoMembers();
            boolean sendingVideo = false;
            if (members != null) {
                for (MemberState member : members) {
                    if (member == null) {
                        continue;
                    }

                    String memberUserId = member.getMember().mUserId;
                    if (memberUserId.equals(getSelfMember().mUserId)) {
                        sendingVideo = true;
                        break;
                    }
                }
            }

            boolean showingSelf = false;
            if (callType == CallType.VIDEO_GROUP && videoPager != null) {
                int currentIndex = videoPager.getCurrentItem();
                TangVideoView currentVideoView = null;
                if(currentIndex >= 0 && currentIndex < videoViews.size()) {
                    currentVideoView = videoViews.get(currentIndex);
                }
                if (currentVideoView != null) {
                    showingSelf = currentVideoView.getBindUserID().equals(getSelfMember().mUserId);
                }
            }

            selfActive = sendingVideo || VoipCallManager.getInstance().isPendingHost() || showingSelf;
        }

        // The video icon follows the result only while the call is connected; in any other state
        // the video button is disabled.
        if (VoipCallManager.getInstance().getCallState() == CallState.CallState_Calling) {
            setVideoIcon(selfActive);
        } else {
            updateVideoButton(false);
        }

        return selfActive;
    }

    private boolean isWiredHeadsetOn() {
        // Without an activity there is no AudioManager to ask, so no headset is assumed.
        if (getActivity() == null) {
            return false;
        } else {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            return audioManager.isWiredHeadsetOn();
        }
    }

    // 1: 控制栏自动隐藏倒计时；2: 等待接听倒计时
    private Handler mHandler = new Handler() {
        // The handler is created when the fragment is constructed and runs on that thread's
        // looper; both timer tasks post here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick lowers the countdown until it reaches 0, and the next tick hides
                    // the controls and cancels the task, about five seconds after scheduling.
                    if (hideCountdown > 0) {
                        hideCountdown--;
                    } else {
                        if (!controlsHidden) {
                            hideControls();
                        }
                        cancelHideControls();
                    }
                    break;
                case 2:
                    // When the countdown runs out, the caller sees the no-answer prompt and the
                    // call is cancelled noAnswerDelaySeconds later, while the callee cancels at
                    // once. Either way the tick task stops.
                    if (waitCountdown > 0) {
                        LogUtil.e("voip", "waitting answer second left : " + waitCountdown);
                        waitCountdown--;
                    } else {
                        if (VoipRole.Originator.equals(getSelfMember().getRole())) {
                            noAnswerPrompt.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(noAnswerRunnable, noAnswerDelaySeconds * 1000);
                        } else {
                            cancelCall();
                        }
                        cancelWaitAnswer();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void scheduleHideControls() {
        // Each call builds a new task that ticks every second starting at once, and nothing is
        // scheduled when the timer is gone.
        hideControlsTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage(1);
                mHandler.sendMessage(message);
            }
        };

        if (mTimer != null) {
            mTimer.scheduleAtFixedRate(hideControlsTask, 0, 1000);
        }
    }

    public void cancelHideControls() {
        // The countdown goes back to 5 even when no task is running, so the next schedule always
        // waits the full five seconds.
        hideCountdown = 5;
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
            hideControlsTask = null;
        }
    }

    private void scheduleWaitAnswer() {
        // The wait task ticks every second starting at once and is cancelled on connection, on
        // timeout or in cleanUpCall.
        waitAnswerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage(2);
                mHandler.sendMessage(message);
            }
        };

        mTimer.scheduleAtFixedRate(waitAnswerTask, 0, 1000);
    }

    public void cancelWaitAnswer() {
        if (waitAnswerTask != null) {
            waitAnswerTask.cancel();
            waitAnswerTask = null;
        }
    }

    public void cancelNoAnswerPrompt() {
        // Removes any pending no-answer cancel and hides the prompt, so a late connection doesn't
        // cancel the call.
        mHandler.removeCallbacks(noAnswerRunnable);
        noAnswerPrompt.setVisibility(View.GONE);
    }

    public void initDb(String dbName, int version, int dbRawId) {
        // Copies the raw resource into the app's database path when the file is missing or cannot
        // be opened read-write. The parent folder is created first and the copy goes in 1 KB
        // chunks.
        try {
            Context context = getActivity();
            String dbPath = context.getDatabasePath(dbName).getAbsolutePath();  // 数据库路径
            File folder = new File(dbPath.substring(0, dbPath.lastIndexOf(File.separatorChar)));       // db的目录
            if (!folder.exists()) {
                folder.mkdir();
            }

            boolean dbExist = true;
            File db = new File(dbPath);
            if (!db.exists()) {
                dbExist = false;
            } else {
                if (!checkDbReady(dbName, version)) {     // 存在但无法打开 重新拷贝
                    dbExist = false;
                }
            }

            if (dbExist) {
                Log.i("CallFragment", "initDB->数据库文件已存在");
            } else {
                InputStream inputStream = context.getResources().openRawResource(dbRawId);
                FileOutputStream fileOutputStream = new FileOutputStream(db);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                int temp;
                byte[] buf = new byte[1024];
                while ((temp = bis.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, temp);
                }
                fileOutputStream.close();
                bis.close();
                inputStream.close();
            }
        } catch (Exception e) {
            Log.e("CallFragment", "initDB->拷贝失败,failedReason=" + e.getMessage());
        }
    }

    public boolean checkDbReady(String dbName, int version) {
        Context context = getActivity();
        SQLiteDatabase checkDb;
        boolean valid = false;
        // Valid only when the file opens read-write; a SQLiteException counts as not ready. An
        // opened database is closed before returning.
        try {
            String dbPath = context.getDatabasePath(dbName).getAbsolutePath();
            Log.d("CallFragment", "checkDBReady->dbPath=" + dbPath);
            checkDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (checkDb != null) {
                valid = true;
            }
            if (checkDb == null) {
                return valid;
            }
        } catch (SQLiteException e) {
            return valid;
        }

        checkDb.close();
        return valid;
    }

    private void setVideoUsernameVisible(boolean visible) {
        if (visible) {
            // Showing does nothing if the label is already visible. Otherwise it appears at full
            // alpha and fades out after five seconds, unless the activity is finishing by then.
            if (videoUsernameContainer.getVisibility() != View.VISIBLE) {
                videoUsernameContainer.clearAnimation();
                videoUsernameContainer.setAlpha(1);
                videoUsernameContainer.setVisibility(View.VISIBLE);
                videoUsernameContainer.postDelayed(() -> {
                    if (videoUsernameContainer == null) {
                        return;
                    }

                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.tangsdk_hide_view_gradually);
                    if (hideAnimation != null) {
                        videoUsernameContainer.setAnimation(hideAnimation);
                        videoUsernameContainer.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        } else {
            // Hiding is immediate: any running fade is cleared and alpha set to 0.
            if (videoUsernameContainer.getVisibility() != View.GONE) {
                videoUsernameContainer.clearAnimation();
                videoUsernameContainer.setAlpha(0);
                videoUsernameContainer.setVisibility(View.GONE);
            }
        }
    }

    private void updateVideoUserName(String userId, String deviceId) {
        if (videoViews == null || videoPager == null) {
            return;
        }

        // Asks the manager for the member on that device and shows its display name, falling back
        // to the user id when the name is empty.
        MemberState videoMember = VoipCallManager.getInstance().updateMember(userId, deviceId);
        if (videoMember != null) {
            String userName = videoMember.getMember().mShowName;
            if (TextUtils.isEmpty(userName)) {
                userName = videoMember.getMember().mUserId;
            }
            if (!TextUtils.isEmpty(userName)) {
                videoUserName.setText(userName);
            }
        }
    }

    private void showPreCallTip(int id) {
        setPreCallTip(getString(id));
    }

    private void setPreCallTip(String tip) {
        chatStatusText.setText("");
        preCallTip.setText(tip);
    }

    private void showStatusRes(int id) {
        setStatusText(getString(id));
    }

    private void setStatusText(String status) {
        chatStatusText.setText(status);
        preCallTip.setText("");
    }

    private void startWaitingAnimation() {
        // A linear interpolator keeps the loading spin at a steady speed.
        waitingImage.setVisibility(View.VISIBLE);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);

        waitingImage.startAnimation(loadingAnimation);
    }

    private void stopWaitingAnimation() {
        waitingImage.setVisibility(View.INVISIBLE);
        waitingImage.clearAnimation();
    }

    private void initCall() {
        // Reads the call type from the "extra_voip_type" argument. The timer is created before any
        // layout can schedule on it, even when there is no self member yet.
        mVoipType = (VoipType) getArguments().getSerializable("extra_voip_type");

        mTimer = new Timer();

        VoipMeetingMember self = VoipCallManager.getInstance().getSelfMember();
        if (self == null) {
            return;
        }

        refreshCallUi();
        boolean isGroupCall = VoipCallManager.getInstance().isGroupMeeting();

        // Callers start in an audio layout. Callees see the incoming layout while the call is
        // still in CallState_Init, and an audio layout otherwise.
        if (self.getRole() == VoipRole.Originator) {
            setCallType(isGroupCall ? CallType.AUDIO_GROUP : CallType.AUDIO_P2P);
        } else if (self.getRole() == VoipRole.Recipient) {
            if (VoipCallManager.getInstance().getCallState() == CallState.CallState_Init) {
                setCallType(CallType.RECEIVE_CALL);
            } else {
                setCallType(isGroupCall ? CallType.AUDIO_GROUP : CallType.AUDIO_P2P);
            }
        }

        if (isGroupCall) {
            // A pending speaker opens video at once. Group calls clear the pending one-to-one flag
            // 100 ms later, once the pager exists; one-to-one calls set that flag instead. Group
            // calls without one get the member list adapter.
            if (VoipCallManager.getInstance().hasPendingSpeaker()) {
                setCallType(CallType.VIDEO_GROUP);
                if (videoPager != null) {
                    videoPager.postDelayed(() -> VoipCallManager.getInstance().setPendingP2p(false), 100);
                }
            } else {
                audioUserAdapter = new AudioUserAdapter(getActivity(), VoipCallManager.getInstance().getMembers());
                audioUserListView.setAdapter(audioUserAdapter);
            }
        } else {
            if (VoipCallManager.getInstance().hasPendingSpeaker()) {
                setCallType(CallType.VIDEO_P2P);
                VoipCallManager.getInstance().setPendingP2p(true);
            }
        }

        // After 10 ms the view callback is told which group or peer this call is with, and the
        // member list is refreshed.
        mHandler.postDelayed(() -> {
            if (getCallViewCallback() == null) {
                return;
            }

            if (VoipCallManager.getInstance().isGroupMeeting()) {
                if (getMeetingGroup() != null) {
                    getCallViewCallback().onGroupChanged(getMeetingGroup());
                }
            } else {
                if (getPeerMember() != null) {
                    getCallViewCallback().onPeerChanged(getPeerMember().mUserId, getPeerMember().mDomainId);
                }
            }

            onUserListUpdated();
        }, 10);

        // copy db
        new DbInitTask().execute();
    }

    private void refreshCallUi() {
        CallState callState = VoipCallManager.getInstance().getCallState();
        // A connected call copies the self member's mute state to the icon and disables mute while
        // its audio goes over a phone line. Calls still being set up hide the controls, and any
        // other state greys them out.
        if (callState == CallState.CallState_Calling) {
            MemberState self = VoipCallManager.getInstance().updateMember(getSelfMember().mUserId, getSelfMember().mDomainId);
            setMuteIcon(self.isMuted());
            if (self.getAudioType() == AudioType.TEL) {
                updateMuteButton(false);
            } else if (self.getAudioType() == AudioType.VOIP) {
                updateMuteButton(true);
            }
            setAudioButtonEnabled(true);
            inviteBtn.setEnabled(true);
            setSpeakerIcon(VoipCallManager.getInstance().isSpeakerphoneOn());

        } else if (callState == CallState.CallState_Idle || callState == CallState.CallState_Init || callState == CallState.CallState_StartCall
                || callState == CallState.CallState_Waiting) {
            controlLayout.setVisibility(View.GONE);
            inviteBtn.setVisibility(View.INVISIBLE);
        } else {
            setControlsEnabled(false);
        }
    }

    /** The conference's members changed: BaseFragment's own refreshView must not take the call. */
    @Override
    public void refreshView() {
        // Routes to onUserListUpdated, which does its work on the UI thread.
        onUserListUpdated();
    }

    @Override
    public void onUserListUpdated() {
        // Runs on the UI thread and skips a detached fragment. A one-to-one call that became a
        // group moves to the matching group layout.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            Log.d("CallFragment", "CallFragment::onUserListUpdated");

            if (audioUserAdapter != null) {
                audioUserAdapter.notifyDataSetChanged();
            }

            // for audio/video group call
            boolean isGroupCall = VoipCallManager.getInstance().isGroupMeeting();
            if (isGroupCall) {
                if (audioUserAdapter == null) {
                    audioUserAdapter = new AudioUserAdapter(getActivity(), VoipCallManager.getInstance().getMembers());
                    audioUserListView.setAdapter(audioUserAdapter);
                }

                // adapt the situation where p2p call upgrade to group
                if (callType == CallType.AUDIO_P2P) {
                    setCallType(CallType.AUDIO_GROUP);
                } else if (callType == CallType.VIDEO_P2P) {

                    // release small window video view
                    if (smallVideoView != null) {
                        String userId = smallVideoView.getBindUserID();
                        VoipCallManager.getInstance().setMemberVideoStatus(userId, false);
                        smallVideoView.setVisibility(View.GONE);
                        if (smallVideoView.getParent() != null) {
                            ((ViewGroup) smallVideoView.getParent()).removeView(smallVideoView);
                        }
                    }

                    // release large window video view
                    if (largeVideoView != null) {
                        String userId = largeVideoView.getBindUserID();
                        VoipCallManager.getInstance().setMemberVideoStatus(userId, false);
                        largeVideoView.setVisibility(View.GONE);
                        if (largeVideoView.getParent() != null) {
                            ((ViewGroup) largeVideoView.getParent()).removeView(largeVideoView);
                        }
                    }

                    setCallType(CallType.VIDEO_GROUP);
                }
            }

            refreshCallUi();

            // One-to-one calls end by showing the peer's audio path or mute state.
            if (!isGroupCall) {
                MemberState peer = VoipCallManager.getInstance().updateMember(getPeerMember().mUserId, getPeerMember().mDomainId);
                if (peer == null) {
                    Log.e("CallFragment", "mPeer data is null");
                } else {
                    updateAudioState(peer.getAudioType(), peer.isMuted());
                }
            }
        });
    }

    /**
     * 在界面线程上显示提示
     */
    @Override
    public void onToast(final String content) {
        // A toast for a detached fragment is dropped.
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> ToastUtil.show(content));
    }
}
