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
        // Without the service this reports the earpiece.
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }

    /** The ringer mode: AudioManager.RINGER_MODE_SILENT, _VIBRATE or _NORMAL. */
    public static int getRingerMode(Context context) {
        return audio(context).getRingerMode();
    }

    public static void setRingerMode(Context context, int mode) {
        // Android may refuse a change to or from silent, with a SecurityException, when the app
        // lacks Do Not Disturb access.
        audio(context).setRingerMode(mode);
    }

    public static void setNormalMode(Context context) {
        setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
    }

    public static void setSilentMode(Context context) {
        setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
    }

    /** Mutes or unmutes the ring stream. */
    @SuppressWarnings("deprecation")
    public static void setMute(Context context, boolean mute) {
        // Only the ring stream; media and other streams keep their volume.
        audio(context).setStreamMute(AudioManager.STREAM_RING, mute);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
