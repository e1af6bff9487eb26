package com.selnotro.atwork.infrastructure.newmessage;

import java.io.Serializable;

/**
 * A command that the app sends to the server for a user, not a message shown in a chat.
 */
public abstract class BaseMessage implements Serializable {

    /**
     * Null until set; nothing in this class assigns it.
     */
    public String deliveryId;
}
