package com.selnotro.atwork.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Windows that the app shows over other apps: whether the user let it, and the window type.
 */
public class FloatWindowHelper {

    /** Whether the user granted drawing over other apps (granted at install before Android 6). */
    public static boolean checkFloatPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void setWindowType(WindowManager.LayoutParams params) {
        // From Android 8 on, apps must use TYPE_APPLICATION_OVERLAY and may not use the older
        // TYPE_PHONE. Earlier versions use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
