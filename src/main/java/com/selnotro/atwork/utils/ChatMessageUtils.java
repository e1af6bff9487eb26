package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.modules.chat.data.ChatDataManager;

/**
 * Chat message helpers.
 */
public class ChatMessageUtils {

    /** Keeps the message on this device. */
    public static void saveMessage(ChatMessage message) {
        ChatDataManager.getInstance().updateMessage(message);
    }
}
