/*
 * Fetches the user's meetings from VoipApi on the loader's background thread and turns each into a
 * VoipMeetingGroup with its id, time, full member list and a display name. A failed response
 * yields an empty list, not null, so the consumer can bind the result directly.
 */
package com.selnotro.atwork.modules.voip.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.voip.VoipApi;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the login user's meeting history off the main thread: the server's meetings, the last
 * first, each named by the other members (none when the server can't be reached).
 */
public class VoipMeetingGroupLoader extends AsyncTaskLoader<List<VoipMeetingGroup>> {

    public VoipMeetingGroupLoader(Context context) {
        super(context);
    }

    @Override
    public List<VoipMeetingGroup> loadInBackground() {
        List<VoipMeetingGroup> groups = new ArrayList<>();
        ApiResponse response = VoipApi.requestUserMeetings(getContext());
        if (!response.isSuccess()) {
            return groups;
        }
        for (CreateOrQueryMeetingResponseJson meeting : (CreateOrQueryMeetingResponseJson[]) response.resultModel) {
            VoipMeetingGroup group = new VoipMeetingGroup();
            group.mMeetingId = meeting.mMeetingId;
            group.mTime = meeting.mTime;
            StringBuilder name = new StringBuilder();
            for (VoipMeetingMember member : meeting.parseMemberList()) {
                // Every member, including the current user, is kept in the group; only the name
                // leaves the current user out.
                group.members.add(member);
                if (!User.isCurrentUser(getContext(), member.mUserId)) {
                    // The separator goes only before the second and later names. Example: members
                    // self, B and C give "B、C". A meeting with only the current user gets an empty
                    // name.
                    name.append(name.length() == 0 ? "" : "、").append(member.mShowName);
                }
            }
            group.mName = name.toString();
            groups.add(group);
        }
        return groups;
    }
}
