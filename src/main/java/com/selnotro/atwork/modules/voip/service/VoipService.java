package com.selnotro.atwork.modules.voip.service;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.manager.VoipNotificationManager;

/**
 * What a group meeting leaves on the device outside the call screen: its notifications.
 * VoipManager clears them when the meeting ends.
 */
public class VoipService {

    public void cancelAll() {
        // Without an application context there are no notifications to reach, so nothing is
        // cancelled.
        if (AtworkApplication.appContext != null) {
            VoipNotificationManager.getInstance().cancelAllNotifications(AtworkApplication.appContext);
        }
    }
}
