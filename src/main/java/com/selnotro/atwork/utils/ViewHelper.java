package com.selnotro.atwork.utils;

import android.view.View;

import com.selnotro.atwork.R;

/**
 * Looks shared by list rows: the pressed background and a scaled child.
 */
public class ViewHelper {

    /** The row's background shows when it is pressed. */
    public static void setupItemBackground(View view) {
        // Replaces any background the row had; the selector shows the pressed look only while the
        // row is pressed.
        view.setBackgroundResource(R.drawable.bg_item_common_selector);
    }

    /** The same pressed background, for rows that are views of their own. */
    public static void applyTouchFeedback(View view) {
        setupItemBackground(view);
    }

    /**
     * Scales about the view's pivot, which is its centre unless set; 1 is the natural size.
     */
    public static void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
