package com.selnotro.atwork.modules.chat.audio;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileMessage;
import com.selnotro.atwork.modules.chat.data.ChatDataManager;

/**
 * Keeps the state of one file of a message that carries several.
 */
public class AttachmentMessageHelper {

    /** Puts the file's new state into its message and keeps the message's state on this device. */
    public static void saveMessage(Context context, FileMessage parent, AttachmentChatMessage attachment) {
        for (int i = 0; i < parent.attachments.size(); i++) {
            // Every attachment with the same delivery id is replaced. When none matches, the
            // message is saved as it was.
            if (parent.attachments.get(i).deliveryId.equals(attachment.deliveryId)) {
                parent.attachments.set(i, attachment);
            }
        }
        // Saved after the swap, so the stored message holds the file's new state.
        ChatDataManager.getInstance().updateMessage(parent);
    }
}
