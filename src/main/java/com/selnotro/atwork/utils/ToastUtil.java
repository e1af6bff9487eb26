package com.selnotro.atwork.utils;

import android.widget.Toast;

import com.selnotro.atwork.AtworkApplication;

/**
 * Shows short toasts with the application context, so no activity is needed. Must be called on
 * the main thread.
 */
public class ToastUtil {

    public static void show(String message) {
        // The application context lets a toast outlive a closing activity without holding a
        // reference to it.
        Toast.makeText(AtworkApplication.appContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as {@link #show(String)}; both names are used by callers.
     */
    public static void showToast(String message) {
        show(message);
    }

    public static void showToast(int resId) {
        // An unknown resource id throws Resources.NotFoundException.
        show(AtworkApplication.appContext.getString(resId));
    }

    /** The string with its format arguments filled in. */
    public static void showToast(int resId, Object... formatArgs) {
        show(AtworkApplication.appContext.getString(resId, formatArgs));
    }
}
