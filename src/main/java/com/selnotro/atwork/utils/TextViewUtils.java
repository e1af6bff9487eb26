package com.selnotro.atwork.utils;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text view helpers.
 */
public class TextViewUtils {

    /** Keeps the text to one line, ending in an ellipsis when it is too long. */
    public static void ellipsize(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
