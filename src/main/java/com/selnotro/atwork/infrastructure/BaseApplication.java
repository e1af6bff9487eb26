package com.selnotro.atwork.infrastructure;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Base of the application: knows whether the app is in the background, that is whether none of
 * its activities is started.
 */
public class BaseApplication extends Application {

    /** True while no activity of the app is started, as before the first one starts. */
    public static volatile boolean isInBackground = true;

    /**
     * Counts started minus stopped activities. Lifecycle callbacks come on the main thread, so the
     * count needs no lock.
     */
    private int mStartedActivities = 0;

    /** The app comes to the foreground: its first activity starts, at launch or back from the background. */
    protected void onEnterForeground() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the count from before this start: 0 to 1 fires
                // onEnterForeground, 1 to 2 does not.
                if (mStartedActivities++ <= 0) {
                    onEnterForeground();
                }
                // Set after onEnterForeground, so the hook still sees isInBackground true.
                isInBackground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
                // Background only when the last started activity stops. Switching activities
                // starts the next one before stopping the old, so the flag stays false.
                isInBackground = mStartedActivities <= 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
