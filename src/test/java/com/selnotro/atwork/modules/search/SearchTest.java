/*
 * Tests the search screen, reached either from the contacts tab's icon or from
 * MainActivity.openSearch with a list of search types. Each test types a keyword, taps the search
 * label and advances the main looper past the search delay. It then finds a result row by its
 * title text in the live view tree, taps it, and checks which screen's intent was started. The
 * local row and open helpers look for SearchListItemView rows anywhere under the window's decor
 * view, so they do not depend on which list holds a row. Other checks look at the welcome, result
 * and no-result views, the tab count and the pager adapter's pages.
 */
package com.selnotro.atwork.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.component.SearchListItemView;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.search.adapter.SearchResultPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    /** Taps the contacts tab's search icon and returns the search screen it opens. */
    private static Activity searchFromContacts() throws Exception {
        // The search icon must be showing on the contacts tab before it is clicked.
        Activity main = showTab(logInAsAlice(), R.string.tab_contacts);
        assertTrue(main.findViewById(R.id.iv_search).isShown());
        click(main, R.id.iv_search);
        Intent intent = nextStarted();
        assertEquals(NewSearchActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Types the keyword, taps the search label and lets the delayed search start. */
    private static void search(Activity search, String keyword) {
        type(search, R.id.title_bar_chat_search_key, keyword);
        click(search, R.id.title_ba_search_label);
        // Advancing the main looper's clock by 900 ms runs tasks posted with a delay up to then,
        // including the delayed search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /** The shown result row whose title contains the text, or null. */
    private static SearchListItemView row(View view, String text) {
        // A hidden view hides its whole subtree, so the walk returns before looking at its
        // children; a row inside a GONE panel is never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A SearchListItemView ends the walk down that branch: it matches when its title contains
        // the text, so "Bob" matches "Bob Li", and its own children are not searched.
        if (view instanceof SearchListItemView) {
            TextView title = view.findViewById(R.id.contact_list_item_title);
            return title.getText().toString().contains(text) ? (SearchListItemView) view : null;
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth first in child order, and the first matching row wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchListItemView found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the result row and taps it. */
    private static void open(Activity search, String text) {
        // The decor view is the root of the whole window, so rows in any of the search screen's
        // lists are covered.
        View root = search.getWindow().getDecorView();
        waitFor(() -> row(root, text) != null);
        row(root, text).performClick();
        // Returns only once the tap has started another activity, so the caller's nextStarted
        // finds it.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
    }

    @Test
    public void searchingBobFromContactsOpensHisProfile() throws Exception {
        Activity search = searchFromContacts();
        search(search, "bob");
        open(search, "Bob");
        Intent intent = nextStarted();
        assertEquals(PersonalInfoActivity.class.getName(), intent.getComponent().getClassName());
        User user = intent.getParcelableExtra("DATA_USER");
        // The profile intent carries the user under "DATA_USER", and Bob's id is u-0002.
        assertEquals("u-0002", user.mUserId);
    }

    @Test
    public void clearingTheKeywordKeepsTheEarlierSearchsLateUsersOff() throws Exception {
        Activity search = searchFromContacts();
        search(search, "bob");
        // cleared before the server has answered the search for bob
        click(search, R.id.title_bar_chat_search_cancel);
        // the searches under way answer meanwhile
        long end = System.currentTimeMillis() + 2000;
        // waitFor keeps polling until two seconds of wall-clock time have passed, giving the
        // earlier search's answers time to arrive.
        waitFor(() -> System.currentTimeMillis() > end);
        // After those answers, the screen must still show the welcome panel with the result panel
        // gone.
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_welcome).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_search_result).getVisibility());
    }

    /** No tab opens the bing search yet: the main screen's openSearch is asked for it as a caller would. */
    @Test
    public void searchingABingOpensItsDetail() throws Exception {
        ((MainActivity) logInAsAlice()).openSearch(SearchType.SEARCH_USER, SearchType.SEARCH_BING);
        Activity search = open(nextStarted());
        search(search, "contract");
        // The row is found by the substring "Please sign"; the detail screen must then show the
        // bing's full text.
        open(search, "Please sign");
        Intent intent = nextStarted();
        assertEquals(BingDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = open(intent);
        assertEquals("Please sign the contract before noon", ((TextView) detail.findViewById(R.id.tv_bing_text)).getText().toString());
    }

    @Test
    public void searchingTheDeviceOpensTheFileTransferChat() throws Exception {
        ((MainActivity) logInAsAlice()).openSearch(SearchType.SEARCH_USER, SearchType.SEARCH_DEVICE);
        Activity search = open(nextStarted());
        search(search, "file");
        open(search, "File transfer");
        // The device result opens a chat screen, not a profile.
        assertEquals(ChatDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchingADiscussionOpensItsChat() throws Exception {
        Activity search = searchFromContacts();
        search(search, "Product");
        open(search, "Product team");
        Intent intent = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The chat intent names the discussion by its id under DATA_IDENTIFIER.
        assertEquals("d-product", intent.getStringExtra(ChatDetailActivity.DATA_IDENTIFIER));
    }

    @Test
    public void emptyKeywordTabsAndAppResults() throws Exception {
        // The apps tab is shown first, then openSearch asks for user and app results.
        MainActivity main = (MainActivity) showTab(logInAsAlice(), R.string.tab_app);
        main.openSearch(SearchType.SEARCH_USER, SearchType.SEARCH_APP);
        Activity search = open(nextStarted());

        // an empty keyword shows the welcome entries, no results
        type(search, R.id.title_bar_chat_search_key, "");
        // settle lets the text change be handled before the panels are checked.
        settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_welcome).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_search_result).getVisibility());

        // one tab for all, then one per type; the apps tab holds only apps
        search(search, "Notices");
        View root = search.getWindow().getDecorView();
        waitFor(() -> row(root, "Notices") != null);
        TabLayout tabs = search.findViewById(R.id.tabLayout_search);
        // Three tabs follow from the two types passed to openSearch: one for all, then one for
        // users and one for apps.
        assertEquals(3, tabs.getTabCount());
        SearchResultPagerAdapter pages = (SearchResultPagerAdapter)
                ((android.support.v4.view.ViewPager) search.findViewById(R.id.vp_search_result)).getAdapter();
        // Page 1, users, has nothing for "Notices"; page 2, apps, starts with the Notices app.
        assertTrue(pages.getPageItems(1).isEmpty());
        assertEquals("Notices", pages.getPageItems(2).get(0).getTitle());

        // a keyword matching nothing shows the no-result view
        search(search, "zzz");
        // The no-result view is polled for, since it appears only once the search for "zzz" has
        // answered.
        waitFor(() -> search.findViewById(R.id.ll_no_result).getVisibility() == View.VISIBLE);

        // an app result opens the app
        search(search, "Notices");
        // Searching again brings the app row back after the no-result view; tapping it starts a
        // WebViewActivity.
        open(search, "Notices");
        assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
