/*
 * Hosts BingDetailFragment in a single-fragment activity; newIntent carries the bing's id as the
 * "DATA_BING_ROOM_ID" extra.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * A bing's detail (BingDetailFragment), opened from the bing list or a search result.
 */
public class BingDetailActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, String bingId) {
        return new Intent(context, BingDetailActivity.class).putExtra("DATA_BING_ROOM_ID", bingId);
    }

    @Override
    protected Fragment createFragment() {
        // The fragment gets no arguments here, so the id is available only from the hosting
        // activity's intent.
        return new BingDetailFragment();
    }
}
