package com.selnotro.atwork.modules.chat.audio;

import android.media.MediaPlayer;

/**
 * Holds the player of the voice message being played.
 */
public class AudioHelper {

    private static MediaPlayer sMediaPlayer;

    /** Stops and frees the player, if one is playing or paused. */
    public static void release() {
        if (sMediaPlayer == null) {
            return;
        }
        try {
            if (sMediaPlayer.isPlaying()) {
                sMediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            // Not prepared yet: there is nothing to stop.
        }
        // Runs even when stop threw, so the player is always freed.
        sMediaPlayer.release();
        // Cleared so a second release returns at once.
        sMediaPlayer = null;
    }
}
