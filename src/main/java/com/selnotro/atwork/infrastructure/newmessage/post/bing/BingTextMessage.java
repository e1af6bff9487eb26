package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * A bing that says a text.
 */
public class BingTextMessage extends BingMessage {

    /**
     * The bing's text; BingVoiceMessage carries none.
     */
    public String mContent;
}
