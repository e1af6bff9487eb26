/*
 * Hosts BingListFragment in a single-fragment activity; the intent built by getIntent carries no
 * extras.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The login user's bings (BingListFragment), opened from the bing system app.
 */
public class BingListActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, BingListActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        // Each call builds a fresh fragment with no arguments.
        return new BingListFragment();
    }
}
