/*
 * Changes the account password through UserApi in one of two modes read from the arguments:
 * DEFAULT, where the user types the old password, or another mode (initial change), where the
 * old-password row is hidden and the old password comes from the arguments. Text watchers mirror
 * the three edit fields into string fields, which submit and the title-bar colour logic read.
 * submit runs local checks in a fixed order, then shows a loading dialog and sends the request. A
 * successful response either logs out or saves the new login token and leaves, and in
 * initial-change mode it enters the app. The skip status in AccountSettings decides whether the
 * initial change may be skipped.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.listener.TextWatcherAdapter;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.domain.EnableStatus;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.helper.LoginHelper;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "c";

    /**
     * Stays DEFAULT only when there are no arguments; readArguments overwrites it whenever a
     * bundle exists.
     */
    private ChangePasswordActivity.Mode mode = ChangePasswordActivity.Mode.DEFAULT;

    private ImageView backButton;

    private TextView mTvTitle;

    private TextView rightText;

    private TextView initTipText;

    private TextView commitButton;

    private RelativeLayout oldPasswordContainer;

    private EditText oldPasswordEdit;

    private EditText newPasswordEdit;

    private EditText confirmPasswordEdit;

    private TextView strengthTipText;

    private LoadingDialog loadingDialog;

    /**
     * The three string fields below are kept in step with the edit fields by the watchers in
     * bindListeners; oldPassword may also be seeded from the arguments.
     */
    private String newPassword;

    private String confirmPassword;

    private String oldPassword;

    /**
     * Defaults to true without arguments, but with a bundle lacking the key getBoolean yields
     * false.
     */
    private boolean userLoginBefore = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_change_password, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // readArguments must run before refreshUi, because refreshUi branches on mode. If the
        // bundle lacks DATA_MODE, mode becomes null and every DEFAULT comparison takes the other
        // branch.
        bindListeners();
        readArguments();
        refreshUi();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = (ChangePasswordActivity.Mode) arguments.getSerializable("DATA_MODE");
            // In initial-change mode the old-password row is hidden, so this value is the only old
            // password submit can send. In DEFAULT mode typing in that row replaces it.
            oldPassword = arguments.getString("DATA_OLD_PWD");
            userLoginBefore = arguments.getBoolean("DATA_USER_LOGIN_BEFORE");
        }
    }

    @Override
    protected void initViews(View rootView) {
        backButton = rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);
        rightText = rootView.findViewById(R.id.title_bar_common_right_text);
        initTipText = rootView.findViewById(R.id.tv_init_change_pwd_tip);
        commitButton = rootView.findViewById(R.id.tv_commit_pwd);
        oldPasswordContainer = rootView.findViewById(R.id.rl_setting_old_password_view);
        oldPasswordEdit = rootView.findViewById(R.id.change_password_old_password);
        newPasswordEdit = rootView.findViewById(R.id.change_password_new_password);
        confirmPasswordEdit = rootView.findViewById(R.id.change_password_confirm_new_password);
        strengthTipText = rootView.findViewById(R.id.tv_pwd_strength_tip);
    }

    private void refreshUi() {
        mTvTitle.setText(getString(R.string.change_password));
        // DEFAULT shows the old-password row and a grey save label that turns black once all three
        // fields have text. Any other mode shows the tip and defers the title-bar setup to
        // updateSkipState.
        if (ChangePasswordActivity.Mode.DEFAULT == mode) {
            initTipText.setVisibility(View.GONE);
            oldPasswordContainer.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.save));
            rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        } else {
            initTipText.setVisibility(View.VISIBLE);
            oldPasswordContainer.setVisibility(View.GONE);
            updateSkipState();
        }
        // The tip text follows the configured strength level, the same resource submit shows when
        // a password fails the rules.
        strengthTipText.setText(getPasswordStrengthTip());
    }

    private void updateSkipState() {
        // With skip enabled the title-bar text becomes a skip action and the separate commit
        // button does the submit. Otherwise the title-bar text submits and the commit button is
        // hidden.
        if (EnableStatus.ENABLED == AccountSettings.getInstance().getPwdSkipStatus()) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.over_jump));
            rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
            commitButton.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.save));
            rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
            commitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_common_back:
                onBackPressed();
                break;
            case R.id.title_bar_common_right_text:
                //如果是初始修改密码, 且可以跳过, 就直接跳过; 其他情况提交修改
                if (ChangePasswordActivity.Mode.INIT_CHANGE == mode && EnableStatus.ENABLED == AccountSettings.getInstance().getPwdSkipStatus()) {
                    clearLoginState();
                    LoginHelper.enterApp((BaseActivity) getActivity(), userLoginBefore);

                    finish();

                } else {
                    submit();
                }
                break;
            case R.id.tv_commit_pwd:
                submit();
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and returns: old password, new,
     * confirm, match, rules, then new differs from old. The old password is required only when
     * skip is DISABLED. For example, old "abc123" with new and confirm "abc123" passes the earlier
     * checks and is rejected last.
     */
    private void submit() {
        String oldPwd = oldPassword;
        String newPwd = newPasswordEdit.getText().toString();
        String confirmPwd = confirmPasswordEdit.getText().toString();
        if (EnableStatus.DISABLED == AccountSettings.getInstance().getPwdSkipStatus()
                && TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show(getString(R.string.please_input_old_password));
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(getString(R.string.please_input_new_password));
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show(getString(R.string.please_input_confirm_password));
            return;
        }
        if (!confirmPwd.equals(newPwd)) {
            ToastUtil.show(getString(R.string.new_not_equal_confirm));
            return;
        }
        if (!isPasswordValid(confirmPwd)) {
            // getPasswordStrengthTip returns a resource id, so it is resolved here to the tip
            // text.
            ToastUtil.show(getString(getPasswordStrengthTip()));
            return;
        }
        if (confirmPwd.equals(oldPwd)) {
            ToastUtil.show(getString(R.string.new_pwd_and_old_pwd_are_not_the_same));
            return;
        }

        // The dialog is stored in the field so the callbacks in requestChangePassword can dismiss
        // it.
        loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show(getString(R.string.changing_password));
        requestChangePassword(oldPwd, newPwd);
    }

    /**
     * Accepts the password if any rule regex matches. String.matches needs the whole string to
     * match, so for a rule "\\d{6,}" "123456" passes and "12345a" fails. An empty rule array
     * rejects every password.
     */
    private boolean isPasswordValid(String newPassword) {
        String[] rules = AccountSettings.getInstance().getPasswordRules();
        for (String rule : rules) {
            if (newPassword.matches(rule)) {
                return true;
            }
        }
        return false;
    }

    private void requestChangePassword(String oldPwd, String newPwd) {
        // Sends the current access token from AccountManager with the old and new passwords; the
        // callbacks below run when the call completes.
        UserApi.getInstance().modifyPassword(ChangePasswordFragment.this.getActivity(),
                AccountManager.getInstance().getAccessToken(ChangePasswordFragment.this.getActivity()),
                oldPwd,
                newPwd,
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ModifyPasswordResponse response = (ModifyPasswordResponse) result;
                        loadingDialog.dismiss();

                        // A non-empty reloginFlag forces a logout after any success, with its own
                        // toast, and skips the token handling below.
                        if (!StringUtils.isEmpty(AppConfig.reloginFlag)) {
                            ToastUtil.show(getString(R.string.chang_password_success));

                            logout();

                            return;
                        }

                        // Without a returned login token the user is logged out. The success toast
                        // at the end still shows after either branch.
                        if (response.mLoginToken == null) {
                            logout();
                        } else {
                            //save info
                            saveLoginResult(response, newPwd);
                            //jump
                            if (ChangePasswordActivity.Mode.DEFAULT == mode) {
                                finish();
                            } else {
                                clearLoginState();
                                LoginHelper.enterApp((BaseActivity) mActivity, userLoginBefore);

                                finish();
                            }
                        }

                        ToastUtil.show(getString(R.string.chang_password_success));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // The dialog reference is cleared after dismissal, so a later check sees
                        // no dialog.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
    }

    private void clearLoginState() {
        AccountSettings.getInstance().setNeedChangePassword(false);
    }

    /**
     * Stores the new login token. The password is saved only when remember-password is on, so a
     * remembered password always matches the new one.
     */
    public void saveLoginResult(ModifyPasswordResponse response, String newPassword) {
        response.saveLoginToken(AtworkApplication.appContext);

        if (AppConfig.rememberPassword) {
            AccountManager.getInstance().savePassword(AtworkApplication.appContext, newPassword);
        }
    }

    /**
     * WEAK and STRONG have their own tips; any other value, null included, gets the middle tip.
     */
    private int getPasswordStrengthTip() {
        if (PasswordStrength.WEAK == AccountSettings.getInstance().getPasswordStrength()) {
            return R.string.pwd_weak_level_tip;
        } else if (PasswordStrength.STRONG == AccountSettings.getInstance().getPasswordStrength()) {
            return R.string.pwd_strong_level_tip;
        } else {
            return R.string.pwd_middle_level_tip;
        }
    }

    /**
     * Clears the user data before opening the login screen, then closes the host activity.
     */
    private void logout() {
        AtworkApplication.clearUserData();
        mActivity.startActivity(LoginWithAccountActivity.newIntent(mActivity));
        mActivity.finish();
    }

    private void bindListeners() {

        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Each watcher greys the title-bar text when its field empties, then lets
        // updateRightTextColor turn it black again if all three fields have text.
        oldPasswordEdit.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldPassword = s.toString();
                if(StringUtils.isEmpty(s.toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }
                updateRightTextColor();
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPassword = s.toString();
                if(StringUtils.isEmpty(s.toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }
                updateRightTextColor();
            }
        });

        confirmPasswordEdit.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassword = s.toString();
                if(StringUtils.isEmpty(s.toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }
                updateRightTextColor();
            }
        });


    }

    /**
     * Only turns the text black, never grey. For example, old "a", new "b" and an empty confirm
     * leave the colour unchanged.
     */
    private void updateRightTextColor() {
        if (!StringUtils.isEmpty(oldPassword) &&
                !StringUtils.isEmpty(newPassword) &&
                !StringUtils.isEmpty(confirmPassword)) {
            rightText.setTextColor(getResources().getColor(R.color.common_item_black));
        }
    }

    @Override
    protected boolean onBackPressed() {

        //初始修改密码时, 返回需确认退出登录
        if (ChangePasswordActivity.Mode.DEFAULT == mode) {
            finish();
        } else {
            new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE).setContent(R.string.ask_sure_to_log_out).setOnConfirmListener((DialogListeners.OnConfirmListener) dialog -> {
                logout();
            }).show();
        }


        return false;
    }

    @Override
    public void refreshView() {
        // Reapplies the mode and skip-status dependent title bar and tip.
        refreshUi();
    }
}
