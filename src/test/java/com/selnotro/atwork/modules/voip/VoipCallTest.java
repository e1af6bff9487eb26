/*
 * Runs Agora voice and video calls between alice and bob against the stub server, with bob
 * answering through real server requests and his own RtcEngine. callBob starts the call from the
 * mode picker and waits for the waiting state; bobAnswers gets bob a token, joins him on the
 * server, reads his uid and joins his engine to the channel named after the meeting, then waits
 * for the calling state. The tests cover hanging up after minimizing and reopening from the
 * notification, back pressed early in a video call, inviting carol, and logging out mid-call.
 * After each test bob leaves the channel and an active call is ended and reset.
 */
package com.selnotro.atwork.modules.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

@RunWith(RobolectricTestRunner.class)
public class VoipCallTest extends AppTestSupport {

    /**
     * Bob's engine, created in bobAnswers; null in a test where bob never answers.
     */
    private RtcEngine bobEngine;

    /**
     * Set by pickModeForBob, and so by callBob; the logout test opens the settings from it.
     */
    private Activity main;

    @After
    public void endCalls() {
        // Bob leaves first, then alice's call is ended and reset only if it is still active.
        if (bobEngine != null) {
            bobEngine.leaveChannel();
        }
        if (VoipManager.getInstance().isActive()) {
            VoipManager.getInstance().endCall();
            VoipManager.getInstance().resetMeeting();
        }
    }

    /** Alice starts a voice call with bob, as the user picker hands the two over; returns the call screen. */
    private Activity callBob() throws Exception {
        Intent callIntent = pickModeForBob(R.id.tv_voip_mode_voice);
        // With the default stack the voice mode must open the Agora call screen.
        assertEquals(AgoraCallActivity.class.getName(), callIntent.getComponent().getClassName());
        Activity call = open(callIntent);
        waitFor(() -> MeetingManager.getInstance().getCallState() == CallState.CallState_Waiting);
        return call;
    }

    /** Alice picks bob and taps the mode (voice or video); returns the intent of the call screen it starts. */
    private Intent pickModeForBob(int modeId) throws Exception {
        main = logInAsAlice();
        ArrayList<ShowListItem> picked = new ArrayList<>();
        picked.add(user("u-0001", "alice"));
        picked.add(user("u-0002", "bob"));
        Activity mode = open(VoipSelectModeActivity.newIntent(main, picked));
        click(mode, modeId);
        waitFor(mode::isFinishing);
        return nextStarted();
    }

    /** Bob answers on his own device: the server lets him in, his engine joins the channel. */
    private void bobAnswers(Activity call, String meetingId) throws Exception {
        String bobToken = post("v1/token", null, "{\"username\":\"bob\",\"password\":\"bob123\"}")
                .getAsJsonObject("result").get("access_token").getAsString();
        post("v1/meetings/" + meetingId + "/join", bobToken, "{}");
        // Bob's uid is read as the second member of the meeting's members array and is the uid his
        // engine joins with.
        int bobUid = new Gson().fromJson(get("v1/meetings/" + meetingId, bobToken), JsonObject.class)
                .getAsJsonObject("result").getAsJsonArray("members").get(1).getAsJsonObject().get("uid").getAsInt();
        // The call screen serves as the context; an empty app id and a handler with no overrides
        // are enough for bob's side.
        bobEngine = RtcEngine.create(call, "", new IRtcEngineEventHandler() { });
        // Joins with a null token into the channel named by the meeting id, with no extra info and
        // bob's uid.
        bobEngine.joinChannel(null, meetingId, "", bobUid);
        waitFor(() -> MeetingManager.getInstance().getCallState() == CallState.CallState_Calling);
    }

    private static User user(String id, String username) {
        User user = new User();
        user.mUserId = id;
        user.mUsername = username;
        user.mDomainId = "atwork";
        return user;
    }

