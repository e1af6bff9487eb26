package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtils {

    /** The screen's density: pixels per dp. */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /** The base spacing of the app's layouts, 8dp in pixels. */
    public static int baseSpacing = (int) (8 * density + 0.5f);

    /**
     * Rounds to the nearest pixel, so 1.5dp at density 2 gives 3px.
     */
    public static int dip2px(Context context, float dp) {
        // Uses this context's density, not the static field, which is read once when the class
        // loads.
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds a positive value to the nearest pixel: 1.2dp at
        // density 3 is 3.6, giving 4px.
        return (int) (dp * density + 0.5f);
    }

    /** The same as dip2px, for whole dp. */
    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    /** Scaled pixels (text sizes) to screen pixels, rounded. */
    public static int sp2px(Context context, int sp) {
        // Uses scaledDensity, which follows the user's font size setting, so text sizes grow with
        // it.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
