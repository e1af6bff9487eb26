package com.selnotro.atwork.infrastructure.model.voip;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

/**
 * One member of a meeting: the user, the role in the call, the status and the media state.
 */
public class VoipMeetingMember extends UserHandleInfo {

    /** "user", or "meeting" for a member that the meeting itself invited. */
    public String mMemberType;

    /** The gateway that the member's media runs through, where the SDK needs one. */
    public String mGateWay;

    public String mPhone;

    /** The member's number in the media channel. */
    public int mUid = -1;

    /**
     * muted and videoEnabled start false.
     */
    public boolean muted;

    public boolean videoEnabled;

    private VoipRole mRole;

    private UserStatus mStatus;

    public VoipMeetingMember() {
    }

    /**
     * mMemberType, mGateWay and mPhone stay null and mUid stays -1.
     */
    public VoipMeetingMember(String userId, String domainId, VoipRole role, String showName, String avatar, UserStatus status) {
        mUserId = userId;
        mDomainId = domainId;
        mRole = role;
        mShowName = showName;
        mAvatar = avatar;
        mStatus = status;
    }

    public int getUid() {
        return mUid;
    }

    public VoipRole getRole() {
        return mRole;
    }

    public void setRole(VoipRole role) {
        mRole = role;
    }

    public String getPhone() {
        return mPhone;
    }

    public UserStatus getStatus() {
        return mStatus;
    }

    public void setStatus(UserStatus status) {
        mStatus = status;
    }

    @Override
    public boolean equals(Object o) {
        // The same user id means the same member, whatever the role or status. A member with a
        // null id equals nothing, not even itself.
        return o instanceof VoipMeetingMember && mUserId != null && mUserId.equals(((VoipMeetingMember) o).mUserId);
    }

    @Override
    public int hashCode() {
        // 0 for a null id. Otherwise it hashes only the id, which agrees with equals.
        return mUserId == null ? 0 : mUserId.hashCode();
    }
}
