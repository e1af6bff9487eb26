package com.selnotro.atwork.modules.chat.audio;

import android.media.Ringtone;
import android.media.RingtoneManager;

import com.selnotro.atwork.AtworkApplication;

/**
 * The sounds of the chat.
 */
public class ChatAudioController {

    /** Plays the device's notification sound for a message that came in. */
    public static void playNewMessageSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(AtworkApplication.appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone gives null when the sound cannot be loaded; then nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
