/*
 * Runs the password login screen for an account already stored on the device: it shows that user's
 * avatar and name, takes a password and, when the secure code panel is visible, a secure code, and
 * hands them to LoginHelper.login. Each onResume reloads the current user and schedules the
 * forget-password link setup. When AppConfig.iesEnabled is set, it also tries an automatic IES
 * login that fills in the password and calls doLogin. A keyboard listener on the root layout
 * tracks keyboardShown, moves the forget-password link under the inputs while the keyboard is up,
 * and scrolls the form down; autoScrollCount and secureCodeFocused limit the extra scroll from
 * taps and focus changes to one per keyboard session. The header background starts at 45% of
 * screen height and is shrunk on a later draw by the heights of the forget-password link and the
 * secure code panel.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.manager.ChatCacheManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.IesManager;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightHelper;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.IesAccount;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.DeviceUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.helper.LoginHelper;
import com.selnotro.atwork.modules.login.model.LoginParams;
import com.selnotro.atwork.modules.login.model.LoginRequest;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.LayoutUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class LoginWithAccountFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "af";

    private KeyboardRelativeLayout keyboardLayout;
    private ScrollView scrollView;

    private TextView switchAccountView;

    private ImageView avatarView;
    private ImageView cancelPwdInputButton;
    private ImageView pwdShowHideButton;
    private TextView userNameView;
    private EditText pwdInput;
    private Button loginButton;
    private ImageView headerBgView;
    private View pwdInputLayout;
    private View pwdInputLine;
    private View secureCodeInputLine;

    private View secureCodeLayout;
    private ImageView secureCodeImage;
    private ImageView secureCodeRefreshButton;
    private EditText secureCodeInput;
    private View copyrightLayout;
    private LoadingDialog loadingDialog;
    private TextView forgetPwdView;

    /**
     * True between a keyboard-shown event and the next keyboard-hidden event; it stops repeated
     * events from redoing work and gates autoScrollOnce.
     */
    private boolean keyboardShown = false;
    /**
     * Set once an input has asked for an auto scroll in the current keyboard session; it is
     * cleared only when the keyboard hides.
     */
    private boolean secureCodeFocused = false;
    /**
     * How many more scrolls autoScrollOnce may do in this keyboard session; reset to 1 on hide, so
     * at most one scroll happens per session.
     */
    private int autoScrollCount = 1;


    /**
     * Set in onAttach and used as the context for dialogs, intents and keyboard handling; the
     * methods below assume the fragment is attached.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        shouldRefresh = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.fragment_login_with_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initListeners reads the views found by initViews, so those must already be looked up.
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen re-reads the stored user and re-queues
        // the forget-password layout pass.
        loadCurrentUser();
        refreshForgetPwdLayout();

        // With IES enabled, each resume starts a new automatic login attempt.
        if (AppConfig.iesEnabled) {
            loginWithIes();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        PermissionManager.getInstance().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void refreshView() {
        // Only the forget-password link is refreshed here; the user and avatar are reloaded in
        // onResume instead.
        refreshForgetPwdLayout();
    }

    private void initListeners() {
        //forget password
        forgetPwdView.setOnClickListener(v -> {
            // Taps do nothing while forget-password is disabled; refreshForgetPwdLayout only makes
            // the link visible in that same case.
            if (AppConfig.isForgetPasswordEnabled()) {
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(AppConfig.forgetPasswordUrl).setHideTitle(false);
                startActivity(WebViewActivity.newIntent(mActivity, webViewControlAction));
            }
        });

        // -3: keyboard shown, -2: keyboard hidden
        keyboardLayout.setOnKeyboardChangeListener(keyboardState -> {
            // On the first show event of a session, the link moves under the inputs and the form
            // scrolls down; further show events while already shown are ignored.
            if (keyboardState == -3) {
                LogUtil.e("KeyboardRelativeLayout.KEYBOARD_STATE_SHOW");

                if (!keyboardShown) {
                    showForgetPwdBelowInput();
                    keyboardShown = true;
                    scrollToBottom();
                }
            } else if (keyboardState == -2) {
                LogUtil.e("KeyboardRelativeLayout.KEYBOARD_STATE_HIDE");

                // On hide, the link goes back to the bottom, and the one-scroll allowance and
                // focus flag are reset so the next keyboard session can auto scroll again.
                if (keyboardShown) {
                    resetForgetPwdBelowInput();
                    keyboardShown = false;
                    autoScrollCount = 1;
                    secureCodeFocused = false;
                }
            }
        });
        keyboardLayout.setOnClickListener(v -> hideKeyboard());

        keyboardLayout.setOnKeyBoardHeightListener(height -> KeyboardHeightHelper.saveKeyboardHeight(mActivity, height));

        switchAccountView.setOnClickListener(this);

        cancelPwdInputButton.setOnClickListener(this);
        pwdShowHideButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so emptying the field, by typing or by the cancel button,
                // hides the cancel and show/hide icons and switches the button to its empty
                // background.
                updateLoginButtonState(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwdInput.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.setVisible(pwdInputLine, hasFocus);
            // While the secure code panel is visible, password focus does not scroll; only the
            // secure code field's handlers scroll then.
            if (hasFocus && !secureCodeLayout.isShown()) {
                autoScrollOnce();
                secureCodeFocused = true;

            }
        });

        // A click on a field that already has focus fires no focus change, so the click handler
        // repeats the same check.
        pwdInput.setOnClickListener(v -> {
            if (!secureCodeLayout.isShown()) {
                autoScrollOnce();
                secureCodeFocused = true;
            }
        });


        secureCodeInput.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.setVisible(secureCodeInputLine, hasFocus);
            if (hasFocus) {
                autoScrollOnce();
                secureCodeFocused = true;
            }
        });

        // Reloading the code is left to LoginHelper.refreshSecureCode, which is given the image
        // view.
        secureCodeRefreshButton.setOnClickListener(v -> LoginHelper.refreshSecureCode(secureCodeImage));

        secureCodeInput.setOnClickListener(v -> {
            autoScrollOnce();
            secureCodeFocused = true;

        });
    }

    /**
     * All three must hold: scrolls are left, the keyboard is up, and no input has scrolled yet
     * this session. Example: the keyboard opens with count 1; tapping the secure code field
     * scrolls and sets count to 0 and the focus flag; a second tap does nothing until the keyboard
     * hides and resets both.
     */
    private void autoScrollOnce() {
        if (autoScrollCount > 0 && keyboardShown && !secureCodeFocused) {
            autoScrollCount--;
            scrollToBottom();
        }
    }

    private void scrollToBottom() {
        // Posted with zero delay, so the scroll runs on a later pass of the main message queue
        // rather than inside the current callback.
        scrollView.postDelayed(() -> {
            int offsetY = getScrollOffset();
            scrollView.smoothScrollBy(0, offsetY);
        }, 0L);
    }

    private void showForgetPwdBelowInput() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) forgetPwdView.getLayoutParams();
        // Anchors the link under the switch-account view and, by passing 0, removes the rule that
        // pinned it to the bottom of the parent.
        params.addRule(RelativeLayout.BELOW, R.id.switch_account);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

        forgetPwdView.setLayoutParams(params);
    }

    private void resetForgetPwdBelowInput() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) forgetPwdView.getLayoutParams();
        // Undoes showForgetPwdBelowInput: the BELOW rule is overwritten and the link is pinned to
        // the bottom of the parent again.
        params.addRule(RelativeLayout.BELOW, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

        forgetPwdView.setLayoutParams(params);
    }

    private int getScrollOffset() {
        // Scroll distance is 29 passed through dip2px plus the login button's current height; for
        // example, if dip2px gives 87 px and the button is 135 px tall, the form moves 222 px.
        return DensityUtils.dip2px(AtworkApplication.appContext, 29) + loginButton.getHeight();
    }

    @Override
    protected void initViews(View rootView) {
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_root);
        keyboardLayout = (KeyboardRelativeLayout) rootView.findViewById(R.id.login_with_account_layout);

        switchAccountView = (TextView) rootView.findViewById(R.id.switch_account);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
        cancelPwdInputButton = (ImageView) rootView.findViewById(R.id.iv_cancel_pwd_input);
        pwdShowHideButton = (ImageView) rootView.findViewById(R.id.iv_pwd_input_show_or_hide);

        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        pwdInput = (EditText) rootView.findViewById(R.id.et_password_input);
        loginButton = (Button) rootView.findViewById(R.id.login_button);
        headerBgView = (ImageView) rootView.findViewById(R.id.iv_fake_header_bg);
        pwdInputLayout = rootView.findViewById(R.id.password_input_layout);
        pwdInputLine = rootView.findViewById(R.id.v_line_pwd_input);
        secureCodeInputLine = rootView.findViewById(R.id.v_line_secure_code_input);


        secureCodeLayout = rootView.findViewById(R.id.secure_code_layout);
        secureCodeImage = secureCodeLayout.findViewById(R.id.iv_login_secure_code);
        secureCodeRefreshButton = secureCodeLayout.findViewById(R.id.iv_login_secure_code_refresh);
        secureCodeInput = secureCodeLayout.findViewById(R.id.et_login_secure_code);

        copyrightLayout = getView().findViewById(R.id.copyright_layout);
        // Visible only when DeviceUtil.shouldShowCopyright returns true for the host activity;
        // otherwise it is GONE and takes no space.
        copyrightLayout.setVisibility(DeviceUtil.shouldShowCopyright(mActivity) ? View.VISIBLE : View.GONE);

        forgetPwdView = rootView.findViewById(R.id.tv_login_forget_password);

        // Starting height is 45% of the screen height. addForgetPwdPreDrawListener later
        // subtracts the forget-password and secure code heights.
        LayoutUtils.setHeight(headerBgView, (int) (ScreenUtils.getScreenHeight(AtworkApplication.appContext) * 0.45));
    }

    /**
     * Finds the user by the stored username; when none matches, it returns before the avatar, name
     * or loading dialog are set, and doLogin later creates the dialog itself.
     */
    private void loadCurrentUser() {
        String username = AccountManager.getInstance().getUsername(getActivity());
        User currentUser = UserManager.getInstance().getUserByUsername(username);
        if (currentUser == null) {
            return;
        }

        setAvatar(currentUser);

        userNameView.setText(currentUser.getShowName());

        loadingDialog = new LoadingDialog(mActivity);
    }

    private void setAvatar(User currentUser) {
        // Starts at the configured default size and grows to 100 only after a real bitmap loads;
        // on failure it stays at the default, which matches the placeholder image from
        // buildAvatarOptions.
        setAvatarSize(AppConfig.loginConfig.defaultAvatarSize);
        AvatarLoader.displayImage(currentUser.mAvatar, avatarView, buildAvatarOptions(), new AvatarLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                setAvatarSize(100);
            }

            @Override
            public void onImageLoadFailed() {
                setAvatarSize(AppConfig.loginConfig.defaultAvatarSize);
            }
        });
    }

    private void setAvatarSize(int size) {
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        // Width and height get the same value, so the avatar stays square for the rounded
        // displayer.
        layoutParams.height = DensityUtils.dip2px(AtworkApplication.appContext, size);
        layoutParams.width = DensityUtils.dip2px(AtworkApplication.appContext, size);
        avatarView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pwd_input_show_or_hide:
                // Compares the exact input type: only text plus password counts as hidden, so any
                // other type is treated as visible and the tap switches it to hidden.
                if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == pwdInput.getInputType()) {
                    pwdShowHideButton.setImageResource(R.mipmap.icon_show_pwd);
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Puts the cursor back at the end of the text after the type change.
                    pwdInput.setSelection(pwdInput.getText().length());

                } else {
                    pwdShowHideButton.setImageResource(R.mipmap.icon_hide_pwd);
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdInput.setSelection(pwdInput.getText().length());
                }
                break;
            case R.id.login_button:
                // The keyboard is hidden before validation, so it closes even when doLogin returns
                // early.
                hideKeyboard();
                doLogin();
                break;

            case R.id.iv_cancel_pwd_input:
                // Setting empty text fires the TextWatcher, which hides the icons and resets the
                // button background.
                pwdInput.setText("");

                break;

            case R.id.switch_account:
                navigateToLoginActivity();
                break;

            default:
                break;
        }
    }

    private void updateLoginButtonState(boolean canLogin) {
        if (canLogin) {
            cancelPwdInputButton.setVisibility(View.VISIBLE);
            pwdShowHideButton.setVisibility(View.VISIBLE);

            //登录按钮背景更换
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_something);
        } else {
            cancelPwdInputButton.setVisibility(View.INVISIBLE);
            pwdShowHideButton.setVisibility(View.INVISIBLE);
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
        }
    }

    private void doLogin() {
        String pwdInputValue = pwdInput.getText().toString();
        String secureCodeInputValue = secureCodeInput.getText().toString();

        // && binds tighter than ||, so this stops if the password is empty, or if the secure code
        // panel is visible and its field is empty; a filled secure code field is ignored while the
        // panel is hidden.
        if (TextUtils.isEmpty(pwdInputValue)
                || secureCodeLayout.isShown() && TextUtils.isEmpty(secureCodeInputValue)) {
            return;
        }

        // Uses getLoginUsername, while loadCurrentUser finds the displayed user through
        // getUsername.
        String username = AccountManager.getInstance().getLoginUsername(mActivity);

        // Needed because loadCurrentUser does not create the dialog when no user is found.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(mActivity);
        }
        loadingDialog.showWithMessage(getResources().getString(R.string.login_message));
        ChatCacheManager.getInstance().clear();

        // This method never dismisses the dialog it showed; it passes the dialog on in LoginParams
        // along with the secure code, header and forget-password views.
        LoginParams loginParams = LoginParams.newBuilder()
                .setLoadingDialog(loadingDialog)
                .setSecureCodeLayout(secureCodeLayout)
                .setSecureCodeImage(secureCodeImage)
                .setHeaderBgView(headerBgView)
                .setForgetPwdView(forgetPwdView)
                .build();

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setUsername(username);
        loginRequest.setPassword(pwdInputValue);
        loginRequest.setSecureCode(secureCodeInputValue);
        loginRequest.setLoginParams(loginParams);
        // Whether a secure code is needed follows the panel's visibility at login time, the same
        // check used in the validation above.
        loginRequest.setNeedSecureCode(secureCodeLayout.isShown());


        // The cast requires the host activity to be a BaseActivity.
        LoginHelper.login((BaseActivity) mActivity, loginRequest);
    }

    public void navigateToLoginActivity() {
        // Starts LoginActivity with a slide transition and finishes the host, so this screen is
        // not left on the back stack.
        Intent intent = LoginActivity.newIntent(mActivity, true);
        getActivity().startActivity(intent);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        mActivity.finish();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(new WeakReference<Activity>(mActivity));
    }


    @Override
    protected boolean onBackPressed() {
        // Back closes the host activity at once, with no confirmation, and still returns false.
        mActivity.finish();
        return false;
    }

    public DisplayImageOptions buildAvatarOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnLoading(R.mipmap.default_login_avatar);
        builder.showImageForEmptyUri(R.mipmap.default_login_avatar);
        builder.showImageOnFail(R.mipmap.default_login_avatar);
        // A corner radius of 180 rounds the square avatar; memory and disk caching let the reload
        // on each resume reuse the image.
        builder.displayer(new RoundedBitmapDisplayer(180));
        return builder.build();
    }

    private void loginWithIes() {
        // A failed init is only logged and toasted; the login request below is still attempted.
        boolean ret = IesManager.getInstance().initIes(mActivity);
        if (!ret) {
            LogUtil.e("IES", "init ies result = " + ret);

            ToastUtil.showToast("mainActivity, init ies result = " + ret);
        }

        int result = IesManager.getInstance().requestIesLogin(mActivity);
        // Any nonzero result ends the attempt after a log and a toast; only 0 continues.
        if (result != 0) {
            LogUtil.e("IES", "requestIesLogin result = " + result);

            ToastUtil.showToast("requestIesLogin result = " + result);
            return;
        }

        IesAccount iesAccount = IesManager.getInstance().getIesAccount(mActivity);

        if (iesAccount == null) {
            return;
        }

        // After 100 ms the stored IES password is filled in and doLogin runs as if login had been
        // tapped; an empty password stops here. Setting the text fires the TextWatcher first, so
        // the icons and button update before login.
        new Handler().postDelayed(() -> {
            if (TextUtils.isEmpty(iesAccount.iesPassword)) {
                return;
            }

            pwdInput.setText(iesAccount.iesPassword);

            doLogin();
        }, 100);
    }

    private void refreshForgetPwdLayout() {
        // Waits 20 ms, then runs on the UI thread; when forget-password is disabled nothing
        // happens, so the link keeps its layout visibility and the header keeps its 45% height.
        new Handler().postDelayed(() -> mActivity.runOnUiThread(() -> {
            if (AppConfig.isForgetPasswordEnabled()) {
                addForgetPwdPreDrawListener();

                forgetPwdView.setText(R.string.forget_pwd);
                forgetPwdView.setVisibility(View.VISIBLE);
            }
        }), 20);
    }

    private void addForgetPwdPreDrawListener() {
        // Each refresh adds a new listener, and each listener removes itself after its first
        // successful pass, so it runs once per refresh.
        forgetPwdView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                try {
                    int forgetPwdHeight = forgetPwdView.getHeight();
                    int secureCodeHeight = secureCodeLayout.getHeight();
                    LogUtil.e("forgetPwdHeight -> " + forgetPwdHeight);

                    // Example: a 2000 px screen gives 900; with a 60 px link and a 0 px secure
                    // code panel, the header becomes 840 px.
                    LayoutUtils.setHeight(headerBgView, (int) (ScreenUtils.getScreenHeight(AtworkApplication.appContext) * 0.45) - forgetPwdHeight - secureCodeHeight);

                    forgetPwdView.getViewTreeObserver().removeOnPreDrawListener(this);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false cancels this frame so that the next frame is drawn with the new
                // header height; if an exception skipped the removal above, the listener stays
                // registered and runs again.
                return false;
            }
        });
    }
}
