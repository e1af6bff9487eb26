package com.selnotro.atwork.modules.voip.manager.call2.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.selnotro.atwork.AtworkApplication;

/**
 * Whether the app may use the camera for a QSY video call. It only checks; asking the user is the
 * call screen's job.
 */
public class PermissionHelper {

    public static boolean getCameraPermission() {
        // Until the application context is set there is nothing to check against, so the
        // permission counts as not granted.
        if (AtworkApplication.appContext == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(AtworkApplication.appContext, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }
}
