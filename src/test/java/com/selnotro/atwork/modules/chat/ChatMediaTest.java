/*
 * Drives the chat screen of contact u-0002 end to end under Robolectric and checks what reaches
 * the test server: voice clips recorded by holding a button, micro videos, file messages and their
 * detail dialog, camera photos and album picks. Each test opens the same three-message chat
 * through openBobsChat, acts through views, touch events, popup menus and started intents, then
 * polls with waitFor until server.lastMessage or the message list changes. Robolectric starts no
 * activities, so the tests open started intents themselves and pass results between activities by
 * hand with receiveResult. Uploaded bytes are compared against server.mediaBytes. Static hooks
 * such as FakeMicrophone.sLevel, ShadowCamera infos and ShadowMediaPlayer's info provider are set
 * before the action that uses them.
 */
package com.selnotro.atwork.modules.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.MotionEvent;
import android.app.Dialog;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.audio.VoiceRecorder;
import com.selnotro.atwork.modules.chat.component.RecordPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Both fakes are registered as Robolectric shadows for every test in the class; the microphone
 * level and the camera picture the tests use come from them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeMicrophone.class, FakeCamera.class})
public class ChatMediaTest extends AppTestSupport {

    /** Alice's chat with Bob (the second session), its three messages loaded. */
    private static Activity openBobsChat() throws Exception {
        Activity main = logInAsAlice();
        ListView sessions = main.findViewById(R.id.chat_list_view);
        waitFor(() -> sessions.getChildCount() == 2);
        // Position 1 is the second of the two session rows waited for above.
        sessions.performItemClick(sessions.getChildAt(1), 1, 1);
        Intent intent = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity chat = open(intent);
        // Waiting for exactly three rows fixes the baseline: the first message a test sends lands
        // at adapter position 3, the next at 4.
        waitFor(() -> messages(chat).getAdapter().getCount() == 3);
        return chat;
    }

    private static ListView messages(Activity chat) {
        return chat.findViewById(R.id.chat_detail_list_view);
    }

    private static String rowText(Activity chat, int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
        // that are not laid out can still be read; a row without a chat_message_text view makes
        // this throw.
        return ((TextView) messages(chat).getAdapter().getView(position, null, messages(chat))
                .findViewById(R.id.chat_message_text)).getText().toString();
    }

