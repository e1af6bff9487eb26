/*
 * Shows the bound wallet mobile number and three entries that open the pay-password change screen,
 * the forced set-password screen in FIND_PASSWORD mode, and the bind-mobile screen in MODIFY mode.
 * setupViews first fills in the number from locally stored wallet info. onStart then refreshes it
 * from the server each time the fragment starts, including on return from one of the opened
 * screens.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.modules.wallet.activity.ChangeWalletPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeService;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

public class WalletPayManagerFragment extends BaseFragment {

    private ImageView ivBack;
    private TextView mTvTitle;
    private RelativeLayout rlModifyPayPassword;
    private RelativeLayout rlFindPayPassword;
    private RelativeLayout rlModifyMobile;
    private TextView tvMobile;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_pay_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
        setupViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start rather than once, so a number changed in the MODIFY flow shows up on
        // return.
        loadMobile();
    }

    private void loadMobile() {
        RedEnvelopeService.queryWalletAccount(new ApiCallback<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo walletInfo) {
                // The server value replaces whatever setupViews showed from local storage.
                WalletPayManagerFragment.this.tvMobile.setText(walletInfo.mobile);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On error the number already shown stays in place.
                ErrorHandler.handleBaseError(errorCode, errorMsg);
            }
        });
    }


    @Override
    protected void initViews(View rootView) {
        ivBack = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        rlModifyPayPassword = (RelativeLayout) rootView.findViewById(R.id.rl_modify_pay_password);
        rlFindPayPassword = (RelativeLayout) rootView.findViewById(R.id.rl_find_pay_password);
        rlModifyMobile = (RelativeLayout) rootView.findViewById(R.id.rl_modify_mobile);
        tvMobile = (TextView) rootView.findViewById(R.id.tv_mobile);
    }

    private void initListeners() {
        ivBack.setOnClickListener((view) -> WalletPayManagerFragment.this.onBackPressed());

        rlModifyPayPassword.setOnClickListener((view) -> {
            startActivity(ChangeWalletPayPasswordActivity.getIntent(getActivity()));
        });

        rlFindPayPassword.setOnClickListener((view) -> {
            startActivity(WalletForcedSetPayPasswordActivity.getIntent(
                    getActivity(),
                    WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD, null));
        });

        rlModifyMobile.setOnClickListener((view) -> {
            startActivity(WalletBindMobileActivity.getIntent(getActivity(), WalletBindMobileActivity.Mode.MODIFY));
        });
    }

    private void setupViews() {
        mTvTitle.setText(R.string.pay_password_manager);
        // Stored wallet info gives a value at once, before loadMobile's request returns; with none
        // stored, the field stays empty until then.
        WalletInfo walletInfo = HeadsetUtils.getInstance().getWalletInfo(getActivity());
        if (null != walletInfo) {
            tvMobile.setText(walletInfo.mobile);
        }
    }


    @Override
    protected boolean onBackPressed() {
        // Back always closes the screen without confirmation; nothing on this screen is edited.
        finish();
        return false;
    }
}
