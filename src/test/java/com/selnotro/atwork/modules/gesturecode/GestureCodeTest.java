/*
 * Robolectric tests for the gesture-pattern lock cover setting a pattern by drawing it twice,
 * refusing a mismatched repeat, changing or turning off the lock behind the current pattern, and
 * locking the app when it comes back to the foreground. logIn saves an account before each test,
 * and the manager screen's list is asserted to have one row while the lock is off and two once it
 * is on. draw turns a pattern string into touch events on the 3×3 lock view, and state is read
 * back through the HeadsetUtils and AccountManager singletons. The input and lock screens' results
 * reach the manager only when a test hands them over with receiveResult.
 */
package com.selnotro.atwork.modules.gesturecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.utils.ImageLoader;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class GestureCodeTest extends AppTestSupport {

    /**
     * Set in logIn before every test; used for strings and for the stored settings.
     */
    private Context app;

    /**
     * Set only by openManager; list and statusOfLockRow read it, so a test must open the manager
     * first.
     */
    private Activity manager;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // Gives every screen a logged-in account; the last test replaces it with a token returned
        // by the server.
        AccountManager.getInstance().saveLogin(app, "alice", "alice", "alice-id", "atwork", "token");
    }

    private void openManager() throws Exception {
        manager = open(GestureCodeManagerActivity.newIntent(app));
    }

    /** The pattern 12369 is set and the lock is on. */
    private void lockWith12369() {
        // Writes the pattern and the enabled flag straight into storage, without going through the
        // input screen.
        HeadsetUtils.getInstance().setGestureCode(app, "12369");
        HeadsetUtils.getInstance().setCodeLockEnabled(app, true);
    }

    private ListView list() {
        return manager.findViewById(R.id.list);
    }

    private String statusOfLockRow() {
        // The status text sits in the first row, the lock row.
        return ((TextView) list().getChildAt(0).findViewById(R.id.tv_gesture_code_item_status)).getText().toString();
    }

    /** Taps the lock row, which asks for a new pattern while the lock is off. */
    private Intent tapLockRowForInput() {
        list().getChildAt(0).performClick();
        settle();
        // Tapping must start the input screen, with DATA_MODE 0, the same mode the change flow
        // later asserts; the -1 default would show the extra missing.
        Intent input = nextStarted();
        assertEquals(GestureCodeInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals(0, input.getIntExtra(GestureCodeInputActivity.DATA_MODE, -1));
        return input;
    }

    /** Draws the pattern with one finger, from dot to dot (dots 1 to 9, row by row). */
    private static void draw(View lockView, String pattern) {
        // Cells are square, a third of the shorter side, and the grid is centred: for a 300×600
        // view the cell is 100 and the top offset 150, so dot 6 (node 5, column 2, row 1) is hit
        // at x 250, y 300.
        float cell = Math.min(lockView.getWidth(), lockView.getHeight()) / 3f;
        // The cell is zero when the view has not been laid out, and the test fails here instead of
        // drawing nothing.
        assertTrue(cell > 0);
        float left = (lockView.getWidth() - cell * 3) / 2;
        float top = (lockView.getHeight() - cell * 3) / 2;
        // All events share one down time and step 20 ms apart; the up comes 10 ms after the last
        // move, at the same point.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // The character '1' maps to node 0, so dots run 0 to 8 row by row.
            int node = pattern.charAt(i) - '1';
            float x = left + cell * (node % 3 + 0.5f);
            float y = top + cell * (node / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lockView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, x, y, 0));
            if (i == pattern.length() - 1) {
                lockView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // settle lets the view's result handling run before the tip is read.
        settle();
    }

    private static String tipOf(Activity input) {
        return ((TextView) input.findViewById(R.id.tv_result_tip)).getText().toString();
    }

    @Test
    public void patternDrawnTwiceIsStoredAndTurnsTheLockOn() throws Exception {
        openManager();
        // With the lock off the list has just the lock row, showing the off status.
        assertEquals(1, list().getChildCount());
        assertEquals(app.getString(R.string.gesture_code_lock_off), statusOfLockRow());

        Intent request = tapLockRowForInput();
        Activity input = open(request);
        View lockView = input.findViewById(R.id.lock_9_view);

        draw(lockView, "12369");
        assertEquals(app.getString(R.string.please_input_gesture_code_again), tipOf(input));
        // After the first drawing the screen asks for it again and nothing is stored yet.
        assertNull(HeadsetUtils.getInstance().getGestureCode(app));

        // The matching second drawing stores the pattern, shows the success toast and finishes
        // with RESULT_OK.
        draw(lockView, "12369");
        assertEquals("12369", HeadsetUtils.getInstance().getGestureCode(app));
        assertEquals(app.getString(R.string.input_gesture_code_success), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());

        // The lock is switched on only once the manager gets the OK result; then the second row
        // appears and the status reads on.
        shadowOf(manager).receiveResult(request, Activity.RESULT_OK, null);
        settle();
        assertTrue(HeadsetUtils.getInstance().isCodeLockEnabled(app));
        assertTrue(AccountManager.getInstance().mIsInitOpenCodeLock);
        assertEquals(2, list().getChildCount());
        assertEquals(app.getString(R.string.gesture_code_lock_on), statusOfLockRow());
    }

    @Test
    public void differentSecondPatternIsRefused() throws Exception {
        openManager();
        Intent request = tapLockRowForInput();
        Activity input = open(request);
        View lockView = input.findViewById(R.id.lock_9_view);

        // Three dots are refused with the at-least-four tip and do not count as a first drawing,
        // while four dots are taken as one.
        draw(lockView, "123");
        assertEquals(app.getString(R.string.at_least_4_points_wrong), tipOf(input));

        draw(lockView, "1478");
        assertEquals(app.getString(R.string.please_input_gesture_code_again), tipOf(input));

        // A different second drawing is refused: nothing is stored and the screen stays open.
        draw(lockView, "7895");
        assertEquals(app.getString(R.string.please_input_gesture_code_right), tipOf(input));
        assertNull(HeadsetUtils.getInstance().getGestureCode(app));
        assertFalse(input.isFinishing());

        // After the refusal the next pattern starts over as a first one.
        draw(lockView, "7895");
        assertEquals(app.getString(R.string.please_input_gesture_code_again), tipOf(input));
        assertNull(HeadsetUtils.getInstance().getGestureCode(app));

        // A cancelled result leaves the lock off.
        shadowOf(manager).receiveResult(request, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(HeadsetUtils.getInstance().isCodeLockEnabled(app));
    }

    /** The lock screen that the intent opens, with the tip it shows. */
    private Activity openLock(Intent intent, int tip) throws Exception {
        // Each lock screen is checked by class and by the tip string it shows at start.
        assertEquals(GestureCodeLockActivity.class.getName(), intent.getComponent().getClassName());
        Activity lock = open(intent);
        assertEquals(app.getString(tip), ((TextView) lock.findViewById(R.id.tv_tip_input_sth)).getText().toString());
        return lock;
    }

    @Test
    public void changingAndTurningOffAskForTheCurrentPattern() throws Exception {
        openManager();
        lockWith12369();
        ((BaseAdapter) list().getAdapter()).notifyDataSetChanged();
        // The lock was set after the manager opened, so its adapter is refreshed; that refresh
        // must not start any screen.
        settle();
        assertNull(nextStarted());

        // Changing: the current pattern first, then the input of a new one.
        list().getChildAt(1).performClick();
        // Row 1 asks for the current pattern on a lock screen that shows its title bar.
        Activity lock = openLock(nextStarted(), R.string.please_input_old_gesture_code);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.title_bar_common).getVisibility());
        // A wrong pattern shows the wrong-pattern tip and keeps the screen open; the right one
        // finishes it and starts the input screen in mode 0.
        draw(lock.findViewById(R.id.lock_9_view), "1478");
        assertEquals(app.getString(R.string.input_gesture_coed_wrong), tipOf(lock));
        assertFalse(lock.isFinishing());
        draw(lock.findViewById(R.id.lock_9_view), "12369");
        assertTrue(lock.isFinishing());
        Intent input = nextStarted();
        assertEquals(GestureCodeInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals(0, input.getIntExtra(GestureCodeInputActivity.DATA_MODE, -1));

        // Turning off: the lock stays on until the right pattern is drawn.
        list().getChildAt(0).performClick();
        // Row 0 starts a check on the lock screen, and the lock stays enabled while it waits.
        Intent check = nextStarted();
        lock = openLock(check, R.string.please_input_gesture_code);
        assertTrue(HeadsetUtils.getInstance().isCodeLockEnabled(app));
        draw(lock.findViewById(R.id.lock_9_view), "12369");
        // The OK result handed to the manager turns the lock off, resets mLastCodeLockTime to -1
        // and leaves one row.
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(manager).receiveResult(check, Activity.RESULT_OK, null);
        settle();
        assertFalse(HeadsetUtils.getInstance().isCodeLockEnabled(app));
        assertEquals(-1, AccountManager.getInstance().mLastCodeLockTime);
        assertEquals(1, list().getChildCount());
    }

    @Test
    public void appComingBackIsLockedUntilThePatternOrTheLoginPassword() throws Exception {
        // Logs in against the test server so that the password check later in the test goes to a
        // real token holder.
        ApiResponse login = HttpClient.post("v1/token", Map.of("username", "alice", "password", "alice123"), JsonObject.class);
        String token = ((JsonObject) login.resultModel).get("access_token").getAsString();
        AccountManager.getInstance().saveLogin(app, "alice", "alice", "u-0001", "atwork", token);
        lockWith12369();

        // Setting up the main screen with the lock on starts the lock screen, built here from that
        // started intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<GestureCodeLockActivity> lockScreen = Robolectric.buildActivity(GestureCodeLockActivity.class,
                nextStarted()).setup();
        settle();
        Activity lock = lockScreen.get();
        // Unlike the change flow, this lock screen has no title bar, and back does not close it.
        assertEquals(View.GONE, lock.findViewById(R.id.title_bar_common).getVisibility());
        draw(lock.findViewById(R.id.lock_9_view), "1478");
        assertEquals(app.getString(R.string.input_gesture_coed_wrong), tipOf(lock));
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        // The login password instead: the server checks it.
        click(lock, R.id.tv_login);
        // The login link swaps in the password panel.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.rl_login).getVisibility());
        // A wrong password is refused by the server and the screen stays open.
        type(lock, R.id.et_login_input, "alice124");
        click(lock, R.id.tv_login_click);
        waitFor(() -> app.getString(R.string.input_login_pw_wrong).equals(tipOf(lock)));
        assertFalse(lock.isFinishing());
        // The right password finishes the lock with RESULT_OK and clears ImageLoader.needVerify.
        type(lock, R.id.et_login_input, "alice123");
        click(lock, R.id.tv_login_click);
        waitFor(lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertFalse(ImageLoader.needVerify);

        // Back from the background, the lock asks again; the pattern lets the user in.
        lockScreen.pause().stop().destroy();
        // Sending the main screen through stop and restart starts a new lock screen, which the
        // right pattern finishes.
        main.pause().stop().restart().start().resume();
        lockScreen = Robolectric.buildActivity(GestureCodeLockActivity.class, nextStarted()).setup();
        settle();
        draw(lockScreen.get().findViewById(R.id.lock_9_view), "12369");
        assertTrue(lockScreen.get().isFinishing());
        assertFalse(ImageLoader.needVerify);
    }
}
