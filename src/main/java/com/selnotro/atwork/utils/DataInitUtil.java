/*
 * Keeps a first-start flag in private shared preferences: init calls DbService.getDatabase and
 * then sets the flag, and isInitialized reads it, with false until init has run.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.foreverht.db.service.DbService;

/**
 * The work done once, on the app's first start: the database is created.
 */
public class DataInitUtil {

    private static final String SP_NAME = "data_init";
    private static final String KEY_INITIALIZED = "initialized";

    public static boolean isInitialized(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_INITIALIZED, false);
    }

    public static void init(Context context) {
        DbService.getDatabase();
        // The flag is set only after getDatabase returns, so if it throws the flag stays false and
        // the next start runs init again; apply saves to disk in the background.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_INITIALIZED, true).apply();
    }
}
