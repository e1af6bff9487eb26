package com.selnotro.atwork.modules.voip.activity.agora;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallSession;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.call.ui.CallFragment;
import com.selnotro.atwork.modules.voip.control.agora.listener.VoipCallController;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of an Agora call (call/ui/CallFragment), which the ongoing-call notification reopens
 * (with the extra "extra_start_from_outside"). It drives the call for VoipManager: it gets the
 * channel token from the server when the call starts or is picked up, and tells the server when
 * this side cancels, declines or leaves the call.
 */
public class AgoraCallActivity extends CallActivity implements VoipCallController {

    /** Whether this screen still drives the call; a call given up on reconnecting is not. */
    private boolean mActive = true;

    /**
     * QsyCallActivity writes the type under the same key.
     */
    public static Intent newIntent(Context context, VoipType voipType) {
        Intent intent = new Intent(context, AgoraCallActivity.class);
        intent.putExtra("extra_voip_type", voipType);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        CallFragment fragment = new CallFragment();
        // Both listeners are set when the fragment is made; onResume sets them again for a
        // reopened screen.
        VoipManager.getInstance().setMeetingListener(this);
        VoipManager.getInstance().setMeetingUiListener(fragment);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen reopened from the notification takes the call over again.
        if (mActive && VoipManager.getInstance().isActive()) {
            VoipManager.getInstance().setMeetingListener(this);
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.selnotro.atwork.R.id.fragment_container);
            if (fragment instanceof CallFragment) {
                VoipManager.getInstance().setMeetingUiListener((CallFragment) fragment);
            }
        }
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    @Override
    public void onCallInitiated() {
        joinChannel();
    }

    @Override
    public void onAccept() {
        // The caller's VoipManager is initialized in VoipSelectModeActivity; the callee's is
        // initialized here, on accepting.
        VoipManager.getInstance().init(AtworkApplication.appContext);
        joinChannel();
    }

    @Override
    public void onStartTalking() {
        VoipManager.getInstance().setRecording(true);
    }

    /** Asks the server to let the login user in, then joins the meeting's channel with the token. */
    private void joinChannel() {
        CallSession session = VoipManager.getInstance().getMeeting();
        // Without a session there is no meeting to join, and nothing is asked of the server.
        if (session == null) {
            return;
        }
        VoipManager.getInstance().setRecording(true);
        MeetingManager.joinMeeting(AtworkApplication.appContext, session.mMeetingInfo, session.meetingId, session.mVoipType,
                new MeetingManager.TokenCallback() {
                    @Override
                    public void onTokenReceived(String token) {
                        // The token is used only if the same session is still the current meeting.
                        // A call that ended or was replaced while the request ran is not joined.
                        if (VoipManager.getInstance().getMeeting() == session) {
                            VoipManager.getInstance().joinMeeting(session.meetingId, token);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                        // Without a token the channel cannot be joined, so the call is hung up.
                        VoipManager.getInstance().hangUp();
                    }
                });
    }

    @Override
    public void onCallCancelled() {
        // Cancel and timeout close the meeting for everyone. Rejecting or ending only takes the
        // login user out.
        closeOnServer();
    }

    @Override
    public void onCallTimeout() {
        closeOnServer();
    }

    @Override
    public void onCallRejected() {
        leaveOnServer();
    }

    @Override
    public void onCallEnded(int reason) {
        leaveOnServer();
    }

    /** The originator gives the call up: the meeting ends for everyone. */
    private void closeOnServer() {
        CallSession session = VoipManager.getInstance().getMeeting();
        if (session == null) {
            return;
        }
        // Both the session and its id are handed over, taken from the same session.
        MeetingManager.getInstance().closeMeeting(AtworkApplication.appContext, session.mMeetingInfo, session, session.meetingId, doneCallback(session, "close"));
    }

    /** The login user leaves the meeting (or declines it). */
    private void leaveOnServer() {
        CallSession session = VoipManager.getInstance().getMeeting();
        if (session == null) {
            return;
        }
        UserHandleInfo self = AtworkApplication.getLoginUserHandleInfo(AtworkApplication.appContext);
        MeetingManager.removeMember(AtworkApplication.appContext, session.mMeetingInfo, session, session.meetingId, self, doneCallback(session, "leave"));
    }

    /** Once the server has the news (or refused it), the ended call's session is dropped. */
    private static MeetingManager.SuccessCallback doneCallback(CallSession session, String what) {
        // The session is released on success and on failure alike, so a server error never leaves
        // an ended call as the current meeting.
        return new MeetingManager.SuccessCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("voip", what + " told to the server");
                release(session);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtil.e("voip", what + " failed: " + errorMsg);
                release(session);
            }
        };
    }

    private static void release(CallSession session) {
        // Compared by identity, so a newer call that started meanwhile is not reset.
        if (VoipManager.getInstance().getMeeting() == session) {
            VoipManager.getInstance().resetMeeting();
        }
    }

    @Override
    public void onInvite() {
        pickMembersToInvite(VoipManager.getInstance().getAllMembers());
    }

    /** The server invites the newcomers, who join the call's members as not joined yet. */
    @Override
    protected void invite(List<UserHandleInfo> newcomers) {
        CallSession session = VoipManager.getInstance().getMeeting();
        if (session == null) {
            return;
        }
        MeetingManager.getInstance().inviteMembers(this, session.meetingId, session.mMeetingInfo, session.mVoipType, newcomers,
                new MeetingManager.InviteCallback() {
                    @Override
                    public void onMembersInvited(List<VoipMeetingMember> members) {
                        // Converting before adding lets a one-to-one call take the newcomers as a
                        // group.
                        if (!VoipManager.getInstance().isGroupMeeting()) {
                            // a one-to-one call becomes a group of the two
                            VoipManager.getInstance().createMeetingGroup();
                        }
                        VoipManager.getInstance().addMembers(new ArrayList<>(members));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
    }

    @Override
    public void onMinimize() {
        // Finishing clears CallActivity.isShowing; the ongoing-call notification reopens the
        // screen.
        finish();
    }
}
