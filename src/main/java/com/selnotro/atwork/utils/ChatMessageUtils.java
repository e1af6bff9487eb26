package com.selnotro.atwork.utils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.modules.chat.data.ChatDataManager;

/**
 * Chat message helpers.
 */
public class ChatMessageUtils {

    /** Keeps the message on this device. */
    public static void saveMessage(ChatMessage message) {
        // Goes through ChatDataManager's update call. The same message object may be passed again
        // after it changes.
        ChatDataManager.getInstance().updateMessage(message);
    }

    /** Whether the login user sent the message. */
    public static boolean isSelfMessage(ChatMessage message) {
        // The login user's id is compared with the sender. A message with a null sender counts as
        // not the login user's.
        return AtworkApplication.getLoginUserId(AtworkApplication.appContext).equals(message.from);
    }

    public static String formatFileSize(long size) {
        // Delegates to PathUtils, so sizes in chat read the same as file sizes elsewhere.
        return PathUtils.formatFileSize(size);
    }
}
