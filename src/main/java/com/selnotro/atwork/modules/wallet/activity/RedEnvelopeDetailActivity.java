package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.support.BaseActivity;

/**
 * The detail of a red envelope message. Only its intent is here: the screen
 * (RedEnvelopeDetailFragment) comes with the red envelope slice of the wallet.
 */
public class RedEnvelopeDetailActivity extends BaseActivity {

    public static final String DATA_RED_ENVELOPE_MESSAGE = "DATA_RED_ENVELOPE_MESSAGE";

    public static Intent newIntent(Context context, ChatPostMessage message) {
        Intent intent = new Intent(context, RedEnvelopeDetailActivity.class);
        intent.putExtra(DATA_RED_ENVELOPE_MESSAGE, message);
        return intent;
    }
}
