package com.selnotro.atwork.modules.chat.listener;

/**
 * Told when a voice file starts playing and when it has played to the end.
 */
public interface PlayCallback {

    void onPlayStart();

    void onPlayEnd();
}
