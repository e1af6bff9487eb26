package com.selnotro.atwork.infrastructure.utils;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.selnotro.atwork.R;

/**
 * Small view-state helpers for the login forms: showing or removing a view, and colouring the
 * underline below an input.
 */
public class ViewUtils {

    /**
     * A hidden view is GONE, not INVISIBLE, so it takes no space in the layout.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The underline is blue while its input has focus and light grey otherwise.
     */
    public static void setLineFocused(View line, boolean focused) {
        int colorRes = focused ? R.color.common_blue_bg : R.color.common_line_gray;
        line.setBackgroundColor(ContextCompat.getColor(line.getContext(), colorRes));
    }
}
