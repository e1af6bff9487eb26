package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * A bing that is a voice recording.
 */
public class BingVoiceMessage extends BingMessage {
}
