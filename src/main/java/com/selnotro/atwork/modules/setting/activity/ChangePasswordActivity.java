package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.ChangePasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the password change: from the settings, or forced right after a login.
 */
public class ChangePasswordActivity extends SingleFragmentActivity {

    public static final String DATA_MODE = "DATA_MODE";
    public static final String DATA_OLD_PWD = "DATA_OLD_PWD";
    public static final String DATA_USER_LOGIN_BEFORE = "DATA_USER_LOGIN_BEFORE";

    /** DEFAULT: the user asked for it and types the old password. INIT_CHANGE: forced at login. */
    public enum Mode {
        DEFAULT,
        INIT_CHANGE
    }

    public static Intent newIntent(Context context) {
        // Carries no extras.
        return new Intent(context, ChangePasswordActivity.class);
    }

    /**
     * The change that the server asks for at login, with the password just typed as the old one;
     * afterwards the app is entered as after the login.
     */
    public static Intent newIntent(Context context, Mode mode, String oldPassword, boolean userLoginBefore) {
        // Mode goes in as a Serializable extra, since Java enums are Serializable. userLoginBefore
        // is passed on unchanged.
        return newIntent(context)
                .putExtra(DATA_MODE, mode)
                .putExtra(DATA_OLD_PWD, oldPassword)
                .putExtra(DATA_USER_LOGIN_BEFORE, userLoginBefore);
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePasswordFragment();
    }
}
