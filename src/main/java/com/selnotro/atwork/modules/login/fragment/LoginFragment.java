/*
 * Runs the username/password login screen. onCreate closes the IM socket connection and starts
 * one-time data initialization, which runs off the UI thread behind a blocking dialog if it has
 * not been done yet. onViewCreated wires the header, keyboard and input listeners, and onResume
 * refreshes the register links and, when enabled, runs IES auto-login. The login button checks the
 * input, then builds a LoginRequest carrying the captcha views and the dialog in LoginParams and
 * passes it to LoginHelper.login. The keyboard listener and the focus/click listeners share
 * keyboardShown, inputFocused and scrollCount, so the form scrolls up to the login button a
 * bounded number of times while the keyboard is open.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ServerConfig;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorks;
import com.selnotro.atwork.infrastructure.cache.MemoryCache;
import com.selnotro.atwork.infrastructure.config.RegisterSettings;
import com.selnotro.atwork.infrastructure.model.IesAccount;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightHelper;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.DeviceUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.listener.TextWatcherAdapter;
import com.selnotro.atwork.manager.IesManager;
import com.selnotro.atwork.manager.LoginCacheManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.model.LoginRequest;
import com.selnotro.atwork.modules.login.model.LoginParams;
import com.selnotro.atwork.modules.login.helper.LoginHelper;
import com.selnotro.atwork.modules.setting.activity.ApiSettingActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.tab.helper.TabImageLoader;
import com.selnotro.atwork.utils.DataInitUtil;
import com.selnotro.atwork.utils.FileLogger;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.LayoutUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;

public class LoginFragment extends BaseFragment {

    private static final String TAG = "a";

    private ImageView backButton;
    private EditText usernameInput;
    private ImageView usernameClear;
    private KeyboardRelativeLayout keyboardLayout;
    private EditText passwordInput;
    private ImageView passwordClear;
    private ImageView passwordToggle;
    private Button loginButton;
    private TextView registerText;
    private TextView smsLoginText;
    private LoadingDialog loadingDialog;
    private LoadingDialog initLoadingDialog;
    /**
     * True from the start of initDataAsync until its onPostExecute. Because the instance is
     * retained, this survives view recreation and tells onViewCreated whether the blocking dialog
     * must be shown again.
     */
    private boolean initLoading = false;
    private TextView forgetPwdText;
    private ImageView fakeHeaderBg;
    /**
     * Read from the ACCOUNT_SWITCH argument in initHeader. It decides whether the back button is
     * shown and what onBackPressed does.
     */
    private boolean accountSwitch;
    private ImageView avatarImage;
    private View secureCodeLayout;
    private ImageView secureCodeImage;
    private EditText secureCodeInput;
    private View copyrightLayout;
    private TextView apiSettingText;
    private ScrollView scrollView;
    private ImageView secureCodeRefresh;

    /**
     * Set and cleared only on keyboard show and hide transitions, so repeated show events from the
     * layout are ignored.
     */
    private boolean keyboardShown = false;
    /**
     * Set once the password or captcha field has been tapped or focused. A hide event clears it,
     * which re-arms scrollIfNeeded.
     */
    private boolean inputFocused = false;
    /**
     * Budget of focus-driven scrolls per keyboard session. scrollIfNeeded spends it and the
     * keyboard-hide branch resets it to 1.
     */
    private int scrollCount = 1;
    private View usernameLine;
    private View passwordLine;
    private View secureCodeLine;

    @Override
    public void onAttach(Activity context) {

        super.onAttach(context);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shouldRefresh = false;

        //设置使fragment数据可以在configuration change 进行保存
        this.setRetainInstance(true);

        // Runs on every creation of the fragment, before data initialization is started.
        ImSocketService.closeConnection();

        initData(getActivity());

    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHeader();
        bindKeyboardListeners();
        bindListeners();

        // onDestroyView dismissed and nulled the old dialog. If a configuration change recreates
        // the view while the background init is still running, a new blocking dialog is shown
        // here, and the pending onPostExecute later closes it through dismissInitLoadingDialog.
        if (initLoading && initLoadingDialog == null) {
            initLoadingDialog = new LoadingDialog(getActivity());
            initLoadingDialog.show(false, -1);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        //未开通自助注册时隐藏注册入口
        updateRegisterVisibility(RegisterSettings.getInstance().isSelfRegisterDisabled());

        //IES 自动登录
        if (AppConfig.iesEnabled) {
            autoLoginIes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Empties the shared in-memory cache each time this screen is paused.
        MemoryCache.getInstance().clear();

    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes away and reset to null, so a later onViewCreated can
        // create a fresh dialog for the new window.
        dismissInitLoadingDialog();
        super.onDestroyView();
    }

    /**
     * The null check makes repeated calls harmless. Both onDestroyView and onPostExecute call
     * this, in either order.
     */
    private void dismissInitLoadingDialog() {
        if (initLoadingDialog != null) {
            initLoadingDialog.dismiss();
            initLoadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void refreshView() {
        updateRegisterVisibility(RegisterSettings.getInstance().isSelfRegisterDisabled());
    }

    /**
     * The work is posted 20 ms later and run on the UI thread. The register and SMS links share
     * one flag, so they are always shown or hidden together. When forgot-password is enabled, the
     * pre-draw listener is registered before the text becomes visible, so the header background is
     * shrunk once the link has a measured height.
     */
    private void updateRegisterVisibility(final boolean hideRegister) {
        new Handler().postDelayed(() -> mActivity.runOnUiThread(() -> {
            ViewUtils.setVisible(registerText, !hideRegister);
            ViewUtils.setVisible(smsLoginText, !hideRegister);

            if (AppConfig.isForgetPasswordEnabled()) {
                adjustForgetPwdLayout();

                forgetPwdText.setText(R.string.forget_pwd);
                forgetPwdText.setVisibility(View.VISIBLE);
            }
        }), 20);
    }

    private void initHeader() {
        try {
            // A missing piece anywhere in the BeeWorks config chain throws NullPointerException.
            // The catch below skips the avatar and lets the rest of the header setup continue.
            String avatarUrl = BeeWorks.getInstance().config.loginPage.avatarUrl;
            if (!TextUtils.isEmpty(avatarUrl)) {
                setAvatarSize(100);
                TabImageLoader.getInstance().displayImage(avatarImage, avatarUrl, 1);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // This single dialog is reused by every doLogin call and is handed to LoginHelper inside
        // LoginParams.
        loadingDialog = new LoadingDialog(mActivity);

        Bundle bundle = getArguments();
        // Missing arguments are treated as not switching accounts.
        if (bundle == null) accountSwitch = false;
        else accountSwitch = bundle.getBoolean("ACCOUNT_SWITCH", false);

        if (accountSwitch)
            backButton.setVisibility(View.VISIBLE);
        else backButton.setVisibility(View.GONE);

        setAvatarSize(AppConfig.loginConfig.defaultAvatarSize);
    }

    private void bindListeners() {
        keyboardLayout.setOnClickListener(v -> KeyboardUtils.hideKeyboard(mActivity));

        // Every edit re-evaluates the login button style and the clear icon for that field.
        usernameInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
                updateClearVisibility(usernameClear, s);
            }
        });

        // The show/hide-password icon follows the same rule as the clear icon: visible only while
        // the password is non-empty.
        passwordInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
                updateClearVisibility(passwordClear, s);
                updateClearVisibility(passwordToggle, s);
            }
        });

        secureCodeInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });

        // Clearing fires the field's watcher, which then hides the clear icon itself.
        usernameClear.setOnClickListener(v -> usernameInput.setText(""));
        passwordClear.setOnClickListener(v -> passwordInput.setText(""));
        passwordToggle.setOnClickListener(v -> {
            // 129 equals 0x00000081, the value set in the else branch, so each tap flips between
            // that type and 0x00000001 and swaps the eye icon. The cursor is moved back to the end
            // of the text after each type change.
            if (129 == passwordInput.getInputType()) {
                passwordToggle.setImageResource(R.mipmap.icon_show_pwd);
                passwordInput.setInputType(0x00000001);
                passwordInput.setSelection(passwordInput.getText().length());
            } else {
                passwordToggle.setImageResource(R.mipmap.icon_hide_pwd);
                passwordInput.setInputType(0x00000081);
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        loginButton.setOnClickListener(v -> {
            // When input is invalid, the click does nothing and shows no message.
            if (isInputValid()) {
                KeyboardUtils.hideKeyboard(mActivity);
                doLogin();
            }
        });

        smsLoginText.setOnClickListener(v -> {
            // The register link and this SMS link fill the same URL format, with 1 here and 0 for
            // registration.
            String url = String.format(ServerConfig.getInstance().getRegisterUrlFormat(), 1);
            WebViewControlAction action = WebViewControlAction.newAction()
                    .setUrl(url)
                    .setTitle(getString(R.string.valid_info))
                    .setNeedShare(false);
            startActivity(WebViewActivity.newIntent(mActivity, action));
        });

        registerText.setOnClickListener(v -> {
            // 跳转到注册页
            String url = String.format(ServerConfig.getInstance().getRegisterUrlFormat(), 0);
            WebViewControlAction action = WebViewControlAction.newAction()
                    .setUrl(url)
                    .setTitle(getString(R.string.new_register))
                    .setNeedShare(false);
            startActivity(WebViewActivity.newIntent(mActivity, action));
        });

        forgetPwdText.setOnClickListener(v -> {

            // Checked again at click time, so the click is a no-op when the feature is off.
            if (AppConfig.isForgetPasswordEnabled()) {
                WebViewControlAction action = WebViewControlAction.newAction()
                        .setUrl(AppConfig.forgetPasswordUrl)
                        .setNeedShare(false);
                startActivity(WebViewActivity.newIntent(mActivity, action));
            }

        });

        // This button is only visible when accountSwitch is set.
        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        secureCodeRefresh.setOnClickListener(v -> {
            LoginHelper.refreshSecureCode(secureCodeImage);
        });

        // The underline follows focus, and the clear icon shows only while the field is focused
        // and non-empty.
        usernameInput.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.setLineFocused(usernameLine,hasFocus);
            if (hasFocus) {
                updateClearVisibility(usernameClear, usernameInput.getText());
            } else {
                usernameClear.setVisibility(View.INVISIBLE);
            }
        });

        passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.setLineFocused(passwordLine,hasFocus);
            if (hasFocus) {
                updateClearVisibility(passwordClear, passwordInput.getText());
                updateClearVisibility(passwordToggle, passwordInput.getText());

                // Scrolling is done here only while the captcha row is hidden; otherwise the
                // captcha field's own listeners handle it. The click listener below repeats this
                // because tapping an already focused field fires no focus change.
                if (!secureCodeLayout.isShown()) {
                    scrollIfNeeded();
                    inputFocused = true;
                }
            } else {
                passwordClear.setVisibility(View.INVISIBLE);
                passwordToggle.setVisibility(View.INVISIBLE);
            }
        });

        passwordInput.setOnClickListener(v -> {
            if (!secureCodeLayout.isShown()) {
                scrollIfNeeded();
                inputFocused = true;
            }
        });


        // No else branch is needed because the captcha field has no clear or toggle icons to hide.
        secureCodeInput.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.setLineFocused(secureCodeLine,hasFocus);
            if (hasFocus) {

                scrollIfNeeded();
                inputFocused = true;
            }
        });

        secureCodeInput.setOnClickListener(v -> {
            scrollIfNeeded();
            inputFocused = true;
        });

        apiSettingText.setOnClickListener(v -> ApiSettingActivity.launch(mActivity));

    }

    /**
     * All three conditions must hold. Example: the keyboard opens and its listener scrolls once
     * without spending the budget. Tapping the password field then sees count 1, keyboard shown
     * and not focused, so it scrolls, count becomes 0 and inputFocused becomes true. Later taps do
     * nothing until a keyboard-hide event resets count to 1 and inputFocused to false.
     */
    private void scrollIfNeeded() {

        if (scrollCount >0 && keyboardShown && !inputFocused) {
            scrollCount--;
            scrollToLoginButton();
        }

    }

    private void scrollToLoginButton() {
        // Queued on the scroll view with no delay, so the offset is read after the current event
        // has been handled rather than inline.
        scrollView.postDelayed(() -> {
            int scrollDis = getScrollOffset();
            scrollView.smoothScrollBy(0, scrollDis);
        }, 0);
    }

    private void updateClearVisibility(ImageView clearButton, Editable s) {
        if (s != null && s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the username and password lengths decide the style. The style changes appearance only;
     * the click handler still applies isInputValid.
     */
    private void updateLoginButton() {
        if (usernameInput.getText().length() <= 0) {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
        } else if (passwordInput.getText().length() <= 0) {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
        } else {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_something);
        }
    }


    private void doLogin() {
        loadingDialog.show(getResources().getString(R.string.login_message));

        // Example: " Alice " becomes "alice". The password and captcha are sent exactly as typed.
        String username = usernameInput.getText().toString().trim().toLowerCase();
        String password = passwordInput.getText().toString();
        String code = secureCodeInput.getText().toString();

        int pos = username.length();
        // Writing the normalized name back makes the field show what is sent, and pos 5 puts the
        // cursor at its end. This setText fires the username watcher, which can show the clear
        // icon, so the icons are hidden after it.
        usernameInput.setText(username);
        usernameInput.setSelection(pos, pos);
        setViewVisibility(passwordClear, View.INVISIBLE);
        setViewVisibility(passwordToggle, View.INVISIBLE);
        setViewVisibility(usernameClear, View.INVISIBLE);
        // Cached login state is cleared before every new attempt.
        LoginCacheManager.getInstance().clear();

        // The captcha row and image, the header background, the forgot-password link and the
        // loading dialog are given to LoginHelper along with the credentials.
        LoginParams loginRequestExtendParams = LoginParams.newBuilder()
                .setLoadingDialog(loadingDialog)
                .setSecureCodeLayout(secureCodeLayout)
                .setSecureCodeImage(secureCodeImage)
                .setHeaderBgView(fakeHeaderBg)
                .setForgetPwdView(forgetPwdText)
                .build();

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setUsername(username);
        loginRequest.setPassword(password);
        loginRequest.setSecureCode(code);
        loginRequest.setLoginParams(loginRequestExtendParams);
        // A captcha is marked required exactly when its row is currently on screen, the same test
        // isInputValid uses.
        loginRequest.setNeedSecureCode(secureCodeLayout.isShown());

        LoginHelper.login((BaseActivity) mActivity, loginRequest);
    }

    private boolean isInputValid() {
        // The captcha must be non-empty only while its row is shown; the username and password
        // must always be non-empty.
        return !StringUtils.isEmpty(usernameInput.getText().toString())
                && !StringUtils.isEmpty(passwordInput.getText().toString())
                && (!secureCodeLayout.isShown() || !TextUtils.isEmpty(secureCodeInput.getText().toString()));
    }

    private void bindKeyboardListeners() {
        // Only transitions act. On show, the forgot-password link moves under the login button and
        // the form scrolls once. On hide, the link returns to the bottom and the scroll state is
        // re-armed.
        keyboardLayout.setOnKeyboardChangeListener(state -> {
            // -3: 键盘弹出, -2: 键盘收起
            if (state == -3) {

                LogUtil.e("KeyboardRelativeLayout.KEYBOARD_STATE_SHOW");

                if (!keyboardShown) {
                    setForgetPwdBelowLogin();

                    keyboardShown = true;
                    scrollToLoginButton();
                }

            } else if (state == -2) {

                LogUtil.e("KeyboardRelativeLayout.KEYBOARD_STATE_HIDE");

                if (keyboardShown) {
                    resetForgetPwdPosition();

                    keyboardShown = false;
                    scrollCount = 1;
                    inputFocused = false;
                }
            }
        });
        // Every reported keyboard height is saved through KeyboardHeightHelper for this activity.
        keyboardLayout.setOnKeyBoardHeightListener(height -> KeyboardHeightHelper.saveKeyboardHeight(mActivity, height));
    }

    @Override
    protected void initViews(View view) {
        keyboardLayout = (KeyboardRelativeLayout) getView().findViewById(R.id.login_layout);
        scrollView = (ScrollView) view.findViewById(R.id.login_scroll);
        usernameInput = (EditText) view.findViewById(R.id.et_login_username_EditText);
        usernameClear = (ImageView) view.findViewById(R.id.iv_login_username_cancel_btn);
        passwordInput = (EditText) view.findViewById(R.id.et_login_password);
        passwordClear = (ImageView) view.findViewById(R.id.iv_login_password_cancel_btn);
        passwordToggle = (ImageView) view.findViewById(R.id.iv_pwd_input_show_or_hide);
        loginButton = (Button) view.findViewById(R.id.login_login_button);

        registerText = (TextView) view.findViewById(R.id.tv_login_register_button);
        smsLoginText = (TextView) view.findViewById(R.id.tv_login_with_sms_code);

        forgetPwdText = (TextView) view.findViewById(R.id.tv_forget_pwd);

        fakeHeaderBg = (ImageView) view.findViewById(R.id.iv_fake_header_bg);
        avatarImage = (ImageView) view.findViewById(R.id.iv_login_user_avatar);
        apiSettingText = (TextView) view.findViewById(R.id.tv_api_setting);
        // Shown on devices with a small width or height; otherwise the link keeps its layout
        // default.
        if(isSmallScreen()) {
            apiSettingText.setVisibility(View.VISIBLE);
        }

        backButton = (ImageView) view.findViewById(R.id.iv_back);

        secureCodeLayout = view.findViewById(R.id.secure_code_layout);
        secureCodeImage = secureCodeLayout.findViewById(R.id.iv_login_secure_code);
        secureCodeRefresh = secureCodeLayout.findViewById(R.id.iv_login_secure_code_refresh);
        secureCodeInput = secureCodeLayout.findViewById(R.id.et_login_secure_code);
        copyrightLayout = getView().findViewById(R.id.copyright_layout);

        copyrightLayout.setVisibility(DeviceUtil.shouldShowCopyright(mActivity) ? View.VISIBLE : View.GONE );

        usernameLine = view.findViewById(R.id.v_username_input_line);
        passwordLine = view.findViewById(R.id.v_password_input_line);
        secureCodeLine = view.findViewById(R.id.v_line_secure_code_input);

        // 头部背景高度为屏幕高度的 45%
        LayoutUtils.setHeight(fakeHeaderBg, (int) (ScreenUtils.getScreenHeight(AtworkApplication.appContext) * 0.45));

    }

    private boolean isSmallScreen() {
        return DeviceUtil.isSmallWidth(mActivity) || DeviceUtil.isSmallHeight(mActivity);
    }

    /**
     * Example: at a density of 3.0, 39 dp is about 117 px. With a 144 px tall button, the form
     * scrolls down about 261 px.
     */
    private int getScrollOffset() {
        // 登录按钮高度加上 39dp 间距
        return DensityUtils.dip2px(AtworkApplication.appContext, 39) + loginButton.getHeight();
    }


    @Override
    protected boolean onBackPressed() {
        // When switching accounts, the account list opens with a slide-in-from-left animation and
        // this activity finishes. Otherwise the whole task moves to the background instead of
        // closing. Both paths return true to mark the event as handled.
        if (accountSwitch) {
            startActivity(LoginWithAccountActivity.newIntent(mActivity));
            mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            mActivity.finish();
        } else {
            mActivity.moveTaskToBack(true);
        }

        return true;

    }

    private void setViewVisibility(ImageView iv, int visible) {
        iv.setVisibility(visible);
    }


    private void autoLoginIes() {

        // An init failure is only logged; the login request is still attempted afterwards.
        boolean initSuccess = IesManager.getInstance().initIes(mActivity);
        if (!initSuccess) {
            LogUtil.e("IES", "init ies result = " + initSuccess);
            FileLogger.log(mActivity, "mainActivity, init ies result = " + initSuccess);
        }


        // Any nonzero result stops auto-login after logging it to logcat and the file log.
        int requestResult = IesManager.getInstance().requestIesLogin(mActivity);
        if (requestResult != 0) {
            LogUtil.e("IES", "requestIesLogin result = " + requestResult);
            FileLogger.log(mActivity, "requestIesLogin result = " + requestResult);
            return;
        }

        final IesAccount iesAccountModel = IesManager.getInstance().getIesAccount(mActivity);

        if (null == iesAccountModel) {
            return;
        }

        // After a 100 ms delay, both the account name and the password must be non-empty. The
        // fields are filled, and doLogin is called directly without isInputValid. This runs on
        // every onResume while IES is enabled.
        new Handler().postDelayed(() -> {
            if (TextUtils.isEmpty(iesAccountModel.iesAccountName) || TextUtils.isEmpty(iesAccountModel.iesPassword)) {
                return;
            }
            usernameInput.setText(iesAccountModel.iesAccountName);
            passwordInput.setText(iesAccountModel.iesPassword);

            doLogin();

        }, 100);


    }

    private void initData(Context context) {

        // On the first run, the heavy init and the keyboard-height init both run in the
        // background. Once initialized, only the keyboard height is loaded, synchronously.
        if (!DataInitUtil.isInitialized(context)) {

            initDataAsync(context);

        } else {
            KeyboardHeightHelper.init(context);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void initDataAsync(Context context) {

        // The flag is set before the task starts, so a view created before the task finishes knows
        // to show its own dialog.
        initLoading = true;
        initLoadingDialog = new LoadingDialog(context);
        initLoadingDialog.show(false, -1);

        // Runs on the shared ExecutorHolder pool. onPostExecute runs on the main thread and closes
        // whichever dialog is current, which may be one recreated by onViewCreated after rotation.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                DataInitUtil.init(context);

                KeyboardHeightHelper.init(context);


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                initLoading = false;
                dismissInitLoadingDialog();
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    private void adjustForgetPwdLayout () {
        // Heights are only known once layout is done, so they are read in a pre-draw callback.
        // Example: with a 864 px base, a 48 px link and a 150 px captcha row, the header becomes
        // 666 px. The listener removes itself after a successful pass, but stays registered and
        // retries if an exception is thrown first. Returning false cancels that one draw so the
        // resized header is drawn next. Each call adds a new listener.
        forgetPwdText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                try {
                    int forgetPwdHeight = forgetPwdText.getHeight();
                    int secureCodeHeight = secureCodeLayout.getHeight();

                    LogUtil.e("forgetPwdHeight -> " + forgetPwdHeight);

                    LayoutUtils.setHeight(fakeHeaderBg, (int) (ScreenUtils.getScreenHeight(AtworkApplication.appContext) * 0.45) - forgetPwdHeight - secureCodeHeight);


                    forgetPwdText.getViewTreeObserver().removeOnPreDrawListener(this);

                }catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }


    private void setForgetPwdBelowLogin() {

        // Passing 0 to addRule removes the ALIGN_PARENT_BOTTOM rule, so the link follows the login
        // button up while the keyboard is open. setLayoutParams is needed for the layout to pick
        // up the change.
        RelativeLayout.LayoutParams ruleLayout = (RelativeLayout.LayoutParams) forgetPwdText.getLayoutParams();
        ruleLayout.addRule(RelativeLayout.BELOW, R.id.login_login_button);
        ruleLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

        forgetPwdText.setLayoutParams(ruleLayout);
    }

    private void resetForgetPwdPosition() {
        // Called on keyboard hide to rewrite the BELOW and ALIGN_PARENT_BOTTOM rules that
        // setForgetPwdBelowLogin set, then re-applied with setLayoutParams.
        RelativeLayout.LayoutParams ruleLayout = (RelativeLayout.LayoutParams) forgetPwdText.getLayoutParams();
        ruleLayout.addRule(RelativeLayout.BELOW, -1);
        ruleLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

        forgetPwdText.setLayoutParams(ruleLayout);
    }


    private void setAvatarSize (int size) {
        // Width and height get the same dp value converted to pixels, so the avatar stays square.
        ViewGroup.LayoutParams avatarLp = avatarImage.getLayoutParams();
        avatarLp.height = DensityUtils.dip2px(AtworkApplication.appContext, size);
        avatarLp.width = DensityUtils.dip2px(AtworkApplication.appContext, size);

        avatarImage.setLayoutParams(avatarLp);
    }

}
