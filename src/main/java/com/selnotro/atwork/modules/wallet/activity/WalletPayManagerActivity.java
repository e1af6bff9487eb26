/*
 * Opening this screen needs no data: getIntent carries no extras, and createFragment gives a fresh
 * WalletPayManagerFragment each time it is called.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.WalletPayManagerFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the pay password manager (WalletPayManagerFragment).
 */
public class WalletPayManagerActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, WalletPayManagerActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new WalletPayManagerFragment();
    }
}
