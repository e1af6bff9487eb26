package com.selnotro.atwork.infrastructure.permission;

/**
 * The answer to a permission request: all granted, or the first one refused.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(String deniedPermission);
}
