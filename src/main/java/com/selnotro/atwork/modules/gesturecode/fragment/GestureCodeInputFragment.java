/*
 * Collects a new gesture pattern by having the user draw it twice and, once both drawings match,
 * saves it through HeadsetUtils. What happens next depends on mMode, read from the DATA_MODE
 * argument: mode 0 returns RESULT_OK to the calling activity, and mode 2 enables the code lock and
 * enters the app, with an optional skip action in the title bar. The first drawing is kept in
 * firstCode and firstInputDone between Lock9View callbacks. onViewCreated must read the arguments
 * before updateHeader runs, and bindListeners and updateHeader both use the views assigned in
 * initViews.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.model.domain.EnableStatus;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.helper.LoginHelper;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;
import com.takwolf.android.lock9.Lock9View;

public class GestureCodeInputFragment extends BaseFragment {

    private ImageView backButton;
    private TextView rightText;
    private Lock9View lockView;
    private TextView tipText;
    private TextView resultTip;

    private TextView mTvTitle;
    /**
     * Set by the first drawing and read by the second; together they hold the pattern the second
     * drawing must match, and resetFirstInput empties both after a mismatch.
     */
    private boolean firstInputDone = false;
    private String firstCode = "";
    /**
     * In mode 0 the pattern is saved and RESULT_OK is returned to the caller; in mode 2 the
     * pattern is saved, the lock is turned on and the app is entered, and skipping is allowed. In
     * any other mode the pattern callback and the back button do nothing.
     */
    private int mMode = 0;

    private Animation mAnimation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // updateHeader reads mMode immediately, so readArguments must run before it.
        readArguments();
        bindListeners();
        updateHeader();
    }

    private void updateHeader() {
        mTvTitle.setText(R.string.gesture_code);
        // The skip action appears only in mode 2 with skip enabled in account settings; in every
        // other case it is hidden.
        if(2 == mMode && EnableStatus.ENABLED == AccountSettings.getInstance().getGestureCodeSkipStatus()) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.over_jump));
            rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));

        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View view) {
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        rightText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        lockView = (Lock9View) view.findViewById(R.id.lock_9_view);
        tipText = (TextView) view.findViewById(R.id.tv_tip_input_sth);
        resultTip = (TextView) view.findViewById(R.id.tv_result_tip);

        registerTouchView(lockView);
    }

    private void bindListeners() {
        backButton.setOnClickListener(view -> onBackPressed());
        rightText.setOnClickListener(v -> {
            // Skip status is checked again at tap time, so if the setting is off by then the tap
            // does nothing. Skipping sets the gesture code status to -1 and enters the app without
            // a pattern.
            if(EnableStatus.ENABLED == AccountSettings.getInstance().getGestureCodeSkipStatus()) {
                clearGestureCode();
                LoginHelper.enterApp((BaseActivity) getActivity(), true);
                this.finish();
            }
        });

        lockView.setCallBack(new Lock9View.a_2() {
            @Override
            public void ep(String string) {
                // Drawings are handled in two rounds: the first is stored and the view cleared,
                // and the second is compared with it.
                if (mMode == 0 || 2 == mMode) {
                    if (!firstInputDone) {
                        /** 用户首次输入 */
                        firstInputDone = true;
                        firstCode = string;
                        lockView.clear();
                        resultTip.setText(R.string.please_input_gesture_code_again);
                    } else {
                        /** 用户第二次输入 */
                        if (firstCode.equals(string)) {
                            /** 第二次方式与第一次一致 */
                            HeadsetUtils.getInstance().setGestureCode(mActivity, string);
                            // Both modes set these account values once the two drawings match,
                            // before the mode-specific exit below.
                            AccountManager.getInstance().mIsInitOpenCodeLock = true;
                            AccountManager.getInstance().mLastCodeLockTime = -1;
                            resultTip.setText("");

                            ToastUtil.showToast(R.string.input_gesture_code_success);
                            if (mMode == 0) {
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();
                            } else if (2 == mMode) {
                                // Mode 2 resets the gesture code status to -1 before enabling the
                                // lock, then enters the app and closes this screen.
                                clearGestureCode();
                                HeadsetUtils.getInstance().setCodeLockEnabled(mActivity, true);
                                AccountManager.getInstance().mIsInitOpenCodeLock = true;
                                LoginHelper.enterApp((BaseActivity) mActivity, true);
                                mActivity.finish();
                            }
                        } else {
                            /** 第二次方式与第一次不一致, 则重来 */
                            resetFirstInput();
                            // With the first drawing forgotten, drawing A and then B leaves
                            // nothing stored, so the user must draw twice again.
                            resultTip.setText(R.string.please_input_gesture_code_right);
                            shakeResultTip();
                            lockView.aCp();
                        }
                    }
                }
            }

            @Override
            public void kH(String string) {
                // A drawing that is too short only shows and shakes this message; firstInputDone
                // is not touched, so a short second try does not restart the round.
                resultTip.setText(R.string.at_least_4_points_wrong);
                shakeResultTip();
                lockView.aCp();
            }
        });
    }

    private void resetFirstInput() {
        firstCode = "";
        firstInputDone = false;
    }

    private void clearGestureCode() {
        // -1 is the status this screen writes both when skipping and when finishing mode 2.
        HeadsetUtils.getInstance().setGestureCodeStatus(mActivity, -1);
    }

    private void readArguments() {
        // Arguments must be set; a missing DATA_MODE key reads as 0.
        mMode = getArguments().getInt("DATA_MODE");
    }

    private void shakeResultTip() {
        resultTip.startAnimation(mAnimation);
    }

    /**
     * Wipes user data, opens the account login screen and closes the current activity; only the
     * mode 2 back dialog calls it.
     */
    private void logout() {
        AtworkApplication.clearUserData();
        mActivity.startActivity(LoginWithAccountActivity.newIntent(mActivity));
        mActivity.finish();
    }

    @Override
    protected boolean onBackPressed() {
        // In mode 0, back closes the screen without setting a result; in mode 2 it asks whether to
        // log out. The method returns false in every mode.
        if (mMode == 0) {
            mActivity.finish();
        } else if(2 == mMode) {
            new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
                    .setContent(R.string.ask_sure_to_log_out)
                    .setOnConfirmListener(dialog -> {
                        logout();
                    }).show();
        }

        return false;
    }
}
