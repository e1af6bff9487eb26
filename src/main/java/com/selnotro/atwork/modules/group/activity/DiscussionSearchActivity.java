/*
 * Carries a DiscussionSelectControlAction into the search screen as an extra, and gives
 * SingleFragmentActivity a new DiscussionSearchFragment to host.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.group.fragment.DiscussionSearchFragment;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts DiscussionSearchFragment for the discussion picker.
 */
public class DiscussionSearchActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, DiscussionSelectControlAction action) {
        Intent intent = new Intent(context, DiscussionSearchActivity.class);
        // The key is written as a literal here, so the screen that reads the action must use this
        // exact string.
        intent.putExtra("DATA_DISCUSSION_SELECT_CONTROL_ACTION", action);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new DiscussionSearchFragment();
    }
}
