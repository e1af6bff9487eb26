package com.selnotro.atwork.infrastructure.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log at error level.
 */
public class LogUtil {

    private static final String TAG = "Atwork";

    /**
     * Logs under the default "Atwork" tag.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Debug level, unlike the others here; the tag is the caller's, not the default.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
