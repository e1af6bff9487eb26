/*
 * Drives the group module's pickers end to end under Robolectric: the user picker, opened with a
 * UserSelectControlAction, and the discussion picker, opened with a DiscussionSelectControlAction,
 * each after logging in as Alice. Each test taps rows by their shown text, confirms, and reads
 * back what was picked as a list of ids, so the assertions check both membership and order. User
 * picks are read from the static UserSelectActivity.SelectedContactList, while discussion picks
 * come from the select screen's result intent under DATA_DISCUSSION_LIST. The discussion search
 * screen is opened by hand from the intent the select screen started, and a pick made there shows
 * up when the select screen confirms.
 */
package com.selnotro.atwork.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.group.activity.DiscussionSearchActivity;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupTest extends AppTestSupport {

    /**
     * Maps items to their ids in list order, so a result of Carol then Bob gives ["u-0003",
     * "u-0002"], and an assertion against a list fails if the picker returns its picks in another
     * order.
     */
    private static List<String> ids(List<? extends ShowListItem> items) {
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * Each user-picker test that comes through here starts from a fresh login as Alice; the action
     * goes into the intent, so its mode and scene are set before this call.
     */
    private static Activity picker(UserSelectControlAction action) throws Exception {
        Activity main = logInAsAlice();
        return open(UserSelectActivity.newIntent(main, action));
    }

    @Test
    public void pickingFromTheTreeAndTheFriendsReturnsThem() throws Exception {
        UserSelectControlAction action = new UserSelectControlAction();
        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
        action.setScene(UserSelectActivity.Scene.DISCUSSION);
        Activity picker = picker(action);

        // Carol is reached by tapping down the organisation tree: the organisation row is tapped
        // once in the contact list and once more in the tree view, then Sales, then Carol.
        ListView contacts = picker.findViewById(R.id.contact_list_view);
        tap(contacts, "Selnotro Tech");
        ListView tree = picker.findViewById(R.id.contact_tree_view);
        tap(tree, "Selnotro Tech");
        tap(tree, "Sales");
        tap(tree, "Carol Wang");
        ((FragmentActivity) picker).getSupportFragmentManager().popBackStackImmediate();
        settle();

        tap((ListView) picker.findViewById(R.id.contact_list_view), picker.getString(R.string.workplus_friends));
        tap((ListView) picker.findViewById(R.id.lw_items), "Bob Li");

        // Confirming finishes the picker with RESULT_OK; the expected ids follow the order of the
        // taps, Carol from the tree first, then Bob from the friends.
        click(picker, R.id.tv_user_select_done);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("u-0003", "u-0002"), ids(UserSelectActivity.SelectedContactList.getContactList()));
    }

    @Test
    public void thePickedSurviveARotation() throws Exception {
        UserSelectControlAction action = new UserSelectControlAction();
        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
        // Built through an ActivityController rather than the open helper so that the same
        // activity can later be recreated, as a rotation does.
        ActivityController<UserSelectActivity> controller =
                Robolectric.buildActivity(UserSelectActivity.class, UserSelectActivity.newIntent(logInAsAlice(), action)).setup();
        settle();
        Activity picker = controller.get();
        tap((ListView) picker.findViewById(R.id.contact_list_view), picker.getString(R.string.workplus_friends));
        tap((ListView) picker.findViewById(R.id.lw_items), "Bob Li");

        // recreate hands back a new instance, so picker is reassigned and done is clicked on the
        // new one; Bob's pick must have survived the rebuild.
        picker = controller.recreate().get();
        settle();
        click(picker, R.id.tv_user_select_done);
        assertEquals(Arrays.asList("u-0002"), ids(UserSelectActivity.SelectedContactList.getContactList()));
    }

    @Test
    public void discussionSelectListsSearchesAndReturnsThePicked() throws Exception {
        DiscussionSelectControlAction action = new DiscussionSelectControlAction();
        // A max of 5 leaves room for both discussions picked below.
        action.setMax(5);
        Activity select = open(SelectDiscussionListActivity.getIntent(logInAsAlice(), action));
        RecyclerView list = select.findViewById(R.id.rv_select_discussion);
        tap(list, "Design review");

        click(select, R.id.tv_select_discussion_search);
        // Robolectric only records the started intent; it is checked to target the search screen
        // and then opened by hand.
        Intent searchIntent = nextStarted();
        assertEquals(DiscussionSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        Activity search = open(searchIntent);
        ((EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText("prod");
        // Advancing the main looper's clock by 900 ms runs tasks posted with a delay up to then,
        // including the search for "prod".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
        RecyclerView results = search.findViewById(R.id.rv_result);
        tap(results, "Product team");
        // "Design review" does not contain "prod", so it must be absent from the results.
        assertEquals(null, row(results, "Design review"));
        search.finish();

        // Product team was picked on the search screen, yet the confirm here returns it after
        // Design review, so the pick made there counts on this screen too.
        click(select, R.id.title_bar_common_right_text);
        List<Discussion> picked = shadowOf(select).getResultIntent().getParcelableArrayListExtra(SelectDiscussionListActivity.DATA_DISCUSSION_LIST);
        assertEquals(Arrays.asList("d-design", "d-product"), ids(picked));
    }

    @Test
    public void twoDiscussionsTappedAtOnce() throws Exception {
        DiscussionSelectControlAction action = new DiscussionSelectControlAction();
        action.setMax(5);
        Activity select = open(SelectDiscussionListActivity.getIntent(logInAsAlice(), action));
        RecyclerView list = select.findViewById(R.id.rv_select_discussion);
        // The RecyclerView has no size in the test, so it is measured and laid out at 480 by 2000
        // pixels on each poll until the Product team row is bound and can be found.
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            return row(list, "Product team") != null;
        });
        // Two fingers: the second tap lands before the list lays out the first one's change.
        row(list, "Design review").performClick();
        // The two clicks run back to back with no looper idling between them; the result is
        // expected to hold only Design review.
        row(list, "Product team").performClick();
        settle();
        click(select, R.id.title_bar_common_right_text);
        List<Discussion> picked = shadowOf(select).getResultIntent().getParcelableArrayListExtra(SelectDiscussionListActivity.DATA_DISCUSSION_LIST);
        assertEquals(Arrays.asList("d-design"), ids(picked));
    }

    @Test
    public void selectionRules() throws Exception {
        // A preselected discussion comes back picked; a pick beyond the max shows its tip.
        DiscussionSelectControlAction action = new DiscussionSelectControlAction();
        // With a max of 1 and d-product already picked, the tap on Design review would be a second
        // pick, so it is refused with the max tip as a toast and the result holds only d-product.
        action.setMax(1);
        action.setMaxTip("At most one");
        action.setSelectedIds(new ArrayList<>(Arrays.asList("d-product")));
        Activity select = open(SelectDiscussionListActivity.getIntent(logInAsAlice(), action));
        tap((RecyclerView) select.findViewById(R.id.rv_select_discussion), "Design review");
        assertEquals("At most one", ShadowToast.getTextOfLatestToast());
        click(select, R.id.title_bar_common_right_text);
        List<Discussion> picked = shadowOf(select).getResultIntent().getParcelableArrayListExtra(SelectDiscussionListActivity.DATA_DISCUSSION_LIST);
        assertEquals(Arrays.asList("d-product"), ids(picked));

        // A user picked before the picker opened shows picked among the friends.
        User bob = new User();
        // Only the id is set on this User; the friend row for Bob is still expected to show
        // selected.
        bob.mUserId = "u-0002";
        UserSelectControlAction userAction = new UserSelectControlAction();
        userAction.setSelectMode(UserSelectActivity.SelectMode.SELECT);
        userAction.setSelectedItems(Arrays.asList(bob));
        // The user picker is opened from the discussion select screen, which is still open,
        // without a new login.
        Activity picker = open(UserSelectActivity.newIntent(select, userAction));
        tap((ListView) picker.findViewById(R.id.contact_list_view), picker.getString(R.string.workplus_friends));
        ListView friends = picker.findViewById(R.id.lw_items);
        // listRowShowing gives a row index, negative while Bob is not yet shown; the adapter item
        // at that index is read to check its mSelect flag.
        waitFor(() -> listRowShowing(friends, "Bob Li") >= 0);
        assertTrue(((User) friends.getAdapter().getItem(listRowShowing(friends, "Bob Li"))).mSelect);
    }
}
