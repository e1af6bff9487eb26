package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.SettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the settings list. Opened for result: RESULT_OK means the user logged out.
 */
public class SettingActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        // Start it for a result: a plain startActivity loses the RESULT_OK that marks a logout.
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new SettingFragment();
    }
}
