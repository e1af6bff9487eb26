package com.selnotro.atwork.infrastructure.newmessage.post.notify;

/**
 * A text notice from the system; its notices gather in a session of their own.
 */
public class TextNotifyMessage {

    /** The sender of text notices, which is also the identifier of their session. */
    public static final String FROM = "text_notice";
}
