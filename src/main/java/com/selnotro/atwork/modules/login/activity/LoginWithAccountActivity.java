/*
 * Shows LoginWithAccountFragment as its only content.
 */
package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.login.fragment.LoginWithAccountFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the login of the remembered account.
 */
public class LoginWithAccountActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, LoginWithAccountActivity.class);
        // The flags clear the task, so no earlier screen stays below this login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new LoginWithAccountFragment();
    }
}
