package com.selnotro.atwork.infrastructure.newmessage.post.notify.redenvelope;

import com.selnotro.atwork.infrastructure.model.message.ChatMessage;

/**
 * The server's notice that a red envelope was grabbed: from the envelope's giver, the grabber as
 * the operator; only the two see it.
 */
public class ChatRedEnvelopePostMessage extends ChatMessage {

    /**
     * The session-wide notice inherits this same body type.
     */
    public static final String BODY_RED_ENVELOPE_GRABBED = "red_envelope_grabbed";
}
