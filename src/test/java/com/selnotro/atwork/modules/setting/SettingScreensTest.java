/*
 * Exercises three settings screens under Robolectric, with alice logged in and the main screen
 * opened before each test. Picking a language must restart the main screen with only
 * FLAG_ACTIVITY_CLEAR_TOP and finish the old one, and screens opened afterwards show titles in
 * that language. A text size level set on the seek bar is previewed, stored on save, and applied
 * as the font scale of screens opened after the restart. The message push switches persist across
 * reopening, and turning notice off also turns shake off and hides its row.
 */
package com.selnotro.atwork.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends AppTestSupport {

    /**
     * Set in logIn before every test; the stored settings checked below are read against this
     * context.
     */
    private Context app;

    /**
     * Main screen opened after login; each settings screen is opened from it.
     */
    private Activity main;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().saveLogin(app, "alice", "alice", "alice-id", "atwork", "token");
        main = open(MainActivity.newIntent(app, false));
    }

    private static TextView titleOf(Activity activity) {
        return activity.findViewById(R.id.title_bar_common_title);
    }

    /** Picks the language row, presses save and starts the main screen it restarts. */
    private Activity pickLanguage(Activity from, int row) throws Exception {
        Activity setting = open(LanguageSettingActivity.newIntent(from));
        RecyclerView list = setting.findViewById(R.id.rw_language_setting);
        // Clicks the row view itself, then settles before pressing save so the choice is in place
        // first.
        list.getChildAt(row).performClick();
        settle();
        click(setting, R.id.title_bar_common_right_text);
        settle();

        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // assertEquals compares the whole flag value, so any extra flag on the restart intent
        // fails this check too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        // The screen the language screen was opened from must be finishing, since the restarted
        // main screen replaces it.
        assertTrue(from.isFinishing());
        return open(restart);
    }

    private static void slideTo(SeekBar bar, int index) {
        // Maps the index onto the track between the paddings; for example width 220, paddings 10
        // and 10, max 6 and index 4 give 10 + 200 * 4 / 6.0, about 143.3. The float cast keeps the
        // fraction of the division.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * index / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x tap the bar at that point; the up's event time is 50 ms
        // after the down.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static CompoundButton switchOf(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void pickedLanguageShowsOnNewScreens() throws Exception {
        // Before any pick the title reads in English.
        assertEquals("Language", titleOf(open(LanguageSettingActivity.newIntent(main))).getText().toString());

        // Row 1 is the language whose titles read as the Chinese strings below; row 3 then brings
        // the English titles back.
        Activity restarted = pickLanguage(main, 1);
        assertEquals("消息通知", titleOf(open(MessagePushSettingActivity.newIntent(restarted))).getText().toString());
        assertEquals("语言", titleOf(open(LanguageSettingActivity.newIntent(restarted))).getText().toString());

        restarted = pickLanguage(restarted, 3);
        assertEquals("Message notifications", titleOf(open(MessagePushSettingActivity.newIntent(restarted))).getText().toString());
    }

    @Test
    public void textSizeLevelIsStoredAndNewScreensFollowIt() throws Exception {
        float density = app.getResources().getDisplayMetrics().density;
        float standardTitle = titleOf(open(MessagePushSettingActivity.newIntent(main))).getTextSize();
        // At the default level a common title is 17 * density pixels.
        assertEquals(17 * density, standardTitle, 0.01);

        Activity setting = open(TextSizeSettingActivity.newIntent(main));
        SeekBar bar = setting.findViewById(R.id.textsize_setting_bar);
        // The bar opens at the stored level, which is the default level before anything has been
        // saved.
        assertEquals(HeadsetUtils.DEFAULT_TEXT_SIZE_LEVEL, bar.getProgress());
        slideTo(bar, 4);
        assertEquals(4, bar.getProgress());
        // Level 4 already shows in the preview at 20 * density, before save is pressed.
        assertEquals(20 * density, ((TextView) setting.findViewById(R.id.preview1)).getTextSize(), 0.01);

        click(setting, R.id.title_bar_common_right_text);
        settle();
        // Saving stores the level; the restarted main screen is then taken from nextStarted.
        assertEquals(4, HeadsetUtils.getInstance().getTextSizeLevel(app));
        Activity restarted = open(nextStarted());
        assertTrue(restarted instanceof MainActivity);

        Activity next = open(MessagePushSettingActivity.newIntent(restarted));
        // The expected scale 20f/14 is about 1.4286; a linear scale would take the 17 * density
        // title to about 24.3 * density, while the check below asks only for more than 1.3 times,
        // about 22.1 * density.
        assertEquals(20f / 14, next.getResources().getConfiguration().fontScale, 0.001);
        // Android scales large text a little less than the scale itself.
        assertTrue(titleOf(next).getTextSize() > standardTitle * 1.3);
        // Reopening the text size screen reads back the stored level 4.
        assertEquals(4, ((SeekBar) open(TextSizeSettingActivity.newIntent(restarted)).findViewById(R.id.textsize_setting_bar)).getProgress());
    }

    @Test
    public void pushSwitchesPersistAndNoticeOffTurnsTheOthersOff() throws Exception {
        // All three switches start checked.
        Activity push = open(MessagePushSettingActivity.newIntent(main));
        assertTrue(switchOf(push, R.id.push_setting_notice_switch_btn).isChecked());
        assertTrue(switchOf(push, R.id.push_setting_voice_switch_btn).isChecked());
        assertTrue(switchOf(push, R.id.push_setting_shake_switch_btn).isChecked());

        click(push, R.id.push_setting_voice_switch_btn);
        assertFalse(switchOf(push, R.id.push_setting_voice_switch_btn).isChecked());

        // After reopening, voice is still off, so the change was stored, and shake is unchanged.
        push = open(MessagePushSettingActivity.newIntent(main));
        assertFalse(switchOf(push, R.id.push_setting_voice_switch_btn).isChecked());
        assertTrue(switchOf(push, R.id.push_setting_shake_switch_btn).isChecked());

        // Turning notice off also unchecks shake and hides the shake row.
        click(push, R.id.push_setting_notice_switch_btn);
        assertFalse(switchOf(push, R.id.push_setting_notice_switch_btn).isChecked());
        assertFalse(switchOf(push, R.id.push_setting_shake_switch_btn).isChecked());
        assertEquals(View.GONE, push.findViewById(R.id.activity_push_setting_shake_container).getVisibility());

        // After reopening, notice stays off and the stored shake and voice flags are off as well.
        push = open(MessagePushSettingActivity.newIntent(main));
        assertFalse(switchOf(push, R.id.push_setting_notice_switch_btn).isChecked());
        assertFalse(HeadsetUtils.getInstance().isShakeEnabled(app));
        assertFalse(HeadsetUtils.getInstance().isVoiceEnabled(app));

        // Notice on again: voice and shake stay off until the user turns them on.
        click(push, R.id.push_setting_notice_switch_btn);
        assertTrue(HeadsetUtils.getInstance().isNoticeEnabled(app));
        assertTrue(push.findViewById(R.id.activity_push_setting_shake_container).isShown());
        assertFalse(switchOf(push, R.id.push_setting_shake_switch_btn).isChecked());
        click(push, R.id.push_setting_shake_switch_btn);
        assertTrue(HeadsetUtils.getInstance().isShakeEnabled(app));
    }
}
