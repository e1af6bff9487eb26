package com.selnotro.atwork.infrastructure.newmessage.post.notify.redenvelope;

/**
 * A red envelope notice about a session as a whole, shown with the server's text.
 */
public class SessionRedEnvelopePostMessage extends ChatRedEnvelopePostMessage {
}
