package com.selnotro.atwork.utils;

import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text view helpers.
 */
public class TextViewUtils {

    /** Shows the text in the colour. */
    public static void setColoredText(TextView textView, String text, int colorRes) {
        textView.setText(text);
        // Context.getColor exists from Android 6 on. Earlier versions use the Resources call,
        // which ignores the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(textView.getContext().getColor(colorRes));
        } else {
            textView.setTextColor(textView.getResources().getColor(colorRes));
        }
    }

    /** Keeps the text to one line, ending in an ellipsis when it is too long. */
    public static void ellipsize(TextView textView) {
        textView.setSingleLine(true);
        // The single line set above is what lets END ellipsizing cut the text.
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
