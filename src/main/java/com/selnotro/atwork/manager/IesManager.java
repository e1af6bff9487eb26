package com.selnotro.atwork.manager;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.model.IesAccount;

/**
 * Automatic login through the device's IES sign-in client. That client is a sign-in service
 * outside this app and is not on this device: this is a plain stand-in that reports it missing,
 * so the login screens fall back to the typed password.
 */
public class IesManager {

    private static final IesManager INSTANCE = new IesManager();

    public static IesManager getInstance() {
        return INSTANCE;
    }

    /** @return whether the IES client could be reached */
    public boolean initIes(Activity activity) {
        // Always false, so callers take the typed-password path.
        return false;
    }

    /** @return 0 when the IES client logged in, else its error code */
    public int requestIesLogin(Activity activity) {
        // Never 0, so no IES login is ever reported as successful.
        return -1;
    }

    public IesAccount getIesAccount(Activity activity) {
        // Always null.
        return null;
    }
}
