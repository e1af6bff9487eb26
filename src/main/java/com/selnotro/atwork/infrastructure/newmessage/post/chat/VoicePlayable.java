package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * A voice that can be played: its sound on the server (media id) and the message it belongs to,
 * which names its file on the device.
 */
public interface VoicePlayable {

    String getMediaId();

    String getMessageId();
}
