package com.selnotro.atwork.modules.voip.manager.call2.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The tones a QSY call plays on the voice-call stream as it moves on: setRoute(ROUTE_RINGING, -1)
 * rings back until the next route, setRoute(ROUTE_TIMEOUT, 0) plays the busy tone once when
 * nobody answered, setRoute(ROUTE_BEEP, 0) beeps once (connected, someone joined, ended). A repeat
 * count n >= 0 plays the tone n + 1 times. Each route stops the tone before it; release() stops
 * it and frees the tone player. Nothing plays before init.
 */
public class VoipRouteController {

    public static final int ROUTE_RINGING = 1;

    public static final int ROUTE_TIMEOUT = 2;

    public static final int ROUTE_BEEP = 3;

    /**
     * Volume of the tone player, on ToneGenerator's scale of 0 to 100.
     */
    private static final int TONE_VOLUME = 80;

    private static VoipRouteController sInstance;

    private Context mContext;

    private ToneGenerator mToneGenerator;

    /**
     * Made on first use, one per process.
     */
    public static synchronized VoipRouteController getInstance() {
        if (sInstance == null) {
            sInstance = new VoipRouteController();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps only the application context, so the singleton holds on to no activity. A null
        // context leaves tones off.
        mContext = context == null ? null : context.getApplicationContext();
    }

    public synchronized void setRoute(int route, int repeat) {
        // The player is made on the first route after init. It is null when init was not called or
        // no player could be had, and the route is then dropped.
        ToneGenerator toneGenerator = getToneGenerator();
        if (toneGenerator == null) {
            return;
        }
        // The earlier tone is stopped first, so tones never overlap. An unknown route only stops
        // the tone.
        toneGenerator.stopTone();
        switch (route) {
            case ROUTE_RINGING:
                play(toneGenerator, ToneGenerator.TONE_SUP_RINGTONE, 5000, repeat);
                break;
            case ROUTE_TIMEOUT:
                play(toneGenerator, ToneGenerator.TONE_SUP_BUSY, 1000, repeat);
                break;
            case ROUTE_BEEP:
                play(toneGenerator, ToneGenerator.TONE_PROP_BEEP, 200, repeat);
                break;
            default:
                break;
        }
    }

    public synchronized void release() {
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
            mToneGenerator.release();
            // Set to null so the next route makes a new player.
            mToneGenerator = null;
        }
    }

    /** A negative repeat plays until stopped; otherwise repeat + 1 cycles of cycleMs. */
    private void play(ToneGenerator toneGenerator, int tone, int cycleMs, int repeat) {
        if (repeat < 0) {
            toneGenerator.startTone(tone);
        } else {
            // For example, ROUTE_BEEP with repeat 0 plays 200 ms, and ROUTE_TIMEOUT with repeat 2
            // plays 3000 ms.
            toneGenerator.startTone(tone, cycleMs * (repeat + 1));
        }
    }

    private ToneGenerator getToneGenerator() {
        if (mToneGenerator == null && mContext != null) {
            try {
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, TONE_VOLUME);
            } catch (RuntimeException e) {
                // The device has no tone player free now; the call goes on without tones.
                mToneGenerator = null;
            }
        }
        return mToneGenerator;
    }
}
