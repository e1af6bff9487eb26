package com.selnotro.atwork.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.selnotro.atwork.R;

/**
 * Base of the managers that post the app's notifications: the channel they post in.
 */
public class BaseNotificationManager {

    /**
     * Notifications must give this id to be posted in the channel; a new id makes a second channel
     * in the user's settings.
     */
    public static final String DEFAULT_CHANNEL_ID = "atwork_default";

    /** Makes the default channel from Android O on, where a notification needs one; again is harmless. */
    public static void createDefaultChannel(Context context) {
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                    context.getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists changes only its name, not the importance the
            // user set.
            nm.createNotificationChannel(channel);
        }
    }
}
