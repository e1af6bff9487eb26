/*
 * Robolectric tests for the bing module. They cover the list reached from the apps tab, with its
 * filter popup and per-row indicators, and the detail screen, which confirms a bing, marks it read
 * and flags it. The detail also sends text, voice, picture and file replies, which the tests check
 * both on the test server and on screen. openBing opens the three-row list, taps a row and waits
 * until the detail's reply adapter holds the expected replies plus one, because adapter position 0
 * is the bing itself. reply shifts positions by that one, and sentReply waits for the server and
 * then the screen before tests assert.
 */
package com.selnotro.atwork.modules.bing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.activity.BingReadUnreadActivity;
import com.selnotro.atwork.modules.chat.FakeMicrophone;
import com.selnotro.atwork.modules.chat.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BingTest extends AppTestSupport {


    /**
     * Depth-first search that checks a view before its children and returns the first AppItemView
     * with that name, or null. Unlike the apps tests' helper, it does not skip hidden views.
     */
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

    /**
     * getChildAt indexes attached children by layout, which matches the adapter position only
     * while the list has not scrolled.
     */
    private static View row(Activity list, int position) {
        return rows(list).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Picks the filter item (R.id.rl_*_item) in the popup under the title bar. */
    private static void filter(Activity list, int itemId) {
        click(list, R.id.title_bar_common_right_text);
        // The filter popup is taken as the application's latest popup window, so it must be the
        // one the title tap just opened.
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
        // The "sent" filter leaves only the user's own bing, while the "received" filter leaves
        // the other two, so the two filters together cover the three rows.
        waitFor(() -> rows(list).getChildCount() == 1);
        // The title bar's right text switches to the chosen filter's label, so it shows the
        // current filter.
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
        // The sender's own bing counts the receivers who have not confirmed and the replies, with
        // no self-confirm mark and no mention mark.
        assertEquals("1 not confirmed", text(sent, R.id.tv_confirm_info));
        assertEquals("1 replied", text(sent, R.id.tv_reply_info));
        assertTrue(shown(sent, R.id.iv_star) && shown(sent, R.id.iv_attach) && !shown(sent, R.id.iv_link));
        assertTrue(!shown(sent, R.id.iv_self_confirm) && !shown(sent, R.id.tv_at));

        View voice = row(list, 1);
        // A voice bing shows its length in seconds followed by a double quote in place of the text
        // content.
        assertEquals("12\"", text(voice, R.id.tv_voice));
        assertTrue(!shown(voice, R.id.tv_content) && !shown(voice, R.id.tv_confirm_info));
        assertEquals("New replies: 1", text(voice, R.id.tv_reply_info));
        assertTrue(shown(voice, R.id.tv_at) && shown(voice, R.id.iv_self_confirm));
        ViewGroup unread = voice.findViewById(R.id.v_unread_imageview);
        // Child 1 of the unread indicator is VISIBLE on this confirmed voice row but GONE on the
        // unconfirmed row below.
        assertEquals(View.VISIBLE, unread.getChildAt(1).getVisibility());

        View unconfirmed = row(list, 2);
        assertEquals("Tap to confirm", text(unconfirmed, R.id.tv_reply_info));
        // The unconfirmed row's background must be a ColorDrawable of exactly the
        // bing_un_confirm_yellow resource color.
        assertEquals(list.getColor(R.color.bing_un_confirm_yellow), ((ColorDrawable) unconfirmed.getBackground()).getColor());
        assertTrue(shown(unconfirmed, R.id.iv_link) && !shown(unconfirmed, R.id.iv_self_confirm) && !shown(unconfirmed, R.id.tv_at));
        unread = unconfirmed.findViewById(R.id.v_unread_imageview);
        assertEquals(View.GONE, unread.getChildAt(1).getVisibility());
    }

    /** Opens the bing of the list row in its detail, once its replies came. */
    private static Activity openBing(int position, int replies) throws Exception {
        Activity list = openBingList(3);
        row(list, position).performClick();
        Intent intent = nextStarted();
        assertEquals(BingDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = open(intent);
        // The adapter holds the bing header plus its replies, so a bing with one reply is ready at
        // an item count of 2.
        waitFor(() -> replies(detail).getAdapter().getItemCount() == replies + 1);
        settle();
        return detail;
    }

    private static RecyclerView replies(Activity detail) {
        return detail.findViewById(R.id.rv_reply);
    }

    /** The row of the reply at the position (the newest first) under the bing. */
    private static View reply(Activity detail, int position) {
        // Adds one to skip the header. findViewHolderForAdapterPosition returns null for rows not
        // laid out, which makes this throw.
        return replies(detail).findViewHolderForAdapterPosition(position + 1).itemView;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> storedReplies(String bingId) {
        // The server fixture returns untyped values, so the replies list is cast without a check.
        return (List<Map<String, Object>>) server.bing(bingId).get("replies");
    }

    /** The reply that the test sent to b-0003, once the server keeps it and the detail lists it. */
    private Map<String, Object> sentReply(Activity detail) {
        // b-0003 starts with one reply, so a size of 2 means the sent reply is stored, appended at
        // index 1. The detail then lists 3 items: the header and two replies.
        waitFor(() -> storedReplies("b-0003").size() == 2);
        waitFor(() -> replies(detail).getAdapter().getItemCount() == 3);
        settle();
        return storedReplies("b-0003").get(1);
    }

    @Test
    public void openingABingConfirmsItAndMarksItRead() throws Exception {
        Activity detail = openBing(2, 0);
        // Opening the detail alone must add the user to the confirmed list and record an entry in
        // the opened map, with no further taps.
        waitFor(() -> ((List<?>) server.bing("b-0001").get("confirmed")).contains("u-0001"));
        assertTrue(((Map<?, ?>) server.bing("b-0001").get("opened")).containsKey("u-0001"));
        assertEquals("Bob Li sent a bing", text(replies(detail), R.id.tv_bing_title_label));
        assertEquals("Please sign the contract before noon", text(replies(detail), R.id.tv_bing_text));
        // The header's state changes to "All confirmed" only after the app's confirmation has gone
        // through, so the test waits on the text.
        waitFor(() -> "All confirmed".equals(text(replies(detail), R.id.tv_unread)));
    }

    @Test
    public void starFlagsTheBingAndTakesTheFlagOff() throws Exception {
        Activity detail = openBing(2, 0);
        click(detail, R.id.iv_star);
        waitFor(() -> ((List<?>) server.bing("b-0001").get("flagged_by")).contains("u-0001"));
        // the app takes the flag as set once the server's answer reaches it
        ImageView star = detail.findViewById(R.id.iv_star);
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.icon_bing_favor);
        click(detail, R.id.iv_star);
        waitFor(() -> ((List<?>) server.bing("b-0001").get("flagged_by")).isEmpty());
    }

    @Test
    public void textReplyIsStoredAndListedFirst() throws Exception {
        Activity detail = openBing(0, 1);
        type(detail, R.id.chat_detail_input_edit, "See you on Thursday");
        click(detail, R.id.chat_detail_input_send);
        Map<String, Object> stored = sentReply(detail);
        assertEquals("See you on Thursday", stored.get("text"));
        assertEquals("u-0001", stored.get("from"));
        // The newest reply comes first, so the reply just sent sits above the existing one, the
        // count reads 2, and the input is cleared.
        assertEquals("See you on Thursday", text(reply(detail, 0), R.id.tv_text_message));
        assertEquals("Noted", text(reply(detail, 1), R.id.tv_text_message));
        assertEquals("2", text(replies(detail), R.id.tv_bing_response_count));
        assertEquals("", text(detail.findViewById(R.id.chat_detail_input_area), R.id.chat_detail_input_edit));
    }

    /** A long press on one's own reply takes it back; on another's, it mentions its sender. */
    @Test
    public void ownReplyIsDeletedAnotherIsMentioned() throws Exception {
        Activity detail = openBing(1, 2);
        assertEquals("I will bring the slides", text(reply(detail, 1), R.id.tv_text_message));
        // A long press on the user's own reply opens an AlertDialog; its positive button deletes
        // the reply on the server and in the list, leaving only br-0001.
        reply(detail, 1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> storedReplies("b-0002").size() == 1);
        waitFor(() -> replies(detail).getAdapter().getItemCount() == 2);
        assertEquals("br-0001", storedReplies("b-0002").get(0).get("msg_id"));

        // A long press on another person's reply puts "@" plus the sender's name and a trailing
        // space into the input.
        reply(detail, 0).performLongClick();
        waitFor(() -> text(detail.findViewById(R.id.chat_detail_input_area), R.id.chat_detail_input_edit).equals("@Bob Li "));
    }

    /** An "@" typed after some text asks whom to mention; the picked mention takes its place. */
    @Test
    public void mentionPickedAfterATypedAtTakesItsPlace() throws Exception {
        Activity detail = openBing(0, 1);
        EditText input = detail.findViewById(R.id.chat_detail_input_edit);
        input.setText("Carol, ");
        // The cursor is moved to the end so the appended "@" follows the text; that typed "@"
        // makes the app start the member picker for a result.
        input.setSelection(input.length());
        input.getText().append("@");
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity members = open(intent);
        tap((ListView) members.findViewById(R.id.title_list_view), "Carol Wang");
        // Robolectric does not deliver activity results by itself, so the picker's result is fed
        // back to the detail by hand.
        shadowOf(detail).receiveResult(intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        // The picked mention replaces the typed "@", so the text holds a single "@" followed by
        // the name and a space.
        assertEquals("Carol, @Carol Wang ", input.getText().toString());

        click(detail, R.id.chat_detail_input_send);
        waitFor(() -> storedReplies("b-0003").size() == 2);
        assertEquals("Carol, @Carol Wang ", storedReplies("b-0003").get(1).get("text"));
    }

    @Test
    public void receiversWhoConfirmedAndWhoDidNot() throws Exception {
        Activity detail = openBing(0, 1);
        assertEquals("Bob Li and others, 2 in all", text(replies(detail), R.id.tv_receiver_label));
        assertEquals("1 not confirmed", text(replies(detail), R.id.tv_unread));
        click(detail, R.id.tv_unread);
        Intent intent = nextStarted();
        assertEquals(BingReadUnreadActivity.class.getName(), intent.getComponent().getClassName());
        Activity receipts = open(intent);
        ListView people = receipts.findViewById(R.id.group_read_un_read_list_view);
        // The first list shows those who have not confirmed; the test waits for exactly one entry
        // with its row at index 0.
        waitFor(() -> people.getAdapter().getCount() == 1 && listRowShowing(people, "Carol Wang") == 0);
        assertEquals("1 not confirmed", text(receipts.findViewById(R.id.fragment_container), R.id.title_bar_common_title));

        // The title bar's right text switches the list to those who confirmed, and the title
        // changes to match.
        click(receipts, R.id.title_bar_common_right_text);
        waitFor(() -> listRowShowing(people, "Bob Li") == 0);
        assertEquals("1 confirmed", text(receipts.findViewById(R.id.fragment_container), R.id.title_bar_common_title));
    }

    @Test
    @Config(shadows = FakeMicrophone.class)
    public void heldVoiceIsSentAsAReply() throws Exception {
        FakeMicrophone.sLevel = 5400;
        Activity detail = openBing(0, 1);
        click(detail, R.id.chat_detail_input_switch);
        View record = detail.findViewById(R.id.chat_detail_input_record);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The button is held for 1200 ms of real time, and the reply is stored with a duration of
        // 1, in whole seconds, and shown as 1".
        Thread.sleep(1200);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();

        Map<String, Object> stored = sentReply(detail);
        assertEquals("voice", stored.get("body_type"));
        assertEquals(1, stored.get("duration"));
        // The voice file kept locally under the reply's msg_id must match, byte for byte, the
        // media uploaded to the server.
        byte[] recorded = Files.readAllBytes(Paths.get(VoiceMessage.getFilePath(detail, (String) stored.get("msg_id"))));
        assertArrayEquals(recorded, server.mediaBytes((String) stored.get("media_id")));
        assertEquals("1\"", text(reply(detail, 0), R.id.tv_bing_voice));
    }

    /** Picks the album's one picture through the more panel's item (Photos or Files) and hands the pick back. */
    private static void replyWithAPicture(Activity detail, int moreItem) throws Exception {
        // Holds one picture named plan.jpg, opens the more panel, and starts the picker through
        // the given item for a result.
        MediaStoreStandIn.holdPictures(detail, "plan.jpg");
        click(detail, R.id.chat_detail_input_more);
        settle();
        click(detail, moreItem);
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity picker = open(intent);
        GridView grid = picker.findViewById(R.id.media_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // Selecting the grid's only item and tapping send sets the picker's result, which is then
        // delivered back to the detail.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        click(picker, R.id.media_select_send);
        shadowOf(detail).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void pickedPhotoIsSentAsAPictureReply() throws Exception {
        Activity detail = openBing(0, 1);
        replyWithAPicture(detail, R.id.chat_more_photo);
        Map<String, Object> stored = sentReply(detail);
        assertEquals("image", stored.get("body_type"));
        assertTrue(server.mediaBytes((String) stored.get("media_id")).length > 0);
        assertTrue(reply(detail, 0).findViewById(R.id.iv_image_message).isShown());
    }

    @Test
    public void cameraPhotoIsSentAsAPictureReply() throws Exception {
        // The camera permission and feature are set before the detail opens, so the camera item
        // starts the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Activity detail = openBing(0, 1);
        click(detail, R.id.chat_detail_input_more);
        settle();
        click(detail, R.id.chat_more_camera);
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera app, another app, writes the photo through the content address it is granted.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content URI with write permission granted, so the test writes
        // bytes through the resolver as the camera app would.
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        try (OutputStream out = detail.getContentResolver().openOutputStream(output)) {
            out.write("the shot".getBytes());
        }
        // A RESULT_OK with no data is enough, since the photo already sits at EXTRA_OUTPUT; the
        // app then opens a preview that must be confirmed.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        Intent previewIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity preview = open(previewIntent);
        click(preview, R.id.photo_preview_ok);
        shadowOf(detail).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        Map<String, Object> stored = sentReply(detail);
        assertEquals("image", stored.get("body_type"));
        assertTrue(server.mediaBytes((String) stored.get("media_id")).length > 0);
    }

    @Test
    public void pickedFileIsSentAsAFileReply() throws Exception {
        Activity detail = openBing(0, 1);
        // The same picture sent through the Files item becomes a file reply: the text is the file
        // name and the media holds the file's bytes unchanged.
        replyWithAPicture(detail, R.id.chat_more_file);
        Map<String, Object> stored = sentReply(detail);
        assertEquals("file", stored.get("body_type"));
        assertEquals("plan.jpg", stored.get("text"));
        assertEquals("plan.jpg picture", new String(server.mediaBytes((String) stored.get("media_id"))));
        assertEquals("plan.jpg", text(reply(detail, 0), R.id.tv_title));
    }
}
