package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

import java.util.UUID;

/**
 * An image message: a picture on the server's media store (media id, size).
 */
public class ChatCommand extends ChatPostMessage {

    public static final String BODY_IMAGE = "image";

    @SerializedName("media_id")
    public String mediaId;

    @SerializedName("size")
    public long size;

    /** A new image message of the login user (from) to a user or a discussion (to). */
    public static ChatCommand newSendMessage(long size, String from, String to) {
        ChatCommand message = new ChatCommand();
        message.deliveryId = UUID.randomUUID().toString();
        message.from = from;
        message.to = to;
        message.mBodyType = BODY_IMAGE;
        message.size = size;
        message.deliveryTime = System.currentTimeMillis();
        return message;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getSessionShowText() {
        return AtworkApplication.getResourceString(R.string.session_image_message);
    }
}
