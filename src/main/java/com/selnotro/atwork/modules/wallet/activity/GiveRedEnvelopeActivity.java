package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.GiveRedEnvelopeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;

/**
 * Hosts the screen for giving a red envelope (GiveRedEnvelopeFragment); the wallet opens it for the
 * picked discussions, one envelope each.
 */
public class GiveRedEnvelopeActivity extends SingleFragmentActivity {

    public static final String DATA_DISCUSSION_LIST = "DATA_DISCUSSION_LIST";

    public static final String DATA_RED_ENVELOPE_TYPE = "DATA_RED_ENVELOPE_TYPE";

    /** One chat (NORMAL) or one envelope for each of several discussions. */
    public enum RedEnvelopeType {
        NORMAL,
        MULTI_DISCUSSIONS
    }

    /**
     * Always MULTI_DISCUSSIONS. The list's items must be Parcelable, because the extra is written
     * as parcels.
     */
    public static Intent getIntent(Context context, ArrayList discussionList) {
        Intent intent = new Intent(context, GiveRedEnvelopeActivity.class);
        intent.putParcelableArrayListExtra(DATA_DISCUSSION_LIST, discussionList);
        // The enum goes in as a Serializable extra and has to be read back with
        // getSerializableExtra.
        intent.putExtra(DATA_RED_ENVELOPE_TYPE, RedEnvelopeType.MULTI_DISCUSSIONS);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new GiveRedEnvelopeFragment();
    }
}
