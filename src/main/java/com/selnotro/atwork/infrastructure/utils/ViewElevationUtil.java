package com.selnotro.atwork.infrastructure.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Sets a view's elevation through ViewCompat, which does nothing before API 21.
 */
public class ViewElevationUtil {

    /**
     * The elevation is in pixels.
     */
    public static void setElevation(View view, int px) {
        // The int widens to the float elevation; no dp conversion is done.
        ViewCompat.setElevation(view, px);
    }
}
