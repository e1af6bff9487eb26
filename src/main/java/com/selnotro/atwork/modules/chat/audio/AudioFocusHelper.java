/*
 * Saves the phone's ringer mode before voice playback, switches between normal and silent ringer
 * modes depending on whether a headset is on, and puts the saved state back on restore. savedMode
 * and muted together hold the saved state; -1 and null mean nothing is saved. setSilent,
 * unsetSilent or switchByOutput must run before restore for it to change anything. The static
 * pauseMusic is separate: it takes or gives up transient audio focus on the music stream.
 */
package com.selnotro.atwork.modules.chat.audio;

import android.content.Context;
import android.media.AudioManager;

import com.selnotro.atwork.infrastructure.utils.SoundSettings;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;

public class AudioFocusHelper {

    /**
     * Lazily created shared instance; getInstance uses double-checked locking on sLock so only one
     * instance is built under concurrent first calls.
     */
    private static AudioFocusHelper instance;
    private static final Object sLock = new Object();
    /**
     * Ringer mode read just before the last setSilent/unsetSilent; each such call overwrites it,
     * so two calls in a row save the mode the first one set.
     */
    private int savedMode = -1;
    private Boolean muted = null;

    public static AudioFocusHelper getInstance() {
        if (null == instance) {
            synchronized (sLock) {
                if (null == instance) {
                    instance = new AudioFocusHelper();
                }
            }
        }
        return instance;
    }

    public void unsetSilent(Context context) {
        muted = false;
        savedMode = SoundSettings.getRingerMode(context);
        SoundSettings.setNormalMode(context);
    }

    public void setSilent(Context context) {
        muted = true;
        savedMode = SoundSettings.getRingerMode(context);
        SoundSettings.setSilentMode(context);
    }

    public void restore(Context context) {
        // Both values must be set; after clear() or before any switch, restore only clears.
        if (-1 != savedMode && null != muted) {
            SoundSettings.setMute(context, muted);
            SoundSettings.setRingerMode(context, savedMode);
        }
        clear();
    }

    public void switchByOutput(Context context) {
        // With a headset the ringer goes back to normal mode; otherwise it is silenced.
        if (HeadsetUtils.getInstance().isHeadsetOn(context)) {
            unsetSilent(context);
        } else {
            setSilent(context);
        }
    }

    public static boolean pauseMusic(Context context, boolean on) {
        AudioManager audioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean success = false;
        if (on) {
            // A null listener is passed, so focus changes are not reported back; the result is
            // true only when the request is granted.
            success = audioMan.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            success = audioMan.abandonAudioFocus(null)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        LogUtil.e("audio", "pauseMusic mute=" + on + " result=" + success);
        return success;
    }

    public void clear() {
        savedMode = -1;
        muted = null;
    }
}
