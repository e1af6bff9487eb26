package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A text message.
 */
public class TextChatMessage extends ChatPostMessage {

    @SerializedName("text")
    public String text;

    /** 1 for a text that mentions users (atUsers, or all members). */
    @SerializedName("text_type")
    public int textType;

    /**
     * Transient, so Gson leaves it out of the message. Only atAll and textType are sent.
     */
    public transient List<UserHandleInfo> atUsers;

    @SerializedName("at_all")
    public boolean atAll;

    public void setAtUsers(List<UserHandleInfo> users) {
        // A copy, so later changes to the caller's list do not reach the message. A null list
        // throws NullPointerException.
        atUsers = new ArrayList<>(users);
    }

    public void setAtAll(boolean all) {
        atAll = all;
    }

    /** A new text message of the login user (from) to a user or a discussion (to). */
    public static TextChatMessage newSendMessage(String text, String from, String to) {
        TextChatMessage message = new TextChatMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.from = from;
        message.to = to;
        // BODY_TEXT comes from the parent class. textType stays 0 here, and setAtUsers and
        // setAtAll do not change it.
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
