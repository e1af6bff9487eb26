package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

/**
 * A message that a user posts into a chat; each kind of body (text, voice, ...) is a subclass.
 */
public abstract class ChatPostMessage extends ChatMessage {

    /** The message as one line of text, as the session list shows it. */
    public abstract String getSessionShowText();
}
