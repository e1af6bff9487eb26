/*
 * Robolectric tests of the contacts tab and the profile screen, driven as Alice. Helpers walk from
 * the tab into an organisation's EmployeeTreeActivity, down to Bob's PersonalInfoActivity, and
 * through the bottom menus that appear as DialogFragments. Each step that starts a screen checks
 * the started intent's class in next before opening it, so a test follows the path a user taps.
 * Outcomes are checked on the test server's favourites, friends, organisations and last messages,
 * and, for syncing to the phone, on the rows PhoneContactsStandIn received. sendCard and the
 * server-rules test skip the screens and call MessageApi and OrganizationApi directly.
 */
package com.selnotro.atwork.modules.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.CardPost;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostFactory;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.manager.ContactUserManager;
import com.selnotro.atwork.modules.friend.activity.MyFriendsActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestSupport {

    /** Alice logs in and opens the contacts tab; it shows once her organisations arrived. */
    private static ListView contactsTab() throws Exception {
        // showTab hands back the activity, so the lookup below searches the main screen with the
        // contacts tab selected.
        Activity main = showTab(logInAsAlice(), R.string.tab_contacts);
        ListView list = main.findViewById(R.id.contact_list_view);
        // the favourites too: their late answer would otherwise reset a favourite set on a profile
        waitFor(() -> listRowShowing(list, "Selnotro Tech") >= 0 && listRowShowing(list, "Carol Wang") >= 0);
        return list;
    }
    /**
     * Fails the test if the next started intent is for another class, then opens that intent as an
     * activity the test can drive.
     */
    private static Activity next(Class<?> type) throws Exception {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** The tree of the organisation, opened from the contacts tab, with its top level expanded. */
    private static ListView tree(ListView contacts, String orgName) throws Exception {
        // The tree first lists the organisation itself. Tapping its row expands the top level,
        // whose R&D department is awaited as the sign it opened.
        tap(contacts, orgName);
        Activity tree = next(EmployeeTreeActivity.class);
        ListView list = tree.findViewById(R.id.contact_tree_view);
        waitFor(() -> listRowShowing(list, orgName) >= 0);
        tap(list, orgName);
        waitFor(() -> listRowShowing(list, "R&D") >= 0);
        return list;
    }

    private static Activity bobsProfile() throws Exception {
        ListView tree = tree(contactsTab(), "Selnotro Tech");
        tap(tree, "R&D");
        // R&D's members appear only after the tap, so Bob's row is awaited before it is tapped.
        waitFor(() -> listRowShowing(tree, "Bob Li") >= 0);
        tap(tree, "Bob Li");
        // Peeking waits for the profile to be started without consuming the intent, which next
        // then takes and checks.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity profile = next(PersonalInfoActivity.class);
        // Bob's mobile number shows once his record has loaded; waiting on it keeps later checks
        // from reading an empty page.
        waitFor(() -> showsText(profile.findViewById(R.id.personal_viewPager), "13800000002"));
        return profile;
    }

    private static Activity profile(Activity from, String userId) throws Exception {
        // Only the id and domain are set, so everything else the tests read must come from the
        // profile's own loading.
        User user = new User();
        user.mUserId = userId;
        user.mDomainId = "atwork";
        return open(PersonalInfoActivity.newIntent(from, user));
    }

    /** Taps the item of the bottom menu that the screen shows. */
    private static void menu(Activity activity, String item) {
        // The menu may not be up right after the title-bar tap, so its item is awaited first.
        waitFor(() -> treeScreenMenuShows(activity, item));
        for (Fragment fragment : allFragments((FragmentActivity) activity)) {
            // Only dialog fragments with a built view are searched, which leaves out tab fragments
            // that might show the same text.
            if (fragment instanceof DialogFragment && fragment.getView() != null && showsText(fragment.getView(), item)) {
                click(fragment.getView(), item);
                // Settles after the click so the item's action runs before the caller continues.
                settle();
                return;
            }
        }
        // Reached only if the item vanished between the wait and the search.
        throw new AssertionError("no menu item " + item);
    }

    private static List<Fragment> allFragments(FragmentActivity activity) {
        List<Fragment> fragments = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            fragments.add(fragment);
            // Collects each fragment and its direct children, one level deep, because the menu may
            // be hosted as a child fragment.
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        return fragments;
    }

    private static boolean click(View view, String text) {
        // Hidden subtrees are skipped, so an item under a GONE or INVISIBLE parent is never
        // clicked.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares against the CharSequence without converting it, and the match
        // must be exact: "Send" doesn't match "Send message".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search: the first visible TextView with the text is clicked and ends
                // the search.
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog, then
     * settles so the confirmed action runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void contactsTabShowsTheFavouriteAndTheOrganisationTreeDownToBob() throws Exception {
        ListView contacts = contactsTab();
        ListView tree = tree(contacts, "Selnotro Tech");
        assertTrue(listRowShowing(tree, "Alice Chen") >= 0);
        assertTrue(listRowShowing(tree, "Sales") >= 0);
        // -1 before R&D is opened: Bob sits under R&D and appears only once that department is
        // expanded.
        assertEquals(-1, listRowShowing(tree, "Bob Li"));
        tap(tree, "R&D");
        waitFor(() -> listRowShowing(tree, "Bob Li") >= 0);
    }

    @Test
    public void bobsProfileShowsHisRecordAndItsRows() throws Exception {
        Activity profile = bobsProfile();

        assertEquals("Bob Li", ((TextView) profile.findViewById(R.id.personal_info_account_name)).getText().toString());
        View page = profile.findViewById(R.id.personal_viewPager);
        assertTrue(showsText(page, "Android engineer"));
        assertTrue(showsText(page, "0755-8800002"));
        assertTrue(showsText(page, "bob@example.com"));
        // Shown on someone else's profile; the last profile test checks it is GONE on Alice's own.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_sendMessage).getVisibility());

        // The mobile row's SMS goes to the phone's messages app.
        click(page, profile.getString(R.string.send_sms));
        // The SMS goes out as ACTION_SENDTO with an smsto: URI carrying Bob's mobile number.
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());

        // Send message opens the chat with Bob (no chat screen is open: an earlier test's may be noted).
        ChatDetailActivity.sCurrentChatId = null;
        click(profile, R.id.tv_sendMessage);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is identified by Bob's user id, u-0002.
        assertEquals("u-0002", chat.getStringExtra(ChatDetailActivity.DATA_IDENTIFIER));
    }

    @Test
    public void favouriteAndFriendActionsChangeTheServersState() throws Exception {
        Activity profile = bobsProfile();

        click(profile, R.id.personal_info_favor);
        waitFor(() -> server.favoriteIdsOf("alice").contains("u-0002"));
        // Carol (u-0003) was already a favourite, which contactsTab waits for, and Bob comes after
        // her in the server's list.
        assertEquals(List.of("u-0003", "u-0002"), server.favoriteIdsOf("alice"));
        // the server's answer reaches the profile, which lights the star: the next tap takes it off
        waitFor(() -> ContactUserManager.getInstance().containsKey("u-0002"));

        // The more button isn't visible at first, so it is awaited before the tap.
        waitFor(() -> profile.findViewById(R.id.title_bar_personal_more).getVisibility() == View.VISIBLE);
        click(profile, R.id.title_bar_personal_more);
        menu(profile, profile.getString(R.string.dismiss_to_friend));
        // Removing a friend asks first, and confirm presses that dialog's positive button.
        confirm();
        // An empty list afterwards means Bob was Alice's only friend.
        waitFor(() -> server.friendIdsOfUser("alice").isEmpty());

        // The profile now sees Bob as a favourite, so this same tap takes him off the server's
        // list.
        click(profile, R.id.personal_info_favor);
        waitFor(() -> !server.favoriteIdsOf("alice").contains("u-0002"));
    }

    @Test
    public void leavingAnOrganisationTakesItOffTheServerAndTheContactsTab() throws Exception {
        ListView contacts = contactsTab();
        tap(contacts, "Selnotro Tech");
        Activity tree = next(EmployeeTreeActivity.class);
        // The more button appears later, so it is awaited before the menu is opened.
        waitFor(() -> tree.findViewById(R.id.title_bar_contact_tree_search_more).getVisibility() == View.VISIBLE);

        click(tree, R.id.title_bar_contact_tree_search_more);
        menu(tree, tree.getString(R.string.exit_organization));
        confirm();

        // The tree screen finishes itself after the leave. The server and the tab are checked only
        // after that.
        waitFor(tree::isFinishing);
        // Alice belonged only to selnotro here, so no organisation codes remain.
        assertTrue(server.orgCodesOf("alice").isEmpty());
        waitFor(() -> listRowShowing(contacts, "Selnotro Tech") < 0);
    }

    @Test
    public void syncToThePhoneWritesThePickedPeopleThatHaveAPhone() throws Exception {
        // Registers PhoneContactsStandIn under the contacts authority, so the app's writes to the
        // phone's contacts land in its ROWS.
        Robolectric.setupContentProvider(PhoneContactsStandIn.class, ContactsContract.AUTHORITY);
        // Both permissions are granted up front, so the sync meets no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        ListView tree = tree(contactsTab(), "Selnotro Tech");
        // The tree ListView's context is the tree activity, used to reach its title bar, menu and
        // picker views.
        Activity treeScreen = (Activity) tree.getContext();

        click(treeScreen, R.id.title_bar_contact_tree_search_more);
        // After choosing sync, the taps below pick people in the tree rather than open their
        // profiles.
        menu(treeScreen, treeScreen.getString(R.string.sync_contact_to_mobile));
        tap(tree, "R&D");
        waitFor(() -> listRowShowing(tree, "Bob Li") >= 0);
        tap(tree, "Bob Li");
        tap(tree, "Sales");
        waitFor(() -> listRowShowing(tree, "Carol Wang") >= 0);
        tap(tree, "Carol Wang");
        // The head shows the picked (SelectContactAdapter); a tap there unpicks one, the tree picks her again.
        ViewGroup head = treeScreen.findViewById(R.id.select_user_contact_head);
        // The head holds a container whose first child holds the picked people; child 1 is Carol,
        // picked after Bob.
        ViewGroup picked = (ViewGroup) ((ViewGroup) head.getChildAt(0)).getChildAt(0);
        assertTrue(showsText(picked.getChildAt(1), "Carol Wang"));
        picked.getChildAt(1).performClick();
        // Tapping her in the head must remove her from the picked, before the tree picks her
        // again.
        assertFalse(showsText(picked, "Carol Wang"));
        tap(tree, "Carol Wang");
        click(treeScreen, R.id.async_contact_to_mobile_ok);
        // Confirms the sync. A ProgressDialog follows, then the result dialog.
        confirm();

        // Waits past the ProgressDialog for the next dialog to show, which carries the finish
        // message.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        // The result must equal sync_finish formatted with "1" for both arguments.
        assertEquals(treeScreen.getString(R.string.sync_finish, "1", "1"), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        List<String> written = new ArrayList<>();
        // DATA1 is the display name on a name row and the number on a phone row, so one list
        // covers both kinds.
        for (ContentValues row : PhoneContactsStandIn.ROWS) {
            written.add(row.getAsString(ContactsContract.Data.DATA1));
        }
        assertTrue(written.contains("Bob Li"));
        assertTrue(written.contains("13800000002"));
        // Carol has no mobile, so nothing of hers is written even though she was picked.
        assertFalse(written.contains("Carol Wang"));
    }

    @Test
    public void savingBobFromHisProfileWritesEachEmailOnce() throws Exception {
        Robolectric.setupContentProvider(PhoneContactsStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        Activity profile = bobsProfile();
        waitFor(() -> profile.findViewById(R.id.title_bar_personal_more).getVisibility() == View.VISIBLE);
        click(profile, R.id.title_bar_personal_more);
        menu(profile, profile.getString(R.string.sync_contact_to_mobile));

        // No dialog is confirmed on this path; the test waits until rows start arriving.
        waitFor(() -> !PhoneContactsStandIn.ROWS.isEmpty());
        List<String> written = new ArrayList<>();
        for (ContentValues row : PhoneContactsStandIn.ROWS) {
            written.add(row.getAsString(ContactsContract.Data.DATA1));
        }
        // Bob's email must appear exactly once among all written values.
        assertEquals(1, java.util.Collections.frequency(written, "bob@example.com"));
    }

    @Test
    public void myFriendsListsBobAndOpensHisProfile() throws Exception {
        ListView contacts = contactsTab();
        tap(contacts, contacts.getContext().getString(R.string.workplus_friends));
        Activity friends = next(MyFriendsActivity.class);
        ListView list = friends.findViewById(R.id.lw_items);
        waitFor(() -> listRowShowing(list, "Bob Li") >= 0);
        // A row reading "B" is expected too, the index letter above Bob's name.
        assertTrue(listRowShowing(list, "B") >= 0);

        tap(list, "Bob Li");
        // The profile intent is only checked, not opened.
        assertEquals(PersonalInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void groupChatsListsTheDiscussionsAndOpensOnesChat() throws Exception {
        ListView contacts = contactsTab();
        tap(contacts, contacts.getContext().getString(R.string.title_discussion));
        Activity discussions = next(DiscussionListActivity.class);
        ListView list = discussions.findViewById(R.id.title_list_view);
        waitFor(() -> listRowShowing(list, "Product team") >= 0);

        tap(list, "Product team");
        // The started chat carries the discussion's id, d-product.
        assertEquals("d-product", nextStarted().getStringExtra(ChatDetailActivity.DATA_IDENTIFIER));
    }

    @Test
    public void profileAndTreeRules() throws Exception {
        // Carol's record has no mobile: her page has no call or SMS row, the email row stays.
        ListView contacts = contactsTab();
        Activity main = (Activity) contacts.getContext();
        // u-0003 is Carol. The main screen serves as the context for the intent.
        Activity carol = profile(main, "u-0003");
        waitFor(() -> showsText(carol.findViewById(R.id.personal_viewPager), "carol@example.com"));
        assertFalse(showsText(carol.findViewById(R.id.personal_viewPager), carol.getString(R.string.send_sms)));
        assertFalse(showsText(carol.findViewById(R.id.personal_viewPager), carol.getString(R.string.personal_info_mobile)));

        // Carol is no friend: her menu offers adding her, not removing.
        waitFor(() -> carol.findViewById(R.id.title_bar_personal_more).getVisibility() == View.VISIBLE);
        click(carol, R.id.title_bar_personal_more);
        // add_to_friend is awaited first, then dismiss_to_friend is checked absent, since both
        // would sit in the same menu.
        waitFor(() -> treeScreenMenuShows(carol, carol.getString(R.string.add_to_friend)));
        assertFalse(treeScreenMenuShows(carol, carol.getString(R.string.dismiss_to_friend)));

        // Her own profile: no send message, no favourite.
        Activity own = profile(main, "u-0001");
        // u-0001 is Alice, so this is her own profile.
        waitFor(() -> showsText(own.findViewById(R.id.personal_viewPager), "alice@example.com"));
        assertEquals(View.GONE, own.findViewById(R.id.tv_sendMessage).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.personal_info_favor).getVisibility());
    }

    /** Picks the item of Bob's profile menu, and the chat screen that it (or a pick after it) opens. */
    private static Activity fromBobsMenu(String item, String pick) throws Exception {
        Activity profile = bobsProfile();
        ChatDetailActivity.sCurrentChatId = null;
        waitFor(() -> profile.findViewById(R.id.title_bar_personal_more).getVisibility() == View.VISIBLE);
        click(profile, R.id.title_bar_personal_more);
        menu(profile, item);
        // A second menu follows for items that ask for a choice, such as the organisation an
        // invitation is for.
        if (pick != null) {
            menu(profile, pick);
        }
        // The chat or transfer screen may start only after the server answers, so it is awaited by
        // peeking before it is opened.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return open(nextStarted());
    }

    private boolean lastIsCard(String sessionId) {
        Map<String, Object> last = server.lastMessageOf("alice", sessionId);
        // True only when the server holds a last message from Alice in that session and its body
        // type is card; a missing session gives false.
        return last != null && "card".equals(last.get("body_type"));
    }

    @Test
    public void bobsCardGoesIntoTheChatPickedOnTheTransferScreen() throws Exception {
        // send_my_card opens the transfer screen rather than a chat, and the target session is
        // picked there.
        Activity transfer = fromBobsMenu(RuntimeEnvironment.getApplication().getString(R.string.send_my_card), null);
        assertTrue(transfer instanceof TransferMessageActivity);
        ListView sessions = transfer.findViewById(R.id.title_list_view);
        waitFor(() -> listRowShowing(sessions, "Product team") >= 0);
        tap(sessions, "Product team");
        Activity chat = next(ChatDetailActivity.class);

        // The card reaches the server after the chat opens, so it is awaited.
        waitFor(() -> lastIsCard("d-product"));
        Map<String, Object> sent = server.lastMessageOf("alice", "d-product");
        assertEquals("BusinessCard", sent.get("share_type"));
        // The card's user_id is Bob's, so the card shared is the profile owner's, not Alice's.
        assertEquals("u-0002", ((JsonObject) sent.get("card")).get("user_id").getAsString());
        ListView messages = chat.findViewById(R.id.chat_detail_list_view);
        waitFor(() -> listRowShowing(messages, chat.getString(R.string.chat_card_message, "Bob Li")) >= 0);
    }

    @Test
    public void theInvitationIntoMyOrganisationGoesIntoBobsChat() throws Exception {
        // The second menu picks Selnotro Tech, and the chat that opens is Bob's own.
        Activity chat = fromBobsMenu(RuntimeEnvironment.getApplication().getString(R.string.invite_join_my_org), "Selnotro Tech");
        assertTrue(chat instanceof ChatDetailActivity);

        waitFor(() -> lastIsCard("u-0002"));
        Map<String, Object> sent = server.lastMessageOf("alice", "u-0002");
        assertEquals("OrgInviteBody", sent.get("share_type"));
        assertEquals("Selnotro Tech", sent.get("text"));
        // The description is built from the inviter's name and the organisation, and the chat row
        // shows it inside chat_org_invite_message.
        String invitation = chat.getString(R.string.org_invite_description, "Alice Chen", "Selnotro Tech");
        assertEquals(invitation, ((JsonObject) sent.get("card")).get("description").getAsString());
        ListView messages = chat.findViewById(R.id.chat_detail_list_view);
        waitFor(() -> listRowShowing(messages, chat.getString(R.string.chat_org_invite_message, invitation)) >= 0);
    }

    @Test
    public void theServerTakesCardsOfKnownUsersAndInvitationsIntoTheSendersOrganisationsOnly() throws Exception {
        Activity main = logInAsAlice();
        CardPost nobody = new CardPost();
        nobody.mUserId = "u-9999";
        // A business card for the unknown user u-9999 is refused.
        assertFalse(sendCard(main, nobody, ChatPostFactory.ShareType.BusinessCard));

        CardPost selnotro = new CardPost();
        selnotro.mOrgCode = "selnotro";
        // Alice belongs to selnotro, so the invitation is taken.
        assertTrue(sendCard(main, selnotro, ChatPostFactory.ShareType.OrgInviteBody));
        boolean[] left = {false};
        // Alice leaves selnotro through the API; only a success sets the flag the wait below
        // needs.
        OrganizationApi.getInstance().exitOrganization(main, "selnotro", new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                left[0] = true;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        waitFor(() -> left[0]);
        // Once she has left, the same invitation is refused.
        assertFalse(sendCard(main, selnotro, ChatPostFactory.ShareType.OrgInviteBody));
    }

    /** Sends the card from alice to bob through the app's MessageApi; whether the server took it. */
    private static boolean sendCard(Activity context, CardPost card, ChatPostFactory.ShareType shareType) {
        // Built as a Share from Alice (u-0001) with the given share type. The recipient is set to
        // Bob afterwards through the to field.
        ChatPostFactory message = ChatPostFactory.create(card, "u-0001", "atwork", "Alice Chen", null, ChatType.User, MessageType.Share, shareType);
        message.to = "u-0002";
        // Null means no answer yet. The callbacks store true or false, either of which ends the
        // wait.
        Boolean[] taken = {null};
        MessageApi.sendMessage(context, SessionType.User, message, new ApiCallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage result) {
                taken[0] = true;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                taken[0] = false;
            }
        });
        waitFor(() -> taken[0] != null);
        return taken[0];
    }

    /**
     * The same search as menu but without clicking, so a test can check whether an item is present
     * or absent.
     */
    private static boolean treeScreenMenuShows(Activity activity, String item) {
        for (Fragment fragment : allFragments((FragmentActivity) activity)) {
            if (fragment instanceof DialogFragment && fragment.getView() != null && showsText(fragment.getView(), item)) {
                return true;
            }
        }
        return false;
    }
}
