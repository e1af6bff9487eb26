package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.ArrayList;
import java.util.List;

/**
 * A meeting as the server answers its creation or a query: its id and its members.
 */
public class CreateOrQueryMeetingResponseJson {

    @SerializedName("meeting_id")
    public String mMeetingId;

    /** When the meeting started (in the login user's list of meetings). */
    @SerializedName("time")
    public long mTime;

    @SerializedName("members")
    public List<MemberItemJson> mMemberList = new ArrayList<>();

    /**
     * Each member is mapped with toMember. The list starts empty, so an answer without the
     * "members" key gives an empty result.
     */
    public List<VoipMeetingMember> parseMemberList() {
        List<VoipMeetingMember> members = new ArrayList<>();
        for (MemberItemJson item : mMemberList) {
            members.add(item.toMember());
        }
        return members;
    }
}
