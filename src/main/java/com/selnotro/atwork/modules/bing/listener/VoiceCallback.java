package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;

/**
 * Told when a voice message starts playing and when it has played to the end (after the end tone).
 * Both come from the player's background thread.
 */
public interface VoiceCallback {

    void start();

    /**
     * Runs off the main thread: any change to views must be posted to it.
     */
    void onPlayCompleted(ChatMessage message);
}
