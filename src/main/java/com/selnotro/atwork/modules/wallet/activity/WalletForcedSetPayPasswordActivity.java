package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.ForcedSetPayPasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the pay password screen (ForcedSetPayPasswordFragment): the first password with the token
 * of a verified mobile (INIT), or a new one for a forgotten one with an SMS code (FIND_PASSWORD).
 */
public class WalletForcedSetPayPasswordActivity extends SingleFragmentActivity {

    public static final String DATA_MODE = "DATA_MODE";

    public static final String DATA_TOKEN = "DATA_TOKEN";

    /**
     * mode should be Mode.INIT or Mode.FIND_PASSWORD. The token goes in as given, null included.
     */
    public static Intent getIntent(Context context, int mode, String token) {
        Intent intent = new Intent(context, WalletForcedSetPayPasswordActivity.class);
        intent.putExtra(DATA_MODE, mode);
        intent.putExtra(DATA_TOKEN, token);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new ForcedSetPayPasswordFragment();
    }

    /**
     * Plain int constants, so the mode travels as an int extra.
     */
    public static class Mode {
        public static final int INIT = 0;
        public static final int FIND_PASSWORD = 1;
    }
}
