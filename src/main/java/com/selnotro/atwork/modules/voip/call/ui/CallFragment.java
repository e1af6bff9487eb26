/*
 * Drives the on-screen side of a one-to-one or group voice or video call. It inflates the call
 * layout, binds its controls, and maps the state held by the VoipManager and MeetingManager
 * singletons onto one of five layouts: ringing, or audio or video for a one-to-one or group call.
 * Setup runs in onActivityCreated: it reads the arguments, accepts the call when it was not
 * started from outside, picks a layout, may open the camera, and holds a screen wake lock.
 * VoipCallListener callbacks are posted to the UI thread, and from there call-state changes drive
 * the no-answer timers, button enabling, reconnect counting and the delayed finish. Speaker, mute,
 * video, invite and minimise go through permission checks and VoipManager, and the screen is then
 * redrawn through refreshCallView.
 */
package com.selnotro.atwork.modules.voip.call.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipRole;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.infrastructure.utils.DeviceUtil;
import com.selnotro.atwork.utils.FloatWindowHelper;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.adapter.member.MemberListAdapter;
import com.selnotro.atwork.modules.voip.fragment.CallEventReporter;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeItemView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeMainBigView;
import com.selnotro.atwork.modules.voip.model.CallType;
import com.selnotro.atwork.modules.voip.control.agora.listener.VoipCallController;
import com.selnotro.atwork.modules.voip.control.agora.listener.VoipCallListener;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CallFragment extends BaseFragment implements View.OnClickListener, VoipCallListener {

  /**
   * Also names the screen wake lock and tags the state log lines.
   */
  public static final String TAG = "com.selnotro.atwork.modules.voip.b.a.a";
  /**
   * Static, so it is shared by every instance of this fragment. initCallSession sets it when this
   * fragment accepts the call itself, and the first Calling state clears it. While it is set,
   * getCallType reports audio layouts, and Calling switches voice calls to the earpiece, unmutes,
   * and enables the buttons after one second.
   */
  private static boolean needsInitialSetup = false;
  /**
   * The layout now on screen. Only applyCallType writes it; refreshCallView, updateControlArea and
   * showVideoStatus read it.
   */
  private CallType callType = CallType.RECEIVE_CALL;
  private VoipType mVoipType = VoipType.VOICE;
  private boolean startFromOutside = false;
  private Handler mHandler = new Handler();
  /**
   * One worker thread that runs only the no-answer check, so that task runs off the UI thread.
   */
  private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  /**
   * How long the no-answer banner stays up before noAnswerTask ends the call.
   */
  private int timeoutSeconds = 30;
  /**
   * Delay before the no-answer check fires. Starts at 60 - 30 = 30, and CallState_Init recomputes
   * it: 30 for the originator, so wait plus banner makes 60 seconds, and 60 for a recipient.
   */
  private int waitSeconds = 60 - timeoutSeconds;
  private UserHandleInfo inviter = null;
  /**
   * Counts ReConnecting events after a Disconnected one. Calling resets it, and at 10 the call is
   * ended.
   */
  private int reconnectCount = 0;
  /**
   * Set by CallState_Disconnected and cleared by Calling. ReConnecting events add to
   * reconnectCount only while it is true.
   */
  private boolean disconnected = false;
  /**
   * Last value received by onDurationChanged.
   */
  private long lastDuration = 0;
  private LinearLayout initControlContainer;
  private FrameLayout controlAreaFrame;
  private LinearLayout initControlArea;
  private RelativeLayout pickupLayout;
  private ImageView pickupIcon;
  private RelativeLayout hangupLayout;
  private ImageView hangupIcon;
  private TextView hangupText;
  private GridLayout callingControlArea;
  private RelativeLayout minimizeLayout;
  private ImageView minimizeIcon;
  private RelativeLayout cancelLayout;
  private ImageView cancelIcon;
  private RelativeLayout inviteLayout;
  private ImageView inviteIcon;
  private TextView inviteText;
  private RelativeLayout videoLayout;
  private ImageView videoIcon;
  private RelativeLayout handsFreeLayout;
  private ImageView handsFreeIcon;
  private RelativeLayout silenceLayout;
  private ImageView silenceIcon;
  private TextView videoText;
  private TextView handsFreeText;
  private TextView silenceText;
  private LinearLayout statusTipArea;
  private TextView callingStatusText;
  private TextView warnVoiceText;
  private LinearLayout avatarArea;
  private TextView preCallTipText;
  private TextView userNameText;
  private ImageView avatarImage;
  private RecyclerView membersRecycler;
  private RelativeLayout noAnswerLayout;
  /**
   * The pending no-answer check, or null when none is scheduled. cancelTimeout cancels it and
   * clears it.
   */
  private ScheduledFuture timeoutFuture;
  /**
   * Non-null exactly while the lock is held; acquireWakeLock and releaseWakeLock keep that true.
   */
  private PowerManager.WakeLock wakeLock;
  private MeetingVideoModeMainBigView bigVideoView;
  private HorizontalScrollView smallVideoScroll;
  private LinearLayout smallVideoContainer;
  private RelativeLayout videoStatusBar;
  private TextView videoTimeText;
  private ImageView switchCameraIcon;
  private TextView videoWarnText;
  /**
   * Posted on noAnswerLayout, so it runs on the UI thread timeoutSeconds after the banner appears.
   * It is a field so that hideNoAnswer can remove this same instance from the queue.
   */
  Runnable noAnswerTask = new Runnable() {
    @Override
    public void run() {
      noAnswerLayout.setVisibility(View.GONE);
      toast(R.string.voip_calling_expired);
      cancelOrReject();
    }
  };
  private MemberListAdapter memberAdapter;

  /**
   * attachToRoot is false because the fragment manager attaches the returned view to the
   * container.
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_call_agora, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // setClickListeners dereferences the view fields, so initViews must already have bound them by
    // this point.
    setClickListeners();
  }

  /**
   * Both the container and the icon of each control send taps here, and onClick handles each
   * rl_/iv_ pair in one case. The switch-camera icon and the big video view are wired as well.
   */
  private void setClickListeners() {
    pickupLayout.setOnClickListener(this);
    hangupLayout.setOnClickListener(this);
    handsFreeLayout.setOnClickListener(this);
    cancelLayout.setOnClickListener(this);
    minimizeLayout.setOnClickListener(this);
    silenceLayout.setOnClickListener(this);
    inviteLayout.setOnClickListener(this);
    videoLayout.setOnClickListener(this);
    pickupIcon.setOnClickListener(this);
    hangupIcon.setOnClickListener(this);
    handsFreeIcon.setOnClickListener(this);
    cancelIcon.setOnClickListener(this);
    minimizeIcon.setOnClickListener(this);
    silenceIcon.setOnClickListener(this);
    inviteIcon.setOnClickListener(this);
    videoIcon.setOnClickListener(this);
    switchCameraIcon.setOnClickListener(this);
    bigVideoView.setOnClickListener(this);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Order matters: initCallSession reads startFromOutside and mVoipType, and it sets
    // needsInitialSetup before restoreCallState calls getCallType.
    readArguments();
    initCallSession();
    updateButtonStates();
    restoreCallState();
    acquireWakeLock();
  }

  private void readArguments() {
    // No null check, so a fragment created without an arguments bundle throws here.
    Bundle bundle = getArguments();
    mVoipType = (VoipType) bundle.getSerializable("extra_voip_type");
    startFromOutside = bundle.getBoolean("extra_start_from_outside");
    inviter = bundle.getParcelable("extra_inviter");
  }

  /**
   * Only voice calls drop to the earpiece; on a video call the speaker stays as enableVideo set
   * it.
   */
  private void resetSpeakerForVoice() {
    if (VoipType.VOICE.equals(mVoipType)) {
      VoipManager.getInstance().setSpeakerphone(false);
    }
  }

  /**
   * Chooses the layout when the screen is shown, for example when coming back from the minimised
   * state. Without a self member it does nothing. The originator always gets getCallType. A
   * recipient gets the ringing layout while the state is still Init, and getCallType otherwise.
   * Afterwards the camera may be reopened and the views redrawn.
   */
  private void restoreCallState() {
    VoipMeetingMember activeMember = VoipManager.getInstance().getSelfMember();
    if (activeMember == null) {
      return;
    }
    if (activeMember.getRole() == VoipRole.Originator) {
      applyCallType(getCallType());
    } else if (activeMember.getRole() == VoipRole.Recipient) {
      boolean ringing = MeetingManager.getInstance().getCallState() == CallState.CallState_Init;
      if (ringing) {
        applyCallType(CallType.RECEIVE_CALL);
      } else {
        applyCallType(getCallType());
      }
    }
    autoOpenVideo();
    refreshCallView();
  }

  /**
   * Not started from outside: video is enabled only if the requested type is VIDEO, then the call
   * is accepted (acceptIncomingCall for a group, acceptCall for one-to-one) and needsInitialSetup
   * is set. Started from outside: the call is not accepted here, and video simply follows
   * isMeetingActive.
   */
  private void initCallSession() {
    if (!startFromOutside) {
      VoipManager.getInstance().enableVideo(VoipType.VIDEO.equals(mVoipType));
      if (VoipManager.getInstance().getMeeting().mMeetingInfo.isGroup()) {
        VoipManager.getInstance().acceptIncomingCall();
      } else {
        VoipManager.getInstance().acceptCall();
      }
      needsInitialSetup = true;
    } else {
      boolean isActive = VoipManager.getInstance().isMeetingActive();
      VoipManager.getInstance().enableVideo(isActive);
    }
  }

  /**
   * Layout decision. Example: after this fragment accepts a group video call, needsInitialSetup is
   * true and the result is AUDIO_GROUP. The delayed task on Calling later opens the camera with
   * switchLayout true, which moves the screen to VIDEO_GROUP. Without the flag, isMeetingActive
   * picks the video variants, and isGroupMeeting picks group over one-to-one.
   */
  public CallType getCallType() {
    if (needsInitialSetup) {
      if (VoipManager.getInstance().isGroupMeeting()) {
        return CallType.AUDIO_GROUP;
      }
      return CallType.AUDIO_P2P;
    }
    if (VoipManager.getInstance().isMeetingActive()) {
      if (VoipManager.getInstance().isGroupMeeting()) {
        return CallType.VIDEO_GROUP;
      }
      return CallType.VIDEO_P2P;
    }
    if (VoipManager.getInstance().isGroupMeeting()) {
      return CallType.AUDIO_GROUP;
    }
    return CallType.AUDIO_P2P;
  }

  /**
   * Reopens the camera without changing the layout (switchLayout false), because restoreCallState
   * has already chosen it.
   */
  private void autoOpenVideo() {
    if (VoipManager.getInstance().isMeetingActive()) {
      requestCameraAndOpenVideo(true, false);
    }
  }

  /**
   * onPause released the lock, so it is taken again here; a second call while the lock is held is
   * ignored.
   */
  @Override
  public void onResume() {
    super.onResume();
    acquireWakeLock();
  }

  @Override
  public void onPause() {
    super.onPause();
    releaseWakeLock();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the banner countdown and the scheduled check, so neither one acts on this fragment
    // after it is destroyed.
    releaseTimers();
    releaseWakeLock();
  }

  /**
   * Fires after waitSeconds on the scheduler thread. For the originator, it shows the banner on
   * the UI thread (only if the fragment is still added) and starts the timeoutSeconds countdown to
   * noAnswerTask. For anyone else, it calls cancelOrReject directly from the scheduler thread.
   * With the defaults, the originator's call is cancelled 30 + 30 = 60 seconds after Init.
   */
  private void scheduleNoAnswer() {
    timeoutFuture = scheduler.schedule(() -> {
      if (VoipRole.Originator == getCurrentMember().getRole()) {
        if (isAdded()) {
          getActivity().runOnUiThread(() -> {
            noAnswerLayout.setVisibility(View.VISIBLE);
            showNoAnswerDelayed();
          });
        }
      } else {
        cancelOrReject();
      }
    }, waitSeconds, TimeUnit.SECONDS);
  }

  /**
   * cancel(true) interrupts the task if it is running. The field is nulled afterwards, so repeated
   * calls do nothing.
   */
  public void cancelTimeout() {
    if (timeoutFuture != null) {
      timeoutFuture.cancel(true);
      timeoutFuture = null;
    }
  }

  private void showNoAnswerDelayed() {
    noAnswerLayout.postDelayed(noAnswerTask, timeoutSeconds * 1000);
  }

  public void hideNoAnswer() {
    // Guards against a call made before initViews has bound the banner.
    if (noAnswerLayout != null) {
      noAnswerLayout.removeCallbacks(noAnswerTask);
      noAnswerLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Always consumes back. During Init or Idle the press does nothing, so the user must use the
   * on-screen buttons; in any other state the call is minimised.
   */
  @Override
  protected boolean onBackPressed() {
    if (CallState.CallState_Init != getCallState()
        && CallState.CallState_Idle != getCallState()) {
      minimize();
    }
    return true;
  }

  /**
   * Every later method assumes these fields are non-null. initControlContainer and initControlArea
   * are looked up by the same id, so they refer to the same view.
   */
  @Override
  protected void initViews(View rootView) {
    initControlContainer = (LinearLayout) rootView.findViewById(R.id.rl_call_init_control_area);
    controlAreaFrame = (FrameLayout) rootView.findViewById(R.id.fl_control_area);
    initControlArea = (LinearLayout) rootView.findViewById(R.id.rl_call_init_control_area);
    pickupLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pickup_call);
    pickupIcon = (ImageView) rootView.findViewById(R.id.iv_pickup_call);
    hangupLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hangup_call);
    hangupIcon = (ImageView) rootView.findViewById(R.id.iv_hangup_call);
    hangupText = (TextView) rootView.findViewById(R.id.tv_hangup_call);
    callingControlArea = (GridLayout) rootView.findViewById(R.id.gl_calling_control_area);
    minimizeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_minmize);
    minimizeIcon = (ImageView) rootView.findViewById(R.id.iv_minmize);
    cancelLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cancel);
    cancelIcon = (ImageView) rootView.findViewById(R.id.iv_cancel);
    inviteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invite);
    inviteIcon = (ImageView) rootView.findViewById(R.id.iv_invite);
    inviteText = (TextView) rootView.findViewById(R.id.tv_invite);
    videoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_video);
    videoIcon = (ImageView) rootView.findViewById(R.id.iv_video);
    handsFreeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hang_free);
    handsFreeIcon = (ImageView) rootView.findViewById(R.id.iv_hang_free);
    silenceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_silence);
    silenceIcon = (ImageView) rootView.findViewById(R.id.iv_silence);
    videoText = (TextView) rootView.findViewById(R.id.tv_video);
    handsFreeText = (TextView) rootView.findViewById(R.id.tv_hang_free);
    silenceText = (TextView) rootView.findViewById(R.id.tv_silence);
    statusTipArea = (LinearLayout) rootView.findViewById(R.id.ll_status_calling_tip_area);
    callingStatusText = (TextView) rootView.findViewById(R.id.tv_calling_status_tip);
    warnVoiceText = (TextView) rootView.findViewById(R.id.tv_warn_tip_voice);
    avatarArea = (LinearLayout) rootView.findViewById(R.id.ll_avatar_area);
    preCallTipText = (TextView) rootView.findViewById(R.id.tv_pre_call_tip);
    userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
    avatarImage = (ImageView) rootView.findViewById(R.id.iv_avatar);
    membersRecycler = (RecyclerView) rootView.findViewById(R.id.rv_group_members);
    noAnswerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_answer);
    // From here on, the generic findViewById infers the view type, so no casts are needed.
    bigVideoView = rootView.findViewById(R.id.view_video_big);
    smallVideoScroll = rootView.findViewById(R.id.hs_video_small);
    smallVideoContainer = rootView.findViewById(R.id.ll_video_small);
    videoStatusBar = rootView.findViewById(R.id.rl_vedio_status_bar);
    videoTimeText = rootView.findViewById(R.id.tv_time_video_status);
    switchCameraIcon = rootView.findViewById(R.id.iv_switch_camera);
    videoWarnText = rootView.findViewById(R.id.tv_warn_tip_video);
  }

  @Override
  public void onClick(View v) {
    // Most cases first check ClickUtil.isFastClick(500) and drop the tap when it reports true.
    // Mute, hands-free and the big-view toggle skip that check.
    switch (v.getId()) {
      case R.id.rl_hang_free:
      case R.id.iv_hang_free:
        // The requested state is the opposite of the icon's selected flag, which
        // updateHandsFreeState keeps in line with the last successful change. On failure the icon
        // stays as it is and a toast is shown.
        if (true != setLoudSpeaker(!handsFreeIcon.isSelected())) {
          ToastUtil.showToast(R.string.switch_loud_speak_failed);
        }
        break;
      case R.id.rl_invite:
      case R.id.iv_invite:
        if (ClickUtil.isFastClick(500)) {
          return;
        }

        // The invite goes through only while the number of members to notify differs from
        // AppConfig.voipMaxMembers and a controller exists. The icon, in updateInviteState, uses
        // <= instead.
        boolean hadToMax = AppConfig.voipMaxMembers == VoipManager.getInstance().getMembersToNotify().size();
        if (null != getCallController() && !hadToMax) {
          getCallController().onInvite();
        }
        break;
      case R.id.rl_pickup_call:
      case R.id.iv_pickup_call:
        if (ClickUtil.isFastClick(500)) {
          return;
        }
        requestAudioAndPickup();
        break;
      case R.id.rl_minmize:
      case R.id.iv_minmize:
        if (ClickUtil.isFastClick(500)) {
          return;
        }
        minimize();
        break;
      case R.id.rl_silence:
      case R.id.iv_silence:
        // Mute flips the silence icon's current state. The screen is redrawn only on success, and
        // updateButtonStates then reads the member's muted flag.
        if (VoipManager.getInstance().muteLocalAudio(!silenceIcon.isSelected())) {
          refreshCallView();
        }
        break;
      case R.id.rl_hangup_call:
      case R.id.iv_hangup_call:
        if (ClickUtil.isFastClick(500)) {
          return;
        }
        // The originator gets the "cancelled" toast and the no-answer banner is dismissed; anyone
        // else gets "rejected". Both then hang up.
        if (VoipRole.Originator == getCurrentMember().getRole()) {
          toast(R.string.voip_meeting_has_canceled_self);
          hideNoAnswer();
        } else {
          toast(R.string.voip_meeting_has_rejected_self);
        }
        endCall();
        break;
      case R.id.rl_cancel:
      case R.id.iv_cancel:
        if (ClickUtil.isFastClick(500)) {
          return;
        }
        toast(R.string.voip_meeting_end_tip_self);
        endCall();
        break;
      case R.id.rl_video:
      case R.id.iv_video:
        if (ClickUtil.isFastClick(500)) {
          return;
        }
        toggleVideo();
        break;
      case R.id.iv_switch_camera:
        if (ClickUtil.isFastClick(500)) {
          return;
        }
        VoipManager.getInstance().switchCamera();
        break;
      case R.id.view_video_big:
        // Tapping the big video shows or hides the control grid over it.
        if (callingControlArea.isShown()) {
          callingControlArea.setVisibility(View.GONE);
        } else {
          callingControlArea.setVisibility(View.VISIBLE);
        }
        break;
    }
  }

  /**
   * Returns the VoipManager result, and the icon is updated only when it succeeds.
   */
  public boolean setLoudSpeaker(boolean enabled) {
    boolean result = VoipManager.getInstance().setSpeakerphone(enabled);
    if (result) {
      updateHandsFreeState(enabled);
    }
    return result;
  }

  /**
   * Camera permission is requested even when turning video off. A denial shows an alert and
   * changes nothing.
   */
  public void toggleVideo() {
    PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
      @Override
      public void onGranted() {
        doToggleVideo();
      }

      @Override
      public void onDenied(String deniedPermission) {
        KeyboardUtils.showPermissionAlert(getContext(), deniedPermission);
      }
    });
  }

  /**
   * The direction comes from the video icon's selected flag. The layout switches first and stays
   * switched even if the engine call fails. Turning on goes through enableVideo. Turning off
   * resets the meeting uid to -1, clears the small views and disables video. The screen is redrawn
   * only on success.
   */
  public void doToggleVideo() {
    boolean enabled = !videoIcon.isSelected();
    if (VoipManager.getInstance().isGroupMeeting()) {
      if (enabled) {
        applyCallType(CallType.VIDEO_GROUP);
      } else {
        applyCallType(CallType.AUDIO_GROUP);
      }
    } else {
      if (enabled) {
        applyCallType(CallType.VIDEO_P2P);
      } else {
        applyCallType(CallType.AUDIO_P2P);
      }
    }
    boolean result;
    if (enabled) {
      result = enableVideo(true);
      if (!result) {
        ToastUtil.showToast(R.string.open_video_failed);
      }
    } else {
      VoipManager.getInstance().setMeetingUid(-1);
      removeRemoteVideoViews();
      result = VoipManager.getInstance().enableVideo(false);
    }
    if (result) {
      refreshCallView();
    }
  }

  /**
   * switchLayout true moves an audio layout to its video counterpart, as the delayed task on first
   * connect does. autoOpenVideo passes false.
   */
  public void requestCameraAndOpenVideo(boolean open, boolean switchLayout) {
    PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
      @Override
      public void onGranted() {
        enableVideo(open);
        if (switchLayout) {
          if (VoipManager.getInstance().isGroupMeeting()) {
            applyCallType(CallType.VIDEO_GROUP);
          } else {
            applyCallType(CallType.VIDEO_P2P);
          }
        }
      }

      @Override
      public void onDenied(String deniedPermission) {
        KeyboardUtils.showPermissionAlert(getContext(), deniedPermission);
      }
    });
  }

  /**
   * On the first successful enable for a call id, the speaker is turned on, the front camera is
   * selected, and the id is marked pending in MeetingManager. Later enables for the same call
   * therefore leave the speaker and camera alone. Whatever the result, the big view is bound to
   * getBigViewUid's member and tagged with that uid, which refreshVideoViews reads back. The
   * meeting uid is set and small views are added for newcomers.
   */
  public boolean enableVideo(boolean enabled) {
    boolean result = VoipManager.getInstance().enableVideo(enabled);
    if (result) {
      if (!MeetingManager.getInstance().isPendingMeeting(getCurrentCallId())) {
        setLoudSpeaker(true);
        VoipManager.getInstance().setCameraToFront();
        MeetingManager.getInstance().addPendingMeeting(getCurrentCallId());
      }
    }
    int bigViewUid = VoipManager.getInstance().getBigViewUid();
    bigVideoView.setMember(VoipManager.getInstance().findMemberByUid(bigViewUid));
    bigVideoView.setTag(bigViewUid);
    VoipManager.getInstance().setMeetingUid(bigViewUid);
    bigVideoView.refresh();
    addRemoteVideoViews();
    return result;
  }

  /**
   * Repeatable: the big view's uid and members that already have a view tagged with their uid are
   * skipped, so only newcomers get a small view.
   */
  public void addRemoteVideoViews() {
    boolean added = false;
    List<VoipMeetingMember> joinedMembers = VoipManager.getInstance().getJoinedMembers();
    int bigViewUid = VoipManager.getInstance().getBigViewUid();
    for (VoipMeetingMember joinedMember : joinedMembers) {
      if (bigViewUid == joinedMember.getUid()) {
        continue;
      }
      // The tag is the boxed Integer uid, and findViewWithTag matches it with equals.
      MeetingVideoModeItemView smallVideoView = smallVideoContainer.findViewWithTag(joinedMember.getUid());
      if (smallVideoView != null) {
        continue;
      }
      smallVideoView = new MeetingVideoModeItemView(getActivity());
      smallVideoView.setTag(joinedMember.getUid());
      smallVideoView.setMember(joinedMember);
      MeetingVideoModeItemView finalSmallVideoView = smallVideoView;
      // Tapping a small view swaps its video with the big one.
      smallVideoView.setOnClickListener(v -> {
        VoipManager.getInstance().swapVideoViews(bigVideoView, finalSmallVideoView);
      });
      smallVideoContainer.addView(smallVideoView);
      smallVideoView.refresh();
      added = true;
    }
    if (added) {
      // New views are appended on the right. The 100 ms delay lets them lay out before the scroll
      // jumps to the end.
      smallVideoScroll.postDelayed(() -> {
        smallVideoScroll.fullScroll(View.FOCUS_RIGHT);
      }, 100);
    }
  }

  public void removeRemoteVideoViews() {
    // Every member to notify is set up again before their small views are cleared.
    for (VoipMeetingMember member : VoipManager.getInstance().getMembersToNotify()) {
      VoipManager.getInstance().setupVideoForUid(member.getUid());
    }
    smallVideoContainer.removeAllViews();
  }

  /**
   * Once the maximum is reached, a greyed icon, the "had to max" text and a fixed grey colour are
   * shown; the selected flag mirrors hadToMax.
   */
  private void updateInviteState(boolean hadToMax) {
    if (hadToMax) {
      inviteIcon.setImageResource(R.mipmap.voip_invite_max);
      inviteText.setText(R.string.had_to_max);
      inviteText.setTextColor(Color.parseColor("#4B5F71"));
    } else {
      inviteIcon.setImageResource(R.mipmap.voip_invite);
      inviteText.setText(R.string.label_invite);
      inviteText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }
    inviteIcon.setSelected(hadToMax);
  }

  /**
   * When video is off, the icon shows the notice variant if another member has video. The selected
   * flag is what doToggleVideo reads to choose a direction.
   */
  private void updateVideoState(boolean video) {
    if (video) {
      videoIcon.setImageResource(R.mipmap.voip_video_open);
      videoText.setTextColor(ContextCompat.getColor(getActivity(), R.color.voip_agora_selected_blue));
    } else {
      if (VoipManager.getInstance().hasOtherVideoMember()) {
        videoIcon.setImageResource(R.mipmap.voip_video_notice);
      } else {
        videoIcon.setImageResource(R.mipmap.voip_video_close);
      }
      videoText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }
    videoIcon.setSelected(video);
  }

  /**
   * The selected flag set here is what onClick inverts on the next hands-free tap.
   */
  private void updateHandsFreeState(boolean hangFree) {
    if (hangFree) {
      handsFreeIcon.setImageResource(R.mipmap.voip_hangup_open);
      handsFreeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.voip_agora_selected_blue));
    } else {
      handsFreeIcon.setImageResource(R.mipmap.voip_hangup_close);
      handsFreeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }
    handsFreeIcon.setSelected(hangFree);
  }

  /**
   * The selected flag set here is what onClick inverts on the next mute tap.
   */
  private void updateSilenceState(boolean silence) {
    if (silence) {
      silenceIcon.setImageResource(R.mipmap.voip_silence_open);
      silenceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.voip_agora_selected_blue));
    } else {
      silenceIcon.setImageResource(R.mipmap.voip_silence_close);
      silenceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }
    silenceIcon.setSelected(silence);
  }

  /**
   * Only in the Init state: the originator sees "cancel", others see "reject". In other states the
   * text is left as it is.
   */
  private void updateHangupText() {
    if (CallState.CallState_Init == getCallState()) {
      if (VoipRole.Originator == getCurrentMember().getRole()) {
        hangupText.setText(R.string.cancel);
      } else {
        hangupText.setText(R.string.reject);
      }
    }
  }

  /**
   * The Ended state that follows finishes the screen after one second.
   */
  public void endCall() {
    VoipManager.getInstance().hangUp();
  }

  /**
   * Called by the no-answer timeout, possibly on the scheduler thread. Without a self member it
   * does nothing. The originator first reports onCallTimeout to the controller, then both roles
   * end the call.
   */
  public void cancelOrReject() {
    VoipMeetingMember member = getCurrentMember();
    if (member == null) {
      return;
    }
    if (VoipRole.Originator == member.getRole()) {
      if (null != getCallController()) {
        getCallController().onCallTimeout();
      }
      VoipManager.getInstance().endCall();
    } else if (VoipRole.Recipient == member.getRole()) {
      if (null != getCallController()) {
        VoipManager.getInstance().isGroupMeeting();
      }
      VoipManager.getInstance().endCall();
    }
  }

  /**
   * The microphone permission is required before answering. On grant, VoipManager is initialised
   * with the activity before the call is accepted.
   */
  private void requestAudioAndPickup() {
    PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
      @Override
      public void onGranted() {
        VoipManager.getInstance().init(getActivity());
        onAudioPermissionGranted();
      }

      @Override
      public void onDenied(String deniedPermission) {
        KeyboardUtils.showPermissionAlert(getActivity(), deniedPermission);
      }
    });
  }

  /**
   * Nothing happens without a controller. The call is accepted and talking starts, and the layout
   * is always audio here; a video call turns the camera on later from the Calling state.
   */
  private void onAudioPermissionGranted() {
    if (null != getCallController()) {
      getCallController().onAccept();
      getCallController().onStartTalking();
      if (VoipManager.getInstance().isGroupMeeting()) {
        applyCallType(CallType.AUDIO_GROUP);
      } else {
        applyCallType(CallType.AUDIO_P2P);
      }
      refreshCallView();
    }
  }

  /**
   * The type is stored before drawing, so updateControlArea inside the layout method sees the new
   * value.
   */
  private void applyCallType(CallType type) {
    this.callType = type;
    switch (type) {
      case AUDIO_P2P:
        showAudioP2PLayout();
        break;
      case AUDIO_GROUP:
        showAudioGroupLayout();
        break;
      case VIDEO_P2P:
        showVideoP2PLayout();
        break;
      case VIDEO_GROUP:
        showVideoGroupLayout();
        break;
      case RECEIVE_CALL:
        showReceiveCallLayout();
        break;
    }
  }

  /**
   * The video layouts hide the avatar and member grid, show the big and small video and the status
   * bar, and darken the control grid so it can overlay the video.
   */
  private void showVideoGroupLayout() {
    avatarArea.setVisibility(View.GONE);
    membersRecycler.setVisibility(View.GONE);
    bigVideoView.setVisibility(View.VISIBLE);
    smallVideoScroll.setVisibility(View.VISIBLE);
    videoStatusBar.setVisibility(View.VISIBLE);
    callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent_70));
    updateControlArea();
    updateDurationText(VoipManager.getInstance().getDurationSeconds());
    updateWarnTip();
  }

  private void showVideoP2PLayout() {
    avatarArea.setVisibility(View.GONE);
    membersRecycler.setVisibility(View.GONE);
    bigVideoView.setVisibility(View.VISIBLE);
    smallVideoScroll.setVisibility(View.VISIBLE);
    videoStatusBar.setVisibility(View.VISIBLE);
    callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent_70));
    updateControlArea();
    updateDurationText(VoipManager.getInstance().getDurationSeconds());
    updateWarnTip();
  }

  /**
   * The one-to-one audio layout shows the avatar. The member grid's visibility is not touched
   * here.
   */
  private void showAudioP2PLayout() {
    avatarArea.setVisibility(View.VISIBLE);
    bigVideoView.setVisibility(View.GONE);
    smallVideoScroll.setVisibility(View.GONE);
    videoStatusBar.setVisibility(View.GONE);
    callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
    updateHangupText();
    updateControlArea();
    updateDurationText(VoipManager.getInstance().getDurationSeconds());
    updateWarnTip();
  }

  /**
   * The group audio layout swaps the avatar for the member grid.
   */
  private void showAudioGroupLayout() {
    avatarArea.setVisibility(View.GONE);
    membersRecycler.setVisibility(View.VISIBLE);
    bigVideoView.setVisibility(View.GONE);
    smallVideoScroll.setVisibility(View.GONE);
    videoStatusBar.setVisibility(View.GONE);
    callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
    updateHangupText();
    updateControlArea();
    updateDurationText(VoipManager.getInstance().getDurationSeconds());
    updateWarnTip();
  }

  /**
   * A warning appears only while ReConnecting or Disconnected: the video text when video is on,
   * otherwise the voice text. Any other state hides both.
   */
  private void updateWarnTip() {
    if (CallState.CallState_ReConnecting == getCallState()
        || CallState.CallState_Disconnected == getCallState()) {
      if (VoipManager.getInstance().isVideoEnabled()) {
        videoWarnText.setVisibility(View.VISIBLE);
      } else {
        warnVoiceText.setVisibility(View.VISIBLE);
      }
    } else {
      warnVoiceText.setVisibility(View.GONE);
      videoWarnText.setVisibility(View.GONE);
    }
  }

  /**
   * In Init, only the initial area shows, with hangup but no pickup (showReceiveCallLayout adds
   * pickup for ringing). After that, the grid replaces the initial area only while isRecording is
   * true; otherwise nothing changes.
   */
  private void updateControlArea() {
    if (CallState.CallState_Init == getCallState()) {
      callingControlArea.setVisibility(View.GONE);
      initControlArea.setVisibility(View.VISIBLE);
      pickupLayout.setVisibility(View.GONE);
      hangupLayout.setVisibility(View.VISIBLE);
      return;
    }
    if (VoipManager.getInstance().isRecording()) {
      if (CallType.VIDEO_P2P == callType
          || CallType.VIDEO_GROUP == callType) {
        callingControlArea.setVisibility(View.VISIBLE);
      } else {
        callingControlArea.setVisibility(View.VISIBLE);
      }
      initControlArea.setVisibility(View.GONE);
      preCallTipText.setText("");
    }
  }

  /**
   * Ringing layout: pickup and hangup, the avatar, and no control grid. The big and small video
   * views are not touched.
   */
  private void showReceiveCallLayout() {
    initControlArea.setVisibility(View.VISIBLE);
    hangupLayout.setVisibility(View.VISIBLE);
    pickupLayout.setVisibility(View.VISIBLE);
    avatarArea.setVisibility(View.VISIBLE);
    videoStatusBar.setVisibility(View.GONE);
    callingControlArea.setVisibility(View.GONE);
    updateHangupText();
  }

  /**
   * SCREEN_BRIGHT_WAKE_LOCK keeps the screen on for the call. getActivity must be non-null here.
   */
  private void acquireWakeLock() {
    // already held, a second lock would never be released
    if (wakeLock != null) {
      return;
    }
    PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
    wakeLock.acquire();
  }

  /**
   * The field is nulled so the next acquire creates a fresh lock.
   */
  private void releaseWakeLock() {
    if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
    }
  }

  /**
   * Skipped when the fragment is not added or the session is inactive. On a group call, one-to-one
   * layouts are promoted to their group counterparts. The member grid's adapter is created on the
   * first pass (4 columns) and only refreshed after that. A ringing group call shows the inviter
   * instead. A one-to-one call shows the peer's name and avatar.
   */
  @Override
  public void refreshCallView() {
    if (!isAdded() || !isSessionReady()) {
      return;
    }
    FragmentActivity activity = getActivity();
    activity.runOnUiThread(() -> {
      updateButtonStates();
      if (VoipManager.getInstance().isGroupMeeting()) {
        if (CallType.RECEIVE_CALL != callType) {
          if (CallType.AUDIO_P2P == callType) {
            applyCallType(CallType.AUDIO_GROUP);
          } else if (CallType.VIDEO_P2P == callType) {
            applyCallType(CallType.VIDEO_GROUP);
          }
          if (null != memberAdapter) {
            memberAdapter.refresh();
          } else {
            RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 4);
            memberAdapter = new MemberListAdapter(activity, VoipManager.getInstance().getMeetingGroup().members);
            membersRecycler.setLayoutManager(lm);
            membersRecycler.setAdapter(memberAdapter);
          }
        } else {
          if (null != inviter) {
            userNameText.setText(inviter.mShowName);
            AvatarLoader.loadAvatar(inviter.mAvatar, avatarImage, true, true);
          }
        }
      } else {
        VoipMeetingMember peerMember = VoipManager.getInstance().getPeerMember();
        if (null != peerMember) {
          userNameText.setText(peerMember.mShowName);
          AvatarLoader.loadAvatar(peerMember.mAvatar, avatarImage, true, true);
        }
      }
      refreshVideoViews();
    });
  }

  /**
   * Does nothing unless video is on. If the big view's member has left, the big view falls back to
   * the self member. Small views whose member left are collected and removed after the loop,
   * because removing them by index during the loop would shift the later indices. When the big
   * view has just become self, the self small view is dropped too, so self does not appear twice.
   * Newcomers are then added.
   */
  public void refreshVideoViews() {
    if (VoipManager.getInstance().isVideoEnabled()) {
      bigVideoView.refresh();
      int childCount = smallVideoContainer.getChildCount();
      List<VoipMeetingMember> joinedVoipMembers = VoipManager.getInstance().getJoinedMembers();
      List<MeetingVideoModeItemView> removedViews = new ArrayList<>();
      // big view
      boolean newJoin = false;
      Object bigViewTag = bigVideoView.getTag();
      if (null != bigViewTag) {
        // Tags are stored as Integer by enableVideo and this method, so the unboxing cast holds.
        int bigViewUid = (int) bigVideoView.getTag();
        boolean joined = VoipManager.getInstance().isMemberJoined(bigViewUid);
        if (!joined) {
          bigVideoView.setTag(getCurrentMember().getUid());
          bigVideoView.setMember(getCurrentMember());
          VoipManager.getInstance().setMeetingUid(getCurrentMember().getUid());
          bigVideoView.refresh();
          newJoin = true;
        }
      }
      // small views
      for (int index = 0; index < childCount; ++index) {
        View childView = smallVideoContainer.getChildAt(index);
        if (childView instanceof MeetingVideoModeItemView) {
          MeetingVideoModeItemView child = (MeetingVideoModeItemView) childView;
          int uid = (int) child.getTag();
          boolean joined = VoipManager.getInstance().isMemberJoined(uid);
          if (!joined || (newJoin && uid == getCurrentMember().getUid())) {
            removedViews.add(child);
          } else {
            child.refresh();
          }
        }
      }
      for (MeetingVideoModeItemView view : removedViews) {
        smallVideoContainer.removeView(view);
      }
      addRemoteVideoViews();
    }
  }

  /**
   * On ROMs that DeviceUtil reports as neither custom nor vendor, API 23 and above need overlay
   * permission. Without it, the system settings screen opens with request code 2 and
   * onActivityResult finishes the job. Below API 23 the call UI hides at once. On custom or vendor
   * ROMs, a missing float permission only shows an alert with no cancel button.
   */
  public void minimize() {
    if (!DeviceUtil.isCustomRom() && !DeviceUtil.isVendorRom()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (!Settings.canDrawOverlays(getActivity())) {
          Intent intent = new Intent
              (Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
          startActivityForResult(intent, 2);
        } else {
          hideCallUi();
        }
      } else {
        hideCallUi();
      }
    } else {
      if (!FloatWindowHelper.checkFloatPermission(getActivity())) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.CLASSIC);
        builder.setTitleText(R.string.float_windows_no_permission_alert_title)
            .setContent(getString(R.string.float_windows_no_permission_alert_content, getString(R.string.app_name), getString(R.string.app_name)))
            .hideCancelButton()
            .show();
      } else {
        hideCallUi();
      }
    }
  }

  /**
   * getCallController must be non-null here; there is no check.
   */
  public void hideCallUi() {
    CallActivity.isShowing = false;
    getCallController().onMinimize();
  }

  /**
   * Central handler for call-state changes. It returns early before the views are bound or while
   * the session is inactive.
   */
  private void updateCallState(CallState callState) {
    if (null == callingStatusText) {
      return;
    }
    if (!isSessionReady()) {
      return;
    }
    VoipRole role = getCurrentMember().getRole();
    boolean isGroup = VoipManager.getInstance().isGroupMeeting();
    Log.i(TAG, "callState->" + callState.name());
    switch (callState) {
      // The old timeout is cancelled before a new one is scheduled, so only one is ever pending.
      // The originator waits 30 seconds before the banner, a recipient 60 seconds.
      case CallState_Init:
        setCallButtonsEnabled(false);
        if (VoipRole.Originator == getCurrentMember().getRole()) {
          waitSeconds = 60 - timeoutSeconds;
        } else {
          waitSeconds = 60;
        }
        cancelTimeout();
        scheduleNoAnswer();
        // The originator of a group call sees the connecting text in the status line; every other
        // case uses the pre-call tip, chosen by role and by video or voice.
        if (isGroup) {
          if (VoipRole.Originator == role) {
            showConnectingTip(R.string.tangsdk_connecting_msg);
          } else if (VoipType.VIDEO.equals(mVoipType)) {
            showTip(R.string.voip_tip_invite_join_video_meeting);
          } else {
            showTip(R.string.voip_tip_invite_join_audio_meeting);
          }
        } else {
          if (VoipRole.Originator == role) {
            showTip(R.string.voip_tip_wait_peer_accept);
          } else if (VoipType.VIDEO.equals(mVoipType)) {
            showTip(R.string.voip_tip_invite_join_video_meeting);
          } else {
            showTip(R.string.voip_tip_invite_join_audio_meeting);
          }
        }
        break;
      case CallState_Calling:
        hideNoAnswer();
        cancelTimeout();

        // Only for the first connection after this fragment accepted the call.
        if (needsInitialSetup) {
          resetSpeakerForVoice();
          VoipManager.getInstance().muteLocalAudio(false);
        }
        updateControlArea();
        updateButtonStates();
        updateWarnTip();
        // The first connection enables the buttons after 1 second and then opens the camera for a
        // video call. Later connections enable them at once.
        if (needsInitialSetup) {
          mHandler.postDelayed(() -> {
            if (!isAdded()) {
              return;
            }
            setCallButtonsEnabled(true);
            if (VoipType.VIDEO.equals(mVoipType)) {
              requestCameraAndOpenVideo(true, true);
            }
          }, 1000);
        } else {
          setCallButtonsEnabled(true);
        }
        // Cleared after the task is posted, so a later Calling event, for example after a
        // reconnect, takes the immediate path.
        needsInitialSetup = false;
        reconnectCount = 0;
        disconnected = false;
        if (VoipRole.Originator == role) {
          CallEventReporter.reportCallConnected();
        }
        MeetingManager.getInstance().startRefreshTimer(getActivity(), getCurrentCallId());
        break;
      case CallState_Disconnected:
        setCallButtonsEnabled(false);
        updateWarnTip();
        disconnected = true;
        break;
      // Counts only after a Disconnected event. Example: Disconnected followed by ten ReConnecting
      // events brings the count to 10, and the call ends. A Calling event in between resets the
      // count to 0.
      case CallState_ReConnecting:
        setCallButtonsEnabled(false);
        if (disconnected) {
          reconnectCount++;
        }
        if (10 <= reconnectCount) {
          onReconnectFailed();
        }
        break;
      // Pickup and hangup icons stop responding, and the screen finishes after 1 second if the
      // fragment is still attached.
      case CallState_Ended:
        setCallButtonsEnabled(false);
        setHangupClickable(false);
        mHandler.postDelayed(() -> {
          if (isAdded()) {
            finish();
          }
        }, 1000);
        break;
    }
  }

  /**
   * Only the container layouts are toggled; the icon views keep their own enabled state.
   */
  private void setCallButtonsEnabled(boolean enable) {
    handsFreeLayout.setEnabled(enable);
    silenceLayout.setEnabled(enable);
    videoLayout.setEnabled(enable);
    inviteLayout.setEnabled(enable);
    minimizeLayout.setEnabled(enable);
  }

  private void setHangupClickable(boolean clickable) {
    hangupIcon.setClickable(clickable);
    pickupIcon.setClickable(clickable);
  }

  /**
   * Sets the pre-call tip and clears the status line; showConnectingTip does the reverse, so only
   * one of the two shows.
   */
  private void showTip(int tipId) {
    preCallTipText.setText(tipId);
    callingStatusText.setText("");
  }

  private void showConnectingTip(int tipId) {
    callingStatusText.setText(tipId);
    preCallTipText.setText("");
  }

  /**
   * Acts only while connected, reconnecting or disconnected. Audio layouts use the status line and
   * video layouts use the video time text. RECEIVE_CALL matches no case, so only the pre-call tip
   * is cleared.
   */
  private void showVideoStatus(String tip) {
    if (CallState.CallState_Calling == getCallState()
        || CallState.CallState_ReConnecting == getCallState()
        || CallState.CallState_Disconnected == getCallState()) {

      switch (callType) {
        case AUDIO_P2P:
        case AUDIO_GROUP:
          callingStatusText.setText(tip);
          videoTimeText.setText("");
          break;
        case VIDEO_P2P:
        case VIDEO_GROUP:
          callingStatusText.setText("");
          videoTimeText.setText(tip);
          break;
      }
      preCallTipText.setText("");
    }
  }

  /**
   * This accessor and the ones below read the singletons on every call, so each call sees the
   * latest values.
   */
  private String getCurrentCallId() {
    return MeetingManager.getInstance().getVoipService().getMeetingId();
  }

  public CallState getCallState() {
    return MeetingManager.getInstance().getCallState();
  }

  private boolean isSessionReady() {
    return VoipManager.getInstance().isActive();
  }

  public VoipMeetingMember getCurrentMember() {
    return VoipManager.getInstance().getSelfMember();
  }

  public VoipCallController getCallController() {
    return VoipManager.getInstance().getMeetingListener();
  }

  @Override
  public void showErrorToast(String error) {
    if (isAdded()) {
      getActivity().runOnUiThread(() -> ToastUtil.show(error));
    }
  }

  @Override
  public void onCallStateChanged(CallState callState) {
    if (isAdded()) {
      getActivity().runOnUiThread(() -> updateCallState(callState));
    }
  }

  @Override
  public void onDurationChanged(long durationSeconds) {
    if (isAdded()) {
      lastDuration = durationSeconds;
      getActivity().runOnUiThread(() -> {
        updateDurationText(durationSeconds);
      });
    }
  }

  /**
   * Shows a toast, marks the hosting activity inactive when it is of that subclass, then hangs up.
   */
  private void onReconnectFailed() {
    ToastUtil.showToast(R.string.voip_reconnect_failed);
    if (getActivity() instanceof AgoraCallActivity) {
      ((AgoraCallActivity) getActivity()).setActive(false);
    }
    endCall();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (1 == requestCode) {
        if (Settings.canDrawOverlays(getActivity())) {
          hideCallUi();
        }
      } else if (2 == requestCode) {
        if (Settings.canDrawOverlays(getActivity())) {
          hideCallUi();
        }
      }
    }
  }

  /**
   * In Calling, all four toggles are synced from the engine and the self member, and the invite is
   * greyed once the notify count reaches the maximum. Other states past setup disable the buttons.
   * Idle, Init, StartCall and Waiting hide the control grid instead.
   */
  private void updateButtonStates() {
    CallState callState = getCallState();
    if (CallState.CallState_Calling == callState) {
      updateHandsFreeState(VoipManager.getInstance().isSpeakerphoneOn(mActivity));
      updateSilenceState(getCurrentMember().muted);
      updateVideoState(getCurrentMember().videoEnabled);
      updateInviteState(AppConfig.voipMaxMembers <= VoipManager.getInstance().getMembersToNotify().size());
    } else if (CallState.CallState_Idle != callState
        && CallState.CallState_Init != callState
        && CallState.CallState_StartCall != callState
        && CallState.CallState_Waiting != callState) {
      setCallButtonsEnabled(false);
    } else {
      callingControlArea.setVisibility(View.GONE);
    }
  }

  private void updateDurationText(long durationSeconds) {
    // VoipHelper.formatDuration turns the seconds into the displayed text.
    showVideoStatus(VoipHelper.formatDuration(durationSeconds));
  }

  /**
   * Clears both timers: the banner countdown and the scheduled no-answer check.
   */
  public void releaseTimers() {
    hideNoAnswer();
    cancelTimeout();
  }

}
