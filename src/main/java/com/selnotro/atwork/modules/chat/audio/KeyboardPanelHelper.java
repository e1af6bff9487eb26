package com.selnotro.atwork.modules.chat.audio;

import com.selnotro.atwork.AtworkApplication;

/**
 * The height of the panels (emoji, more) that take the soft keyboard's place under a chat input.
 */
public class KeyboardPanelHelper {

    /** The keyboard's height when known, else 260 dp. */
    public static int getPanelHeight(int keyboardHeight) {
        if (keyboardHeight > 0) {
            return keyboardHeight;
        }
        // Converts dp to pixels: at density 3.0 this is 780; the cast drops any fraction.
        return (int) (260 * AtworkApplication.appContext.getResources().getDisplayMetrics().density);
    }
}
