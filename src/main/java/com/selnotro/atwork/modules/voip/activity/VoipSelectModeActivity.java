/*
 * Builds the launch intent by turning the picked contacts into parcelable handles. A tap on voice
 * or video builds a MeetingInfo from the head count and asks MeetingManager to create the meeting.
 * On success startCall assigns roles, builds the group name and stores the meeting group, then
 * hands the call to the chosen SDK and closes this screen. mStarting blocks a second request while
 * one is in flight.
 */
package com.selnotro.atwork.modules.voip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.config.CallType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallParams;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipRole;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.call2.VoipCallManager;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a meeting with the picked people (the login user among them): the user picks a voice or
 * a video call, the server makes the meeting, and the call screen of the SDK that
 * AppConfig.voipSdkType picks (Agora or QSY) opens on it. The meeting goes into the history.
 */
public class VoipSelectModeActivity extends BaseActivity {

    private static final String EXTRA_PARTICIPANTS = "extra_participants";

    /**
     * Set on the first tap and cleared only on failure, so double taps send one create request; on
     * success the screen finishes instead.
     */
    private boolean mStarting = false;

    /**
     * Copies the id, domain, title and avatar of each item into a UserHandleInfo, since the extra
     * must hold a Parcelable list.
     */
    public static Intent newIntent(Context context, ArrayList<ShowListItem> participants) {
        ArrayList<UserHandleInfo> handles = new ArrayList<>();
        for (ShowListItem item : participants) {
            UserHandleInfo handle = new UserHandleInfo();
            handle.mUserId = item.getId();
            handle.mDomainId = item.getDomainId();
            handle.mShowName = item.getTitle();
            handle.mAvatar = item.getAvatar();
            handles.add(handle);
        }
        Intent intent = new Intent(context, VoipSelectModeActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PARTICIPANTS, handles);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip_select_mode);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.voip_select_mode);
        findViewById(R.id.tv_voip_mode_voice).setOnClickListener(v -> start(VoipType.VOICE));
        findViewById(R.id.tv_voip_mode_video).setOnClickListener(v -> start(VoipType.VIDEO));
    }

    private void start(VoipType voipType) {
        if (mStarting) {
            return;
        }
        mStarting = true;
        List<UserHandleInfo> participants = getIntent().getParcelableArrayListExtra(EXTRA_PARTICIPANTS);
        MeetingInfo meetingInfo = new MeetingInfo();
        // More than two people make a discussion; two or fewer make a one-to-one meeting whose id
        // is the other person's user id. For example, self plus B gives type USER with mId B,
        // while self, B and C give a discussion and mId is not set here.
        if (participants.size() > 2) {
            meetingInfo.mType = MeetingInfo.TYPE_DISCUSSION;
        } else {
            meetingInfo.mType = MeetingInfo.TYPE_USER;
            for (UserHandleInfo participant : participants) {
                if (!User.isCurrentUser(this, participant.mUserId)) {
                    meetingInfo.mId = participant.mUserId;
                }
            }
        }
        // The callbacks capture meetingInfo and voipType, so startCall sees the same values the
        // request used.
        MeetingManager.getInstance().createMeeting(this, meetingInfo, voipType, participants, new MeetingManager.CreateMeetingCallback() {
            @Override
            public void onMeetingCreated(CreateOrQueryMeetingResponseJson responseJson) {
                startCall(responseJson, meetingInfo, voipType);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Clearing the guard lets the user tap again once the error has been shown.
                mStarting = false;
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /** The login user is the originator; the others are called. */
    private void startCall(CreateOrQueryMeetingResponseJson responseJson, MeetingInfo meetingInfo, VoipType voipType) {
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.mMeetingId = responseJson.mMeetingId;
        CallParams params = new CallParams();
        // Collects the other members' names joined by '、'; for members self, B and C the group
        // name becomes 'B、C'.
        StringBuilder name = new StringBuilder();
        for (VoipMeetingMember member : responseJson.parseMemberList()) {
            group.members.add(member);
            if (User.isCurrentUser(this, member.mUserId)) {
                member.setRole(VoipRole.Originator);
                params.selfMember = member;
            } else {
                member.setRole(VoipRole.Recipient);
                // With several callees this ends as the last one seen; the group check below
                // clears it.
                params.peerMember = member;
                name.append(name.length() == 0 ? "" : "、").append(member.mShowName);
            }
        }
        group.mName = name.toString();
        // A group meeting is described by meetingGroup alone, so the single peer is dropped.
        if (meetingInfo.isGroup()) {
            params.peerMember = null;
            params.meetingGroup = group;
        }
        // Stored before launching because QsyCallActivity looks the group up by this meeting id
        // when it builds its call.
        MeetingManager.getInstance().saveMeetingGroup(group);

        // QSY needs its call manager set up before its screen opens; any other SDK type takes the
        // Agora path below.
        if (CallType.QSY == AppConfig.voipSdkType) {
            VoipCallManager.getInstance().setupMeeting(AppConfig.domainId, meetingInfo, voipType);
            startActivity(QsyCallActivity.newIntent(this, responseJson.mMeetingId, voipType));
            finish();
            return;
        }
        VoipManager.getInstance().startMeeting(responseJson.mMeetingId, meetingInfo, voipType, params);
        VoipManager.getInstance().init(AtworkApplication.appContext);
        startActivity(AgoraCallActivity.newIntent(this, voipType));
        // Finishing removes this picker from the back stack, so leaving the call does not return
        // here.
        finish();
    }
}
