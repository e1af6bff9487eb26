package com.selnotro.atwork.infrastructure.permission;

/**
 * The answer to a permission request: all granted, or the first one refused.
 */
public interface PermissionCallback {

    /**
     * Implement either pair. Overriding onGranted or onDenied bypasses the onPermission* method it
     * would call.
     */
    default void onGranted() {
        onPermissionGranted();
    }

    default void onDenied(String deniedPermission) {
        onPermissionDenied(deniedPermission);
    }

    /** The same answers under the names the QSY call screen gives them. */
    default void onPermissionGranted() {
    }

    default void onPermissionDenied(String deniedPermission) {
    }
}
