/*
 * Sets a six-digit wallet pay password in one of two modes. In INIT mode it sets the first
 * password after a mobile is bound, authorised by a token passed in the arguments. In
 * FIND_PASSWORD mode it resets the password, authorised by the bound mobile and an SMS secure
 * code. The mode decides which fields are shown, which inputs updateRightButtonState requires and
 * which service call the done button makes. The secure-code request and its 60-second resend
 * countdown work as on the bind-mobile screen, using a single-thread scheduler whose ticks are
 * posted to the send button.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.AgreementCallback;
import com.selnotro.atwork.api.sdk.wallet.requestJson.SetPayPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.WalletUpdatePhoneRequest;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.listener.TextWatcherAdapter;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.audio.PendingMessageManager;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeService;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ForcedSetPayPasswordFragment extends BaseFragment {
    private ImageView ivBack;
    private TextView mTvTitle;
    private TextView tvDone;
    private InputInfoEditText etPassword;
    private InputInfoEditText etPasswordAgain;
    private InputInfoEditText etMobile;
    private RelativeLayout rlSecureCode;
    private EditText etSecureCode;
    private TextView tvSendSecureCode;
    private View viewLineBottomSecureCode;
    private LoadingDialog loadingDialog;

    // read arguments
    private int mode;
    /**
     * Token from the arguments; only setPayPassword uses it, so it may be null in FIND_PASSWORD
     * mode.
     */
    private String argToken;

    /**
     * Background thread for the resend countdown; the UI work of each tick is posted to the send
     * button's thread.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private int countdown;
    /**
     * Non-null only while a resend countdown runs; isCountingDown reads it.
     */
    private ScheduledFuture countdownFuture;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forced_set_pay_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view fields must be found before initListeners uses them, and mode must be read
        // before setupViews, which branches on it and ends by evaluating the done button.
        super.onViewCreated(view, savedInstanceState);
        initListeners();
        readArguments();
        setupViews();
    }

    @Override
    protected void initViews(View rootView) {
        ivBack = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        tvDone = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);
        etPassword = (InputInfoEditText) rootView.findViewById(R.id.et_input_password);
        etPasswordAgain = (InputInfoEditText) rootView.findViewById(R.id.et_input_password_again);
        etMobile = (InputInfoEditText) rootView.findViewById(R.id.et_input_mobile);
        rlSecureCode = (RelativeLayout) rootView.findViewById(R.id.rl_input_secure_code);
        etSecureCode = (EditText) rootView.findViewById(R.id.et_input_secure_code);
        viewLineBottomSecureCode = rootView.findViewById(R.id.v_line_bottom_secure_code);
        tvSendSecureCode = (TextView) rootView.findViewById(R.id.tv_send_secure_code);

        loadingDialog = new LoadingDialog(getActivity());
    }

    private void initListeners() {
        // The back arrow goes through onBackPressed so unsaved input is confirmed before leaving.
        ivBack.setOnClickListener((view) -> ForcedSetPayPasswordFragment.this.onBackPressed());

        tvDone.setOnClickListener((view) -> {
            // The checks run in order: matching first, then length, so a mismatch is reported even
            // when both entries are short. For example, 123456 and 123457 give the mismatch toast,
            // while 12345 typed twice gives the six-digit toast. The comparison ignores case.
            if (!etPassword.getText().equalsIgnoreCase(etPasswordAgain.getText())) {
                showToast(R.string.new_pwd_input_different);
                return;
            }
            // Only the second entry's length is checked; at this point it equals the first.
            if (6 != etPasswordAgain.getText().length()) {
                showToast(R.string.please_set_6_digit_password_tip);
                return;
            }

            // A mode other than INIT or FIND_PASSWORD does nothing after the checks pass.
            if (WalletForcedSetPayPasswordActivity.Mode.INIT == mode) {
                setPayPassword();

            } else if (WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD == mode) {
                resetPayPassword();
            }
        });

        // Every input re-evaluates the done button on each edit; only the mobile field also
        // updates the send-code button.
        etPassword.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRightButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPasswordAgain.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRightButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        etMobile.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRightButtonState();
                updateSendCodeState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSecureCode.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRightButtonState();
            }
        });
        // The underline below the secure-code field is visible only while that field has focus.
        etSecureCode.setOnFocusChangeListener((view, hasFocus) -> {
            ViewUtils.setVisible(viewLineBottomSecureCode, hasFocus);
        });
        tvSendSecureCode.setOnClickListener((view) -> {
            // Taps are ignored while a countdown is running.
            if (isCountingDown()) {
                return;
            }

            String mobile = etMobile.getText();
            // The number is validated locally first; an invalid one only shows a toast and sends
            // no request.
            if (!PendingMessageManager.getInstance().isMobileValid(mobile)) {
                showToast(R.string.input_mobile_format_warn);
                return;
            }

            loadingDialog.show();
            RedEnvelopeService.sendMobileSecureCode(mobile, new AgreementCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    ForcedSetPayPasswordFragment.this.showToast(R.string.secure_code_sent_successfully);
                    // The countdown begins only after the server accepted the send, so a failure
                    // leaves the button usable immediately.
                    startCountdown();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleBaseError(errorCode, errorMsg);
                    loadingDialog.dismiss();
                }
            });
        });

    }

    private boolean isCountingDown() {
        return countdownFuture != null;
    }

    /**
     * Shows 60s and disables the send button. Every second, starting one second after scheduling,
     * it decrements on the view's thread. At zero the resend label, full opacity and enabled state
     * return, and countdownFuture is cancelled and cleared so new requests are allowed.
     */
    private void startCountdown() {
        countdown = 60;
        tvSendSecureCode.setText(countdown + "s");
        tvSendSecureCode.setAlpha(0.5f);
        tvSendSecureCode.setEnabled(false);
        countdownFuture = scheduler.scheduleAtFixedRate(() -> {
            tvSendSecureCode.post(() -> {
                countdown--;
                tvSendSecureCode.setText(countdown + "s");
                if (countdown == 0) {
                    tvSendSecureCode.setText(R.string.re_send_secure_code);
                    tvSendSecureCode.setAlpha(1.0f);
                    tvSendSecureCode.setEnabled(true);
                    countdownFuture.cancel(true);
                    countdownFuture = null;
                }
            });
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * INIT path: the token from the earlier code verification authorises the new password, so no
     * mobile or secure code is sent. Success closes the screen; failure keeps the form open for
     * another try.
     */
    private void setPayPassword() {
        loadingDialog.show();

        // The second entry is sent; the click checks have already made it equal to the first.
        RedEnvelopeService.setPayPassword(SetPayPasswordRequest.newRequest().setToken(argToken).setPassword(etPasswordAgain.getText()),
                new AgreementCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                showToast(R.string.setting_success);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletSetInfo, errorCode, errorMsg);
            }
        });
    }

    /**
     * FIND_PASSWORD path: the new password travels with a request that carries the mobile and
     * secure code, using the same request type as the mobile update.
     */
    private void resetPayPassword() {
        loadingDialog.show();

        WalletUpdatePhoneRequest updatePhoneRequest = WalletUpdatePhoneRequest.newRequest().setMobile(etMobile.getText())
                .setSecureCode(etSecureCode.getText().toString());
        RedEnvelopeService.resetPayPassword(etPasswordAgain.getText(), updatePhoneRequest, new AgreementCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                showToast(R.string.setting_success);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletSetInfo, errorCode, errorMsg);
            }
        });
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            // A missing DATA_MODE defaults to INIT; argToken is null when DATA_TOKEN is absent.
            mode = arguments.getInt(WalletForcedSetPayPasswordActivity.DATA_MODE, WalletForcedSetPayPasswordActivity.Mode.INIT);
            argToken = arguments.getString(WalletForcedSetPayPasswordActivity.DATA_TOKEN);
        }
    }

    private void setupViews() {
        if (WalletForcedSetPayPasswordActivity.Mode.INIT == mode) {
            mTvTitle.setText(R.string.set_pay_password);
            // INIT needs neither mobile nor secure code, so both rows are hidden.
            etMobile.setVisibility(View.GONE);
            rlSecureCode.setVisibility(View.GONE);

        } else if (WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD == mode) {
            mTvTitle.setText(R.string.find_pay_password);

            // If a mobile is stored locally, it is filled in and locked, its clear icon is hidden,
            // and focus moves to the secure-code field. Otherwise the mobile field stays editable
            // and empty.
            WalletInfo walletInfo = HeadsetUtils.getInstance().getWalletInfo(getActivity());
            if (null != walletInfo) {
                if (!StringUtils.isEmpty(walletInfo.mobile)) {
                    etMobile.getEtInput().setText(walletInfo.mobile);
                    etMobile.getEtInput().setEnabled(false);
                    etMobile.getIvCancel().setVisibility(View.GONE);
                    etSecureCode.requestFocus();
                }
            }
            etMobile.setVisibility(View.VISIBLE);
            rlSecureCode.setVisibility(View.VISIBLE);
        }

        tvDone.setText(R.string.done);
        tvDone.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg));
        tvDone.setVisibility(View.VISIBLE);

        // Both password fields use a numeric keyboard with masked digits.
        etPassword.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etPasswordAgain.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etMobile.setInputType(InputType.TYPE_CLASS_PHONE);

        // Sets the done button's starting state. It stays disabled until both password fields have
        // text and, in FIND_PASSWORD mode, until the mobile and code are filled as well.
        updateRightButtonState();
    }


    private void updateSendCodeState() {
        // Depends only on whether the mobile field has text; its format is checked when the button
        // is tapped.
        if (!StringUtils.isEmpty(etMobile.getText())) {
            tvSendSecureCode.setAlpha(1.0f);
            tvSendSecureCode.setEnabled(true);
        } else {
            tvSendSecureCode.setAlpha(0.5f);
            tvSendSecureCode.setEnabled(false);
        }
    }

    private void updateRightButtonState() {
        // Returns at the first empty required field. The mobile and code count only in
        // FIND_PASSWORD mode, because INIT hides them. For example, in INIT mode with both
        // passwords filled the button is enabled even though the hidden fields are empty.
        if (StringUtils.isEmpty(etPassword.getText())) {
            tvDone.setAlpha(0.5f);
            tvDone.setEnabled(false);
            return;
        }

        if (StringUtils.isEmpty(etPasswordAgain.getText())) {
            tvDone.setAlpha(0.5f);
            tvDone.setEnabled(false);
            return;
        }


        if (WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD == mode) {
            if (StringUtils.isEmpty(etMobile.getText())) {
                tvDone.setAlpha(0.5f);
                tvDone.setEnabled(false);
                return;
            }

            if (StringUtils.isEmpty(etSecureCode.getText().toString())) {
                tvDone.setAlpha(0.5f);
                tvDone.setEnabled(false);
                return;
            }
        }

        tvDone.setAlpha(1.0f);
        tvDone.setEnabled(true);
    }

    /**
     * The mobile field is not checked, so a number prefilled from wallet info does not by itself
     * trigger the leave confirmation.
     */
    private boolean hasUnsavedInput() {
        if (!StringUtils.isEmpty(etSecureCode.getText().toString())) {
            return true;
        }

        if (!StringUtils.isEmpty(etPassword.getText())) {
            return true;
        }

        return !StringUtils.isEmpty(etPasswordAgain.getText());
    }

    @Override
    protected boolean onBackPressed() {
        // With unsaved input a confirmation dialog decides whether to close; otherwise the screen
        // closes at once. False is returned in both cases.
        if (hasUnsavedInput()) {
            new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
                    .setContent(R.string.ask_sure_to_back)
                    .setOnConfirmListener((DialogListeners.OnConfirmListener) dialog -> finish())
                    .show();
        } else {
            finish();
        }
        return false;
    }
}
