package com.selnotro.atwork.modules.chat.audio;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;

/**
 * Tells the open chat screen and the session list, by local broadcast, that their data changed.
 */
public class ChatRefreshHelper {

    /**
     * Only receivers registered with LocalBroadcastManager hear these actions; a global receiver
     * never does.
     */
    public static final String ACTION_REFRESH_CHAT = "ACTION_REFRESH_CHAT";

    public static final String ACTION_REFRESH_CHAT_LIST = "ACTION_REFRESH_CHAT_LIST";

    /** The open chat screen draws its messages again. */
    public static void refreshChat() {
        // The application context is used, so this can be called without a screen.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_CHAT));
    }

    /** The session list draws its sessions again. */
    public static void refreshChatList() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_CHAT_LIST));
    }
}
