package com.selnotro.atwork.modules.chat.audio;

import android.widget.TextView;

import com.selnotro.atwork.utils.KeyboardUtils;

/**
 * Shows the text of a notice on one line.
 */
public class AudioTextHelper {

    public static void showText(TextView textView, String text) {
        // Shown as KeyboardUtils.getDisplayText returns it, not as given.
        textView.setText(KeyboardUtils.getDisplayText(text));
    }
}
