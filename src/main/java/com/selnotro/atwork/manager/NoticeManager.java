package com.selnotro.atwork.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Asks the screens that show unread notices (the tab bar's badges) to count them again.
 */
public class NoticeManager {

    public static final String ACTION_UPDATE_NOTICE = "ACTION_UPDATE_NOTICE";

    private static final NoticeManager INSTANCE = new NoticeManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    /** Sends the update after delayMs. */
    public void updateNotice(Context context, long delayMs) {
        // Only the application context is kept, so a delayed post does not hold on to a screen.
        Context appContext = context.getApplicationContext();
        // Runs on the main looper. Even a delay of 0 runs after the current message, and each call
        // sends its own broadcast.
        mHandler.postDelayed(() -> LocalBroadcastManager.getInstance(appContext)
                .sendBroadcast(new Intent(ACTION_UPDATE_NOTICE)), delayMs);
    }
}
