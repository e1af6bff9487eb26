package com.selnotro.atwork.modules.bing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BingTest extends AppTestSupport {


    private static View findTile(View root, String name) {
        if (root instanceof AppItemView && name.equals(((TextView) root.findViewById(R.id.app_name)).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findTile(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Alice opens the Bing app in the apps tab; the list shows once her bings came. */
    private static Activity openBingList(int rows) throws Exception {
        Activity main = showTab(logInAsAlice(), R.string.tab_app);
        waitFor(() -> findTile(main.getWindow().getDecorView(), "Bing") != null);
        findTile(main.getWindow().getDecorView(), "Bing").performClick();
        Intent intent = nextStarted();
        assertEquals(BingListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = open(intent);
        waitFor(() -> rows(list).getChildCount() == rows);
        return list;
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.rv_bing_list);
    }

    private static View row(Activity list, int position) {
        return rows(list).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Picks the filter item (R.id.rl_*_item) in the popup under the title bar. */
    private static void filter(Activity list, int itemId) {
        click(list, R.id.title_bar_common_right_text);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(itemId).performClick();
        settle();
    }

    @Test
    public void bingAppListsAlicesSentAndReceivedBingsAndFiltersThem() throws Exception {
        Activity list = openBingList(3);
        assertEquals("Alice Chen sent a bing", text(row(list, 0), R.id.tv_title));
        assertEquals("Release review moved to Thursday", text(row(list, 0), R.id.tv_content));
        assertEquals("Carol Wang sent a bing", text(row(list, 1), R.id.tv_title));
        assertEquals("Bob Li sent a bing", text(row(list, 2), R.id.tv_title));
        assertEquals("Please sign the contract before noon", text(row(list, 2), R.id.tv_content));

        filter(list, R.id.rl_send_item);
        waitFor(() -> rows(list).getChildCount() == 1);
        assertEquals("Sent by me", text(list.findViewById(R.id.bing_list_title_bar), R.id.title_bar_common_right_text));
        assertEquals("Alice Chen sent a bing", text(row(list, 0), R.id.tv_title));

        filter(list, R.id.rl_receive_item);
        waitFor(() -> rows(list).getChildCount() == 2);
        assertEquals("Carol Wang sent a bing", text(row(list, 0), R.id.tv_title));
        assertEquals("Bob Li sent a bing", text(row(list, 1), R.id.tv_title));
    }

    /**
     * A row tells the viewer's state: an unconfirmed bing is yellow and asks for the confirmation;
     * a confirmed one counts the new replies (marked when one mentions the viewer); the sender's
     * own bing counts the receivers who have not confirmed and the repliers.
     */
    @Test
    public void bingRowsShowConfirmationRepliesAndIcons() throws Exception {
        Activity list = openBingList(3);

        View sent = row(list, 0);
        assertEquals("1 not confirmed", text(sent, R.id.tv_confirm_info));
        assertEquals("1 replied", text(sent, R.id.tv_reply_info));
        assertTrue(shown(sent, R.id.iv_star) && shown(sent, R.id.iv_attach) && !shown(sent, R.id.iv_link));
        assertTrue(!shown(sent, R.id.iv_self_confirm) && !shown(sent, R.id.tv_at));

        View voice = row(list, 1);
        assertEquals("12\"", text(voice, R.id.tv_voice));
        assertTrue(!shown(voice, R.id.tv_content) && !shown(voice, R.id.tv_confirm_info));
        assertEquals("1 new replies", text(voice, R.id.tv_reply_info));
        assertTrue(shown(voice, R.id.tv_at) && shown(voice, R.id.iv_self_confirm));
        ViewGroup unread = voice.findViewById(R.id.v_unread_imageview);
        assertEquals(View.VISIBLE, unread.getChildAt(1).getVisibility());

        View unconfirmed = row(list, 2);
        assertEquals("Tap to confirm", text(unconfirmed, R.id.tv_reply_info));
        assertEquals(list.getColor(R.color.bing_un_confirm_yellow), ((ColorDrawable) unconfirmed.getBackground()).getColor());
        assertTrue(shown(unconfirmed, R.id.iv_link) && !shown(unconfirmed, R.id.iv_self_confirm) && !shown(unconfirmed, R.id.tv_at));
        unread = unconfirmed.findViewById(R.id.v_unread_imageview);
        assertEquals(View.GONE, unread.getChildAt(1).getVisibility());
    }
}
