/*
 * Lets the user edit the API server address and domain id, prefilled from the static AppConfig
 * fields. On save both values must be non-empty. They are then written to AppConfig for the
 * running process and to ApiAddressPreference for later launches, and the host activity is closed.
 * Back also closes the host activity.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.preference.ApiAddressPreference;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

public class ApiSettingFragment extends BaseFragment {

    private TextInputEditText apiAddressEdit;

    private TextInputEditText domainIdEdit;

    private Button saveButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_api_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindListeners dereferences saveButton, which initViews assigns, so the views must
        // already be bound when this runs.
        bindListeners();
    }

    @Override
    protected void initViews(View rootView) {
        apiAddressEdit = rootView.findViewById(R.id.et_api_address);
        domainIdEdit = rootView.findViewById(R.id.et_domain_id);
        saveButton = rootView.findViewById(R.id.save);
        // Prefilling with the current in-memory values means pressing save without edits writes
        // the same values back.
        apiAddressEdit.setText(AppConfig.apiUrl);
        domainIdEdit.setText(AppConfig.domainId);
    }

    private void bindListeners() {

        saveButton.setOnClickListener(v -> {
            String apiAddress = apiAddressEdit.getText().toString();
            String domainId = domainIdEdit.getText().toString();

            // Both fields are required: an address with an empty domain id skips every write and
            // only shows the prompt toast. TextUtils.isEmpty checks only for zero length, so
            // whitespace-only text passes.
            if (!TextUtils.isEmpty(apiAddress) && !TextUtils.isEmpty(domainId)) {
                // AppConfig is updated so code already running sees the new values at once; the
                // preference calls below persist them.
                AppConfig.apiUrl = apiAddress;
                AppConfig.domainId = domainId;
                ApiAddressPreference.getInstance().setApiUrl(mActivity, apiAddress);
                ApiAddressPreference.getInstance().setDomainId(mActivity, domainId);
                ToastUtil.show("保存成功");
                mActivity.finish();
                // Returning here keeps the incomplete-input toast below from showing after a
                // successful save.
                return;
            }

            ToastUtil.show("请输入完整api地址或domainId");

        });

    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the whole host activity instead of popping only this fragment.
        mActivity.finish();
        return false;
    }
}
