/*
 * Robolectric tests of service apps, driven as Alice. helpdeskChat walks from the contacts tab's
 * service apps entry, through AppListActivity, to the helpdesk's chat and waits for its bottom
 * menu. It keeps the main screen in the main field so later checks can read the messages tab. The
 * tests tap menu entries, sub-menu popups and template buttons, then check the rows the adapter
 * builds, the WebViewActivity intents that pageOpened reads, and the test server's record of the
 * last message. sendEvent skips the screens and posts an event through MessageApi to check the
 * server's error codes directly.
 */
package com.selnotro.atwork.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.EventMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.modules.app.activity.AppListActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServiceAppTest extends AppTestSupport {

    /**
     * Set by helpdeskChat, so only tests that start from it can read it.
     */
    private Activity main;

    /** Alice opens the contacts tab's service apps entry, then the helpdesk's chat from that list. */
    private Activity helpdeskChat() throws Exception {
        main = showTab(logInAsAlice(), R.string.tab_contacts);
        ListView contacts = main.findViewById(R.id.contact_list_view);
        String entry = main.getString(R.string.my_service_app);
        // listRowShowing gives a row index, or a negative number when the text is absent. The same
        // lookup serves as the wait condition and as the row to click.
        waitFor(() -> listRowShowing(contacts, entry) >= 0);
        // The adapter's view for the row is clicked directly, so the row's own click handling
        // starts the next screen.
        contacts.getAdapter().getView(listRowShowing(contacts, entry), null, contacts).performClick();
        Intent intent = nextStarted();
        assertEquals(AppListActivity.class.getName(), intent.getComponent().getClassName());
        Activity apps = open(intent);
        RecyclerView list = apps.findViewById(R.id.app_list_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The item count is known, but the RecyclerView must still lay out its children before
        // getChildAt(0) returns one.
        settle();
        assertTrue(showsText(list.getChildAt(0), "IT helpdesk"));
        list.getChildAt(0).performClick();
        // No class check: the intent the app row starts is opened as is, and waiting for the
        // service menu confirms it is the chat.
        Activity chat = open(nextStarted());
        waitFor(() -> chat.findViewById(R.id.chat_detail_service_menu).isShown());
        return chat;
    }

    private static ListView messages(Activity chat) {
        return chat.findViewById(R.id.chat_detail_list_view);
    }

    /** The chat's row at the position, as the list would show it. */
    private static View row(Activity chat, int position) {
        // A fresh view from the adapter, so a row can be read whether or not the list has drawn
        // it.
        return messages(chat).getAdapter().getView(position, null, messages(chat));
    }

    private static String pageOpened() {
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The URL comes from the serializable WebViewControlAction extra; the tests compare only
        // its ending.
        return ((WebViewControlAction) intent.getSerializableExtra(WebViewActivity.DATA_ACTION)).mUrl;
    }

    @Test
    public void serviceAppsListOpensTheAppsChatWithItsMenu() throws Exception {
        Activity chat = helpdeskChat();

        assertEquals("IT helpdesk", ((TextView) chat.findViewById(R.id.title_bar_common_title)).getText().toString());
        assertEquals("Wi-Fi", ((TextView) chat.findViewById(R.id.service_menu_one)).getText().toString());
        assertEquals("Requests", ((TextView) chat.findViewById(R.id.service_menu_two)).getText().toString());
        assertEquals("Handbook", ((TextView) chat.findViewById(R.id.service_menu_three)).getText().toString());
        // Only the entry with sub-menus has the arrow; the text input is hidden behind the menu.
        assertTrue(chat.findViewById(R.id.service_menu_two_icon).isShown());
        assertFalse(chat.findViewById(R.id.service_menu_one_icon).isShown());
        assertFalse(chat.findViewById(R.id.chat_detail_input).isShown());

        // The keyboard switch brings the text input back, the menu switch the menu.
        click(chat, R.id.service_detail_input_keyboard_service_view);
        assertTrue(chat.findViewById(R.id.chat_detail_input).isShown());
        assertFalse(chat.findViewById(R.id.chat_detail_service_menu).isShown());
        click(chat, R.id.chat_detail_service_menu_switch);
        assertTrue(chat.findViewById(R.id.service_menu_one).isShown());
    }

    @Test
    public void menuEntrysEventReachesTheServerWhoseAnswerShows() throws Exception {
        Activity chat = helpdeskChat();

        // The Wi-Fi entry has no sub-menu, so the tap sends its event straight away.
        click(chat, R.id.service_menu_one);

        // The event has no row; the app's answer is a template with one detail action.
        waitFor(() -> messages(chat).getAdapter().getCount() == 1);
        // The server stores the event sent to app-helpdesk, with the entry's value as its text,
        // even though the chat shows nothing for it.
        assertEquals("Guest Wi-Fi", server.lastMessageOf("alice", "app-helpdesk").get("text"));
        View answer = row(chat, 0);
        assertTrue(showsText(answer, "Network Selnotro-Guest"));
        // The answer's single action sits in action_text. Clicking it must start WebViewActivity,
        // which pageOpened asserts.
        answer.findViewById(R.id.action_text).performClick();
        assertTrue(pageOpened().endsWith("/apps/helpdesk.html"));
        // The chat with the app is one of the messages tab's sessions.
        ListView sessions = main.findViewById(R.id.chat_list_view);
        // The main screen kept by helpdeskChat still holds the messages tab's list, where the
        // app's session is awaited.
        waitFor(() -> listRowShowing(sessions, "IT helpdesk") >= 0);

        // A VIEW entry opens its page.
        click(chat, R.id.service_menu_three);
        // Checked at once, without waiting on the server: the page intent must come straight from
        // the tap.
        assertTrue(pageOpened().endsWith("/apps/helpdesk.html"));
    }

    @Test
    public void subMenuOpensThePopupAndATemplateButtonActs() throws Exception {
        Activity chat = helpdeskChat();

        click(chat, R.id.service_menu_two);
        // The popup is reached through the application shadow's latest PopupWindow, since the chat
        // screen holds no handle to it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView subMenus = popup.getContentView().findViewById(R.id.pop_view_list_view);
        assertEquals(2, subMenus.getAdapter().getCount());
        // Picking the first sub-menu must close the popup and lead to the template answer awaited
        // below.
        subMenus.performItemClick(subMenus.getAdapter().getView(0, null, subMenus), 0, 0);
        assertFalse(popup.isShowing());

        waitFor(() -> messages(chat).getAdapter().getCount() == 1);
        View template = row(chat, 0);
        assertTrue(showsText(template, "Laptop request"));
        // The template has two actions: action1 is Track, and action2 is the cancel button used
        // below.
        assertEquals("Track", ((TextView) template.findViewById(R.id.action1_text)).getText().toString());

        // Cancel sends its event: the app answers in the chat.
        template.findViewById(R.id.action2_text).performClick();
        // The count rising to 2 shows the app's answer arrived as a second row after the template.
        waitFor(() -> messages(chat).getAdapter().getCount() == 2);
        assertTrue(showsText(row(chat, 1), "Your laptop request is cancelled"));
        // Track opens its page.
        template.findViewById(R.id.action1_text).performClick();
        // Track leads to the same helpdesk page as the other entries.
        assertTrue(pageOpened().endsWith("/apps/helpdesk.html"));
    }

    /** The server takes an event only for a service app on the sender's list, and not a blank one. */
    @Test
    public void eventsGoOnlyToServiceAppsOnTheUsersList() throws Exception {
        logInAsAlice();
        // app-expense isn't on Alice's list and gets 205001. A single space counts as blank and
        // gets 205002. A listed app with any other text is taken and gets 0.
        assertEquals(Integer.valueOf(205001), sendEvent("app-expense", "wifi"));
        assertEquals(Integer.valueOf(205002), sendEvent("app-helpdesk", " "));
        assertEquals(Integer.valueOf(0), sendEvent("app-helpdesk", "unknown"));
        // An event the app has no answer for gets none.
        assertEquals("unknown", server.lastMessageOf("alice", "app-helpdesk").get("text"));
    }

    /** Sends the event as the login user; the server's error code, 0 when taken. */
    private static Integer sendEvent(String appId, String value) {
        // The event goes from u-0001 to appId, with the value as its text and appId again as the
        // final argument.
        EventMessage event = EventMessage.newInstance(value, MessageType.Event, "u-0001", appId, ChatType.User, ChatType.App,
                "atwork", null, "selnotro", null, "Alice Chen", null, appId);
        // Null until a callback runs. Success stores 0 and failure the server's code, so the wait
        // below ends on either outcome.
        AtomicReference<Integer> code = new AtomicReference<>();
        // Sent as a Service session, the type the server checks against the sender's service app
        // list.
        MessageApi.sendMessage(RuntimeEnvironment.getApplication(), SessionType.Service, event, new ApiCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage sent) {
                code.set(0);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                code.set(errorCode);
            }
        });
        waitFor(() -> code.get() != null);
        return code.get();
    }
}
