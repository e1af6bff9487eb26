/*
 * Lets the user change the wallet payment password by entering the old password and then the new
 * one twice. A text watcher on each of the three fields recomputes whether the save button is
 * enabled, which requires all three fields to be non-empty. Saving first runs local checks in a
 * fixed order. Only then is a request carrying the old and new passwords passed to
 * RedEnvelopeService; success closes the screen and failure goes to ErrorHandler. Backing out asks
 * for confirmation once any field holds text.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.AgreementCallback;
import com.selnotro.atwork.api.sdk.wallet.request.PayPasswordRequest;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeService;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

public class ChangePayPasswordFragment extends BaseFragment {

    private InputInfoEditText originalPasswordInput;
    private InputInfoEditText passwordInput;
    private InputInfoEditText passwordAgainInput;
    private ImageView backView;
    private TextView saveButton;

    private TextView mTvTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_pay_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
        initPasswordViews();
    }

    @Override
    protected void initViews(View view) {
        backView = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);

        saveButton = view.findViewById(R.id.title_bar_common_right_text);
        originalPasswordInput = view.findViewById(R.id.et_input_original_password);
        passwordInput = view.findViewById(R.id.et_input_password);
        passwordAgainInput = view.findViewById(R.id.et_input_password_again);
    }

    private void setListeners() {
        backView.setOnClickListener(v -> onBackPressed());
        // All three watchers do the same thing: any edit in any field recomputes the save button
        // state, so the button follows every change.
        originalPasswordInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordAgainInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The checks run in a fixed order and stop at the first failure, showing a toast. First
        // the two new entries must match, ignoring case. Then they must be exactly 6 characters
        // long. Then they must differ from the old password. For example, a new password of
        // "123456" with a confirmation of "12345" fails the match check, not the length check.
        saveButton.setOnClickListener(view -> {
            if (!passwordInput.getText().equalsIgnoreCase(passwordAgainInput.getText())) {
                showToast(R.string.new_pwd_input_different);
                return;
            }

            // Only the confirmation's length is checked. After the equalsIgnoreCase test above,
            // both new entries already have the same length.
            if (6 != passwordAgainInput.getText().length()) {
                showToast(R.string.please_set_6_digit_password_tip);
                return;
            }

            // This comparison is case-sensitive, unlike the match check between the two new
            // entries.
            if (passwordAgainInput.getText().equals(originalPasswordInput.getText())) {
                ToastUtil.showToast(getString(R.string.new_pwd_and_old_pwd_are_not_the_same));
                return;
            }

            submitPasswordChange();
        });

    }

    private void initPasswordViews() {
        mTvTitle.setText(R.string.modify_pay_password);
        saveButton.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.save));

        originalPasswordInput.setPasswordInputType(18, 16);
        passwordInput.setPasswordInputType(18, 16);
        passwordAgainInput.setPasswordInputType(18, 16);

        // Runs once here, so the button starts dimmed and disabled unless all three fields already
        // hold text.
        updateSaveButtonState();
    }

    /**
     * The new password is taken from the confirmation field, which the save handler has already
     * matched against the first new-password field. The loading dialog is dismissed in both
     * callbacks. On success a toast is shown and the screen closes; on error the code and message
     * go to ErrorHandler under the WalletModifyPwd module.
     */
    private void submitPasswordChange() {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        PayPasswordRequest request = PayPasswordRequest.create().setOriginalPassword(originalPasswordInput.getText()).setNewPassword(passwordAgainInput.getText());
        RedEnvelopeService.submitWalletRequest(request, new AgreementCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                showToast(R.string.modify_pay_pwd_successfully);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletModifyPwd, errorCode, errorMsg);
            }
        });
    }

    /**
     * Each early return leaves the button at half opacity and disabled. The button reaches full
     * opacity and becomes clickable only when none of the three fields is empty.
     */
    private void updateSaveButtonState() {
        if (StringUtils.isEmpty(originalPasswordInput.getText())) {
            saveButton.setAlpha(0.5F);
            saveButton.setEnabled(false);
            return;
        }
        if (StringUtils.isEmpty(passwordInput.getText())) {
            saveButton.setAlpha(0.5F);
            saveButton.setEnabled(false);
            return;
        }
        if (StringUtils.isEmpty(passwordAgainInput.getText())) {
            saveButton.setAlpha(0.5F);
            saveButton.setEnabled(false);
            return;
        }
        saveButton.setAlpha(1.0F);
        saveButton.setEnabled(true);
    }

    @Override
    protected boolean onBackPressed() {
        if (isInputEmpty()) {
            finish();
        } else {
            new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
                    .setContent(R.string.ask_giveup_modify_pwd)
                    .setOnConfirmListener((DialogListeners.OnConfirmListener) dialog -> finish())
                    .show();
        }
        return false;
    }

    /**
     * True only if every field is empty; a single character in any one of them makes it false.
     */
    private boolean isInputEmpty() {
        return StringUtils.isEmpty(originalPasswordInput.getText()) && StringUtils.isEmpty(passwordInput.getText()) && StringUtils.isEmpty(passwordAgainInput.getText());
    }
}
