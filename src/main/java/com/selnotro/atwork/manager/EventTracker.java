/*
 * Keeps one counter per event name in a private preferences file: track adds one to the stored
 * count, and getCount reads it, giving zero for an event never tracked.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how often the user reaches the app's screens, on this device.
 */
public class EventTracker {

    private static final String SP_NAME = "event_tracker";

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String event) {
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the new count is already visible to the next
        // getCount.
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
    }

    public int getCount(Context context, String event) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(event, 0);
    }
}
