/*
 * Opens the VPN selection list: createIntent builds a plain launch intent with no extras, and
 * createFragment hosts a VpnListFragment, which loads the list itself.
 */
package com.selnotro.atwork.modules.vpn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.vpn.fragment.VpnListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Vpn 选择列表
 */

public class VpnListActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, VpnListActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new VpnListFragment();
    }

}
