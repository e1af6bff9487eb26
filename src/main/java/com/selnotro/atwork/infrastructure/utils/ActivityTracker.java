package com.selnotro.atwork.infrastructure.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that belong to a call (the voice route switch and the like). Each registers when
 * it is created and unregisters when destroyed; when the call ends they are all closed.
 */
public class ActivityTracker {

    private static final List<Activity> sActivities = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        // An activity registered twice is held only once.
        if (!sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }

    public static synchronized void unregister(Activity activity) {
        sActivities.remove(activity);
    }

    /** Closes every registered screen and forgets them. */
    public static synchronized void finishAll() {
        // Loops over a copy, so an unregister reached while finishing can't change the list under
        // the loop.
        for (Activity activity : new ArrayList<>(sActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Drops every reference, even for an activity that never unregisters.
        sActivities.clear();
    }

    /** The same as finishAll. */
    public static void clearActivities() {
        finishAll();
    }
}
