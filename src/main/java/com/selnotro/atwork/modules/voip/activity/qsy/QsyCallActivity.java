/*
 * createFragment either reattaches a fresh fragment to a running conference call or starts a new
 * one. For a new meeting id it reads the stored meeting group, splits it into the login user and
 * the others, starts a one-to-one or group call on the fragment, dials the conference and
 * registers the join on the server. The CallViewCallback methods then report the end: cancel and
 * timeout close the meeting, the end events remove the login user, and each of these also finishes
 * the screen. Invites go through the picker in CallActivity and are merged into the stored group.
 */
package com.selnotro.atwork.modules.voip.activity.qsy;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallType;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.call.CallFragment;
import com.selnotro.atwork.modules.voip.call2.VoipCallManager;
import com.selnotro.atwork.modules.voip.manager.call2.callback.CallViewCallback;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of a QSY call (call/CallFragment), which the ongoing-call notification reopens (with
 * the extra "extra_start_from_outside"). It starts the meeting's call in the conference (the
 * meeting id is the conference's number), lets the login user in on the server, and tells the
 * server when this side cancels, declines or leaves the call.
 */
public class QsyCallActivity extends CallActivity implements CallViewCallback {

    private static final String EXTRA_MEETING_ID = "extra_meeting_id";

    /**
     * Set in createFragment from the intent. It is null when the screen opens without the extra,
     * and then the server close and leave calls do nothing.
     */
    private String mMeetingId;

    public static Intent newIntent(Context context, String meetingId, VoipType voipType) {
        Intent intent = new Intent(context, QsyCallActivity.class);
        intent.putExtra(EXTRA_MEETING_ID, meetingId);
        intent.putExtra("extra_voip_type", voipType);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        CallFragment fragment = CallFragment.newInstance(this);
        fragment.setCallViewCallback(this);
        mMeetingId = getIntent().getStringExtra(EXTRA_MEETING_ID);
        // Without this check, a screen reopened from the notification would start and dial the
        // conference a second time.
        if (VoipCallManager.getInstance().isInCall() || mMeetingId == null) {
            // Reopened on a call that goes on.
            return fragment;
        }
        VoipMeetingGroup group = MeetingManager.getInstance().getMeetingGroup(mMeetingId);
        VoipType voipType = (VoipType) getIntent().getSerializableExtra("extra_voip_type");
        // VIDEO maps to a video call; any other type, null included, becomes audio.
        int callType = (voipType == VoipType.VIDEO ? CallType.CallType_Video : CallType.CallType_Audio).value();
        VoipMeetingMember self = null;
        VoipMeetingMember peer = null;
        // Each member that is not the login user overwrites peer, so peer holds the last one; it
        // is used only in the one-to-one case.
        for (VoipMeetingMember member : group.members) {
            if (User.isCurrentUser(this, member.mUserId)) {
                self = member;
            } else {
                peer = member;
            }
        }
        // More than two members means a group call; for example, self and B start a peer-to-peer
        // call with B as the peer.
        if (group.members.size() > 2) {
            fragment.startGroupCall(callType, self, group);
        } else {
            fragment.startP2pCall(callType, self, peer);
        }
        fragment.callTo(mMeetingId);
        // Runs after dialing, so if the server refuses the join, the call is ended through
        // onEndCallClicked.
        joinOnServer(voipType);
        return fragment;
    }

