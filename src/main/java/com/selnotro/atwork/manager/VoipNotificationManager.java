/*
 * Posts and cancels the ongoing-call notification under the fixed id 1911. Tapping it opens the
 * call activity for the configured call type. showOngoingNotification combines buildPendingIntent
 * and buildNotification, and cancelCallNotification removes the same id. activeNotificationIds is
 * emptied by cancelAllNotifications, though nothing in this class adds to it.
 */
package com.selnotro.atwork.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.config.CallType;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.util.VoipHelper;

import java.util.HashSet;
import java.util.Set;

public class VoipNotificationManager extends BaseNotificationManager {


    public static VoipNotificationManager instance;

    private static final Object sLock = new Object();

    /**
     * Ids to be cancelled by cancelAllNotifications; callers fill it, and it is cleared after each
     * cancel pass.
     */
    public Set<Integer> activeNotificationIds = new HashSet<>();

    public static VoipNotificationManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new VoipNotificationManager();
                }
            }
        }
        return instance;
    }


    /**
     * A time of -1 leaves out the duration; any other value is formatted and appended to the text.
     * If the call type is neither AGORA nor QSY, nothing is posted.
     */
    public void showOngoingNotification(Context context, long time) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        Class cls = null;

        if (CallType.AGORA == AppConfig.callType) {
            cls = AgoraCallActivity.class;

        } else if (CallType.QSY == AppConfig.callType) {
            cls = QsyCallActivity.class;
        }


        if (cls != null) {
            PendingIntent contentIntent = buildPendingIntent(context, intent, cls);

            String typeDesc = context.getText(R.string.notification_voip_tip).toString();
            String contentTitle =  context.getText(R.string.voip_voice_meeting).toString();

            if (-1 != time) {
                typeDesc = typeDesc + " " + VoipHelper.formatDuration(time);
            }

            Notification notification = buildNotification(context, contentIntent, typeDesc, contentTitle, true);

            // Reusing one id replaces the previous notification, so the per-second updates never
            // stack; cancelCallNotification removes the same id.
            nm.notify(1911, notification);
        }
    }


    @NonNull
    public Notification buildNotification(Context context, PendingIntent pendingIntent, String typeDesc, String contentTitle, boolean sticky) {
        NotificationCompat.Builder notificationBuilder = new NotificationBuilder(context);
        // FLAG_AUTO_CANCEL is ORed in after build, so the built notification still carries
        // auto-cancel despite this setting.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(typeDesc);
        notificationBuilder.setContentIntent(pendingIntent);

        // Lollipop and later use the separate small notice icon; older versions use the logo.
        if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            notificationBuilder.setSmallIcon(R.mipmap.icon_notice_small);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.icon_logo);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo);
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setWhen(System.currentTimeMillis());

        // From Android O on, a notification needs a channel, so the base class's default channel
        // is used.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            notificationBuilder.setChannelId(BaseNotificationManager.DEFAULT_CHANNEL_ID);
        }

        Notification notification = notificationBuilder.build();


        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Sticky notifications get the ongoing and no-clear flags, so the user cannot swipe them
        // away.
        if (sticky) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        return notification;
    }


    /**
     * Changes the given intent in place. Request code 0 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent and replaces its extras on each call.
     */
    public PendingIntent buildPendingIntent(Context context, Intent intent, Class<?> cls) {
        intent.setClass(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_start_from_outside", true);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public void cancelCallNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1911);
    }


    /**
     * Cancels each recorded id, then empties the set so the same ids are not cancelled again.
     */
    public void cancelAllNotifications(Context context) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        for (int notificationId : activeNotificationIds) {
            manager.cancel(notificationId);
        }

        activeNotificationIds.clear();
    }

}
