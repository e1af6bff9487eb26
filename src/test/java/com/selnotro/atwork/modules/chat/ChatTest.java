/*
 * Robolectric tests of the chat screens, driven as Alice. Each test logs in through the shared
 * AppTestSupport helpers and reads the messages tab's ListView rows. It then opens a session's
 * ChatDetailActivity from a row click and types into it. Small helpers read a row's TextViews by
 * id, and openRow checks that the click started ChatDetailActivity before opening that intent.
 * Results are checked on screen and on the test server's record of each user's sessions, keyed by
 * owner and peer through server.sessionOf. Conditions that depend on the server's answers go
 * through waitFor rather than plain asserts.
 */
package com.selnotro.atwork.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestSupport {

    /** Alice logs in; the messages tab shows once her two sessions arrived. */
    private static ListView logInToSessions() throws Exception {
        Activity main = logInAsAlice();
        ListView list = main.findViewById(R.id.chat_list_view);
        // Waiting on the laid-out child count means both rows exist as views, so getChildAt(0) and
        // getChildAt(1) in the helpers below don't return null.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        // Reads the laid-out child, so the position counts from the first visible row and only
        // on-screen rows can be read.
        return text(list.getChildAt(position), id);
    }

    /** The count on the row's unread tip, or null when the tip is hidden. */
    private static String unread(ListView list, int position) {
        ViewGroup tip = list.getChildAt(position).findViewById(R.id.chat_item_new_messages_count);
        // The tip's first child holds the number. A tip that is GONE or INVISIBLE yields null,
        // which the read-on-open check compares against.
        return tip.getVisibility() == View.VISIBLE ? ((TextView) tip.getChildAt(0)).getText().toString() : null;
    }

    private static Activity openRow(ListView list, int position) throws Exception {
        // The row view, its position, and the position again as the item id. The click must start
        // an activity, whose intent nextStarted hands back.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private static ListView messages(Activity chat) {
        return chat.findViewById(R.id.chat_detail_list_view);
    }

    private static String messageText(Activity chat, int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so any message
        // position can be read whether or not the list has drawn it.
        return ((TextView) messages(chat).getAdapter().getView(position, null, messages(chat))
                .findViewById(R.id.chat_message_text)).getText().toString();
    }

    private static void send(Activity chat, String text) {
        // Typing then clicking send is the full user path. The tests rely on it to check that
        // blank input is dropped and surrounding spaces are trimmed.
        type(chat, R.id.chat_detail_input, text);
        click(chat, R.id.chat_detail_send);
    }

    @Test
    public void sessionsTabListsAlicesSessionsWithLastMessageAndUnreadCount() throws Exception {
        ListView list = logInToSessions();

        // Row 0 is the discussion and row 1 is Bob; the read-and-send test expects this order to
        // flip once Alice writes to Bob.
        assertEquals("Product team", row(list, 0, R.id.chat_item_title));
        assertEquals("Thanks Alice, I will read it today", row(list, 0, R.id.chat_item_last_message));
        assertEquals("1", unread(list, 0));
        assertEquals("Bob Li", row(list, 1, R.id.chat_item_title));
        assertEquals("Can you bring the slides?", row(list, 1, R.id.chat_item_last_message));
        assertEquals("2", unread(list, 1));
    }

    @Test
    public void messagesTabShowsTheSessionsAfterTheMainScreenIsRebuiltOnAnotherTab() throws Exception {
        logInAsAlice();
        // A second MainActivity built through an ActivityController so that recreate() can be
        // called on it; the activity returned by logInAsAlice isn't used again.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        showTab(main.get(), R.string.tab_me);
        // turning the phone builds the main screen anew from its saved state
        main.recreate();
        settle();
        showTab(main.get(), R.string.tab_messages);
        // isShown needs the view and every ancestor to be visible, so this fails if the rebuilt
        // tabs leave the list's page hidden.
        assertTrue(main.get().findViewById(R.id.chat_list_view).isShown());
    }

    @Test
    public void openingASessionShowsItsMessages() throws Exception {
        Activity chat = openRow(logInToSessions(), 1);

        // Looked up from the decor view so the whole window's hierarchy, title bar included, is
        // searched.
        assertEquals("Bob Li", text(chat.getWindow().getDecorView(), R.id.title_bar_common_title));
        // Bob's session holds three messages: index 0 is the oldest, and index 2 matches the row's
        // last-message text from the first test.
        waitFor(() -> messages(chat).getAdapter().getCount() == 3);
        assertEquals("Hi Bob, the review is at 3pm", messageText(chat, 0));
        assertEquals("Can you bring the slides?", messageText(chat, 2));
    }

    @Test
    public void sentTextShowsInTheChatAndReachesBob() throws Exception {
        Activity chat = openRow(logInToSessions(), 1);
        waitFor(() -> messages(chat).getAdapter().getCount() == 3);

        // Spaces on both ends: the assertions below expect the text shown and stored trimmed.
        send(chat, "  Sure, I will bring them  ");

        // Checked at once without waitFor: the sent message must be in the adapter before any
        // server answer.
        assertEquals(4, messages(chat).getAdapter().getCount());
        assertEquals("Sure, I will bring them", messageText(chat, 3));
        // sessionOf("bob", "u-0001") is Bob's side of his chat with Alice. Its last message
        // changes only after the server has passed the text on.
        waitFor(() -> "Sure, I will bring them".equals(server.sessionOf("bob", "u-0001").get("last_message")));
        // On Bob's side the new message counts as unread, bringing his count to 2.
        assertEquals(2, server.sessionOf("bob", "u-0001").get("unread"));
    }

    @Test
    public void sessionRowsFollowReadingSendingAndTheirDiscussion() throws Exception {
        ListView list = logInToSessions();
        // A discussion's row: its name as title, and the internal label of an organisation's discussion.
        waitFor(() -> list.getChildAt(0).findViewById(R.id.iv_label_internal_discussion).getVisibility() == View.VISIBLE);
        // Bob's row is a one-to-one chat, so its label is GONE, not merely invisible.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_label_internal_discussion).getVisibility());

        // Opening Bob's chat reads it, on the server and in the row.
        Activity chat = openRow(list, 1);
        // Alice's side of her chat with Bob: the unread count of 2 seen in the first test must
        // drop to 0 on the server once the chat is opened.
        waitFor(() -> Integer.valueOf(0).equals(server.sessionOf("alice", "u-0002").get("unread")));
        waitFor(() -> unread(list, 1) == null);

        // A blank text is not sent; a sent one moves Bob's session to the top.
        send(chat, "   ");
        // Still the three loaded messages, so the blank text added no row.
        assertEquals(3, messages(chat).getAdapter().getCount());
        send(chat, "On my way");
        waitFor(() -> "On my way".equals(server.sessionOf("alice", "u-0002").get("last_message")));
        // The reorder follows the server round trip, so the new top row is awaited before the
        // other rows are read directly.
        waitFor(() -> "Bob Li".equals(row(list, 0, R.id.chat_item_title)));
        assertEquals("On my way", row(list, 0, R.id.chat_item_last_message));
        assertEquals("Product team", row(list, 1, R.id.chat_item_title));

        // A message the server refuses (no such user) stays in the chat marked as not sent.
        ChatManager.getInstance().enterChatSession(ChatSession.newInstance().setType(SessionType.User).setIdentifier("u-9999"));
        Activity lost = open(ChatDetailActivity.newIntent(chat, "u-9999"));
        send(lost, "Hello?");
        // Row 0 is the refused message itself, because this chat has no earlier messages; its
        // status view turning visible is the not-sent mark.
        waitFor(() -> messages(lost).getAdapter().getView(0, null, messages(lost))
                .findViewById(R.id.chat_message_status).getVisibility() == View.VISIBLE);
    }
}
