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

    /**
     * Shows the pop-up above the anchor: moved right by xOffset, its bottom margin px above the
     * anchor's top, for a pop-up popupHeight px high.
     */
    public static void showPopup(PopupWindow popupWindow, View anchor, int xOffset, int margin, int gravity, int popupHeight) {
        // Moves up from the anchor's bottom past its height, the pop-up and the margin: anchor 40,
        // pop-up 100, margin 8 gives -148.
        popupWindow.showAsDropDown(anchor, xOffset, -(anchor.getHeight() + popupHeight + margin), gravity);
    }
}
