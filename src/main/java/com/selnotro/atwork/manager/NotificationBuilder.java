package com.selnotro.atwork.manager;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * A notification builder for the app's default channel, which it makes if missing.
 */
public class NotificationBuilder extends NotificationCompat.Builder {

    public NotificationBuilder(Context context) {
        super(context, BaseNotificationManager.DEFAULT_CHANNEL_ID);
        // The channel must exist before a built notification is posted; Android 8 and later do not
        // show it otherwise.
        BaseNotificationManager.createDefaultChannel(context);
    }
}
