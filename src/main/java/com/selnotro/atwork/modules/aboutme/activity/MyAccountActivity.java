/*
 * Opens the my account screen: newIntent builds a plain intent for this activity, and
 * createFragment gives the host a new MyAccountFragment.
 */
package com.selnotro.atwork.modules.aboutme.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutme.fragment.MyAccountFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the my account screen.
 */
public class MyAccountActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        // The intent carries no extras.
        return new Intent(context, MyAccountActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new MyAccountFragment();
    }
}
