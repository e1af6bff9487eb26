/*
 * Robolectric tests for the wallet. They cover the balance display, binding a mobile with an SMS
 * code, setting, changing and resetting the pay password, changing the mobile, and the input rules
 * on those screens. Each flow opens the wallet from the about-me tab, taps a function row by its
 * title, and opens each next screen from the intent the app started, asserting its class. SMS
 * codes are read back from the test server, and the outcome is checked on the server (pay
 * password, wallet mobile) as well as on screen. Toast checks compare against the latest toast's
 * text, so steps that raise toasts run strictly in order.
 */
package com.selnotro.atwork.modules.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.wallet.activity.ChangeWalletPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletPayManagerActivity;
import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;
import com.selnotro.atwork.modules.wallet.fragment.PayPsdInputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTestSupport {

    private static Activity logIn(String username, String password) throws Exception {
        // Setting up the main activity starts the login screen, which the test launches from the
        // caught intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity login = launch(nextStarted());
        type(login, R.id.et_login_username_EditText, username);
        type(login, R.id.et_login_password, password);
        click(login, R.id.login_login_button);
        // A successful login finishes its screen and starts the main screen, which is returned.
        waitFor(login::isFinishing);
        return open(nextStarted());
    }

    /** The about-me tab's wallet row opens the wallet home, which shows the server's balance. */
    private static Activity openWallet(Activity main) throws Exception {
        showTab(main, R.string.tab_me);
        // The wallet row has to be visible for this user before it is clicked.
        assertEquals(View.VISIBLE, main.findViewById(R.id.about_me_wallet).getVisibility());
        click(main, R.id.about_me_wallet);
        Activity wallet = open(started(MyWalletActivity.class));
        // Waits until the balance has been filled in from the server.
        waitFor(() -> text(wallet, R.id.tv_coin_balance).length() > 0);
        return wallet;
    }

    /** From the wallet home's pay password row to the pay password screen of an activated wallet. */
    private static Activity openPayManager(Activity main) throws Exception {
        tapFunction(openWallet(main), R.string.pay_password_manager);
        return open(started(WalletPayManagerActivity.class));
    }

    private static void tapFunction(Activity wallet, int titleRes) {
        RecyclerView list = wallet.findViewById(R.id.rv_wallet_functions);
        String title = wallet.getString(titleRes);
        // Only laid-out children are checked, so a row that is not yet bound makes this fail with
        // the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.tv_wallet_function_title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                list.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Waits for the screen the app starts next, which must be of the given class. */
    private static Intent started(Class<?> type) {
        List<Intent> intents = new ArrayList<>();
        // Collects the first non-null started intent; the list keeps it, because a lambda may
        // capture only effectively final locals.
        waitFor(() -> {
            Intent intent = nextStarted();
            if (intent != null) {
                intents.add(intent);
            }
            return !intents.isEmpty();
        });
        assertEquals(type.getName(), intents.get(0).getComponent().getClassName());
        return intents.get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void input(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // InputInfoEditText wraps its field, so the text goes to the inner EditText; any other id
        // has to be a plain EditText or the cast fails.
        EditText editText = view instanceof InputInfoEditText ? ((InputInfoEditText) view).getEtInput() : (EditText) view;
        editText.setText(text);
    }

    private static void waitForToast(Activity activity, int resId) {
        String expected = activity.getString(resId);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void waitForToast(String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Asks for an SMS code on the screen and answers the code that the SMS gateway sent, once the
     * screen has taken the server's answer (its toast would otherwise land after a later one).
     */
    private String sendCode(Activity screen, String mobile) {
        click(screen, R.id.tv_send_secure_code);
        // The server records the code per mobile, and the lookup gives null until a code has been
        // sent.
        waitFor(() -> server.smsCodeSentTo(mobile) != null);
        waitForToast(screen, R.string.secure_code_sent_successfully);
        return server.smsCodeSentTo(mobile);
    }

    @Test
    public void walletRowShowsTheServersBalance() throws Exception {
        Activity wallet = openWallet(logInAsAlice());
        // 123.45 coins and 80 bonus points are the test server's data for this user.
        assertEquals("123.45", text(wallet, R.id.tv_coin_balance));
        assertEquals("coins", text(wallet, R.id.tv_unit));
        assertEquals("80", text(wallet, R.id.tv_bonus_point_balance));
    }

    @Test
    public void newWalletBindsTheMobileWithTheSmsCodeAndSetsThePayPassword() throws Exception {
        // This user's wallet is not yet activated, so the pay password row leads to binding a
        // mobile first.
        Activity wallet = openWallet(logIn("wendy", "wendy123"));
        tapFunction(wallet, R.string.pay_password_manager);
        Activity bind = open(started(WalletBindMobileActivity.class));
        assertEquals(wallet.getString(R.string.bind_mobile), text(bind, R.id.title_bar_common_title));

        input(bind, R.id.et_input_mobile, "13900000020");
        String code = sendCode(bind, "13900000020");
        // Picks a code that cannot be the sent one: if the sent code is 000000 it enters 111111,
        // and otherwise it enters 000000.
        input(bind, R.id.et_input_secure_code, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.title_bar_common_right_text);
        // The rejection toast is matched as literal text rather than a resource, and the bind
        // screen stays open.
        waitForToast("Wrong secure code");
        assertFalse(bind.isFinishing());

        input(bind, R.id.et_input_secure_code, code);
        click(bind, R.id.title_bar_common_right_text);
        // The right code moves straight on to the forced set-password screen and finishes the bind
        // screen.
        Activity setPassword = open(started(WalletForcedSetPayPasswordActivity.class));
        assertTrue(bind.isFinishing());
        input(setPassword, R.id.et_input_password, "135790");
        input(setPassword, R.id.et_input_password_again, "135790");
        click(setPassword, R.id.title_bar_common_right_text);
        waitFor(setPassword::isFinishing);
        // Both the bound mobile and the new pay password are confirmed on the server.
        assertEquals("13900000020", server.walletMobileOf("wendy"));
        assertTrue(server.isPayPassword("wendy", "135790"));
    }

    @Test
    public void payPasswordChangesOnlyWithTheOriginalOne() throws Exception {
        Activity manager = openPayManager(logInAsAlice());
        click(manager, R.id.rl_modify_pay_password);
        Activity change = open(started(ChangeWalletPayPasswordActivity.class));

        // 111111 is not the original password, so the change is refused.
        input(change, R.id.et_input_original_password, "111111");
        input(change, R.id.et_input_password, "135790");
        input(change, R.id.et_input_password_again, "135790");
        click(change, R.id.title_bar_common_right_text);
        waitForToast("Wrong pay password");
        // The stored password is still 246810 after the refusal.
        assertTrue(server.isPayPassword("alice", "246810"));

        // Only the original field changes; the new-password entries from the first attempt stay in
        // place.
        input(change, R.id.et_input_original_password, "246810");
        click(change, R.id.title_bar_common_right_text);
        waitFor(change::isFinishing);
        assertTrue(server.isPayPassword("alice", "135790"));
    }

    @Test
    public void forgottenPayPasswordIsResetWithTheSmsCode() throws Exception {
        Activity manager = openPayManager(logInAsAlice());
        click(manager, R.id.rl_find_pay_password);
        Activity find = open(started(WalletForcedSetPayPasswordActivity.class));
        // The reset screen comes prefilled with the bound mobile.
        assertEquals("13800000001", ((InputInfoEditText) find.findViewById(R.id.et_input_mobile)).getText());

        input(find, R.id.et_input_secure_code, sendCode(find, "13800000001"));
        input(find, R.id.et_input_password, "975310");
        input(find, R.id.et_input_password_again, "975310");
        click(find, R.id.title_bar_common_right_text);
        waitFor(find::isFinishing);
        assertTrue(server.isPayPassword("alice", "975310"));
    }

    @Test
    public void mobileChangesWithTheSmsCodeAndThePayPassword() throws Exception {
        Activity manager = openPayManager(logInAsAlice());
        // The manager screen shows the currently bound mobile.
        assertEquals("13800000001", text(manager, R.id.tv_mobile));
        click(manager, R.id.rl_modify_mobile);
        Activity change = open(started(WalletBindMobileActivity.class));
        assertEquals("13800000001", text(change, R.id.tv_mobile_original));

        input(change, R.id.et_input_mobile, "13900000001");
        input(change, R.id.et_input_secure_code, sendCode(change, "13900000001"));
        // A new mobile with a right code still needs the pay password; 111111 is refused and the
        // server keeps the old number.
        enterPayPassword(change, "111111");
        waitForToast("Wrong pay password");
        assertEquals("13800000001", server.walletMobileOf("alice"));

        enterPayPassword(change, "246810");
        waitFor(change::isFinishing);
        assertEquals("13900000001", server.walletMobileOf("alice"));
    }

    /** Done on the mobile screen asks for the pay password in the dialog; typing 6 digits sends it. */
    private static void enterPayPassword(Activity screen, String password) {
        click(screen, R.id.title_bar_common_right_text);
        settle();
        // The pay dialog is a child fragment tagged inputPayPassword under the screen's container
        // fragment.
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        PayPsdInputDialog dialog = (PayPsdInputDialog) fragment.getChildFragmentManager().findFragmentByTag("inputPayPassword");
        assertNotNull(dialog);
        ((PayPsdInputView) dialog.getView().findViewById(R.id.v_input_pay)).setText(password);
        settle();
    }

    @Test
    public void payPasswordAndMobileRules() throws Exception {
        Activity main = logInAsAlice();

        // The pay password view reports the password once its 6th digit is typed, and takes no more.
        List<String> done = new ArrayList<>();
        // Built directly with no attribute set, outside any screen layout.
        PayPsdInputView view = new PayPsdInputView(main, null);
        view.setOnPasswordInputDoneListener(done::add);
        // Five digits are not yet a full password, so the listener has not fired.
        view.setText("12345");
        assertTrue(done.isEmpty());
        // Appending two digits to five would make seven; the view keeps the first six, 123456, and
        // reports them once.
        view.append("67");
        assertEquals("123456", view.getPasswordString());
        assertEquals(1, done.size());
        assertEquals("123456", done.get(0));

        // The new password: both entries must match, be 6 digits and differ from the original.
        Activity change = open(ChangeWalletPayPasswordActivity.getIntent(RuntimeEnvironment.getApplication()));
        // Done starts out disabled on the empty form.
        assertFalse(change.findViewById(R.id.title_bar_common_right_text).isEnabled());
        input(change, R.id.et_input_original_password, "246810");
        input(change, R.id.et_input_password, "123456");
        // The two new entries differ in their last digit.
        input(change, R.id.et_input_password_again, "123457");
        click(change, R.id.title_bar_common_right_text);
        waitForToast(change, R.string.new_pwd_input_different);
        // Matching entries of five digits fail the length rule.
        input(change, R.id.et_input_password, "12345");
        input(change, R.id.et_input_password_again, "12345");
        click(change, R.id.title_bar_common_right_text);
        waitForToast(change, R.string.please_set_6_digit_password_tip);
        // Six digits equal to the original 246810 fail the rule that the new password must differ.
        input(change, R.id.et_input_password, "246810");
        input(change, R.id.et_input_password_again, "246810");
        click(change, R.id.title_bar_common_right_text);
        waitForToast(change, R.string.new_pwd_and_old_pwd_are_not_the_same);
        // None of the three refusals closes the screen.
        assertFalse(change.isFinishing());

        // An SMS code goes only to a well-formed mobile.
        Activity bind = open(WalletBindMobileActivity.getIntent(RuntimeEnvironment.getApplication(), WalletBindMobileActivity.Mode.MODIFY));
        // 1390000 has only seven digits, too short for a mobile.
        input(bind, R.id.et_input_mobile, "1390000");
        click(bind, R.id.tv_send_secure_code);
        waitForToast(bind, R.string.input_mobile_format_warn);
        // The server recorded no code for the malformed number.
        assertNull(server.smsCodeSentTo("1390000"));
    }
}
