package com.selnotro.atwork.modules.main.util;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

/**
 * The user the main screen is for.
 */
public class MainUserUtil {

    /** The login user's id, or null while nobody is logged in. */
    public static String getCurrentUserId() {
        // Reads through the application context, so it works without an activity.
        return AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext);
    }
}
