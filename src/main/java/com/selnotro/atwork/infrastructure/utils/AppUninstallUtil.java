/*
 * Opens the system's uninstall prompt for the package by starting an ACTION_DELETE intent with a
 * package: URI.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the system to uninstall an app.
 */
public class AppUninstallUtil {

    public static void uninstall(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
