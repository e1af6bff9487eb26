package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.login.fragment.LoginFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the login by username and password.
 */
public class LoginActivity extends SingleFragmentActivity {

    /** @param accountSwitch true when the user comes from the remembered account to log in as someone else */
    public static Intent newIntent(Context context, boolean accountSwitch) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("ACCOUNT_SWITCH", accountSwitch);
        // Clears the task, so going back from the login leaves the app instead of returning to
        // screens of the former session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }
}
