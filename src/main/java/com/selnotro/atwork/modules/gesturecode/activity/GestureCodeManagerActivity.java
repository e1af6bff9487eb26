package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeManagerFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the gesture code settings: turning the code lock on or off and changing the pattern.
 */
public class GestureCodeManagerActivity extends SingleFragmentActivity {

    /**
     * The intent carries no extras; the screen takes nothing from its caller.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, GestureCodeManagerActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        // The host calls this to build its only fragment, which holds the gesture code rows.
        return new GestureCodeManagerFragment();
    }
}