    /** Holds the voice button for the given real time, then lets go. */
    private static void holdVoice(Activity chat, long millis) throws InterruptedException {
        // Down and up are separate events with a real sleep between them, because the recording
        // length follows wall-clock time, as the duration checks in the tests show.
        chat.findViewById(R.id.chat_detail_voice).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(millis);
        chat.findViewById(R.id.chat_detail_voice).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void heldVoiceIsSentToBobAsAMediaAndPlaysWhenTapped() throws Exception {
        // At level 0 a recording is rejected as silent (next test); 5400 lets it through.
        FakeMicrophone.sLevel = 5400;
        Activity chat = openBobsChat();

        holdVoice(chat, 1200);

        // lastMessage is null before anything is stored, so it is checked first; the wait ends
        // only on a voice message, not on earlier traffic.
        waitFor(() -> server.lastMessage() != null && "voice".equals(server.lastMessage().get("body_type")));
        Map<String, Object> stored = server.lastMessage();
        assertEquals("u-0002", stored.get("to"));
        // The duration is whole seconds with the fraction dropped: a 1200 ms hold is stored as 1,
        // and the later 5500 ms hold as 5.
        assertEquals(1, stored.get("duration"));
        // The clip kept on the phone under the message id must equal, byte for byte, what the
        // server received under media_id.
        byte[] recorded = Files.readAllBytes(Paths.get(VoiceMessage.getFilePath(chat, (String) stored.get("msg_id"))));
        assertArrayEquals(recorded, server.mediaBytes((String) stored.get("media_id")));
        assertEquals(4, messages(chat).getAdapter().getCount());
        // The new row shows the whole-second duration followed by a double-quote mark.
        assertEquals("[Voice] 1\"", rowText(chat, 3));

        // A 500 ms clip with no preparation delay lets playback finish after a couple of simulated
        // main-looper steps.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        messages(chat).performItemClick(null, 3, 3);
        // Tapping row 3 starts playback, and the row label switches to the Playing form while it
        // runs.
        waitFor(() -> rowText(chat, 3).equals("Playing 1\""));
        VoiceMessage voice = (VoiceMessage) messages(chat).getAdapter().getItem(3);
        // The recorder tracks the adapter's own VoiceMessage instance, not an equal copy.
        assertSame(voice, VoiceRecorder.currentMessage);
        // Each poll moves the main looper 300 ms ahead, so two polls pass the 500 ms clip; the
        // loop ends once play is set while playing has been cleared.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return voice.play && !voice.playing;
        });
        // After the clip ends the label returns to its idle form.
        assertEquals("[Voice] 1\"", rowText(chat, 3));
    }

    @Test
    public void tooShortOrSilentRecordingsAreNotSent() throws Exception {
        Activity chat = openBobsChat();

        FakeMicrophone.sLevel = 5400;
        // A 100 ms hold is rejected with a toast; settle runs the pending work so the toast exists
        // before it is read.
        holdVoice(chat, 100);
        settle();
        assertEquals("Too short to send", ShadowToast.getTextOfLatestToast());

        FakeMicrophone.sLevel = 0;
        // A 1200 ms hold is long enough but silent at level 0; this toast can come later, hence
        // the wait instead of settle.
        holdVoice(chat, 1200);
        waitFor(() -> "No sound is being recorded".equals(ShadowToast.getTextOfLatestToast()));

        settle();
        // Neither attempt adds a row or a voice message on the server.
        assertEquals(3, messages(chat).getAdapter().getCount());
        assertNotEquals("voice", server.lastMessage().get("body_type"));
    }

    @Test
    public void aVoiceHeldPastTheWarningAndTheNextOneAreBothSent() throws Exception {
        FakeMicrophone.sLevel = 5400;
        Activity chat = openBobsChat();

        // A 56 s hold goes out with duration 56; the 5.5 s hold after it must still be sent, so
        // the long hold leaves recording usable.
        holdVoice(chat, 56000);
        waitFor(() -> server.lastMessage() != null && "voice".equals(server.lastMessage().get("body_type")));
        String first = (String) server.lastMessage().get("msg_id");
        assertEquals(56, server.lastMessage().get("duration"));

        holdVoice(chat, 5500);
        // Both clips are voice, so only a changed msg_id tells the second upload apart from the
        // first.
        waitFor(() -> !first.equals(server.lastMessage().get("msg_id")));
        assertEquals("voice", server.lastMessage().get("body_type"));
        assertEquals(5, server.lastMessage().get("duration"));
    }

    private static void touch(View view, int action) {
        // A single event of the given action at (0, 0); a DOWN call followed later by an UP call
        // makes a press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** What another app reads through the address handed to it: a content one, as a file one throws on the phone. */
    private static byte[] readHandedFile(Uri uri) throws IOException {
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        // Reads the whole stream and closes it through try-with-resources; an address no provider
        // serves makes openInputStream throw and fails the test.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private static Dialog dialogTagged(Activity chat, String tag) {
        // Looks the dialog fragment up by tag; an unknown tag gives null and the getDialog call
        // then throws, so callers look only after the dialog was shown and settled.
        return ((DialogFragment) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void recordedMicroVideoIsSentPlaysAndIsListedInThePastRecordings() throws Exception {
        // Registers one back-facing camera at id 0 in the camera shadow before anything opens a
        // camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity chat = openBobsChat();

        click(chat, R.id.chat_detail_micro_video);
        Dialog recorder = dialogTagged(chat, "VIDEO_RECORD_DIALOG");
        // Pressing take_micro_video starts recording; one three-byte preview frame is delivered,
        // and the real 1200 ms sleep keeps the press held before release sends the clip.
        touch(recorder.findViewById(R.id.take_micro_video), MotionEvent.ACTION_DOWN);
        RecordPreviewView preview = recorder.findViewById(R.id.movieRecorderView);
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[] {7, 8, 9});
        Thread.sleep(1200);
        touch(recorder.findViewById(R.id.take_micro_video), MotionEvent.ACTION_UP);

        waitFor(() -> server.lastMessage() != null && "micro_video".equals(server.lastMessage().get("body_type")));
        String mediaId = (String) server.lastMessage().get("media_id");
        byte[] recorded = server.mediaBytes(mediaId);
        // The whole uploaded media is compared byte for byte; recorded then serves as the
        // reference for the playback and resend checks below.
        assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xE0, 0, 0, 2, (byte) 0x80, 0, 0, 0, 3, 7, 8, 9}, recorded);
        assertEquals("[Micro video]", rowText(chat, 3));
        messages(chat).performItemClick(null, 3, 3);
        // peekNextStartedActivity only looks, so nextStarted can still take the same intent on the
        // next line.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The started intent wraps the player intent under EXTRA_INTENT, as a chooser does; the
        // player gets video/mp4 and a content address whose bytes equal the upload.
        Intent player = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", player.getType());
        assertArrayEquals(recorded, readHandedFile(player.getData()));

        // Opening the recorder again and tapping the history icon shows the past recordings in a
        // second dialog tagged TEXT_POP_DIALOG.
        click(chat, R.id.chat_detail_micro_video);
        dialogTagged(chat, "VIDEO_RECORD_DIALOG").findViewById(R.id.iv_video_history).performClick();
        settle();
        GridView videos = dialogTagged(chat, "TEXT_POP_DIALOG").findViewById(R.id.gv_video);
        assertEquals(2, videos.getAdapter().getCount());
        // Both clicks go to views built fresh by getView for position 0: the cover first, then the
        // send tip.
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.iv_cover).performClick();
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.tv_tip_send).performClick();
        // A resend gets a new media_id but carries the same bytes, and adds a fifth row.
        waitFor(() -> !mediaId.equals(server.lastMessage().get("media_id")));
        assertArrayEquals(recorded, server.mediaBytes((String) server.lastMessage().get("media_id")));
        assertEquals(5, messages(chat).getAdapter().getCount());
    }

    /** Taps the row and answers the file detail that it opens. */
    private static Dialog openFileRow(Activity chat, int position) {
        // settle lets the detail dialog fragment attach before dialogTagged looks it up.
        messages(chat).performItemClick(null, position, position);
        settle();
        return dialogTagged(chat, "FILE_DIALOG");
    }

    private static void pickInMenu(String title) {
        // Takes the most recently shown popup and calls its click listener directly for every item
        // whose title matches exactly; with no match nothing happens and a later assertion fails.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (title.equals(menu.getMenu().getItem(i).getTitle().toString())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    @Test
    public void aFileMessageOpensItsDetailPreviewsDownloadsOpensForwardsAndIsSavedIntoTheDropbox() throws Exception {
        Activity bobs = openBobsChat();
        // A second chat screen for u-0002 is opened with one outgoing file message passed in; the
        // wait confirms it became row 3 and reached the server as a file.
        Activity chat = open(ChatDetailActivity.getIntentWithMessages(bobs, "u-0002",
                Arrays.asList(FileTransferMessage.newSendMessage("Plan.txt", "media-f-plan", 43, "u-0001", "u-0002"))));
        waitFor(() -> messages(chat).getAdapter().getCount() == 4 && "file".equals(server.lastMessage().get("body_type")));

        Dialog detail = openFileRow(chat, 3);
        assertEquals("Plan.txt", ((TextView) detail.findViewById(R.id.file_transfer_file_name)).getText().toString());
        detail.findViewById(R.id.preview_online).performClick();
        waitFor(() -> detail.findViewById(R.id.preview_file_pager).getVisibility() == View.VISIBLE);
        // The online preview must fill its pager with at least one page.
        assertTrue(((ViewPager) detail.findViewById(R.id.preview_file_pager)).getAdapter().getCount() > 0);
        // Dismissing makes the next openFileRow build a new detail dialog.
        detail.dismiss();

        Dialog again = openFileRow(chat, 3);
        // re_send here fetches the file; open-with-others shows only once the transfer is done,
        // and the message's progress is then 100.
        again.findViewById(R.id.file_transfer_re_send).performClick();
        waitFor(() -> again.findViewById(R.id.file_transfer_open_with_others).getVisibility() == View.VISIBLE);
        assertEquals(100, ((FileTransferMessage) messages(chat).getAdapter().getItem(3)).progress);
        again.findViewById(R.id.file_transfer_open_with_others).performClick();
        // The opener is wrapped under EXTRA_INTENT too; its content address serves exactly the
        // server's bytes for media-f-plan.
        Intent opener = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(server.mediaBytes("media-f-plan"), readHandedFile(opener.getData()));

        // Each menu pick needs the more button clicked again so a fresh popup is the latest one.
        again.findViewById(R.id.title_bar_main_more_btn).performClick();
        pickInMenu("Forward");
        assertEquals(TransferMessageActivity.class.getName(), nextStarted().getComponent().getClassName());
        again.findViewById(R.id.title_bar_main_more_btn).performClick();
        pickInMenu("Save to dropbox");
        // Save to dropbox opens a folder list; picking position 1 of its two entries stores the
        // file and finishes that screen.
        Activity save = open(nextStarted());
        ListView folders = save.findViewById(R.id.dropbox_folder_list);
        waitFor(() -> folders.getAdapter().getCount() == 2);
        folders.performItemClick(null, 1, 1);
        waitFor(save::isFinishing);
        // The user's dropbox on the server must now hold an entry valued Plan.txt@f-docs.
        assertTrue(server.dropboxEntries("User", "u-0001").containsValue("Plan.txt@f-docs"));
    }

    @Test
    public void aDownloadGoesOnWhenTheFileDetailIsOpenedAgain() throws Exception {
        Activity bobs = openBobsChat();
        Activity chat = open(ChatDetailActivity.getIntentWithMessages(bobs, "u-0002",
                Arrays.asList(FileTransferMessage.newSendMessage("Plan.txt", "media-f-plan", 43, "u-0001", "u-0002"))));
        waitFor(() -> messages(chat).getAdapter().getCount() == 4 && "file".equals(server.lastMessage().get("body_type")));

        // A slow network: the download waits while the background threads are busy.
        CountDownLatch busy = new CountDownLatch(4);
        CountDownLatch network = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            ExecutorHolder.getExecutor().execute(() -> {
                busy.countDown();
                try {
                    network.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            });
        }
        try {
            // busy.await returns once all four tasks are running, so the transfer requested below
            // starts while they still hold their threads.
            busy.await();
            Dialog detail = openFileRow(chat, 3);
            // The transfer is started and its dialog dismissed mid-way; settle flushes the
            // dismissal before the row is opened again.
            detail.findViewById(R.id.file_transfer_re_send).performClick();
            detail.dismiss();
            settle();
            Dialog again = openFileRow(chat, 3);
            // The network is released only after the reopen, so the reopened detail must show the
            // transfer begun under the first dialog coming to its end.
            network.countDown();
            waitFor(() -> again.findViewById(R.id.file_transfer_open_with_others).getVisibility() == View.VISIBLE);
        } finally {
            // Releasing again in finally frees the parked tasks if a wait or assertion throws;
            // countDown on a latch already at zero does nothing.
            network.countDown();
        }
        // The file at the message's filePath must hold the server's bytes in full.
        assertArrayEquals(server.mediaBytes("media-f-plan"),
                Files.readAllBytes(Paths.get(((FileTransferMessage) messages(chat).getAdapter().getItem(3)).filePath)));
    }

    @Test
    public void aPhotoTakenInTheCameraAndKeptIsSentAsAnImage() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity chat = openBobsChat();

        click(chat, R.id.chat_detail_photo);
        // The chat starts the camera for a result; the test opens that intent itself and later
        // hands the result back.
        Intent cameraIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity camera = open(cameraIntent);
        // With only the back camera registered, switching cameras is refused with a toast.
        camera.findViewById(R.id.camera_switcher).performClick();
        assertEquals("This camera cannot be used", ShadowToast.getTextOfLatestToast());
        click(camera, R.id.button_take_photo);
        Intent previewIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        Activity preview = open(previewIntent);
        click(preview, R.id.photo_preview_ok);
        // The preview's result goes to the camera, which then finishes, and the camera's result
        // goes on to the chat.
        shadowOf(camera).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(camera.isFinishing());
        shadowOf(chat).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        waitFor(() -> "image".equals(server.lastMessage().get("body_type")));
        // The uploaded image must equal FakeCamera.PICTURE byte for byte.
        assertArrayEquals(FakeCamera.PICTURE, server.mediaBytes((String) server.lastMessage().get("media_id")));
        assertEquals("[Image]", rowText(chat, 3));
    }

    /** Two pictures in the phone's album; opens the album picker of Bob's chat on them. */
    private Activity openPicker(Activity chat, Intent[] started) throws Exception {
        // The two pictures are in place before the picker queries the album.
        MediaStoreStandIn.holdPictures(chat, "a.jpg", "b.jpg");
        click(chat, R.id.chat_detail_album);
        // started is an out parameter: slot 0 receives the picker's request intent, which the
        // caller needs to hand the picker's result back to the chat.
        started[0] = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity picker = open(started[0]);
        waitFor(() -> ((GridView) picker.findViewById(R.id.media_gridview)).getAdapter().getCount() == 2);
        return picker;
    }

    @Test
    public void twoPickedImagesAreSentAsTwoMessages() throws Exception {
        Activity chat = openBobsChat();
        Intent[] started = new Intent[1];
        Activity picker = openPicker(chat, started);
        GridView grid = picker.findViewById(R.id.media_gridview);
        for (int i = 0; i < 2; i++) {
            // Each cell is clicked with its own freshly built view; the send button then counts
            // the picks.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        assertEquals("Send(2)", ((TextView) picker.findViewById(R.id.media_select_send)).getText().toString());
        click(picker, R.id.media_select_send);
        shadowOf(chat).receiveResult(started[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Both new rows must have a mediaId, that is, both uploads finished, before sizes are
        // checked.
        waitFor(() -> messages(chat).getAdapter().getCount() == 5 && ((ChatCommand) messages(chat).getAdapter().getItem(3)).mediaId != null
                && ((ChatCommand) messages(chat).getAdapter().getItem(4)).mediaId != null);
        for (int i = 3; i < 5; i++) {
            // Row 3 pairs with IMAGES[0] and row 4 with IMAGES[1], so the messages keep the pick
            // order and each upload has the picture's stored SIZE.
            assertEquals(MediaStoreStandIn.IMAGES.get(i - 3).getAsLong(MediaStore.MediaColumns.SIZE).longValue(),
                    server.mediaBytes(((ChatCommand) messages(chat).getAdapter().getItem(i)).mediaId).length);
        }
        waitFor(() -> "image".equals(server.lastMessage().get("body_type")));
    }

    @Test
    public void anEmptyPickSendsNothing() throws Exception {
        Activity chat = openBobsChat();
        Intent[] started = new Intent[1];
        Activity picker = openPicker(chat, started);
        click(picker, R.id.media_select_send);
        // Send with nothing selected leaves the picker open.
        assertFalse(picker.isFinishing());
        // Leaving by the back button, the chat gets whatever result the picker set, and no row or
        // image message follows.
        picker.findViewById(R.id.title_bar_common_back).performClick();
        shadowOf(chat).receiveResult(started[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        assertEquals(3, messages(chat).getAdapter().getCount());
        assertNotEquals("image", server.lastMessage().get("body_type"));
    }
}
