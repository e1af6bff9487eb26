package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.login.fragment.LoginSignAgreementFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the user agreement that the login user must sign before using the app.
 */
public class LoginSignAgreementActivity extends SingleFragmentActivity {

    /**
     * Static, so it is shared by all instances and lives as long as the process; only
     * markAgreementShowing sets it.
     */
    private static boolean sAgreementShowing = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginSignAgreementActivity.class);
    }

    /** The agreement is on screen; the main screen does not open it a second time. */
    public static void markAgreementShowing() {
        sAgreementShowing = true;
    }

    public static boolean isAgreementShowing() {
        return sAgreementShowing;
    }

    @Override
    protected Fragment createFragment() {
        return new LoginSignAgreementFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any instance being destroyed clears the flag, including one recreated for a
        // configuration change.
        sAgreementShowing = false;
    }
}
