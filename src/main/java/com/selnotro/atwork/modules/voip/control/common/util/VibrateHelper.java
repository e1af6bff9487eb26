package com.selnotro.atwork.modules.voip.control.common.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Short vibrations that mark moments of a call, such as the peer answering.
 */
public class VibrateHelper {

    /** Vibrates once for the given milliseconds; does nothing on a device without a vibrator. */
    public static void vibrate(Context context, long milliseconds) {
        // The service can be null; then nothing vibrates.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // API 26 and up take a VibrationEffect; older versions use vibrate(long), deprecated from
        // API 26.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
