/*
 * Holds the members listed in the server's answer to an invitation and turns each one into a
 * VoipMeetingMember through MemberItemJson.toMember.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The members that an invitation added to a meeting.
 */
public class InviteMembersResponseJson {

    @SerializedName("members")
    public List<MemberItemJson> mMemberList = new ArrayList<>();

    /**
     * Returns a new list in the same order as mMemberList. An answer with no members key leaves
     * the list as its initial empty ArrayList.
     */
    public List<VoipMeetingMember> toMemberList(String meetingId) {
        List<VoipMeetingMember> members = new ArrayList<>();
        for (MemberItemJson item : mMemberList) {
            members.add(item.toMember());
        }
        return members;
    }
}
