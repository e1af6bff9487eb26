package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A text message.
 */
public class TextChatMessage extends ChatPostMessage {

    @SerializedName("text")
    public String text;

    /** A new text message of the login user (from) to a user or a discussion (to). */
    public static TextChatMessage newSendMessage(String text, String from, String to) {
        TextChatMessage message = new TextChatMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.from = from;
        message.to = to;
        message.mBodyType = BODY_TEXT;
        message.text = text;
        message.deliveryTime = System.currentTimeMillis();
        return message;
    }

    @Override
    public String getSearchableContent() {
        return text;
    }

    @Override
    public String getSessionShowText() {
        return text;
    }
}
