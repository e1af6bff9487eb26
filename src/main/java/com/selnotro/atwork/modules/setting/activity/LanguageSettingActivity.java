/*
 * Builds the intent, with no extras, that opens the language setting screen, and supplies a new
 * LanguageSettingFragment each time the host asks for its content.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.LanguageSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the language setting.
 */
public class LanguageSettingActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LanguageSettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new LanguageSettingFragment();
    }
}
