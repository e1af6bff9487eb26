package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.modules.chat.detail.ChatDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one session (ChatDetailFragment). The session must have been made known
 * through ChatManager.enterChatSession before it opens. It may be given messages to send on opening.
 */
public class ChatDetailActivity extends SingleFragmentActivity {

    public static final String DATA_IDENTIFIER = "DATA_IDENTIFIER";

    /** Messages (an ArrayList of ChatMessage) that the chat sends once it opens. */
    public static final String DATA_MESSAGES = "DATA_MESSAGES";

    /** The user or discussion whose chat is open now, or null. */
    public static String sCurrentChatId;

    /** The chat with the user or discussion of this id. */
    public static Intent newIntent(Context context, String identifier) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra(DATA_IDENTIFIER, identifier);
        return intent;
    }

    /** The message to show; the chat opens at the session's messages. */
    public static final String DATA_MESSAGE_ID = "DATA_MESSAGE_ID";

    /** The chat with the user or discussion of this id, for showing the message of this id. */
    public static Intent newIntentToMessage(Context context, String identifier, String messageId) {
        // Built on newIntent, so the identifier is set too.
        Intent intent = newIntent(context, identifier);
        intent.putExtra(DATA_MESSAGE_ID, messageId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new ChatDetailFragment();
    }

    /** The chat with the user or discussion of this id, which sends the messages once it opens. */
    public static Intent getIntentWithMessages(Context context, String identifier, List<ChatMessage> messages) {
        Intent intent = newIntent(context, identifier);
        // The copy is an ArrayList, so putExtra takes it as Serializable, and later changes to the
        // caller's list do not reach the intent.
        intent.putExtra(DATA_MESSAGES, new ArrayList<>(messages));
        return intent;
    }
}
