package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device's sound settings, as the system's AudioManager holds them.
 */
public class SoundSettings {

    /** Whether sound goes to the loudspeaker rather than the earpiece. */
    public static boolean getSpeakerphonePreference(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }
}
