package com.selnotro.atwork.infrastructure.utils;

import android.os.SystemClock;

/**
 * Drops a second tap that comes too soon after the first.
 */
public class ClickUtil {

    /**
     * -1 means no tap has been counted yet. One value is shared by all callers, so a tap on one
     * view can drop a tap on another.
     */
    private static long sLastClickTime = -1;

    /** True when the last counted tap was less than the given ms ago; else counts this one. */
    public static boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        long passed = now - sLastClickTime;
        // With 500 ms, taps at 1000 and 1300 give a drop at 1300. A tap at 1600 counts, because
        // dropped taps don't move the time.
        if (sLastClickTime >= 0 && passed >= 0 && passed < intervalMs) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
