/*
 * Builds the meeting endpoints and sends each request through HttpClient, returning the raw
 * ApiResponse for the caller to check. Every URL gets the login user's access token from path, and
 * meeting-specific URLs start with meetingPath and the encoded meeting id. All request bodies
 * share one MeetingRequest shape, and each call fills only the optional fields it needs. Joining
 * is the only call that rewraps the parsed result before returning it.
 */
package com.selnotro.atwork.api.sdk.voip;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.InviteMembersResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.JoinConfResponseJson;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

import java.util.List;

/**
 * Meetings on the API server: create, query, invite, join, leave, close and poll. Each call
 * blocks; MeetingManager runs them off the main thread.
 */
public class VoipApi {

    /**
     * The creator is sent in the user field and the first members in the members field. A
     * successful answer is parsed as CreateOrQueryMeetingResponseJson.
     */
    public static ApiResponse requestCreateMeeting(Context context, MeetingInfo meetingInfo, UserHandleInfo creator, VoipType voipType, List<UserHandleInfo> members) {
        MeetingRequest request = new MeetingRequest(meetingInfo, voipType);
        request.mUser = creator;
        request.mMembers = members;
        return HttpClient.post(path(context, "v1/meetings"), request, CreateOrQueryMeetingResponseJson.class);
    }

    public static ApiResponse requestQueryMeeting(Context context, String meetingId) {
        return HttpClient.get(path(context, meetingPath(meetingId)), CreateOrQueryMeetingResponseJson.class);
    }

    public static ApiResponse requestInviteMembers(Context context, String meetingId, MeetingInfo meetingInfo, VoipType voipType, List<UserHandleInfo> members) {
        MeetingRequest request = new MeetingRequest(meetingInfo, voipType);
        request.mMembers = members;
        return HttpClient.post(path(context, meetingPath(meetingId) + "/members"), request, InviteMembersResponseJson.class);
    }

    public static ApiResponse requestRemoveMember(Context context, String meetingId, MeetingInfo meetingInfo, UserHandleInfo member) {
        // No call type is given, so only the meeting info and the member who leaves are filled in.
        // No answer body is parsed.
        MeetingRequest request = new MeetingRequest(meetingInfo, null);
        request.mUser = member;
        return HttpClient.post(path(context, meetingPath(meetingId) + "/leave"), request, null);
    }

    public static ApiResponse requestJoinMeeting(Context context, String meetingId, MeetingInfo meetingInfo, VoipType voipType) {
        // The answer is parsed as the bare Result and then wrapped below, so callers get a
        // JoinConfResponseJson in resultModel.
        ApiResponse response = HttpClient.post(path(context, meetingPath(meetingId) + "/join"),
                new MeetingRequest(meetingInfo, voipType), JoinConfResponseJson.Result.class);
        if (response.isSuccess()) {
            JoinConfResponseJson responseJson = new JoinConfResponseJson();
            // When parsing gives no Result, for example on an empty body, an empty Result is
            // wrapped instead. On success mResult is therefore never null, though its mToken may
            // be.
            responseJson.mResult = response.resultModel instanceof JoinConfResponseJson.Result
                    ? (JoinConfResponseJson.Result) response.resultModel : new JoinConfResponseJson.Result();
            // Only a successful response is rewrapped; a failed one is returned as HttpClient gave
            // it.
            response.resultModel = responseJson;
        }
        return response;
    }

    public static ApiResponse requestCloseMeeting(Context context, String meetingId, MeetingInfo meetingInfo, UserHandleInfo operator) {
        MeetingRequest request = new MeetingRequest(meetingInfo, null);
        request.mUser = operator;
        // The null answer type means callers see only success or failure, through isSuccess,
        // status and message.
        return HttpClient.post(path(context, meetingPath(meetingId) + "/close"), request, null);
    }

    /** Joins the meeting as the token's user, who was not invited to it. */
    public static ApiResponse requestJoinAsCurrentUser(Context context, String meetingId, MeetingInfo meetingInfo) {
        return HttpClient.post(path(context, meetingPath(meetingId) + "/members/me"), new MeetingRequest(meetingInfo, null), null);
    }

    /** The login user's meetings, the latest first, with their members and start times. */
    public static ApiResponse requestUserMeetings(Context context) {
        // Parsed as an array, so on success resultModel holds a
        // CreateOrQueryMeetingResponseJson[], not a List.
        return HttpClient.get(path(context, "v1/meetings"), CreateOrQueryMeetingResponseJson[].class);
    }

    /** Tells the server that this device is still in the meeting. */
    public static ApiResponse requestPollMeetingStatus(Context context, String meetingId) {
        // Nothing is parsed from the answer; the caller only learns whether the poll succeeded.
        return HttpClient.get(path(context, meetingPath(meetingId) + "/status"), null);
    }

    private static String meetingPath(String meetingId) {
        return "v1/meetings/" + HttpClient.encode(meetingId);
    }

    private static String path(Context context, String path) {
        // Appends the token after '?', so the path passed in must not already have a query string.
        // The token is read from AccountManager on each call, so a newly saved token is used at
        // once.
        return path + "?access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
    }

    /** The body of the meeting requests. */
    static class MeetingRequest {

        @SerializedName("meeting_info")
        MeetingInfo mMeetingInfo;

        @SerializedName("type")
        VoipType mVoipType;

        @SerializedName("user")
        UserHandleInfo mUser;

        @SerializedName("members")
        List<UserHandleInfo> mMembers;

        /**
         * Only the meeting info and type are set here. Callers set mUser and mMembers afterwards,
         * as each endpoint needs them.
         */
        MeetingRequest(MeetingInfo meetingInfo, VoipType voipType) {
            mMeetingInfo = meetingInfo;
            mVoipType = voipType;
        }
    }
}
