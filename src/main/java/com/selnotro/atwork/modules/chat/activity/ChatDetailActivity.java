package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.support.BaseActivity;

/**
 * The chat screen of a session; here only how it is opened (the chat comes with its part).
 */
public class ChatDetailActivity extends BaseActivity {

    public static final String DATA_IDENTIFIER = "DATA_IDENTIFIER";

    public static Intent newIntent(Context context, String identifier) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra(DATA_IDENTIFIER, identifier);
        return intent;
    }
}
