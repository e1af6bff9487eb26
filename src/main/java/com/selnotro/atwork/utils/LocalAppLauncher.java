package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selnotro.atwork.infrastructure.model.app.LocalApp;

/**
 * Opens an app built into the client: the mail app, through the device's mail handler.
 */
public class LocalAppLauncher {

    public static void launch(Activity activity, boolean newTask, LocalApp localApp) {
        // mailto: with no address only opens a mail app. localApp is used only for its name when
        // nothing can handle the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (newTask) {
            // Starts the mail app in its own task instead of on top of this activity's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Checked first because startActivity throws when no activity handles the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtil.showToast(localApp.mAppName);
        }
    }
}
