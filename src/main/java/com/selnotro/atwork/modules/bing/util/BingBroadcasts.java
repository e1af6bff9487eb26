/*
 * Sends four in-process refresh signals as LocalBroadcastManager intents that carry only an action
 * string and no extras. Receivers must register on the same LocalBroadcastManager, reached through
 * the application context, with exactly these action names; nothing outside the app process
 * receives them.
 */
package com.selnotro.atwork.modules.bing.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;

public class BingBroadcasts {
    public static void sendRefreshBingCount() {
        Intent intent = new Intent("REFRESH_BING_COUNT");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void sendRefreshAdapter() {
        Intent intent = new Intent("ACTION_REFRESH_UI_ADAPTER");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void sendRefreshUiTotally() {
        Intent intent = new Intent("ACTION_REFRESH_UI_TOTALLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void sendRefreshBingReplyLightly() {
        Intent intent = new Intent("ACTION_REFRESH_BING_REPLY_LIGHTLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }
}
