package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a bing. The bing detail screen is not in the app yet, so a bing opens the bing list,
 * with the bing's id given along.
 */
public class BingDetailActivity {

    public static final String DATA_BING_ID = "DATA_BING_ID";

    public static Intent newIntent(Context context, String bingId) {
        Intent intent = BingListActivity.getIntent(context);
        intent.putExtra(DATA_BING_ID, bingId);
        return intent;
    }
}
