/*
 * Walks the settings path end to end under Robolectric: after a saved login the main screen opens
 * on its me tab, and its setting entry must start SettingActivity. The settings list must hold
 * exactly five rows, each starting one screen in row order. Logout must start the account login
 * screen, clear the login and finish the settings screen with RESULT_OK, and that result handed
 * back must finish the main screen too.
 */
package com.selnotro.atwork.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingListTest extends AppTestSupport {

    @Test
    public void settingRowsOpenTheirScreensAndLogoutReturnsToLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().saveLogin(app, "alice", "alice", "alice-id", "atwork", "token");
        Activity main = showTab(open(MainActivity.newIntent(app, false)), R.string.tab_me);

        click(main, R.id.about_me_setting);
        Intent settingIntent = nextStarted();
        assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        Activity setting = open(settingIntent);

        ListView list = setting.findViewById(R.id.setting_list);
        Class<?>[] screens = {MessagePushSettingActivity.class, ChangePasswordActivity.class,
                GestureCodeManagerActivity.class, LanguageSettingActivity.class, TextSizeSettingActivity.class};
        // Checked before the loop so that an added or dropped row fails here rather than as a
        // wrong screen; the array order must follow the row order.
        assertEquals(screens.length, list.getCount());
        for (int i = 0; i < screens.length; i++) {
            // Position and id are both passed as i, so a click listener keyed on either one sees
            // the same row.
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        click(setting, R.id.setting_logout_tv);
        settle();
        assertEquals(LoginWithAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(AccountManager.getInstance().isLoggedIn(app));
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        // Feeds the settings screen's RESULT_OK back to main as the answer to settingIntent; main
        // has to finish itself on it.
        shadowOf(main).receiveResult(settingIntent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }
}
