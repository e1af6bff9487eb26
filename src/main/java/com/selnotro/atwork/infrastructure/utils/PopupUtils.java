package com.selnotro.atwork.infrastructure.utils;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows pop-up windows.
 */
public class PopupUtils {

    /** Shows the pop-up below the anchor, moved by the offsets (px), aligned by the gravity. */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xOffset, int yOffset, int gravity) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset, gravity);
    }
}
