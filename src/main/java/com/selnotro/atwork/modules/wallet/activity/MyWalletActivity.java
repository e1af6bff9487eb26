/*
 * Opening this screen needs no data: getIntent carries no extras, and createFragment gives a fresh
 * MyWalletFragment each time it is called.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.MyWalletFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the wallet home (MyWalletFragment).
 */
public class MyWalletActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, MyWalletActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new MyWalletFragment();
    }
}
