package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.support.BaseActivity;

/**
 * Picks discussions. Only its intent is here: the picker part brings the screen.
 */
public class SelectDiscussionListActivity extends BaseActivity {

    public static final String DATA_SELECT_CONTROL_ACTION = "DATA_SELECT_CONTROL_ACTION";

    public static Intent getIntent(Context context, DiscussionSelectControlAction action) {
        Intent intent = new Intent(context, SelectDiscussionListActivity.class);
        intent.putExtra(DATA_SELECT_CONTROL_ACTION, action);
        return intent;
    }
}
