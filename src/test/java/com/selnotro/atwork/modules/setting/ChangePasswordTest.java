/*
 * Tests password changes: a voluntary change by Alice from ChangePasswordActivity, and a forced
 * change by Carol, who is sent to that screen in INIT_CHANGE mode right after login. The local
 * logIn starts the app, fills the login screen it shows and waits for that screen to finish; save
 * fills the password fields, confirms and returns the toast that appears. Tests check the screens
 * and also the stub server's view of tokens and of the must-change flag.
 */
package com.selnotro.atwork.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AppTestSupport {

    /** Starts the app and logs in on the login screen it shows; the next screen's intent. */
    private Intent logIn(String username, String password, int usernameId, int passwordId, int buttonId) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity login = launch(nextStarted());
        // A usernameId of 0 skips the username, for the remembered-account screen, which asks only
        // for a password.
        if (usernameId != 0) {
            type(login, usernameId, username);
        }
        type(login, passwordId, password);
        click(login, buttonId);
        // It waits only for the login screen to finish, so it suits logins expected to succeed.
        waitFor(login::isFinishing);
        return nextStarted();
    }

    private Intent logIn(String username, String password) throws Exception {
        return logIn(username, password, R.id.et_login_username_EditText, R.id.et_login_password, R.id.login_login_button);
    }

    /** Types the passwords and saves; the toast shown, if any. */
    private String save(Activity screen, String oldPassword, String newPassword) {
        ShadowToast.reset();
        // Null skips the old-password field, as in INIT_CHANGE mode, where that field is hidden.
        if (oldPassword != null) {
            type(screen, R.id.change_password_old_password, oldPassword);
        }
        type(screen, R.id.change_password_new_password, newPassword);
        // The confirmation always repeats the new password.
        type(screen, R.id.change_password_confirm_new_password, newPassword);
        click(screen, R.id.title_bar_common_right_text);
        // Resetting first makes the wait end on this save's toast rather than an earlier one.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changeFromTheScreenNeedsTheOldPasswordAndRenewsTheToken() throws Exception {
        logIn("alice", "alice123");
        String oldToken = AccountManager.getInstance().getAccessToken(AtworkApplication.appContext);
        Activity screen = launch(ChangePasswordActivity.newIntent(AtworkApplication.appContext));

        // The rules came with the login: letters and digits.
        assertEquals("Use at least 6 characters, with letters and digits", save(screen, "alice123", "abcdefg"));
        assertEquals("Wrong old password", save(screen, "nope", "alice456"));
        // Both refusals leave the screen open.
        assertFalse(screen.isFinishing());

        assertEquals("Password changed", save(screen, "alice123", "alice456"));
        assertTrue(screen.isFinishing());
        String newToken = AccountManager.getInstance().getAccessToken(AtworkApplication.appContext);
        // A successful change replaces the stored access token; the server accepts the new one and
        // rejects the old.
        assertNotEquals(oldToken, newToken);
        assertTrue(server.isTokenValid(newToken));
        assertFalse(server.isTokenValid(oldToken));

        // The remembered account logs in with the new password.
        AtworkApplication.clearUserData();
        // After clearUserData the start shows the remembered-account screen, hence the 0 username
        // id and that screen's own password field and button.
        Intent next = logIn("alice", "alice456", 0, R.id.et_password_input, R.id.login_button);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void userWhoMustChangeChangesBeforeEnteringTheApp() throws Exception {
        Intent next = logIn("carol", "carol123");
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        // The mode travels as a serializable extra.
        assertEquals(ChangePasswordActivity.Mode.INIT_CHANGE, next.getSerializableExtra(ChangePasswordActivity.DATA_MODE));
        assertTrue(AccountSettings.getInstance().isNeedChangePassword());

        Activity screen = launch(next);
        // INIT_CHANGE hides the old-password row, so save is given null for it.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_setting_old_password_view).getVisibility());
        assertEquals("Password changed", save(screen, null, "carol456"));

        // After the forced change, the screen starts main and finishes, and both the server and
        // AccountSettings drop the must-change flag.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertFalse(server.mustChangePassword("carol"));
        assertFalse(AccountSettings.getInstance().isNeedChangePassword());
        assertTrue(server.isTokenValid(AccountManager.getInstance().getAccessToken(AtworkApplication.appContext)));
    }
}
