/*
 * Robolectric tests of the apps tab: its groups and tiles as the test server sends them, opening a
 * light app or a banner page in WebViewActivity, and removing apps in edit mode. Each test starts
 * from openAppsTab, which waits until a known tile appears. The find helper walks the view tree
 * depth first and keeps only shown views; tileNames, groupTitles and tile all build on it, so
 * their results follow screen order and skip hidden views. A long press on a tile toggles edit
 * mode, and removeApp taps a tile's remove control and confirms the alert, after which the tests
 * wait for both the server and the tab to change.
 */
package com.selnotro.atwork.modules.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.component.AppGroupTitleView;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.app.component.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fixed screen qualifier keeps the layout, and so which tiles count as shown, the same from
 * run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppsTest extends AppTestSupport {

    /** Alice logs in; the apps tab shows once her apps have come. */
    private Activity openAppsTab() throws Exception {
        Activity main = showTab(logInAsAlice(), R.string.tab_app);
        // A tile named "Notices" appears only after the server's app list has been applied, so
        // tests can read tiles right after this returns.
        waitFor(() -> tile(main, "Notices") != null);
        return main;
    }

    /**
     * Recursive pre-order walk: a view is checked before its children, so results follow the order
     * of the view tree. It returns an empty list when nothing matches.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // isShown also needs every ancestor to be visible, so tiles inside a hidden or gone group
        // are not counted.
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static List<String> tileNames(Activity main) {
        List<String> names = new ArrayList<>();
        for (AppItemView tile : find(main.getWindow().getDecorView(), AppItemView.class)) {
            names.add(((TextView) tile.findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private static List<String> groupTitles(Activity main) {
        List<String> titles = new ArrayList<>();
        for (AppGroupTitleView title : find(main.getWindow().getDecorView(), AppGroupTitleView.class)) {
            titles.add(((TextView) title.findViewById(R.id.app_category_name)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first shown tile with that name in tree order, or null; tests wait on null to
     * see a removal reach the screen.
     */
    private static AppItemView tile(Activity main, String name) {
        for (AppItemView tile : find(main.getWindow().getDecorView(), AppItemView.class)) {
            if (name.equals(((TextView) tile.findViewById(R.id.app_name)).getText().toString())) {
                return tile;
            }
        }
        return null;
    }

    /**
     * Taps the positive button of the newest alert and settles so the action it triggers runs. It
     * throws if no alert has been shown.
     */
    private static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * A long press on any tile enters edit mode; appRules shows that a second long press leaves it
     * again.
     */
    private static void enterEditMode(Activity main) {
        tile(main, "Notices").performLongClick();
        settle();
    }

    private void removeApp(Activity main, String name) {
        tile(main, name).findViewById(R.id.app_remove).performClick();
        confirmDialog();
    }

    @Test
    public void appsTabShowsTheServersGroupsAndTiles() throws Exception {
        Activity main = openAppsTab();

        assertEquals(Arrays.asList("Office", "Tools"), groupTitles(main));
        // The expected order is tree order: the Office group's tiles come first, followed by the
        // Tools group's tiles.
        assertEquals(Arrays.asList("Notices", "Company news", "VoIP meetings", "IT helpdesk", "Bing", "Dropbox"), tileNames(main));
    }

    @Test
    public void tappingALightAppOpensItsPageInTheWebView() throws Exception {
        Activity main = openAppsTab();

        tile(main, "Notices").performClick();
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = open(intent);
        WebView webView = page.findViewById(R.id.web_view);
        // The page address is the server's base URL plus the app's path, so the app resolves its
        // relative link against the server.
        assertEquals(server.baseUrl() + "apps/notice.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Notices", ((TextView) page.findViewById(R.id.title_bar_common_title)).getText().toString());
    }

    @Test
    public void removingAnAppInEditModeTakesItOffTheServersListAndTheTab() throws Exception {
        Activity main = openAppsTab();

        enterEditMode(main);
        assertEquals(View.VISIBLE, tile(main, "Company news").findViewById(R.id.app_remove).getVisibility());
        removeApp(main, "Company news");
        waitFor(() -> tile(main, "Company news") == null);
        // Checks that the removal reached the server as well as the screen: the server no longer
        // lists app-news among the user's apps.
        assertFalse(server.userAppIds("alice").contains("app-news"));
        assertEquals(Arrays.asList("Notices", "VoIP meetings", "IT helpdesk", "Bing", "Dropbox"), tileNames(main));
    }

    @Test
    public void bannersScrollByThemselvesAndOpenTheirPage() throws Exception {
        Activity main = openAppsTab();
        AutoScrollViewPager banners = main.findViewById(R.id.app_banner_pager);
        // The pager's adapter is filled asynchronously, so the test waits for both banners before
        // checking the page index.
        waitFor(() -> banners.getAdapter().getCount() == 2);
        assertEquals(0, banners.getCurrentItem());

        // Advancing the main looper by 1600 ms of fake time fires the auto-scroll without real
        // waiting, moving the pager from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, banners.getCurrentItem());

        // The banner is picked by its text among the pager's shown TextViews; if none matches,
        // nothing is clicked and the intent checks below fail.
        for (TextView bannerPage : find(banners, TextView.class)) {
            if ("Company news".contentEquals(bannerPage.getText())) {
                bannerPage.performClick();
            }
        }
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = open(intent);
        assertEquals(server.baseUrl() + "apps/news.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void appRules() throws Exception {
        Activity main = openAppsTab();

        // A group with none of the user's apps (Finance) is not shown; light notices: a number,
        // a dot; system apps show none.
        assertFalse(groupTitles(main).contains("Finance"));
        // The notice count arrives after the tiles, so the test waits until the number is shown
        // before reading it as "3".
        waitFor(() -> tile(main, "Notices").findViewById(R.id.item_notice_num).isShown());
        assertEquals("3", ((TextView) tile(main, "Notices").findViewById(R.id.item_notice_num)).getText().toString());
        assertTrue(tile(main, "Company news").findViewById(R.id.item_notice_dot).isShown());
        // A system app such as Bing shows no notice view, neither a number nor a dot.
        assertFalse(tile(main, "Bing").findViewById(R.id.app_item_view).isShown());

        // Edit mode hides the notices; an enforced app stays on the list.
        enterEditMode(main);
        assertFalse(tile(main, "Notices").findViewById(R.id.app_item_view).isShown());
        // The remove control on an enforced app gives a toast instead of a confirmation dialog,
        // and the server keeps the app.
        tile(main, "VoIP meetings").findViewById(R.id.app_remove).performClick();
        settle();
        assertEquals(main.getString(R.string.app_is_enforce), ShadowToast.getTextOfLatestToast());
        // No alert has been shown earlier in this test, so null proves the enforced tap opened
        // none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(server.userAppIds("alice").contains("app-voip"));

        // A group whose last app goes leaves the tab with its title.
        removeApp(main, "Bing");
        waitFor(() -> tile(main, "Bing") == null);
        // Once both of the group's apps are gone, the group's title also leaves the tab, and only
        // Office remains.
        removeApp(main, "Dropbox");
        waitFor(() -> !groupTitles(main).contains("Tools"));
        assertEquals(Arrays.asList("Office"), groupTitles(main));

        // The long press leaves edit mode again; the notices come back.
        tile(main, "Notices").performLongClick();
        settle();
        // After leaving edit mode the remove controls are GONE, so they take no space, and the
        // notice views are shown again.
        assertEquals(View.GONE, tile(main, "Notices").findViewById(R.id.app_remove).getVisibility());
        assertTrue(tile(main, "Notices").findViewById(R.id.app_item_view).isShown());
    }
}