    @Test
    public void oneToOneCallConnectsAndHangingUpEndsItOnTheServer() throws Exception {
        Activity call = callBob();
        String meetingId = VoipManager.getInstance().getMeetingId();
        // Opening the call screen already joins alice on the server.
        assertEquals("joined", server.meetingMemberStatus(meetingId, "alice"));

        bobAnswers(call, meetingId);
        // a button's word answers as its icon does
        shadowIdleFor(600);
        // The test clicks the row, and the icon inside it must become selected.
        click(call, R.id.rl_silence);
        assertTrue(call.findViewById(R.id.iv_silence).isSelected());
        // asked again while the camera question waits, the video stays off
        click(call, R.id.rl_video);
        shadowIdleFor(600);
        click(call, R.id.rl_video);
        assertFalse(call.findViewById(R.id.iv_video).isSelected());

        // Minimized and in the background, the call shows the ongoing notification, which
        // reopens the call screen.
        ShadowSettings.setCanDrawOverlays(true);
        shadowIdleFor(600);
        click(call, R.id.iv_minmize);
        assertTrue(call.isFinishing());
        // The app is flagged as in the background so the ongoing notification is expected; the
        // flag is cleared again before reopening.
        BaseApplication.isInBackground = true;
        NotificationManager notifications = (NotificationManager) call.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same notification id is used for the wait, the reopen and the final check that it
        // was removed.
        waitFor(() -> shadowOf(notifications).getNotification(1911) != null);
        // The notification's content intent is unwrapped to the intent it would start, and that
        // intent must open AgoraCallActivity again.
        Intent reopen = shadowOf(shadowOf(notifications).getNotification(1911).contentIntent).getSavedIntent();
        BaseApplication.isInBackground = false;
        call = open(reopen);
        assertEquals(AgoraCallActivity.class, call.getClass());

        shadowIdleFor(600);
        // Cancel ends the call: both members become left on the server and the notification is
        // removed.
        click(call, R.id.iv_cancel);
        waitFor(() -> server.isMeetingOver(meetingId));
        assertEquals("left", server.meetingMemberStatus(meetingId, "alice"));
        assertEquals("left", server.meetingMemberStatus(meetingId, "bob"));
        assertEquals(null, shadowOf(notifications).getNotification(1911));
        // The screen finishes only after a delay, so the looper is advanced 1200 ms first.
        shadowIdleFor(1200);
        assertTrue(call.isFinishing());
    }

    @Test
    public void backRightAfterAVideoCallConnectsMinimizesIt() throws Exception {
        // setup drives the screen through create, start and resume; the controller is kept so the
        // test can later pause, stop and destroy it.
        ActivityController<AgoraCallActivity> controller =
                Robolectric.buildActivity(AgoraCallActivity.class, pickModeForBob(R.id.tv_voip_mode_video)).setup();
        waitFor(() -> MeetingManager.getInstance().getCallState() == CallState.CallState_Waiting);
        bobAnswers(controller.get(), VoipManager.getInstance().getMeetingId());

        // back within the second that the controls stay off: the screen goes, the call stays
        ShadowSettings.setCanDrawOverlays(true);
        // Back right after bob answers finishes the screen; after teardown and 1200 ms more the
        // call must still be in the calling state.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        shadowIdleFor(1200);
        assertEquals(CallState.CallState_Calling, MeetingManager.getInstance().getCallState());
    }

    /** The call screen's invite opens the user picker; the server invites the picked user into the meeting. */
    @Test
    public void invitingDuringACallAddsThePickedUserToTheMeeting() throws Exception {
        Activity call = callBob();
        String meetingId = VoipManager.getInstance().getMeetingId();
        bobAnswers(call, meetingId);

        click(call, R.id.iv_invite);
        // The picker is started for a result, so its intent is taken from the for-result queue.
        Intent pickIntent = shadowOf(call).getNextStartedActivityForResult().intent;
        Activity picker = open(pickIntent);
        // Reuses VoipHistoryTest's helper to select carol in the picker.
        VoipHistoryTest.pickCarol(picker);
        click(picker, R.id.tv_user_select_done);
        // Hands the picker's result code and data back to the call screen as the answer to
        // pickIntent.
        shadowOf(call).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Carol shows as not joined on the server, and then appears locally as member u-0003.
        waitFor(() -> "not_joined".equals(server.meetingMemberStatus(meetingId, "carol")));
        waitFor(() -> VoipManager.getInstance().findMemberById("u-0003") != null);
    }

    @Test
    public void loggingOutFromTheSettingsDuringACallTellsTheServerTheUserLeft() throws Exception {
        // callBob also sets main, whose me tab leads to the settings screen.
        callBob();
        String meetingId = VoipManager.getInstance().getMeetingId();
        showTab(main, R.string.tab_me);
        click(main, R.id.about_me_setting);
        Activity setting = open(nextStarted());
        click(setting, R.id.setting_logout_tv);
        // Logout must tell the server that alice left, and the meeting must be over afterwards.
        waitFor(() -> "left".equals(server.meetingMemberStatus(meetingId, "alice")));
        assertTrue(server.isMeetingOver(meetingId));
    }

    private static void shadowIdleFor(long ms) {
        // Advances the main looper's clock by ms, running each task that falls due in that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private JsonObject post(String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path
                + (token == null ? "" : "?access_token=" + token)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Sends a JSON content type with the body; a token, when given, goes as the access_token
        // query parameter.
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here on an error status, so a rejected request fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private String get(String path, String token) throws Exception {
        // The token is appended without a null check, so this helper is only for requests made as
        // a logged-in user.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path + "?access_token=" + token).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
