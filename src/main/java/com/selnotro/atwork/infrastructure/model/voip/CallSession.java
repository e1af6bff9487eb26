package com.selnotro.atwork.infrastructure.model.voip;

/**
 * The one call that runs on this device: the meeting, who is in it and how long it has run.
 */
public class CallSession {

    public String meetingId;

    public MeetingInfo mMeetingInfo;

    public VoipType mVoipType;

    /**
     * These are the members as the call started. The session's own member fields below are
     * separate and can differ later.
     */
    public CallParams callParams;

    public VoipMeetingMember selfMember;

    public VoipMeetingMember peerMember;

    public VoipMeetingGroup meetingGroup;

    /** The uid shown in the big video view; -1 until it is first read. */
    public int meetingUid = -1;

    /**
     * Whole seconds; starts at 0.
     */
    public long durationSeconds;

    /** How the meeting ended, once it has. */
    public MeetingStatus mStatus;
}
