package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Where a message that the login user sent stands: on its way, delivered, or failed.
 */
public enum SendStatus {
    /**
     * New outgoing image and file messages start at Sending.
     */
    Sending,
    Sended,
    Not_Send
}
