package com.selnotro.atwork.modules.voip.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.voip.fragment.VoipHistoryFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The login user's meeting history (VoipHistoryFragment), opened from the VoIP meetings system app.
 */
public class VoipHistoryActivity extends SingleFragmentActivity {

    /**
     * The screen takes no extras.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, VoipHistoryActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        // The fragment is made without arguments.
        return new VoipHistoryFragment();
    }
}
