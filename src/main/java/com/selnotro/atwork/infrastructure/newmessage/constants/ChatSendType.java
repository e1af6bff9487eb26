package com.selnotro.atwork.infrastructure.newmessage.constants;

/**
 * Whether the login user sent the message or received it.
 */
public enum ChatSendType {
    /**
     * Kept on attachment messages as chatSendType, a transient field, so it is not serialized
     * there.
     */
    SENDER,
    RECEIVER
}
