/*
 * Exercises login from a cold start: MainActivity is set up and the login screen it starts is
 * launched by hand, so each test sees which screen the app routes to. logIn types credentials,
 * taps login and waits for either a toast or the screen finishing, then returns the next started
 * intent, which is null when the login was refused. Alongside what the screens show, tests check
 * the stub server's state: the current secure code, signed agreements, and which server received a
 * request.
 */
package com.selnotro.atwork.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.preference.ApiAddressPreference;
import com.selnotro.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /** The launcher, as a user starts the app. */
    private Activity start() throws Exception {
        // MainActivity itself is not returned; the screen it starts, the plain login or the
        // remembered-account login, is what the caller inspects.
        Robolectric.buildActivity(MainActivity.class).setup();
        return launch(nextStarted());
    }

    private Intent logIn(Activity login, String username, String password) {
        // Resetting the toasts first keeps a toast from an earlier attempt from ending the wait at
        // once.
        ShadowToast.reset();
        type(login, R.id.et_login_username_EditText, username);
        type(login, R.id.et_login_password, password);
        click(login, R.id.login_login_button);
        // A refused login shows a toast and stays open, an accepted one finishes, so waiting for
        // either covers both outcomes without a fixed delay.
        waitFor(() -> ShadowToast.getLatestToast() != null || login.isFinishing());
        return nextStarted();
    }

    @Test
    public void startShowsLoginAndRightPasswordReachesMain() throws Exception {
        Activity login = start();
        assertTrue(login instanceof LoginActivity);

        // The padded, capitalised username is still expected to log in as alice.
        Intent next = logIn(login, " Alice ", "alice123");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountManager.getInstance().isLoggedIn(login));
        Activity main = launch(next);
        assertTrue(main.findViewById(R.id.main_tab_bar).isShown());
        // Once main is shown, no further screen is expected to start.
        assertNull(nextStarted());
    }

    @Test
    public void wrongPasswordIsRefusedThenSecureCodeIsAsked() throws Exception {
        Activity login = start();

        // The first wrong password is refused without asking for a secure code; after the third
        // refusal the secure code field appears.
        assertNull(logIn(login, "alice", "nope"));
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        View secureCode = login.findViewById(R.id.secure_code_layout);
        assertEquals(View.GONE, secureCode.getVisibility());

        logIn(login, "alice", "nope");
        logIn(login, "alice", "nope");
        assertEquals(View.VISIBLE, secureCode.getVisibility());

        // The right password alone is not enough now: the secure code must match.
        waitFor(() -> server.secureCodeOf("alice") != null);
        // The current code is kept so the wait below can tell it apart from the next one the
        // server issues.
        String shown = server.secureCodeOf("alice");
        // logIn fills only the username and password, so this wrong code stays in its field and
        // goes with the right password.
        type(login, R.id.et_login_secure_code, "zzzz");
        assertNull(logIn(login, "alice", "alice123"));
        assertEquals("Wrong secure code", ShadowToast.getTextOfLatestToast());

        // The refusal loads a new code.
        waitFor(() -> !shown.equals(server.secureCodeOf("alice")));
        // Typing the newly issued code, read from the server, lets the right password through.
        type(login, R.id.et_login_secure_code, server.secureCodeOf("alice"));
        Intent next = logIn(login, "alice", "alice123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unreachableServerIsReportedAsNetworkError() throws Exception {
        Activity login = start();
        // The stub is stopped after the login screen is up, so the request fails at the
        // connection, and the screen reports the network_error string.
        server.stop();

        assertNull(logIn(login, "alice", "alice123"));
        assertEquals(login.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedAccountLogsInWithPasswordOnly() throws Exception {
        // A successful login leaves the account remembered; after clearUserData the next start
        // shows the password-only screen with the stored name.
        logIn(start(), "alice", "alice123");
        AtworkApplication.clearUserData();

        Activity login = start();
        assertTrue(login instanceof LoginWithAccountActivity);
        assertEquals("Alice Chen", ((TextView) login.findViewById(R.id.tv_user_name)).getText().toString());

        type(login, R.id.et_password_input, "alice123");
        click(login, R.id.login_button);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Switching account goes to the plain login screen.
        AtworkApplication.clearUserData();
        Activity again = start();
        click(again, R.id.switch_account);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void userWhoMustSignSeesTheAgreementBeforeTheApp() throws Exception {
        // Bob's login reaches main, and main then starts the agreement screen over it.
        Activity main = launch(logIn(start(), "bob", "bob123"));

        Intent agreement = nextStarted();
        assertEquals(LoginSignAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        Activity sign = launch(agreement);

        // Confirming before ticking cb_select is expected to sign nothing on the server.
        click(sign, R.id.title_bar_common_right_text);
        assertTrue(!server.isAgreementSigned("bob"));

        click(sign, R.id.cb_select);
        click(sign, R.id.title_bar_common_right_text);
        waitFor(sign::isFinishing);
        assertTrue(server.isAgreementSigned("bob"));
        // Signing finishes the agreement screen only; main stays open.
        assertTrue(!main.isFinishing());
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    public void savedApiAddressIsUsedByTheNextRequest() throws Exception {
        // A second stub server receives requests once its address is saved; it is stopped in
        // finally even when an assertion fails.
        StubServer other = new StubServer(0);
        other.start();
        try {
            Activity login = start();
            // The API setting link must be shown on the small screen set by the Config qualifiers
            // before it is clicked.
            assertTrue(login.findViewById(R.id.tv_api_setting).isShown());
            click(login, R.id.tv_api_setting);
            Activity setting = launch(nextStarted());
            type(setting, R.id.et_api_address, other.baseUrl());
            type(setting, R.id.et_domain_id, "atwork");
            click(setting, R.id.save);
            assertTrue(setting.isFinishing());

            // As on the next start of the app.
            AppConfig.apiUrl = "http://127.0.0.1:1/";
            ApiAddressPreference.getInstance().load(login);
            Intent next = logIn(login, "alice", "alice123");
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The profile request reached the second server, and the default server received no
            // request at all.
            assertEquals("/v1/users/me", other.lastRequestPath());
            assertNull(server.lastRequestPath());
        } finally {
            other.stop();
        }
    }
}
