/*
 * Answers whether a package is installed by asking the package manager for its info; a null name
 * or a NameNotFoundException gives false.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device has installed.
 */
public class PackageUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flags 0 asks for no extra detail; the call only serves to throw when the package is
            // absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
