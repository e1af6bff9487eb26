/*
 * Gates access behind either the stored gesture pattern or the account password, which AuthService
 * checks asynchronously. mMode switches the screen between the pattern pad (0) and the password
 * form (1) through switchMode. Either successful check ends in finishAfterVerify, which clears
 * ImageLoader.needVerify and then opens routeClass or returns RESULT_OK to the caller. The route
 * class and close-switch arguments decide whether the title bar is shown and how the back button
 * behaves.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.auth.AuthService;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightHelper;
import com.selnotro.atwork.infrastructure.utils.ImageLoader;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.takwolf.android.lock9.Lock9View;

public class GestureCodeLockFragment extends BaseFragment {

    private RelativeLayout rootLayout;
    private TextView tipText;
    private TextView resultTip;
    private RelativeLayout loginLayout;
    private EditText loginInput;
    private TextView loginButton;
    private TextView mTvTitle;
    private Lock9View lockView;
    private ImageView backButton;
    private TextView switchModeText;
    private LoadingDialog loadingDialog;
    private RelativeLayout titleBarLayout;

    private Animation mAnimation;

    /**
     * 0 shows the pattern pad and 1 the password form; the switch text and the back button toggle
     * between them.
     */
    private int mMode = 0;
    private boolean showTitleBar;
    /**
     * Activity to open after verification; null means RESULT_OK is returned to the caller instead.
     */
    private Class routeClass;
    /**
     * Replaced by the action_close_switch argument, where a missing key reads as 0. The value 1
     * shows the title bar without the old-code tip.
     */
    private int closeSwitch = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindListeners can run before readArguments because the listeners read mMode and
        // routeClass only when events fire.
        bindListeners();
        readArguments();
        // switchMode sets the tip text first, so the old-code tip below overrides it when the
        // title bar is shown because routeClass is set.
        switchMode(mMode);

        if (showTitleBar) {
            titleBarLayout.setVisibility(View.VISIBLE);
            mTvTitle.setText(R.string.gesture_code);
            if (1 != closeSwitch) {
                tipText.setText(R.string.please_input_old_gesture_code);
            }
        } else {
            titleBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The shared keyboard flag is reset to hidden on start and again on destroy.
        KeyboardHeightHelper.setKeyboardShown(mActivity, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardHeightHelper.setKeyboardShown(mActivity, false);
    }

    @Override
    protected void initViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        backButton = view.findViewById(R.id.title_bar_common_back);

        lockView = (Lock9View) view.findViewById(R.id.lock_9_view);
        switchModeText = (TextView) view.findViewById(R.id.tv_login);
        resultTip = (TextView) view.findViewById(R.id.tv_result_tip);
        loginLayout = (RelativeLayout) view.findViewById(R.id.rl_login);
        loginInput = (EditText) view.findViewById(R.id.et_login_input);
        loginButton = (TextView) view.findViewById(R.id.tv_login_click);
        tipText = (TextView) view.findViewById(R.id.tv_tip_input_sth);
        titleBarLayout = (RelativeLayout) view.findViewById(R.id.title_bar_common);

        loadingDialog = new LoadingDialog(mActivity);


        registerTouchView(lockView);
    }

    private void bindListeners() {
        backButton.setOnClickListener(view -> onBackPressed());
        switchModeText.setOnClickListener(view -> {
            // Only 0 and 1 toggle; any other mode stays unchanged, and switchMode then just clears
            // the tip.
            if (mMode == 0) {
                mMode = 1;
            } else if (1 == mMode) {
                mMode = 0;
            }
            switchMode(mMode);
        });

        loginButton.setOnClickListener(view -> {
            String password = loginInput.getText().toString();
            AuthService authService = new AuthService(mActivity);
            // The loading dialog is dismissed in both callbacks, so whichever one fires hides it.
            loadingDialog.show();
            authService.verifyPassword(mActivity, password, new AuthService.AuthCallback() {
                @Override
                public void onVerifyResult(boolean success) {
                    loadingDialog.dismiss();
                    // A wrong password keeps the form open with a shaken error tip, while onError
                    // passes the code and message to ErrorHandler under the Login module.
                    if (success) {
                        KeyboardUtils.hideKeyboard(mActivity, loginInput);
                        finishAfterVerify();
                    } else {
                        resultTip.setText(R.string.input_login_pw_wrong);
                        shakeResultTip();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    ErrorHandler.handleError(ErrorHandler.ErrorModule.Login, errorCode, errorMsg);
                }
            });
        });

        loginInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The login button is hidden while the field is empty, and typing clears any
                // earlier error tip.
                if (StringUtils.isEmpty(s.toString())) {
                    loginButton.setVisibility(View.GONE);
                } else {
                    loginButton.setVisibility(View.VISIBLE);
                    resultTip.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lockView.setCallBack(new Lock9View.a_2() {
            @Override
            public void ep(String string) {
                // The drawing is compared with the pattern stored by HeadsetUtils. If none is
                // stored, equals returns false and the wrong-pattern tip is shown.
                if (string.equals(HeadsetUtils.getInstance().getGestureCode(mActivity))) {
                    /** 解锁成功 */
                    lockView.aCo();

                    finishAfterVerify();
                } else {
                    /** 解锁失败 */
                    resultTip.setText(R.string.input_gesture_coed_wrong);
                    shakeResultTip();
                    lockView.aCp();
                }
            }

            @Override
            public void kH(String string) {
                resultTip.setText(R.string.at_least_4_points_wrong);
                shakeResultTip();
                lockView.aCp();
            }
        });


        // Tapping the background hides the keyboard.
        rootLayout.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(mActivity, loginInput);
        });
    }

    private void finishAfterVerify() {
        // 验证通过改变启动页验证标识
        ImageLoader.needVerify = false;
        // Both success paths end here: the keyboard flag is cleared and the tip emptied before
        // leaving.
        KeyboardHeightHelper.setKeyboardShown(mActivity, false);

        resultTip.setText("");
        if (routeClass != null) {
            Intent intent = new Intent(mActivity, routeClass);
            // The input screen is opened in mode 0, so after a new pattern is saved it returns
            // RESULT_OK to its caller instead of entering the app.
            if (GestureCodeInputActivity.class == routeClass) {
                intent.putExtra("DATA_MODE", 0);
            }
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            mActivity.finish();
        } else {
            // Without a route, the caller receives RESULT_OK and this activity closes.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    private void switchMode(int mode) {
        if (mode == 0) {
            tipText.setText(R.string.please_input_gesture_code);
            lockView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
            switchModeText.setText(R.string.login_with_id_and_pw);
            mTvTitle.setText(R.string.gesture_code);
        } else if (1 == mode) {
            mTvTitle.setText(R.string.valid_password);
            tipText.setText(R.string.please_input_id_and_pw);
            lockView.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            switchModeText.setText(R.string.login_with_gesture_lock);
            // Password mode opens the soft keyboard on the input right away.
            KeyboardUtils.showKeyboard(mActivity, loginInput);
        }

        // Every call clears the previous result message, including calls with an unknown mode.
        resultTip.setText("");
    }

    private void shakeResultTip() {
        resultTip.startAnimation(mAnimation);
    }

    private void readArguments() {
        routeClass = (Class) getArguments().getSerializable("action_route_class");
        closeSwitch = getArguments().getInt("action_close_switch");
        // For example, routeClass null with closeSwitch 0 hides the title bar, and back in pattern
        // mode then returns false.
        showTitleBar = routeClass != null || 1 == closeSwitch;
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves password mode and is consumed. In pattern mode it closes the activity
        // only when the title bar is shown; otherwise it returns false.
        if (1 == mMode) {
            switchMode(0);
            mMode = 0;
            return true;
        } else if (showTitleBar) {
            mActivity.finish();
            return true;
        }

        return false;
    }

}
