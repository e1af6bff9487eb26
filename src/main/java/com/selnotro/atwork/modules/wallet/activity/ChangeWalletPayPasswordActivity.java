/*
 * getIntent builds a plain intent with no extras, and createFragment hands SingleFragmentActivity
 * a new ChangePayPasswordFragment, so that fragment starts with nothing from the caller.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.ChangePayPasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the pay password change (ChangePayPasswordFragment).
 */
public class ChangeWalletPayPasswordActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, ChangeWalletPayPasswordActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePayPasswordFragment();
    }
}
