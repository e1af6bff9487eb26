package com.selnotro.atwork.modules.voip.activity;

import android.os.Bundle;

import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Base of the call screens (Agora and QSY): one call fragment, which gets the intent's extras.
 * isShowing says whether a call screen is up; minimizing the call clears it.
 */
public abstract class CallActivity extends SingleFragmentActivity {

    public static boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            isShowing = false;
        }
    }
}
