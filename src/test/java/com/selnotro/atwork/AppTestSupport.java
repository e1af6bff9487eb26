package com.selnotro.atwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against its own stub server, which the app reaches through its API address.
 */
public abstract class AppTestSupport {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        server.start();
        AppConfig.apiUrl = server.baseUrl();
        // The app's double-tap guard keeps the last tap time in a static, while each test's clock
        // starts anew: a tap of this test must not count as following the last test's.
        Field lastClick = ClickUtil.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
        // FileProvider keeps the app's folders, which are the test's own, in a static.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    @After
    public void stopServer() {
        // The test's background work answers on this test's main looper, not on the next one's.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ExecutorHolder.getExecutor();
        long end = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // Nor does a late answer lay out this test's windows while the next test starts.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View window : windows.getWindowViews()) {
            windows.removeView(window, true);
        }
    }

    /** Runs the main looper until the condition holds (background work answers on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the screen and lets its layout and delayed work run. */
    protected static Activity open(Intent intent) throws Exception {
        Activity activity = launch(intent);
        settle();
        return activity;
    }

    /** Starts the app, logs alice in on the login screen and returns the main screen it opens. */
    protected static Activity logInAsAlice() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity login = launch(nextStarted());
        type(login, R.id.et_login_username_EditText, "alice");
        type(login, R.id.et_login_password, "alice123");
        click(login, R.id.login_login_button);
        waitFor(login::isFinishing);
        return open(nextStarted());
    }

    /** Shows the main screen's tab of this title, as a tap on it would, and returns the screen. */
    protected static Activity showTab(Activity main, int titleRes) {
        TabLayout tabs = main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (main.getString(titleRes).contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        settle();
        return main;
    }

    /** The list row (header rows too) that shows the text, or -1. */
    protected static int listRowShowing(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (showsText(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the row that shows the text and taps it: a header row by its own click, a list row as an item click. */
    protected static void tap(ListView list, String text) {
        waitFor(() -> listRowShowing(list, text) >= 0);
        int position = listRowShowing(list, text);
        View row = list.getAdapter().getView(position, null, list);
        if (position < list.getHeaderViewsCount()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, position);
        }
        settle();
    }

    /** Waits for a row (laid out in a phone-sized box) that shows the text and taps it. */
    protected static void tap(RecyclerView list, String text) {
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            return row(list, text) != null;
        });
        row(list, text).performClick();
        settle();
    }

    /** The child of the list that shows the text, or null. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the view, or a visible view inside it, shows text that starts with the text. */
    protected static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
