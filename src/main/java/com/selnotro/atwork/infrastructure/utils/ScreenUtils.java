package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

/**
 * Screen size in pixels, from the resources' DisplayMetrics in the current orientation.
 */
public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        // Read on each call, so after rotation height and width trade values.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
