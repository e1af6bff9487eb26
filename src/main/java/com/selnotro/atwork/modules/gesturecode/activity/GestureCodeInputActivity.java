package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeInputFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the recording of a new gesture code, drawn twice.
 */
public class GestureCodeInputActivity extends SingleFragmentActivity {

    /**
     * An int extra, MODE_SET or MODE_INIT.
     */
    public static final String DATA_MODE = "DATA_MODE";

    /** From the settings: reports RESULT_OK once stored and leaves turning the lock on to them. */
    public static final int MODE_SET = 0;

    /** Asked for at login: turns the lock on itself and enters the app. */
    public static final int MODE_INIT = 2;

    /**
     * The mode travels in DATA_MODE as an int.
     */
    public static Intent newIntent(Context context, int mode) {
        return new Intent(context, GestureCodeInputActivity.class).putExtra(DATA_MODE, mode);
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeInputFragment();
    }
}
