package com.selnotro.atwork.utils.device;

import android.os.Build;

/**
 * What the device's system can do.
 */
public class DeviceUtils {

    /** A see-through status bar over the screen came with Android 4.4. */
    public static boolean isTranslucentStatusBarSupported() {
        // KITKAT is API level 19; older systems get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
