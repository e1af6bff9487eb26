/*
 * Hosts ReadUnreadFragment for one bing; getIntent puts the bing id under "message_id" and the
 * read state under "read_or_unread".
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.group.fragment.ReadUnreadFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The receivers of a bing who confirmed it, or have not (ReadUnreadFragment).
 */
public class BingReadUnreadActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context, String bingId, ReadUnreadFragment.ReadState state) {
        // ReadState is stored as a serializable extra, which an enum satisfies. The key names must
        // match what the reader of the intent expects.
        return new Intent(context, BingReadUnreadActivity.class).putExtra("message_id", bingId).putExtra("read_or_unread", state);
    }

    @Override
    protected Fragment createFragment() {
        return new ReadUnreadFragment();
    }
}
