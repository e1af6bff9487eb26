package com.selnotro.atwork.modules.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.audio.VoiceRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeMicrophone.class)
public class ChatMediaTest extends AppTestSupport {

    /** Alice's chat with Bob (the second session), its three messages loaded. */
    private static Activity openBobsChat() throws Exception {
        Activity main = logInAsAlice();
        ListView sessions = main.findViewById(R.id.chat_list_view);
        waitFor(() -> sessions.getChildCount() == 2);
        sessions.performItemClick(sessions.getChildAt(1), 1, 1);
        Intent intent = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity chat = open(intent);
        waitFor(() -> messages(chat).getAdapter().getCount() == 3);
        return chat;
    }

    private static ListView messages(Activity chat) {
        return chat.findViewById(R.id.chat_detail_list_view);
    }

    private static String rowText(Activity chat, int position) {
        return ((TextView) messages(chat).getAdapter().getView(position, null, messages(chat))
                .findViewById(R.id.chat_message_text)).getText().toString();
    }

    /** Holds the voice button for the given real time, then lets go. */
    private static void holdVoice(Activity chat, long millis) throws InterruptedException {
        chat.findViewById(R.id.chat_detail_voice).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(millis);
        chat.findViewById(R.id.chat_detail_voice).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void heldVoiceIsSentToBobAsAMediaAndPlaysWhenTapped() throws Exception {
        FakeMicrophone.sLevel = 5400;
        Activity chat = openBobsChat();

        holdVoice(chat, 1200);

        waitFor(() -> server.lastMessage() != null && "voice".equals(server.lastMessage().get("body_type")));
        Map<String, Object> stored = server.lastMessage();
        assertEquals("u-0002", stored.get("to"));
        assertEquals(1, stored.get("duration"));
        byte[] recorded = Files.readAllBytes(Paths.get(VoiceMessage.getFilePath(chat, (String) stored.get("msg_id"))));
        assertArrayEquals(recorded, server.mediaBytes((String) stored.get("media_id")));
        assertEquals(4, messages(chat).getAdapter().getCount());
        assertEquals("[Voice] 1\"", rowText(chat, 3));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        messages(chat).performItemClick(null, 3, 3);
        waitFor(() -> rowText(chat, 3).equals("Playing 1\""));
        VoiceMessage voice = (VoiceMessage) messages(chat).getAdapter().getItem(3);
        assertSame(voice, VoiceRecorder.currentMessage);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return voice.play && !voice.playing;
        });
        assertEquals("[Voice] 1\"", rowText(chat, 3));
    }

    @Test
    public void tooShortOrSilentRecordingsAreNotSent() throws Exception {
        Activity chat = openBobsChat();

        FakeMicrophone.sLevel = 5400;
        holdVoice(chat, 100);
        settle();
        assertEquals("Too short to send", ShadowToast.getTextOfLatestToast());

        FakeMicrophone.sLevel = 0;
        holdVoice(chat, 1200);
        waitFor(() -> "No sound is being recorded".equals(ShadowToast.getTextOfLatestToast()));

        settle();
        assertEquals(3, messages(chat).getAdapter().getCount());
        assertNotEquals("voice", server.lastMessage().get("body_type"));
    }
}
