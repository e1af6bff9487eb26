package com.selnotro.atwork.modules.chat.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

/**
 * Tells the open chat, by local broadcast, that its session has a new message: the chat reads the
 * session's messages again.
 */
public class ChatMessageCenter {

    /**
     * The open chat registers a receiver for this action.
     */
    public static final String ACTION_NEW_MESSAGE = "ACTION_NEW_MESSAGE";

    /** The session (user, discussion or app) that the new message belongs to. */
    public static final String DATA_SESSION_ID = "DATA_SESSION_ID";

    public static void postMessage(ChatMessage message) {
        String loginUserId = AtworkApplication.getLoginUserId(AtworkApplication.appContext);
        // The login user's own message belongs to the session of "to", any other to the session of
        // "from". A message with no sender gives a null session id.
        String sessionId = message.from != null && message.from.equals(loginUserId) ? message.to : message.from;
        LocalBroadcastManager.getInstance(AtworkApplication.appContext)
                .sendBroadcast(new Intent(ACTION_NEW_MESSAGE).putExtra(DATA_SESSION_ID, sessionId));
    }
}
