/*
 * Robolectric tests for giving and grabbing red envelopes in a discussion, checked against the
 * test server's coin balances and messages. Balances are kept in cents: the balance shown as
 * 123.45 is 12345 on the server. openGiveScreen walks from the about-me tab through the wallet and
 * the discussion picker to the give screen, and pay presses give and types the pay password into
 * the dialog that opens. Grab tests first give an envelope with giveLuckyEnvelope, then open the
 * discussion's chat, find the envelope row by its message type, tap its bubble and read the grab
 * dialog. The lookup helpers wait for screens and dialogs, because they appear only after the app
 * has worked.
 */
package com.selnotro.atwork.modules.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;
import com.selnotro.atwork.modules.wallet.fragment.GrabRedEnvelopeDialog;
import com.selnotro.atwork.modules.wallet.fragment.PayPsdInputDialog;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest extends AppTestSupport {

    private static Intent started(Class<?> type) {
        Intent[] intent = new Intent[1];
        // Waits until a started screen is reported; the one-slot array carries the intent out of
        // the lambda, which may only capture effectively final locals.
        waitFor(() -> (intent[0] = nextStarted()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Wallet home → give red envelopes → pick "Product team" → the give screen for it. */
    private static Activity openGiveScreen() throws Exception {
        Activity main = showTab(logInAsAlice(), R.string.tab_me);
        click(main, R.id.about_me_wallet);
        Activity wallet = open(started(MyWalletActivity.class));
        tap((RecyclerView) wallet.findViewById(R.id.rv_wallet_functions), wallet.getString(R.string.give_red_envelope));
        Intent selectIntent = started(SelectDiscussionListActivity.class);
        Activity select = open(selectIntent);
        tap((RecyclerView) select.findViewById(R.id.rv_select_discussion), "Product team");
        click(select, R.id.title_bar_common_right_text);
        // The picker's result is handed back to the wallet, which then starts the give screen for
        // the picked discussion.
        shadowOf(wallet).receiveResult(selectIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Activity give = open(started(GiveRedEnvelopeActivity.class));
        // The balance line is filled in from the server; 123.45 is the starting balance.
        waitFor(() -> ((TextView) give.findViewById(R.id.tv_balance_area)).getText().toString().contains("123.45"));
        return give;
    }

    private static PayPsdInputDialog payDialog(Activity give) {
        // The pay dialog is a child fragment of the screen's container fragment, tagged
        // inputPayPassword.
        Fragment fragment = ((FragmentActivity) give).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        PayPsdInputDialog dialog = (PayPsdInputDialog) fragment.getChildFragmentManager().findFragmentByTag("inputPayPassword");
        assertNotNull(dialog);
        return dialog;
    }

    private static PayPsdInputDialog pay(Activity give, String password) {
        click(give, R.id.tv_give);
        // Settling lets the pay dialog attach before payDialog looks it up.
        settle();
        PayPsdInputDialog dialog = payDialog(give);
        ((PayPsdInputView) dialog.getView().findViewById(R.id.v_input_pay)).setText(password);
        settle();
        return dialog;
    }

    @Test
    public void aliceGivesTwoSharesToADiscussion() throws Exception {
        Activity give = openGiveScreen();
        type(give, R.id.et_input_envelope_count, "2");
        type(give, R.id.et_input_envelope_money, "3.00");
        settle();
        // 246810 is the right pay password, and the give screen finishes once the envelope is
        // given.
        pay(give, "246810");
        waitFor(give::isFinishing);

        // Giving 3.00 takes 300 cents from the starting 12345.
        assertEquals(12345 - 300, server.coinBalanceOf("alice"));
        // The envelope message is posted to discussion d-product, and the test waits until it is
        // the last message there.
        waitFor(() -> {
            Map<String, Object> last = server.lastMessageOf("alice", "d-product");
            return last != null && "red_envelope".equals(last.get("body_type"));
        });
        // With no remark typed, the message carries Best wishes.
        assertEquals("Best wishes", server.lastMessageOf("alice", "d-product").get("remark"));
    }

    @Test
    public void anAmountWithCentsIsGivenToTheCent() throws Exception {
        giveLuckyEnvelope("2", "1.15");
        // 1.15 is taken as exactly 115 cents.
        assertEquals(12345 - 115, server.coinBalanceOf("alice"));
    }

    @Test
    public void giveFormRules() throws Exception {
        // More envelopes than the limit, or more money than the balance, keep the give button off;
        // a wrong pay password takes nothing.
        Activity give = openGiveScreen();
        View giveButton = give.findViewById(R.id.tv_give);
        // 101 envelopes is past the count limit.
        type(give, R.id.et_input_envelope_count, "101");
        type(give, R.id.et_input_envelope_money, "1");
        settle();
        assertFalse(giveButton.isEnabled());

        type(give, R.id.et_input_envelope_count, "2");
        // 200 coins exceeds the 123.45 balance, and a toast says so.
        type(give, R.id.et_input_envelope_money, "200");
        settle();
        assertFalse(giveButton.isEnabled());
        assertEquals(give.getString(R.string.wallet_balance_not_enough, ""), ShadowToast.getTextOfLatestToast());

        type(give, R.id.et_input_envelope_money, "1");
        settle();
        assertTrue(giveButton.isEnabled());
        // 111111 is the wrong password, so a retry alert opens and the balance stays at 12345.
        PayPsdInputDialog first = pay(give, "111111");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(give.getString(R.string.input_password_wrong), shadowOf(retry).getMessage().toString());
        assertFalse(give.isFinishing());
        assertEquals(12345, server.coinBalanceOf("alice"));

        // "Enter again" asks for the pay password anew; the right one gives the envelope.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        settle();
        PayPsdInputDialog second = payDialog(give);
        // Enter again builds a new pay dialog instance rather than showing the first one again.
        assertNotSame(first, second);
        ((PayPsdInputView) second.getView().findViewById(R.id.v_input_pay)).setText("246810");
        waitFor(give::isFinishing);
        // The right password now gives 1.00, which takes 100 cents.
        assertEquals(12345 - 100, server.coinBalanceOf("alice"));
    }

    /** Alice gives "Product team" a lucky envelope of the shares and total; its transaction on the server. */
    private String giveLuckyEnvelope(String count, String money) throws Exception {
        Activity give = openGiveScreen();
        type(give, R.id.et_input_envelope_count, count);
        type(give, R.id.et_input_envelope_money, money);
        settle();
        pay(give, "246810");
        waitFor(give::isFinishing);
        waitFor(() -> "red_envelope".equals(server.lastMessageOf("alice", "d-product").get("body_type")));
        // The envelope message carries the transaction id, which grab tests pass to the server
        // helper.
        return (String) server.lastMessageOf("alice", "d-product").get("transaction_id");
    }

    private static Activity openChat() throws Exception {
        Activity chat = open(ChatDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "d-product"));
        // The chat counts as ready once its adapter holds an envelope row.
        waitFor(() -> envelopeRow(chat) >= 0);
        return chat;
    }

    private static int envelopeRow(Activity chat) {
        ListView list = chat.findViewById(R.id.chat_detail_list_view);
        // Searches the adapter's items rather than the laid-out children, so a row off screen is
        // still found; -1 means there is no envelope yet.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof RedEnvelopeChatMessage) {
                return i;
            }
        }
        return -1;
    }

    /** The red envelope row of the chat: its bubble's status text, after a tap on it when asked. */
    private static String envelopeBubble(Activity chat, boolean tap) {
        ListView list = chat.findViewById(R.id.chat_detail_list_view);
        // Asks the adapter for a fresh row view at the envelope's position, with no recycled view.
        View row = list.getAdapter().getView(envelopeRow(chat), null, list);
        if (tap) {
            // The click goes through the list, with the row index as both position and id, so it
            // reaches the list's item listener the way a user tap would.
            list.performItemClick(row, envelopeRow(chat), envelopeRow(chat));
        }
        return ((TextView) row.findViewById(R.id.chat_message_red_envelope).findViewById(R.id.tv_handle_red_envelope)).getText().toString();
    }

    private static GrabRedEnvelopeDialog grabDialog(Activity chat) {
        GrabRedEnvelopeDialog[] dialog = new GrabRedEnvelopeDialog[1];
        // The grab dialog is a child fragment tagged grabRedEnvelope under the chat's container
        // fragment, and the array slot lets the lambda hand it out.
        waitFor(() -> (dialog[0] = (GrabRedEnvelopeDialog) ((FragmentActivity) chat).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getChildFragmentManager().findFragmentByTag("grabRedEnvelope")) != null);
        settle();
        return dialog[0];
    }

    @Test
    public void grabbingFromTheChatRowCreditsTheWalletOnce() throws Exception {
        giveLuckyEnvelope("2", "3.00");
        // earlier is loaded before the grab and keeps showing the ungrabbed bubble, while chat is
        // the screen that grabs.
        Activity earlier = openChat();
        Activity chat = openChat();
        assertEquals(chat.getString(R.string.click_to_gain), envelopeBubble(chat, true));

        GrabRedEnvelopeDialog dialog = grabDialog(chat);
        // The grabbed share is the balance gained over the 12345 - 300 left after giving.
        long grabbed = server.coinBalanceOf("alice") - (12345 - 300);
        // Two shares of 300 cents with at least one cent each put either share between 1 and 299.
        assertTrue(grabbed >= 1 && grabbed <= 299);
        // The dialog shows the share as formatted by RedEnvelopeHelper.formatMoney.
        assertEquals(RedEnvelopeHelper.formatMoney(grabbed), ((TextView) dialog.getView().findViewById(R.id.tv_money_info)).getText().toString());
        assertEquals(chat.getString(R.string.click_to_check), envelopeBubble(chat, false));

        // The same envelope on a screen loaded before the grab: the server refuses a second grab,
        // and the detail opens instead.
        envelopeBubble(earlier, true);
        // Tapping the stale bubble ends at the detail screen, and the balance below reflects a
        // single grab.
        started(RedEnvelopeDetailActivity.class);
        assertEquals(12345 - 300 + grabbed, server.coinBalanceOf("alice"));
    }

    @Test
    public void detailListsTheGrabsOfALuckyEnvelope() throws Exception {
        String transactionId = giveLuckyEnvelope("3", "1.00");
        // Two other users grab through the server helper, which returns each share in cents.
        long carol = server.grabAs("carol", transactionId);
        long bob = server.grabAs("bob", transactionId);
        Activity chat = openChat();
        envelopeBubble(chat, true);
        // The giver takes the third share and then opens the detail from the grab dialog.
        grabDialog(chat).getView().findViewById(R.id.tv_check_detail).performClick();
        Activity detail = open(started(RedEnvelopeDetailActivity.class));

        // Each share holds a cent at least, and the three add up to the envelope's money.
        long alice = server.coinBalanceOf("alice") - (12345 - 100);
        // Each share is at least one cent.
        assertTrue(carol >= 1 && bob >= 1 && alice >= 1);
        // The three shares add up to the 100 cents given.
        assertEquals(100, carol + bob + alice);
        RecyclerView records = detail.findViewById(R.id.rv_grabbed_info);
        for (String record : new String[] {"Carol", "Bob", "Alice"}) {
            tap(records, record);
        }
        // With every share taken, the status reports the whole 1.00 as grabbed out.
        assertEquals(detail.getString(R.string.red_envelope_grabbed_out_status, "1.00", "coins"),
                ((TextView) detail.findViewById(R.id.tv_grabbed_status)).getText().toString());
        // A repeat grab by carol yields this fixed value from the server helper instead of an
        // amount of at most 100.
        assertEquals(207042, server.grabAs("carol", transactionId));

        // Alice's chat tells her of the grabs of her envelope.
        Activity again = openChat();
        assertTrue(listRowShowing(again.findViewById(R.id.chat_detail_list_view), "Red envelope: you grabbed one from yourself") >= 0);
        // A notice is nobody's message: it sits in the middle of the chat.
        ListView notices = again.findViewById(R.id.chat_detail_list_view);
        View notice = notices.getAdapter().getView(listRowShowing(notices, "Red envelope: you grabbed one from yourself"), null, notices);
        // Masking keeps only the horizontal gravity bits, so any vertical gravity set alongside
        // does not affect the comparison.
        assertEquals(Gravity.CENTER_HORIZONTAL, ((LinearLayout) notice).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The notice of carol's grab can arrive later than the chat loads, so the test waits for
        // it.
        waitFor(() -> listRowShowing(again.findViewById(R.id.chat_detail_list_view), "Red envelope: Carol Wang grabbed one from you") >= 0);
    }
}
