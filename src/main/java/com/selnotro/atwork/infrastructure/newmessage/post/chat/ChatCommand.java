package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;

import java.io.Serializable;
import java.util.UUID;

/**
 * An image message: a picture on the server's media store (media id, size), whether it is a GIF,
 * and, when sent in full size, the original file.
 */
public class ChatCommand extends ChatPostMessage {

    public static final String BODY_IMAGE = "image";

    @SerializedName("media_id")
    public String mediaId;

    @SerializedName("size")
    public long size;

    /**
     * Set by the caller, not derived from a file name as on file messages.
     */
    @SerializedName("is_gif")
    public boolean isGif;

    /**
     * Starts as an empty ImageInfo, so width and height read 0 until set, and info is never null.
     */
    public ImageInfo info = new ImageInfo();

    /** The original picture when it is sent in full size, else null. */
    public transient String fullImgPath;

    /** The picture's file on this device. */
    public transient String filePath;

    public transient FileTransferStatus fileStatus;

    public transient int progress;

    /**
     * Serializable, so a ChatCommand that holds it can still be serialized.
     */
    public static class ImageInfo implements Serializable {
        public int width;
        public int height;
    }

    /** A new image message of the login user (from) to a user or a discussion (to). */
    public static ChatCommand newSendMessage(long size, String from, String to) {
        // Sets only the id, both ends, the body type, the size and the time. Domains, types,
        // statuses and file paths stay null.
        ChatCommand message = new ChatCommand();
        message.deliveryId = UUID.randomUUID().toString();
        message.from = from;
        message.to = to;
        message.mBodyType = BODY_IMAGE;
        message.size = size;
        message.deliveryTime = System.currentTimeMillis();
        return message;
    }

    public static ChatCommand newImageMessage(Context context, byte[] thumbnail, User user, String to, ChatType toType, String toDomain,
                                              boolean isGif, MessageType type, String orgCode, User toUser, boolean burn,
                                              long readTime, long deadline, String fromUserId) {
        ChatCommand message = new ChatCommand();
        // The sender type is always ChatType.User, whatever the caller is.
        message.initMessage(context, user.mUserId, to, toDomain, ChatType.User, toType, BODY_IMAGE, orgCode, toUser, user.getShowName(), user.mAvatar);
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.isGif = isGif;
        // Unlike newSendMessage, both statuses start as sending here.
        message.fileStatus = FileTransferStatus.SENDING;
        message.chatStatus = SendStatus.Sending;
        return message;
    }

    public boolean isFullMode() {
        // Full mode is exactly when fullImgPath is set, even to an empty string.
        return fullImgPath != null;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getSessionShowText() {
        // Every image message shows the same fixed text in the session list, whatever the picture
        // is.
        return AtworkApplication.getResourceString(R.string.session_image_message);
    }
}
