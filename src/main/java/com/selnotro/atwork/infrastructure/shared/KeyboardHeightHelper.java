package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device-wide shared values, such as the soft keyboard's height and the app's language.
 */
public class KeyboardHeightHelper {

    /**
     * These values belong to the device and outlive logins and user changes.
     */
    private static final String SP_NAME = "common_share";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_KEYBOARD_SHOWN = "keyboard_shown";

    /** The language when none is saved: follow the system. */
    public static final int LANGUAGE_FOLLOW_SYSTEM = -1;

    /** Opens the shared values, so later reads don't wait on the disk. */
    public static void init(Context context) {
        // The returned object is dropped; the call only starts the file loading so later reads
        // find it ready.
        prefs(context);
    }

    public static void saveKeyboardHeight(Context context, int height) {
        prefs(context).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    /** The soft keyboard's last height, or -1 before it was ever up. */
    public static int getKeyboardHeight(Context context) {
        // Callers must check for -1 before using the value as a size.
        return prefs(context).getInt(KEY_KEYBOARD_HEIGHT, -1);
    }

    /** Remembers whether the soft keyboard is up. */
    public static void setKeyboardShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_KEYBOARD_SHOWN, shown).apply();
    }

    /** The saved language: -1 follow the system, 0 simplified Chinese, 1 traditional Chinese, 2 English. */
    public static int getLanguage(Context context) {
        return prefs(context).getInt(KEY_LANGUAGE, LANGUAGE_FOLLOW_SYSTEM);
    }

    public static void setLanguage(Context context, int language) {
        // Stored as given; nothing here checks it against -1..2.
        prefs(context).edit().putInt(KEY_LANGUAGE, language).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
