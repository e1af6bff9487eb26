package com.selnotro.atwork.infrastructure.model.voip;

/**
 * A member of a QSY call as the conference sees them now: the member (a copy of its details that
 * VoipCallManager fills in), the member's id in the Tang session (0 when not in it), how their
 * audio comes in, and whether they are muted, speaking, sending video or sharing their desktop,
 * plus the window their video is drawn in. The host is the member on this device. Lists of them
 * sort the host first, then the members in the call, then the others.
 */
public class MemberState implements Comparable<MemberState> {

    /**
     * Starts as an empty member rather than null, so the getters work before setMember. After
     * setMember(null) they return null.
     */
    private VoipMeetingMember mMember = new VoipMeetingMember();

    private long mTangUserId;

    /**
     * Null until a window is set for the member's video.
     */
    private Object mRenderWindow;

    private AudioType mAudioType = AudioType.NONE;

    private boolean mSelf;

    private boolean mMuted;

    private boolean mSpeaking;

    private boolean mVideoOn;

    private boolean mDesktopShared;

    public VoipMeetingMember getMember() {
        return mMember;
    }

    public void setMember(VoipMeetingMember member) {
        mMember = member;
    }

    public String getUserID() {
        return mMember == null ? null : mMember.mUserId;
    }

    public String getDomainId() {
        return mMember == null ? null : mMember.mDomainId;
    }

    /**
     * Null when there is no member or the member has no status; such a member ranks with the
     * others.
     */
    public UserStatus getUserStatus() {
        return mMember == null ? null : mMember.getStatus();
    }

    public long getTangUserId() {
        return mTangUserId;
    }

    public void setTangUserId(long tangUserId) {
        mTangUserId = tangUserId;
    }

    public Object getRenderWindow() {
        return mRenderWindow;
    }

    public void setRenderWindow(Object renderWindow) {
        mRenderWindow = renderWindow;
    }

    public void setAudioType(AudioType audioType) {
        mAudioType = audioType;
    }

    public void setSelf(boolean self) {
        mSelf = self;
    }

    /** The member on this device, who hosts the local preview. */
    public boolean isHost() {
        return mSelf;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public void setSpeaking(boolean speaking) {
        mSpeaking = speaking;
    }

    public boolean isVideoOn() {
        return mVideoOn;
    }

    public void setVideoOn(boolean videoOn) {
        mVideoOn = videoOn;
    }

    public void setDesktopShared(boolean desktopShared) {
        mDesktopShared = desktopShared;
    }

    public AudioType getAudioType() {
        return mAudioType;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public boolean isDeskShare() {
        return mDesktopShared;
    }

    @Override
    public int compareTo(MemberState other) {
        // Only the rank counts, so two joined members other than the host compare equal. A stable
        // sort such as Collections.sort keeps their order.
        return Integer.compare(rank(), other.rank());
    }

    /**
     * Host 0, joined 1, everyone else 2, including a null status. For example, host, left and
     * joined sort as host, joined, left.
     */
    private int rank() {
        if (mSelf) {
            return 0;
        }
        return getUserStatus() == UserStatus.UserStatus_Joined ? 1 : 2;
    }
}
