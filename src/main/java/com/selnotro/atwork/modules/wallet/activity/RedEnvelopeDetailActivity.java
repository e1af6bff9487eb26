/*
 * newIntent puts the chosen message into the intent under DATA_RED_ENVELOPE_MESSAGE, while
 * createFragment gives the fragment no arguments, so the message reaches the screen only through
 * the activity's intent.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.modules.wallet.fragment.RedEnvelopeDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the detail of a red envelope message (RedEnvelopeDetailFragment).
 */
public class RedEnvelopeDetailActivity extends SingleFragmentActivity {

    /**
     * The extra key for the message; the writer here and any reader must use this same string.
     */
    public static final String DATA_RED_ENVELOPE_MESSAGE = "DATA_RED_ENVELOPE_MESSAGE";

    public static Intent newIntent(Context context, ChatPostMessage message) {
        Intent intent = new Intent(context, RedEnvelopeDetailActivity.class);
        intent.putExtra(DATA_RED_ENVELOPE_MESSAGE, message);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new RedEnvelopeDetailFragment();
    }
}
