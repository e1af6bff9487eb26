/*
 * Opens the API address setting screen straight away with a plain explicit intent, and supplies a
 * new ApiSettingFragment as its content each time the host asks for one.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.ApiSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the API address setting.
 */
public class ApiSettingActivity extends SingleFragmentActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ApiSettingActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new ApiSettingFragment();
    }
}
