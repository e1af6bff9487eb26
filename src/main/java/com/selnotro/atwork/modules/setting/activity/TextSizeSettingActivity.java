package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.TextSizeSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the text size setting. Its preview shows the sizes itself, so this screen keeps the
 * unscaled text size.
 */
public class TextSizeSettingActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, TextSizeSettingActivity.class);
    }

    @Override
    protected boolean followsTextSizeLevel() {
        return false;
    }

    @Override
    protected Fragment createFragment() {
        return new TextSizeSettingFragment();
    }
}