    /** The server lets the login user in (the conference itself needs no token). */
    private void joinOnServer(VoipType voipType) {
        MeetingInfo meetingInfo = VoipCallManager.getInstance().getMeetingInfo();
        MeetingManager.joinMeeting(AtworkApplication.appContext, meetingInfo, mMeetingId, voipType, new MeetingManager.TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                // The token is not used; success is only logged.
                LogUtil.e("voip", "joined meeting " + mMeetingId);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
                VoipCallManager.getInstance().onEndCallClicked();
            }
        });
    }

    /** The originator gives the call up: the meeting ends for everyone. */
    private void closeOnServer() {
        if (mMeetingId == null) {
            return;
        }
        // No call session is passed here; the meeting is identified by mMeetingId and the call
        // manager's MeetingInfo.
        MeetingManager.getInstance().closeMeeting(AtworkApplication.appContext, VoipCallManager.getInstance().getMeetingInfo(), null, mMeetingId, doneCallback("close"));
    }

    /** The login user leaves the meeting (or declines it). */
    private void leaveOnServer() {
        if (mMeetingId == null) {
            return;
        }
        UserHandleInfo self = AtworkApplication.getLoginUserHandleInfo(AtworkApplication.appContext);
        MeetingManager.removeMember(AtworkApplication.appContext, VoipCallManager.getInstance().getMeetingInfo(), null, mMeetingId, self, doneCallback("leave"));
    }

    /**
     * Both outcomes are only logged: the screen finishes right after sending the request, so a
     * failed close or leave is not retried.
     */
    private static MeetingManager.SuccessCallback doneCallback(String what) {
        return new MeetingManager.SuccessCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("voip", what + " told to the server");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtil.e("voip", what + " failed: " + errorMsg);
            }
        };
    }

    @Override
    public void showMember(String userId, String domainId) {
    }

    @Override
    public void showGroup(VoipMeetingGroup group) {
    }

    @Override
    public void showConnecting() {
    }

    @Override
    public void showAccepted() {
    }

    @Override
    public void onCancelled() {
        // Cancel and timeout close the meeting for everyone, while the end events below remove
        // only the login user.
        closeOnServer();
        finish();
    }

    @Override
    public void showCallEnd() {
        leaveOnServer();
        finish();
    }

    @Override
    public void showPhoneNumber(String phoneNumber) {
    }

    @Override
    public void onCallEnd(int numUsers) {
        leaveOnServer();
        finish();
    }

    @Override
    public void showTimeout() {
        closeOnServer();
        finish();
    }

    @Override
    public void onInviteClicked() {
        VoipMeetingGroup group = MeetingManager.getInstance().getMeetingGroup(mMeetingId);
        // With no stored group for this id, the invite button does nothing.
        if (group != null) {
            pickMembersToInvite(group.members);
        }
    }

    /** The server invites the newcomers, who join the conference's group. */
    @Override
    protected void invite(List<UserHandleInfo> newcomers) {
        VoipType voipType = (VoipType) getIntent().getSerializableExtra("extra_voip_type");
        MeetingManager.getInstance().inviteMembers(this, mMeetingId, VoipCallManager.getInstance().getMeetingInfo(), voipType, newcomers,
                new MeetingManager.InviteCallback() {
                    @Override
                    public void onMembersInvited(List<VoipMeetingMember> members) {
                        VoipMeetingGroup group = MeetingManager.getInstance().getMeetingGroup(mMeetingId);
                        // The newcomers are appended to the stored group, and syncGroup then
                        // passes the updated group to the call manager.
                        group.members.addAll(members);
                        VoipCallManager.getInstance().syncGroup(group);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
    }

    @Override
    public void resume() {
        // Resuming the call leaves this screen.
        finish();
    }

    /** The app has no canned replies. */
    @Override
    public ArrayList<String> getReplyMessages() {
        return null;
    }

    @Override
    public void sendReplyMessage(int index) {
    }

    @Override
    public void onGroupChanged(VoipMeetingGroup group) {
    }

    @Override
    public void onPeerChanged(String userId, String domainId) {
    }

    /** The login user's phone, when the user has one. */
    @Override
    public ArrayList<String> getPhoneTypes() {
        // Returns an empty list when the login user is unknown or has no phone; otherwise it holds
        // one entry.
        ArrayList<String> phones = new ArrayList<>();
        User user = UserManager.getInstance().getUserById(AtworkApplication.getLoginUserId(this));
        if (user != null && user.mPhone != null && !user.mPhone.isEmpty()) {
            phones.add(user.mPhone);
        }
        return phones;
    }
}
