package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.support.BaseActivity;

import java.util.ArrayList;

/**
 * The screen for giving a red envelope to the picked discussions. Only its intent is here: the
 * screen (GiveRedEnvelopeFragment) comes with the red envelope slice of the wallet.
 */
public class GiveRedEnvelopeActivity extends BaseActivity {

    public static final String DATA_DISCUSSION_LIST = "DATA_DISCUSSION_LIST";

    public static Intent getIntent(Context context, ArrayList discussionList) {
        Intent intent = new Intent(context, GiveRedEnvelopeActivity.class);
        intent.putParcelableArrayListExtra(DATA_DISCUSSION_LIST, discussionList);
        return intent;
    }
}
