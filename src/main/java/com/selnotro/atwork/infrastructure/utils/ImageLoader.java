package com.selnotro.atwork.infrastructure.utils;

/**
 * The launch check of the gesture code lock: needVerify is set when the app comes to the
 * foreground while the lock is on, and cleared once the lock screen lets the user in.
 */
public class ImageLoader {

    /** Whether the user must pass the lock screen before using the app. */
    public static volatile boolean needVerify = false;
}
