/*
 * getIntent stores the caller's mode as an int extra under DATA_MODE; createFragment gives
 * BindMobileFragment no arguments, so the mode travels only in the activity's intent.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.BindMobileFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the wallet mobile screen (BindMobileFragment): binding the first mobile (INIT) or changing
 * it (MODIFY).
 */
public class WalletBindMobileActivity extends SingleFragmentActivity {

    public static final String DATA_MODE = "DATA_MODE";

    public static Intent getIntent(Context context, int mode) {
        Intent intent = new Intent(context, WalletBindMobileActivity.class);
        intent.putExtra(DATA_MODE, mode);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new BindMobileFragment();
    }

    /**
     * Plain ints, not an enum, so they travel as int extras; getIntent does not check the value,
     * so an int other than 0 or 1 passes through as given.
     */
    public static class Mode {
        public static final int INIT = 0;
        public static final int MODIFY = 1;
    }
}
