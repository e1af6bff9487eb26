package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

/**
 * The message that carried a bing: its bing id and the id it was first sent under, which names
 * the bing's voice file on the device.
 */
public class BingMessage extends ChatMessage {

    public String mBingId;

    /**
     * Must stay the id of the first send, because the bing's voice file on the device is named
     * after it.
     */
    public String mOriginalMessageId;
}
