/*
 * Turns Agora RTC engine callbacks into changes on the VoipManager and MeetingManager singletons.
 * Each callback that changes state is wrapped in runOnMain, so VoipManager is touched from the
 * main thread whichever thread the engine calls from. Leaving the channel and engine errors are
 * only logged. Channel, connection, join and offline callbacks check isActive and drop the event
 * once no call is on. The mute and video callbacks skip that check and only update a member found
 * by uid.
 */
package com.selnotro.atwork.modules.voip.control.agora;

import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Hands the Agora engine's events to the call: who joined and left the channel, their audio and
 * video, and the connection, as member statuses and call states of VoipManager, and as answers to
 * MeetingManager's timeouts. Events are handled on the main thread, and only while a call is on.
 */
public class RtcEventHandler extends IRtcEngineEventHandler {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
     * built this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * In a group meeting being in the channel is being in the call. In a 1:1 call the call waits
     * for the peer, unless the peer is there already.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        runOnMain(() -> {
            VoipManager voipManager = VoipManager.getInstance();
            if (!voipManager.isActive()) {
                return;
            }
            VoipMeetingMember selfMember = voipManager.getSelfMember();
            // A uid of 0 means the own member has none yet, so it takes the one the engine
            // assigned on join; a nonzero uid is kept.
            if (selfMember.getUid() == 0) {
                selfMember.mUid = uid;
            }
            voipManager.setMemberStatus(selfMember, UserStatus.UserStatus_Joined);

            // Example: in a 1:1 call whose peer is already marked Joined when our own join
            // completes, the state goes straight to Calling instead of Waiting.
            if (voipManager.isGroupMeeting()
                    || UserStatus.UserStatus_Joined == voipManager.getPeerMember().getStatus()) {
                voipManager.setCallState(CallState.CallState_Calling);
            } else {
                voipManager.setCallState(CallState.CallState_Waiting);
            }
        });
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        runOnMain(() -> {
            if (VoipManager.getInstance().isActive()) {
                // A rejoin restores Calling, replacing the ReConnecting or Disconnected state set
                // by the connection callbacks below.
                VoipManager.getInstance().setCallState(CallState.CallState_Calling);
            }
        });
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        LogUtil.e("agora", "left the channel after " + stats.totalDuration + " s");
    }

    /**
     * The member answered: their timeout and overtime notice are dropped. In a 1:1 call the call
     * is now connected.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        runOnMain(() -> {
            VoipManager voipManager = VoipManager.getInstance();
            if (!voipManager.isActive()) {
                return;
            }
            // Cancelled by engine uid before the member lookup, so a pending timeout is dropped
            // even when the uid matches no known member.
            MeetingManager.getInstance().getTimeoutManager().cancel(uid);

            VoipMeetingMember member = voipManager.findMemberByUid(uid);
            if (member != null) {
                // The overtime notifier is keyed by user id, not engine uid, so this step needs
                // the member found above.
                MeetingManager.getInstance().getOvertimeNotifier().removeMemberFromPending(member.mUserId);
                voipManager.setMemberStatus(member, UserStatus.UserStatus_Joined);
                // Listeners are told after the status is stored, so they read the new status.
                voipManager.onMemberStatusChanged(member.getId());
            }

            // In a group, the call state does not depend on any single member joining.
            if (!voipManager.isGroupMeeting()) {
                voipManager.setCallState(CallState.CallState_Calling);
            }
        });
    }

    /**
     * The member left. A 1:1 call ends with them.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        runOnMain(() -> {
            VoipManager voipManager = VoipManager.getInstance();
            if (!voipManager.isActive()) {
                return;
            }
            // A member who goes offline before answering also loses their pending timeout.
            MeetingManager.getInstance().getTimeoutManager().cancel(uid);

            VoipMeetingMember member = voipManager.findMemberByUid(uid);
            if (member != null) {
                voipManager.setMemberStatus(member, UserStatus.UserStatus_Left);
                voipManager.onMemberStatusChanged(member.getId());
            }

            if (!voipManager.isGroupMeeting()) {
                // In a 1:1 call this side hangs up even when the uid matched no member.
                voipManager.hangUp();
            }
        });
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        runOnMain(() -> {
            VoipMeetingMember member = VoipManager.getInstance().findMemberByUid(uid);
            if (member != null) {
                // Stored on the member, then listeners are notified; neither this handler nor the
                // video one checks isActive.
                member.muted = muted;
                VoipManager.getInstance().onMemberStatusChanged(member.getId());
            }
        });
    }

    @Override
    public void onUserEnableVideo(int uid, boolean enabled) {
        runOnMain(() -> {
            VoipMeetingMember member = VoipManager.getInstance().findMemberByUid(uid);
            if (member != null) {
                // MeetingVideoModeItemView reads videoEnabled on refresh to add or remove its
                // renderer surface.
                member.videoEnabled = enabled;
                VoipManager.getInstance().onMemberStatusChanged(member.getId());
            }
        });
    }

    @Override
    public void onConnectionInterrupted() {
        runOnMain(() -> {
            if (VoipManager.getInstance().isActive()) {
                // An interruption is treated as temporary (ReConnecting); a loss becomes
                // Disconnected. A later rejoin can turn either back into Calling.
                VoipManager.getInstance().setCallState(CallState.CallState_ReConnecting);
            }
        });
    }

    @Override
    public void onConnectionLost() {
        runOnMain(() -> {
            if (VoipManager.getInstance().isActive()) {
                VoipManager.getInstance().setCallState(CallState.CallState_Disconnected);
            }
        });
    }

    @Override
    public void onError(int err) {
        LogUtil.e("agora", "engine error -> " + err);
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, in order with the caller's work; otherwise
        // it is posted and runs later in the main queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
