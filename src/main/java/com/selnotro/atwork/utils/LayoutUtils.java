package com.selnotro.atwork.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Changes a view's layout size at run time.
 */
public class LayoutUtils {

    /**
     * Sets the height in pixels and re-applies the layout params, which requests a new layout.
     */
    public static void setHeight(View view, int px) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // Not yet attached to a parent: the parent converts these params when the view is added.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, px);
        } else {
            lp.height = px;
        }
        // Must run even when lp was changed in place, because only setLayoutParams requests the
        // new layout.
        view.setLayoutParams(lp);
    }
}
