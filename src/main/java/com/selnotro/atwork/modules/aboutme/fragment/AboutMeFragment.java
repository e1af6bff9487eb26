/*
 * Builds the about-me tab as four rows that open the my account, wallet, VPN list and settings
 * screens. The wallet row shows only while RedEnvelopeHelper.isEnable() is true. The VPN row is
 * refreshed when the view is built, whenever AboutMeManager reports a VPN change, and once the
 * organisation settings sync calls back. The listener given to AboutMeManager is cleared in
 * onDestroyView, and a settings screen that returns RESULT_OK finishes the host activity.
 */
package com.selnotro.atwork.modules.aboutme.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfigManager;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.modules.aboutme.activity.MyAccountActivity;
import com.selnotro.atwork.modules.common.component.CommonItemView;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;

/**
 * The about-me tab of the main screen: a row for each of the user's own screens.
 */
public class AboutMeFragment extends BaseFragment {

    /**
     * Request code that marks the settings screen's result in onActivityResult.
     */
    private static final int REQUEST_SETTING = 1;

    private CommonItemView mVpnItem;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_me, container, false);
    }

    @Override
    protected void initViews(View view) {
        CommonItemView myAccountItem = view.findViewById(R.id.about_me_my_account);
        myAccountItem.setCommonName(getString(R.string.my_account));
        myAccountItem.setLineVisible(false);
        myAccountItem.setOnClickListener(v -> startActivity(MyAccountActivity.newIntent(mActivity)));

        CommonItemView walletItem = view.findViewById(R.id.about_me_wallet);
        walletItem.setCommonName(getString(R.string.wallet));
        walletItem.setLineVisible(false);
        walletItem.setVisibility(RedEnvelopeHelper.isEnable() ? View.VISIBLE : View.GONE);
        walletItem.setOnClickListener(v -> startActivity(MyWalletActivity.getIntent(mActivity)));

        mVpnItem = view.findViewById(R.id.about_me_vpn);
        mVpnItem.setCommonName(getString(R.string.vpn));
        mVpnItem.setLineVisible(false);
        mVpnItem.setOnClickListener(v -> startActivity(VpnListActivity.createIntent(mActivity)));
        // Registered before the first refresh so a VPN picked in the VPN list updates this row;
        // AboutMeManager keeps one static listener, so this replaces any earlier one.
        AboutMeManager.setOnVpnChangedListener(this::refreshVpnItem);
        refreshVpnItem();
        // Refreshes again when the sync calls back, so the row follows the synced organisation
        // settings, not only what was known before.
        AppConfigManager.getInstance().syncOrganizationSettings(mActivity, this::refreshVpnItem);

        CommonItemView settingItem = view.findViewById(R.id.about_me_setting);
        settingItem.setCommonName(getString(R.string.setting));
        settingItem.setLineVisible(false);
        // Started for a result so onActivityResult learns how the settings screen ended.
        settingItem.setOnClickListener(v -> startActivityForResult(SettingActivity.newIntent(mActivity), REQUEST_SETTING));
    }

    /** The VPN row shows while the user's organisation has VPNs, with the selected one's name. */
    private void refreshVpnItem() {
        // The row hides when VPNs are not enabled for the login user.
        mVpnItem.setVisibility(AppConfigManager.getInstance().isVpnEnabled(AtworkApplication.getLoginUserId(mActivity)) ? View.VISIBLE : View.GONE);
        VpnSettings selected = VpnManager.getSelectedVpnSettings();
        // Shows an empty name when no VPN is selected.
        mVpnItem.versionText.setText(selected == null ? "" : selected.mName);
        mVpnItem.showVersionText();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here so the static listener no longer points at this fragment, and later VPN
        // changes don't touch its dropped views.
        AboutMeManager.setOnVpnChangedListener(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user logged out in the settings: the login screen is already open.
        if (REQUEST_SETTING == requestCode && Activity.RESULT_OK == resultCode) {
            mActivity.finish();
        }
    }
}
