package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device-wide shared values, such as the soft keyboard's height.
 */
public class KeyboardHeightHelper {

    private static final String SP_NAME = "common_share";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";

    /** Opens the shared values, so later reads don't wait on the disk. */
    public static void init(Context context) {
        prefs(context);
    }

    public static void saveKeyboardHeight(Context context, int height) {
        prefs(context).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
