/*
 * Robolectric tests drive the VoIP meeting history screen from the apps tab and check it against
 * the test server. Each test reaches the history screen through openHistory. From there it either
 * reads the meeting list, starts a meeting through the contact picker and mode screen, or calls a
 * user found through the search dialog. Screens the app starts are caught as intents and opened by
 * the test, and the picker's result is handed back with receiveResult. The meeting manager is a
 * shared singleton, so endMeeting tears down any call still active after each test.
 */
package com.selnotro.atwork.modules.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoipHistoryTest extends AppTestSupport {

    @After
    public void endMeeting() {
        // Ends and resets only while a meeting is still active, as after the start-meeting test
        // reaches the call screen, so the next test begins with an idle manager.
        if (VoipManager.getInstance().isActive()) {
            VoipManager.getInstance().endCall();
            VoipManager.getInstance().resetMeeting();
        }
    }
    /** The first view of the type under root that shows the text, or null. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first with the parent before its children: the root itself is returned when it is
        // of the type and showsText accepts it.
        if (type.isInstance(root) && showsText(root, text)) {
            return type.cast(root);
        }
        // The instanceof check sits in the loop condition, so a leaf view skips the loop and the
        // search falls through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Alice taps the VoIP meetings app in the apps tab: the meeting history. */
    private static Activity openHistory() throws Exception {
        Activity main = showTab(logInAsAlice(), R.string.tab_app);
        // The tile shows up only once the apps tab has filled in, so the test waits for it before
        // looking it up again to click it.
        waitFor(() -> find(main.getWindow().getDecorView(), AppItemView.class, "VoIP meetings") != null);
        find(main.getWindow().getDecorView(), AppItemView.class, "VoIP meetings").performClick();
        Intent intent = nextStarted();
        assertEquals(VoipHistoryActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    @Test
    public void voipAppShowsTheServersMeetingsWithMembersAndTime() throws Exception {
        Activity history = openHistory();
        RecyclerView list = history.findViewById(R.id.rv_voip_history);
        // The test server's data gives exactly one meeting row.
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertTrue(showsText(row, "Bob Li、Carol Wang"));
        assertTrue(showsText(row, "3 people"));
        // The expected time is formatted with the app's own helper and this activity's time
        // format, so it matches however the device formats times.
        assertTrue(showsText(row, TimeUtil.getStringForMillis(1765450000000L, TimeUtil.getTimeFormat(history))));
    }

    @Test
    public void startingAMeetingWithTwoPickedUsersMakesItOnTheServer() throws Exception {
        Activity history = openHistory();
        click(history, R.id.tv_start_voip_conf);
        waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent pickIntent = shadowOf(history).getNextStartedActivity();
        Activity picker = open(pickIntent);
        pickCarol(picker);
        // On the picker's first page, the friends entry leads to a list where the second user is
        // picked.
        tap((ListView) picker.findViewById(R.id.contact_list_view), picker.getString(R.string.workplus_friends));
        tap((ListView) picker.findViewById(R.id.lw_items), "Bob Li");
        click(picker, R.id.tv_user_select_done);
        // The picker's result code and intent are passed to the history screen's result handling
        // by the test.
        shadowOf(history).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent modeIntent = nextStarted();
        List<String> ids = new ArrayList<>();
        for (UserHandleInfo handle : modeIntent.<UserHandleInfo>getParcelableArrayListExtra("extra_participants")) {
            ids.add(handle.mUserId);
        }
        // Two picks give three ids, so the participant list holds one user beyond the two that
        // were picked.
        assertEquals(3, ids.size());
        assertTrue(ids.contains("u-0001") && ids.contains("u-0002") && ids.contains("u-0003"));
        Activity mode = open(modeIntent);
        click(mode, R.id.tv_voip_mode_voice);
        // Choosing voice finishes the mode screen, and the next started screen is the call screen.
        waitFor(mode::isFinishing);
        assertEquals(AgoraCallActivity.class.getName(), nextStarted().getComponent().getClassName());
        String meetingId = VoipManager.getInstance().getMeetingId();
        // Once the meeting has started, the server lists both invitees as not yet joined.
        assertEquals("not_joined", server.meetingMemberStatus(meetingId, "bob"));
        assertEquals("not_joined", server.meetingMemberStatus(meetingId, "carol"));
    }

    /** Picks carol in the picker's organisation tree and goes back to its first page. */
    static void pickCarol(Activity picker) {
        tap((ListView) picker.findViewById(R.id.contact_list_view), "Selnotro Tech");
        ListView tree = picker.findViewById(R.id.contact_tree_view);
        tap(tree, "Selnotro Tech");
        tap(tree, "Sales");
        tap(tree, "Carol Wang");
        ((FragmentActivity) picker).getSupportFragmentManager().popBackStackImmediate();
        settle();
    }

    @Test
    public void searchDialogFindsAUserByKeywordAndCallsThem() throws Exception {
        Activity history = openHistory();
        history.findViewById(R.id.search_edit_text).requestFocus();
        settle();
        // Focusing the search field opens the search dialog, which is found by its fragment tag.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) history).getSupportFragmentManager().findFragmentByTag("SearchDialog");
        ((EditText) dialog.getView().findViewById(R.id.title_bar_chat_search_key)).setText("Bob");
        settle();
        // Advances the main looper's clock by 900 ms, so work that the dialog posts with a delay
        // after typing runs before the results are tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        tap((RecyclerView) dialog.getView().findViewById(R.id.search_list_view), "Bob Li");

        waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent modeIntent = nextStarted();
        assertEquals(VoipSelectModeActivity.class.getName(), modeIntent.getComponent().getClassName());
        List<UserHandleInfo> participants = modeIntent.getParcelableArrayListExtra("extra_participants");
        // The searched user comes first in the participant list, followed by u-0001.
        assertEquals("u-0002", participants.get(0).mUserId);
        assertEquals("u-0001", participants.get(1).mUserId);
    }
}
