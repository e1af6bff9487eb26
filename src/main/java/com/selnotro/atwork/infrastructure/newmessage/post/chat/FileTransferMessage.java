package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

import java.util.UUID;

/**
 * A file message: a file on the server's media store, by its media id, name and size.
 */
public class FileTransferMessage extends AttachmentChatMessage {

    public static final String BODY_FILE = "file";

    public void setFileStatus(FileTransferStatus status) {
        fileStatus = status;
    }

    /** A new file message of the login user (from) to a user or a discussion (to). */
    public static FileTransferMessage newSendMessage(String name, String mediaId, long size, String from, String to) {
        // Only the sender and receiver are addressed here. Receiver type, domains and sender name
        // are left unset.
        FileTransferMessage message = new FileTransferMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.from = from;
        message.to = to;
        message.mBodyType = BODY_FILE;
        message.name = name;
        message.mediaId = mediaId;
        message.size = size;
        message.deliveryTime = System.currentTimeMillis();
        return message;
    }

    @Override
    public String getSessionShowText() {
        // The file's name goes into the localised line.
        return AtworkApplication.getResourceString(R.string.session_file_message, name);
    }
}
