/*
 * Turns one member entry of a meeting answer into the app's VoipMeetingMember. The role and status
 * strings become enums, and the user's id, domain, display name, avatar and phone are copied over.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipRole;

/**
 * One member of a meeting as the server answers it.
 */
public class MemberItemJson {

    @SerializedName("user")
    public User mUser;

    /** The member's number in the media channel. */
    @SerializedName("uid")
    public int mUid;

    @SerializedName("member_type")
    public String mMemberType;

    @SerializedName("gateway")
    public String mGateWay;

    /** "originator" for who started the meeting. */
    @SerializedName("role")
    public String mRole;

    /** "joined", "left", "rejected", else not joined yet. */
    @SerializedName("status")
    public String mStatus;

    public VoipMeetingMember toMember() {
        // Any role other than originator, null included, becomes Recipient. The match ignores
        // case, so "ORIGINATOR" counts too.
        VoipRole role = "originator".equalsIgnoreCase(mRole) ? VoipRole.Originator : VoipRole.Recipient;
        // Status starts as NotJoined, so a null or unrecognised status string stays NotJoined. The
        // checks below also ignore case.
        UserStatus status = UserStatus.UserStatus_NotJoined;
        if ("joined".equalsIgnoreCase(mStatus)) {
            status = UserStatus.UserStatus_Joined;
        } else if ("left".equalsIgnoreCase(mStatus)) {
            status = UserStatus.UserStatus_Left;
        } else if ("rejected".equalsIgnoreCase(mStatus)) {
            status = UserStatus.UserStatus_Rejected;
        }
        // mUser must be present, because its fields are read with no null check.
        VoipMeetingMember member = new VoipMeetingMember(mUser.mUserId, mUser.mDomainId, role, mUser.getShowName(), mUser.mAvatar, status);
        member.mUid = mUid;
        member.mMemberType = mMemberType;
        member.mGateWay = mGateWay;
        member.mPhone = mUser.mPhone;
        return member;
    }
}
