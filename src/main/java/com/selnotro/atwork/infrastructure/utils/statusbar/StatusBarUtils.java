package com.selnotro.atwork.infrastructure.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar: see-through over a screen that draws under it, its height, and its colour.
 */
public class StatusBarUtils {

    /**
     * Lets the activity draw under a transparent status bar. The view, when given, gets the
     * status bar's height as top padding.
     */
    public static void setTransparentStatusBar(Activity activity, View paddingView) {
        // Without an activity there is no window to change.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar ignores setStatusBarColor, so that flag comes off first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor takes effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The content lays out under the status bar, and the stable flag keeps the insets from
        // changing as bars show and hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (paddingView != null) {
            // Only the top padding changes, so the view's content starts just below the bar.
            paddingView.setPadding(paddingView.getPaddingLeft(), getStatusBarHeight(activity),
                    paddingView.getPaddingRight(), paddingView.getPaddingBottom());
        }
    }

    public static int getStatusBarHeight(Context context) {
        // The platform's own dimension, looked up by name; 0 when it is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Colours the window's status bar, for a dialog whose root view is the given one. */
    public static void setStatusBarColor(ViewGroup rootView, Window window, int color) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Whether the status bar's colour and icons can be set (Android 6 on). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Lets the window draw under a transparent status bar. */
    public static void setTransparent(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons (for a light background) or light ones. */
    public static void setStatusBarMode(Window window, boolean dark) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes and the other flags are kept; it has an effect
        // from Android 6 on (see isSupported).
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
