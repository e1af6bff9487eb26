package com.selnotro.atwork.modules.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;
import com.selnotro.atwork.modules.wallet.fragment.PayPsdInputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest extends AppTestSupport {

    private static Intent started(Class<?> type) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = nextStarted()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        return view instanceof ViewGroup && row((ViewGroup) view, text) != null;
    }

    private static void tap(RecyclerView list, String text) {
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            return row(list, text) != null;
        });
        row(list, text).performClick();
        settle();
    }

    /** Wallet home → give red envelopes → pick "Product team" → the give screen for it. */
    private static Activity openGiveScreen() throws Exception {
        Activity main = showTab(logInAsAlice(), R.string.tab_me);
        click(main, R.id.about_me_wallet);
        Activity wallet = open(started(MyWalletActivity.class));
        tap(wallet.findViewById(R.id.rv_wallet_functions), wallet.getString(R.string.give_red_envelope));
        Intent selectIntent = started(SelectDiscussionListActivity.class);
        Activity select = open(selectIntent);
        tap(select.findViewById(R.id.rv_select_discussion), "Product team");
        click(select, R.id.title_bar_common_right_text);
        shadowOf(wallet).receiveResult(selectIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Activity give = open(started(GiveRedEnvelopeActivity.class));
        waitFor(() -> ((TextView) give.findViewById(R.id.tv_balance_area)).getText().toString().contains("123.45"));
        return give;
    }

    private static void pay(Activity give, String password) {
        click(give, R.id.tv_give);
        settle();
        Fragment fragment = ((FragmentActivity) give).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        PayPsdInputDialog dialog = (PayPsdInputDialog) fragment.getChildFragmentManager().findFragmentByTag("inputPayPassword");
        assertNotNull(dialog);
        ((PayPsdInputView) dialog.getView().findViewById(R.id.v_input_pay)).setText(password);
        settle();
    }

    @Test
    public void aliceGivesTwoSharesToADiscussion() throws Exception {
        Activity give = openGiveScreen();
        type(give, R.id.et_input_envelope_count, "2");
        type(give, R.id.et_input_envelope_money, "3.00");
        settle();
        pay(give, "246810");
        waitFor(give::isFinishing);

        assertEquals(12345 - 300, server.coinBalanceOf("alice"));
        waitFor(() -> {
            Map<String, Object> last = server.lastMessageOf("alice", "d-product");
            return last != null && "red_envelope".equals(last.get("body_type"));
        });
        assertEquals("Best wishes", server.lastMessageOf("alice", "d-product").get("remark"));
    }

    @Test
    public void giveFormRules() throws Exception {
        // More envelopes than the limit, or more money than the balance, keep the give button off;
        // a wrong pay password takes nothing.
        Activity give = openGiveScreen();
        View giveButton = give.findViewById(R.id.tv_give);
        type(give, R.id.et_input_envelope_count, "101");
        type(give, R.id.et_input_envelope_money, "1");
        settle();
        assertFalse(giveButton.isEnabled());

        type(give, R.id.et_input_envelope_count, "2");
        type(give, R.id.et_input_envelope_money, "200");
        settle();
        assertFalse(giveButton.isEnabled());
        assertEquals(give.getString(R.string.wallet_balance_not_enough, ""), ShadowToast.getTextOfLatestToast());

        type(give, R.id.et_input_envelope_money, "1");
        settle();
        assertTrue(giveButton.isEnabled());
        pay(give, "111111");
        waitFor(() -> "Wrong pay password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(give.isFinishing());
        assertEquals(12345, server.coinBalanceOf("alice"));
    }
}
