/*
 * Lets the user bind a wallet mobile number, or replace the bound one, by requesting an SMS secure
 * code and submitting it with the number. The mode argument picks the flow. In INIT mode the done
 * button verifies the code and, on success, opens WalletForcedSetPayPasswordActivity with the
 * token the server returned. In MODIFY mode it first asks for the pay password in a
 * PayPsdInputDialog and then updates the mobile. Text watchers keep the done and send-code buttons
 * enabled only while their inputs have text, and a 60-second countdown blocks repeated code
 * requests.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.wallet.request.VerifyMobileSecureCodeRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.WalletUpdatePhoneRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.api.sdk.AgreementCallback;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.listener.TextWatcherAdapter;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.audio.PendingMessageManager;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeService;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BindMobileFragment extends BaseFragment {
    private ImageView ivBack;
    private TextView mTvTitle;
    private TextView tvDone;
    private InputInfoEditText etMobile;
    private EditText etSecureCode;
    private TextView tvSendSecureCode;
    private TextView tvMobileOriginalLabel;
    private TextView tvMobileOriginal;
    private View viewBottomLineSecureCode;
    private LoadingDialog loadingDialog;

    // read arguments
    private int mode;

    /**
     * Single background thread that drives the resend countdown; its ticks are posted back to
     * tvSendSecureCode so the view itself is only changed on its own thread.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Seconds left before another code may be requested; startCountdown sets it to 60 and each
     * tick decrements it by one.
     */
    private int countdown;
    /**
     * Non-null only while a countdown is running; isCountingDown relies on it being reset to null
     * when the count reaches zero.
     */
    private ScheduledFuture countdownFuture;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initListeners dereferences the view fields, so initViews must already have found them.
        // readArguments must run before setupViews because setupViews branches on mode.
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
        tvMobileOriginalLabel = (TextView) rootView.findViewById(R.id.tv_mobile_original_label);
        tvMobileOriginal = (TextView) rootView.findViewById(R.id.tv_mobile_original);
        etMobile = (InputInfoEditText) rootView.findViewById(R.id.et_input_mobile);
        etSecureCode = (EditText) rootView.findViewById(R.id.et_input_secure_code);
        tvSendSecureCode = (TextView) rootView.findViewById(R.id.tv_send_secure_code);
        viewBottomLineSecureCode = rootView.findViewById(R.id.v_bottom_line_secure_code);

        loadingDialog = new LoadingDialog(getActivity());
    }

    private void initListeners() {
        // The back arrow goes through onBackPressed so the unsaved-input prompt applies to it as
        // well.
        ivBack.setOnClickListener((view) -> BindMobileFragment.this.onBackPressed());

        etMobile.setInputTextWatcher(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRightButtonState();
                updateSendCodeState();
            }
        });

        etSecureCode.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRightButtonState();
            }
        });

        etSecureCode.setOnFocusChangeListener((view, hasFocus) -> {
            ViewUtils.setVisible(viewBottomLineSecureCode, hasFocus);
        });

        tvSendSecureCode.setOnClickListener((view) -> {
            // Taps are ignored while a countdown is running, whatever the button's enabled state
            // is.
            if (isCountingDown()) {
                return;
            }

            String mobile = etMobile.getText();
            // The number is checked locally before any request; an invalid one only shows a toast
            // and never opens the loading dialog.
            if (!PendingMessageManager.getInstance().isMobileValid(mobile)) {
                showToast(R.string.input_mobile_format_warn);
                return;
            }
            loadingDialog.show();
            RedEnvelopeService.sendMobileSecureCode(mobile, new AgreementCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    BindMobileFragment.this.showToast(R.string.secure_code_sent_successfully);
                    // The countdown starts only after the server accepted the request, so a failed
                    // send leaves the button usable at once.
                    startCountdown();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleBaseError(errorCode, errorMsg);
                    loadingDialog.dismiss();
                }
            });
        });

        tvDone.setOnClickListener((view) -> {
            // The done button is only enabled when both fields have text (see
            // updateRightButtonState), so neither branch checks for empty input again.
            if (WalletBindMobileActivity.Mode.INIT == mode) {
                verifySecureCode();

            } else if (WalletBindMobileActivity.Mode.MODIFY == mode) {
                PayPsdInputDialog payDialog = new PayPsdInputDialog();
                payDialog.setData(PayPsdInputDialog.PayMode.changingMobile, "", "");
                // The password dialog is dismissed before changeMobile starts, leaving only the
                // loading dialog on screen during the request.
                payDialog.setOnPasswordInputDoneListener(payPassword -> {
                    payDialog.dismiss();
                    changeMobile(payPassword);
                });
                payDialog.show(getChildFragmentManager(), "inputPayPassword");
            }
        });
    }

    /**
     * Sends the new number and secure code together with the pay password entered in the dialog.
     * On success it shows an app-wide toast and closes the screen; on failure the error goes to
     * the WalletSetInfo handler and the form stays open for another attempt.
     */
    private void changeMobile(String payPassword) {
        loadingDialog.show();

        RedEnvelopeService.updateMobile(payPassword, WalletUpdatePhoneRequest.newRequest().setMobile(etMobile.getText()).setSecureCode(etSecureCode.getText().toString()),
                new AgreementCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                showAppToast(R.string.change_mobile_successfully);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletSetInfo, errorCode, errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Checks the code for the entered number. The token in the response is what the forced
     * set-password screen needs in INIT mode, so binding a mobile leads straight into setting a
     * pay password.
     */
    private void verifySecureCode() {
        loadingDialog.show();

        RedEnvelopeService.verifyMobileSecureCode(VerifyMobileSecureCodeRequest.newInstance().setMobile(etMobile.getText()).setSecureCode(etSecureCode.getText().toString()),
                new ApiCallback<VerifyWalletMobileSecureCodeResponseJson>() {
            @Override
            public void onSuccess(VerifyWalletMobileSecureCodeResponseJson verifyCodeResponseJson) {
                // The response can arrive after the fragment has been detached, and getActivity()
                // would then be null when building the intent.
                if (BindMobileFragment.this.isAdded()) {
                    loadingDialog.dismiss();
                    // 跳到强制设置支付密码页面。第三个参数用于设置支付密码
                    Intent intent = WalletForcedSetPayPasswordActivity.getIntent(
                            getActivity(),
                            WalletForcedSetPayPasswordActivity.Mode.INIT,
                            verifyCodeResponseJson.mResult.mToken);
                    startActivity(intent);
                    // Finishing after starting the next screen means going back from the
                    // set-password screen does not return to this form.
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletSetInfo, errorCode, errorMsg);
                loadingDialog.dismiss();

            }
        });

    }

    /**
     * Shows 60s and disables the send button, then ticks first after 1000 ms and every 1000 ms
     * after that. The label goes 60s, 59s and so on; on the sixtieth tick it shows the resend
     * text, regains full opacity and is enabled again, and the task is cancelled.
     */
    private void startCountdown() {
        countdown = 60;
        tvSendSecureCode.setText(countdown + "s");
        tvSendSecureCode.setAlpha(0.5f);
        tvSendSecureCode.setEnabled(false);
        countdownFuture = scheduler.scheduleAtFixedRate(() -> {
            // Ticks run on the scheduler thread; post moves the decrement and the text updates
            // onto the view's thread, so countdown is only changed there.
            tvSendSecureCode.post(() -> {
                countdown--;
                tvSendSecureCode.setText(countdown + "s");
                if (countdown == 0) {
                    tvSendSecureCode.setText(R.string.re_send_secure_code);
                    tvSendSecureCode.setAlpha(1.0f);
                    tvSendSecureCode.setEnabled(true);
                    // Clearing the future is what makes isCountingDown false, so the next tap can
                    // request a new code.
                    countdownFuture.cancel(true);
                    countdownFuture = null;
                }
            });
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private boolean isCountingDown() {
        return countdownFuture != null;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            // A missing DATA_MODE defaults to INIT. With no arguments bundle at all, mode keeps
            // its field default of 0.
            mode = arguments.getInt(WalletBindMobileActivity.DATA_MODE, WalletBindMobileActivity.Mode.INIT);
        }
    }

    private void setupViews() {
        if (WalletBindMobileActivity.Mode.INIT == mode) {
            mTvTitle.setText(R.string.bind_mobile);
            tvMobileOriginalLabel.setVisibility(View.GONE);
            tvMobileOriginal.setVisibility(View.GONE);
        } else if (WalletBindMobileActivity.Mode.MODIFY == mode) {
            mTvTitle.setText(R.string.change_mobile);
            // In MODIFY mode the current number comes from locally stored wallet info; if none is
            // stored, the original-number row is shown empty.
            WalletInfo walletInfo = HeadsetUtils.getInstance().getWalletInfo(getActivity());
            if (null != walletInfo) {
                tvMobileOriginal.setText(walletInfo.mobile);
            }
            tvMobileOriginalLabel.setVisibility(View.VISIBLE);
            tvMobileOriginal.setVisibility(View.VISIBLE);

        }


        tvDone.setText(R.string.done);
        tvDone.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg));
        tvDone.setAlpha(0.5f);
        tvDone.setVisibility(View.VISIBLE);
        // Starts disabled at half opacity; updateRightButtonState enables it once both fields have
        // text.
        tvDone.setEnabled(false);

        etMobile.setHint(R.string.please_input_mobile);
        // Phone input type, so a phone keypad is shown for the number.
        etMobile.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    private void updateRightButtonState() {
        // Enabled only when both the mobile and the secure code are non-empty. For example, a
        // filled mobile with an empty code keeps it disabled at 0.5 alpha.
        if (StringUtils.isEmpty(etMobile.getText())
                || StringUtils.isEmpty(etSecureCode.getText().toString())) {
            tvDone.setAlpha(0.5f);
            tvDone.setEnabled(false);
        } else {
            tvDone.setAlpha(1.0f);
            tvDone.setEnabled(true);
        }
    }

    private void updateSendCodeState() {
        // Depends only on whether any mobile was typed, not on its format; the format is checked
        // when the button is tapped.
        if (!StringUtils.isEmpty(etMobile.getText())) {
            tvSendSecureCode.setAlpha(1.0f);
            tvSendSecureCode.setEnabled(true);
        } else {
            tvSendSecureCode.setAlpha(0.5f);
            tvSendSecureCode.setEnabled(false);
        }

    }

    /**
     * Text in either field counts, so typing only a secure code still brings up the leave
     * confirmation.
     */
    private boolean hasUnsavedInput() {
        if (!StringUtils.isEmpty(etMobile.getText().toString())) {
            return true;
        }
        return !StringUtils.isEmpty(etSecureCode.getText().toString());
    }

    @Override
    protected boolean onBackPressed() {
        // With unsaved input, leaving needs confirmation in a dialog whose confirm action closes
        // the screen; otherwise the screen closes at once. Both paths return false.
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
