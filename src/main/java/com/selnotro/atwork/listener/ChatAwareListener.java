package com.selnotro.atwork.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

/**
 * Hears that a message is to be sent again.
 */
public interface ChatAwareListener {

    /**
     * Gets the message as it stands, to be sent again.
     */
    void onResend(ChatMessage chatMessage);
}
