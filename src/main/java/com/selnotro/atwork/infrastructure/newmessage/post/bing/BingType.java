package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * What a bing says: a text or a voice recording.
 */
public enum BingType {
    /**
     * One kind for each of BingTextMessage and BingVoiceMessage.
     */
    TEXT,
    VOICE
}
