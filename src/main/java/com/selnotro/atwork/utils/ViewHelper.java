package com.selnotro.atwork.utils;

import android.view.View;

import com.selnotro.atwork.R;

/**
 * Looks shared by list rows: the pressed background and a scaled child.
 */
public class ViewHelper {

    /** The row's background shows when it is pressed. */
    public static void setupItemBackground(View view) {
        view.setBackgroundResource(R.drawable.bg_item_common_selector);
    }

    public static void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
