/*
 * Runs a 1:1 voice call on the QSY call stack instead of Agora, with bob joining through his own
 * CGNetTangConference. Each test switches AppConfig to QSY and clears the MeetingManager singleton
 * so it is made again for that stack. Afterwards bob's conference is released, any call is ended,
 * the test waits for VoipCallManager's end timer to clear, and Agora is restored the same way.
 * talkingCall brings the call to the calling state and returns its screen, and the tests then
 * check the timer, mute, hangup and the switch between network voice and the phone number.
 */
package com.selnotro.atwork.modules.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.config.CallType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.call2.VoipCallManager;
import com.tang.gnettangsdk.CGNetTangConference;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QsyCallTest extends AppTestSupport {

    /**
     * Bob's side of the call, made in talkingCall and released after each test.
     */
    private CGNetTangConference bobConference;

    @Before
    public void useQsy() throws Exception {
        // Set before the singleton is cleared, so the MeetingManager made next picks QSY.
        AppConfig.voipSdkType = CallType.QSY;
        resetMeetingManager();
    }

    @After
    public void backToAgora() throws Exception {
        if (bobConference != null) {
            bobConference.release();
        }
        if (VoipCallManager.getInstance().isInCall()) {
            VoipCallManager.getInstance().endCall();
        }
        // The ended call lets go of the conference 2 s later; the next test's call must not get that.
        Field endTimer = VoipCallManager.class.getDeclaredField("endTimer");
        endTimer.setAccessible(true);
        waitFor(() -> {
            try {
                return endTimer.get(VoipCallManager.getInstance()) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Restored and the singleton cleared again, so later tests get a MeetingManager made for
        // Agora.
        AppConfig.voipSdkType = CallType.AGORA;
        resetMeetingManager();
    }

    /** MeetingManager picks its call stack when it is made. */
    private static void resetMeetingManager() throws Exception {
        Field instance = MeetingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so null is passed as the target object.
        instance.set(null, null);
    }

    /**
     * Set by talkingCall from the call screen's intent extra and used for every server query about
     * this call.
     */
    private String meetingId;

    /** Alice calls bob on the QSY screen, and bob answers on his own device; returns the call screen. */
    private Activity talkingCall() throws Exception {
        Activity main = logInAsAlice();
        ArrayList<ShowListItem> picked = new ArrayList<>();
        // Alice is in the pick along with bob, as the user picker hands both over.
        picked.add(user("u-0001", "alice"));
        picked.add(user("u-0002", "bob"));
        Activity mode = open(VoipSelectModeActivity.newIntent(main, picked));
        click(mode, R.id.tv_voip_mode_voice);
        // The mode screen finishes once it has started the call screen.
        waitFor(mode::isFinishing);
        Intent callIntent = nextStarted();
        assertEquals(QsyCallActivity.class.getName(), callIntent.getComponent().getClassName());
        meetingId = callIntent.getStringExtra("extra_meeting_id");
        Activity call = open(callIntent);
        // Waits for the local waiting state, then for the server to list alice as joined, before
        // bob joins.
        waitFor(() -> VoipCallManager.getInstance().getCallState() == CallState.CallState_Waiting);
        waitFor(() -> "joined".equals(server.meetingMemberStatus(meetingId, "alice")));

        // SilentSink ignores every callback, so bob's conference only joins and adds no checks of
        // its own.
        bobConference = new CGNetTangConference(new SilentSink());
        bobConference.joinConf(meetingId, "u-0002");
        waitFor(() -> VoipCallManager.getInstance().getCallState() == CallState.CallState_Calling);
        // the controls come up a second after the call connects
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return call;
    }

    @Test
    public void oneToOneCallReachesTalkingOnTheQsyScreenAndHangingUpEndsIt() throws Exception {
        Activity call = talkingCall();
        // The status line turns into a running timer such as 00:03 once the call is talking.
        waitFor(() -> ((TextView) call.findViewById(R.id.common_chat_status)).getText().toString().matches("\\d\\d:\\d\\d"));
        click(call, R.id.btn_mute);
        waitFor(() -> call.findViewById(R.id.btn_mute).isSelected());

        click(call, R.id.iv_hangup_call);
        waitFor(() -> server.isMeetingOver(meetingId));
        // Hanging up marks alice as left, ends the meeting on the server and finishes the screen.
        assertEquals("left", server.meetingMemberStatus(meetingId, "alice"));
        assertTrue(call.isFinishing());
    }

    /**
     * The voice routes are network voice and the user's phone: the current one is checked and
     * choosing it again changes nothing; another one moves the call's voice there.
     */
    @Test
    public void switchingTheVoiceRouteMovesTheCallBetweenNetworkAndPhone() throws Exception {
        Activity call = talkingCall();
        click(call, R.id.audio_btn);
        Activity routes = open(nextStarted());
        ListView list = routes.findViewById(R.id.phone_listview);
        // Row 0 is network voice and row 1 the phone number; the check mark sits on row 0 at
        // first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13800000001", list.getAdapter().getItem(1));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check_item_iv).getVisibility());

        tap(list, 0);
        // Picking the current route only shows a toast and keeps the screen open.
        assertEquals(routes.getString(R.string.tangsdk_current_same_as_select_voip), ShadowToast.getTextOfLatestToast());
        assertFalse(routes.isFinishing());

        tap(list, 1);
        assertTrue(routes.isFinishing());
        // Moving to the phone route finishes the screen and stores the number as the call's phone
        // number.
        assertEquals("13800000001", VoipCallManager.getInstance().getPhoneNumber());

        click(call, R.id.audio_btn);
        routes = open(nextStarted());
        list = routes.findViewById(R.id.phone_listview);
        // Reopened, the check mark has moved to the phone row.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.check_item_iv).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.check_item_iv).getVisibility());
        tap(list, 1);
        assertEquals(String.format(routes.getString(R.string.tangsdk_current_same_as_select_phone), "13800000001"), ShadowToast.getTextOfLatestToast());

        tap(list, 0);
        assertTrue(routes.isFinishing());
        // Back on network voice, the phone number is the empty string.
        assertEquals("", VoipCallManager.getInstance().getPhoneNumber());
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so it shows the adapter's
        // current state without any layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        // Idling runs whatever the click posted to the main looper, such as a toast or a finish,
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static User user(String id, String username) {
        User user = new User();
        user.mUserId = id;
        user.mUsername = username;
        user.mDomainId = "atwork";
        return user;
    }

    /**
     * No-op listener so bob's conference can be made without reacting to any event.
     */
    private static class SilentSink implements IGNetTangConferenceSink {
        @Override public void onConfJoined(TANG_JOINCONF_STATUS status) { }
        @Override public void onConfLeft(TANG_LEFTCONF_REASON reason) { }
        @Override public void onUserAdded(IGNetTangUser user) { }
        @Override public void onUserRemoved(IGNetTangUser user) { }
        @Override public void onUserPropertyChanged(IGNetTangUser user) { }
        @Override public void onAudioDataReady(boolean ready) { }
        @Override public void onLoudSpeakerStatusChanged(boolean on) { }
        @Override public void onSessionError(CGNetTangSessionErrorInfo errorInfo) { }
    }
}
