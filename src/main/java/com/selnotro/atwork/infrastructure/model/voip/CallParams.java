package com.selnotro.atwork.infrastructure.model.voip;

/**
 * Who takes part in a call as it starts: self and the peer, or self and the group.
 */
public class CallParams {

    public VoipMeetingMember selfMember;

    public VoipMeetingMember peerMember;

    public VoipMeetingGroup meetingGroup;

    public boolean isGroupMeeting() {
        // It is a group meeting exactly when meetingGroup is set; peerMember is not looked at.
        return meetingGroup != null;
    }
}
