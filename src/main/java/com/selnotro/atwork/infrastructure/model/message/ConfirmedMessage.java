package com.selnotro.atwork.infrastructure.model.message;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

/**
 * A receiver's confirmation of a bing, listed among its replies.
 */
public class ConfirmedMessage extends ChatMessage {

    public static final String BODY_CONFIRMED = "confirmed";
}
