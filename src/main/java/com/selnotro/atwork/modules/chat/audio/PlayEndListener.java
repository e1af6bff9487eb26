/*
 * Adapts a VoiceRecorder.PlayEndCallback to MediaPlayer's completion listener, passing the
 * finished player through so the callback can reset and release it.
 */
package com.selnotro.atwork.modules.chat.audio;

import android.media.MediaPlayer;

final class PlayEndListener implements MediaPlayer.OnCompletionListener {

    private final VoiceRecorder.PlayEndCallback callback;

    private PlayEndListener(VoiceRecorder.PlayEndCallback callback) {
        this.callback = callback;
    }

    static MediaPlayer.OnCompletionListener wrap(VoiceRecorder.PlayEndCallback callback) {
        return new PlayEndListener(callback);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
       callback.onPlayEnd(mediaPlayer);
    }
}
