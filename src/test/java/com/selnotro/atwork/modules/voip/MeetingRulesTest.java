/*
 * Checks MeetingManager rules against the stub server, with alice logged in under a real token
 * from it. A group meeting is started with bob marked joined and carol gone, then both are invited
 * again: only carol comes back from the invite, bob is marked not joined, and the server records
 * carol as not joined. A 1:1 call given a timeout for its peer must then end on the server, with
 * alice recorded as rejected and the call state ended. Helpers create meetings by waiting on
 * callbacks and post JSON straight to the server.
 */
package com.selnotro.atwork.modules.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallParams;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of MeetingManager that the calls rest on, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest extends AppTestSupport {

    /**
     * Robolectric's application, taken when the test instance is made and used for every login and
     * manager call here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Cancels both managers' pending timers and resets the meeting so that nothing scheduled here
     * fires in a later test.
     */
    @After
    public void endCalls() {
        MeetingManager.getInstance().getOvertimeNotifier().cancelAll();
        MeetingManager.getInstance().getTimeoutManager().cancelAll();
        VoipManager.getInstance().resetMeeting();
    }

    @Test
    public void inviteAndTimeoutRules() throws Exception {
        // The token is fetched from the stub server, so calls made as alice are accepted there.
        AccountManager.getInstance().saveLogin(app, "alice", "alice", "u-0001", "atwork", token("alice", "alice123"));

        // A group meeting: a re-invited member who had declined comes back as not joined; a picked
        // member whom the server did not invite again (bob, already in) is marked not joined too.
        MeetingInfo group = new MeetingInfo();
        group.mType = MeetingInfo.TYPE_DISCUSSION;
        // Ids in request order; the first parsed member is then used as alice, the caller.
        CreateOrQueryMeetingResponseJson meeting = create(group, "u-0001", "u-0002", "u-0003");
        List<VoipMeetingMember> members = meeting.parseMemberList();
        CallParams params = new CallParams();
        params.selfMember = members.get(0);
        params.meetingGroup = new VoipMeetingGroup();
        params.meetingGroup.members.addAll(members);
        VoipManager.getInstance().startMeeting(meeting.mMeetingId, group, VoipType.VOICE, params);
        // Bob is marked joined locally, while carol leaves on the server with her own token and is
        // then dropped from the local meeting.
        VoipManager.getInstance().setMemberStatus(members.get(1), UserStatus.UserStatus_Joined);
        post("v1/meetings/" + meeting.mMeetingId + "/leave", token("carol", "carol123"), "{}");
        VoipManager.getInstance().removeMember("u-0003");

        List<VoipMeetingMember> invited = new ArrayList<>();
        // Both u-0002 and u-0003 are picked; the callback is expected to get only the members the
        // server really invited.
        MeetingManager.getInstance().inviteMembers(app, meeting.mMeetingId, group, VoipType.VOICE, handles("u-0002", "u-0003"),
                new MeetingManager.InviteCallback() {
                    @Override
                    public void onMembersInvited(List<VoipMeetingMember> added) {
                        invited.addAll(added);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // A failure reported by the server fails the test with its message.
                        throw new AssertionError(errorMsg);
                    }
                });
        // The callback arrives asynchronously, so the test polls until the list is filled.
        waitFor(() -> !invited.isEmpty());
        assertEquals(Arrays.asList("u-0003"), UserHandleInfo.toUserIdList(invited));
        assertEquals(UserStatus.UserStatus_NotJoined, VoipManager.getInstance().findMemberById("u-0002").getStatus());
        // Adds a copy of the invited list to the local meeting.
        VoipManager.getInstance().addMembers(new ArrayList<>(invited));
        assertEquals("not_joined", server.meetingMemberStatus(meeting.mMeetingId, "carol"));

        // Picking people to invite again: those in the call already are taken off the pick.
        List<ShowListItem> picked = new ArrayList<>(handles("u-0002", "u-0003"));
        // Both picked users are in the call now, bob still and carol after addMembers, so both are
        // removed and the list ends empty.
        MeetingManager.getInstance().removeMeetingMembers(picked);
        assertTrue(picked.isEmpty());
        // Cleared so that the 1:1 call below starts with no meeting.
        VoipManager.getInstance().resetMeeting();

        // A 1:1 call where the peer never answers ends after 15 s, and the server hears that the
        // caller left.
        MeetingInfo single = new MeetingInfo();
        single.mType = MeetingInfo.TYPE_USER;
        CreateOrQueryMeetingResponseJson call = create(single, "u-0001", "u-0002");
        CallParams pair = new CallParams();
        // Self and peer are members 0 and 1, alice and bob in the order passed to create.
        pair.selfMember = call.parseMemberList().get(0);
        pair.peerMember = call.parseMemberList().get(1);
        VoipManager.getInstance().startMeeting(call.mMeetingId, single, VoipType.VOICE, pair);
        // The timeout is scheduled for the peer's uid; the test then polls until the server
        // reports the meeting over.
        MeetingManager.getInstance().getTimeoutManager().scheduleTimeout(pair.peerMember.getUid());
        waitFor(() -> server.isMeetingOver(call.mMeetingId));
        assertEquals("rejected", server.meetingMemberStatus(call.mMeetingId, "alice"));
        assertEquals(CallState.CallState_Ended, MeetingManager.getInstance().getCallState());
    }

    private CreateOrQueryMeetingResponseJson create(MeetingInfo info, String... userIds) {
        // A one-element array lets the anonymous callback hand the response back to this method.
        CreateOrQueryMeetingResponseJson[] created = {null};
        MeetingManager.getInstance().createMeeting(app, info, VoipType.VOICE, handles(userIds), new MeetingManager.CreateMeetingCallback() {
            @Override
            public void onMeetingCreated(CreateOrQueryMeetingResponseJson responseJson) {
                created[0] = responseJson;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        waitFor(() -> created[0] != null);
        return created[0];
    }

    private static List<UserHandleInfo> handles(String... userIds) {
        List<UserHandleInfo> handles = new ArrayList<>();
        for (String userId : userIds) {
            UserHandleInfo handle = new UserHandleInfo();
            handle.mUserId = userId;
            // Every handle gets the same domain, atwork, as the saved login.
            handle.mDomainId = "atwork";
            handles.add(handle);
        }
        return handles;
    }

    private String token(String username, String password) throws Exception {
        // The JSON body is built by concatenation, so names and passwords here must not hold
        // quotes.
        return post("v1/token", null, "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject("result").get("access_token").getAsString();
    }

    private JsonObject post(String path, String token, String body) throws Exception {
        // The token travels as the access_token query parameter and is left out when null, as for
        // the token request itself.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path
                + (token == null ? "" : "?access_token=" + token)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a rejected request fails the test
        // instead of returning a body.
        try (InputStream in = connection.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }
}
