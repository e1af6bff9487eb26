/*
 * Keeps one process-wide flag for whether the floating tip is shown, plus an unread counter. Both
 * are static, so every reference shares them. loadFloatTipState reads the flag from KeyboardUtils,
 * and setFloatTipVisible sends a local refresh broadcast only when the flag actually changes.
 */
package com.selnotro.atwork.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.utils.KeyboardUtils;

public final class FloatTipManager {


    public static final FloatTipManager INSTANCE = new FloatTipManager();


    private FloatTipManager() {

    }

    private static boolean floatTipVisible = false;

    private static int unreadTipCount = 0;

    public final boolean isFloatTipVisible() {
        return floatTipVisible;
    }

    public final int getUnreadTipCount() {
        return unreadTipCount;
    }


    public final void loadFloatTipState() {
        floatTipVisible = KeyboardUtils.isFloatTipShown(AtworkApplication.appContext);
    }

    public final void setFloatTipVisible(boolean value) {

        // Every hide request adds one unread tip, even when the tip was already hidden, so
        // repeated false calls keep counting up.
        if (!value) {
            FloatTipManager.INSTANCE.incrementUnreadTipCount();
        }

        // Returning early skips the broadcast, so receivers refresh only on a real change of
        // visibility.
        if (floatTipVisible == value) {
            return;
        } else {
            floatTipVisible = value;
        }

        sendFloatTipRefreshBroadcast();

    }


    public final void sendFloatTipRefreshBroadcast() {

        Intent intent = new Intent("ACTION_REFRESH_FLOAT_UPDATE_TIP_VIEW");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }


    public final void incrementUnreadTipCount() {
        unreadTipCount++;
    }


}
