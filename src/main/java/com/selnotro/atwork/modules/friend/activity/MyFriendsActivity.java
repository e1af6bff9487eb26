/*
 * Opens a screen that hosts a single FriendsFragment. Callers build the launch intent with
 * createIntent, and the base activity asks createFragment for the content.
 */
package com.selnotro.atwork.modules.friend.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.friend.fragment.FriendsFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MyFriendsActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context){
        return new Intent(context, MyFriendsActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new FriendsFragment();
    }
}
