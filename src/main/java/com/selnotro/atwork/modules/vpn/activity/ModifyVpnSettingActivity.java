/*
 * Hosts the screen for editing one VPN route's credentials. createIntent packs the chosen
 * VpnSettings into the launch intent under the key the edit fragment reads, and createFragment
 * supplies that fragment. Leaving via back plays a slide-out-to-the-right transition.
 */
package com.selnotro.atwork.modules.vpn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.modules.vpn.fragment.ModifyVpnSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ModifyVpnSettingActivity extends SingleFragmentActivity {

    private static final String TAG = ModifyVpnSettingActivity.class.getSimpleName();

    /**
     * The setting travels as an intent extra keyed by ModifyVpnSettingFragment.DATA_VPN_SETTING,
     * the same key the fragment looks up in its arguments.
     */
    public static Intent createIntent(Context context, VpnSettings setting) {
        Intent intent = new Intent(context, ModifyVpnSettingActivity.class);
        intent.putExtra(ModifyVpnSettingFragment.DATA_VPN_SETTING, setting);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new ModifyVpnSettingFragment();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the left-in/right-out pair replaces the default animation for the
        // finishing activity.
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


}
