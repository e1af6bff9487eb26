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
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class GestureCodeTest extends AppTestSupport {

    private Context app;

    private Activity manager;

    @Before
    public void openManager() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().saveLogin(app, "alice", "alice", "alice-id", "atwork", "token");
        manager = open(GestureCodeManagerActivity.newIntent(app));
    }

    private ListView list() {
        return manager.findViewById(R.id.list);
    }

    private String statusOfLockRow() {
        return ((TextView) list().getChildAt(0).findViewById(R.id.tv_gesture_code_item_status)).getText().toString();
    }

    /** Taps the lock row, which asks for a new pattern while the lock is off. */
    private Intent tapLockRowForInput() {
        list().getChildAt(0).performClick();
        settle();
        Intent input = nextStarted();
        assertEquals(GestureCodeInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals(0, input.getIntExtra(GestureCodeInputActivity.DATA_MODE, -1));
        return input;
    }

    /** Draws the pattern with one finger, from dot to dot (dots 1 to 9, row by row). */
    private static void draw(View lockView, String pattern) {
        float cell = Math.min(lockView.getWidth(), lockView.getHeight()) / 3f;
        assertTrue(cell > 0);
        float left = (lockView.getWidth() - cell * 3) / 2;
        float top = (lockView.getHeight() - cell * 3) / 2;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int node = pattern.charAt(i) - '1';
            float x = left + cell * (node % 3 + 0.5f);
            float y = top + cell * (node / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lockView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, x, y, 0));
            if (i == pattern.length() - 1) {
                lockView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        settle();
    }

    private static String tipOf(Activity input) {
        return ((TextView) input.findViewById(R.id.tv_result_tip)).getText().toString();
    }

    @Test
    public void patternDrawnTwiceIsStoredAndTurnsTheLockOn() throws Exception {
        assertEquals(1, list().getChildCount());
        assertEquals(app.getString(R.string.gesture_code_lock_off), statusOfLockRow());

        Intent request = tapLockRowForInput();
        Activity input = open(request);
        View lockView = input.findViewById(R.id.lock_9_view);

        draw(lockView, "12369");
        assertEquals(app.getString(R.string.please_input_gesture_code_again), tipOf(input));
        assertNull(HeadsetUtils.getInstance().getGestureCode(app));

        draw(lockView, "12369");
        assertEquals("12369", HeadsetUtils.getInstance().getGestureCode(app));
        assertEquals(app.getString(R.string.input_gesture_code_success), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());

        shadowOf(manager).receiveResult(request, Activity.RESULT_OK, null);
        settle();
        assertTrue(HeadsetUtils.getInstance().isCodeLockEnabled(app));
        assertTrue(AccountManager.getInstance().mIsInitOpenCodeLock);
        assertEquals(2, list().getChildCount());
        assertEquals(app.getString(R.string.gesture_code_lock_on), statusOfLockRow());

        list().getChildAt(0).performClick();
        settle();
        assertFalse(HeadsetUtils.getInstance().isCodeLockEnabled(app));
        assertEquals(1, list().getChildCount());
    }

    @Test
    public void differentSecondPatternIsRefused() throws Exception {
        Intent request = tapLockRowForInput();
        Activity input = open(request);
        View lockView = input.findViewById(R.id.lock_9_view);

        draw(lockView, "123");
        assertEquals(app.getString(R.string.at_least_4_points_wrong), tipOf(input));

        draw(lockView, "1478");
        assertEquals(app.getString(R.string.please_input_gesture_code_again), tipOf(input));

        draw(lockView, "7895");
        assertEquals(app.getString(R.string.please_input_gesture_code_right), tipOf(input));
        assertNull(HeadsetUtils.getInstance().getGestureCode(app));
        assertFalse(input.isFinishing());

        // After the refusal the next pattern starts over as a first one.
        draw(lockView, "7895");
        assertEquals(app.getString(R.string.please_input_gesture_code_again), tipOf(input));
        assertNull(HeadsetUtils.getInstance().getGestureCode(app));

        shadowOf(manager).receiveResult(request, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(HeadsetUtils.getInstance().isCodeLockEnabled(app));
    }
}
