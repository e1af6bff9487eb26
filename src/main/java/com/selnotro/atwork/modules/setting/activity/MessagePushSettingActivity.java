/*
 * Builds the intent, with no extras, that opens the notification setting screen, and supplies a
 * new PushSettingFragment each time the host asks for its content.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.PushSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the message notification settings.
 */
public class MessagePushSettingActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, MessagePushSettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new PushSettingFragment();
    }
}
