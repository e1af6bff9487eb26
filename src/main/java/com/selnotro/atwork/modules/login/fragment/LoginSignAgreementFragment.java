/*
 * Shows the user agreement in a WebView during login and lets the user either accept it or log
 * out. onViewCreated fills in the title bar and wires the listeners. It then records through
 * HeadsetUtils that an agreement must be signed and starts loading the agreement URL behind a
 * loading dialog. The WebView client dismisses that dialog and reveals the page and the sign panel
 * once loading ends. The checkbox drives the agreed flag, which both colors and enables the
 * next-step text; tapping that text while agreed calls AgreementApi.signAgreement and, on success,
 * flips the stored flags to signed and no longer needed. Back asks for confirmation and, if
 * confirmed, clears user data and returns to account login.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.agreement.AgreementApi;
import com.selnotro.atwork.api.sdk.agreement.AgreementUrlProvider;
import com.selnotro.atwork.api.sdk.AgreementCallback;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.utils.ViewElevationUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

public class LoginSignAgreementFragment extends BaseFragment {
    private TextView agreementTitleView;
    private RelativeLayout signAgreementLayout;
    private WebView agreementWebView;
    private CheckBox agreeCheckBox;
    private View titleBar;
    private ImageView backButton;
    private TextView mTvTitle;
    private TextView rightTextView;
    private TextView agreementTipView;

    /**
     * Mirrors the checkbox; only the checkbox listener changes it, so the panel and tip toggles
     * must go through setChecked for this flag to follow.
     */
    private boolean agreed = false;
    /**
     * Created lazily in loadAgreementUrl and then used by the page-finished callback and by the
     * sign request, both of which assume it already exists.
     */
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_sign_agreement, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViewContent and initListeners both use the views that initViews looked up, so those
        // fields must be set before this point.
        initViewContent();

        initListeners();

        // Marks on the activity context that signing is pending while this screen is up; the flag
        // is cleared again on successful signing or on logout.
        HeadsetUtils.getInstance().setNeedSignAgreement(getActivity(), true);
        LoginSignAgreementActivity.markAgreementShowing();

        // Must come after initViewContent: the WebView client that dismisses the loading dialog
        // has to be installed before loading starts.
        loadAgreementUrl();
    }

    /**
     * Looks up every view this fragment touches; the other methods read these fields without null
     * checks.
     */
    @Override
    protected void initViews(View view) {
        titleBar = view.findViewById(R.id.layout_title_bar);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        rightTextView = (TextView) view.findViewById(R.id.title_bar_common_right_text);

        agreementTitleView = (TextView) view.findViewById(R.id.tv_agreement_title);
        agreementWebView = (WebView) view.findViewById(R.id.wv_agreement_content);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.cb_select);
        signAgreementLayout = (RelativeLayout) view.findViewById(R.id.rl_sign_agreement);
        agreementTipView = (TextView) view.findViewById(R.id.tv_agreement_tip);
    }

    private void initViewContent() {
        mTvTitle.setText(R.string.user_agreement);

        rightTextView.setText(R.string.next_step);
        rightTextView.setVisibility(View.VISIBLE);

        // Gives the sign panel an elevation of 16 passed through DensityUtils.dip2px.
        ViewElevationUtil.setElevation(signAgreementLayout, DensityUtils.dip2px(getActivity(), 16));

        // agreed starts false, so the next-step text is first drawn in the gray color until the
        // box is checked.
        updateNextButtonColor();

        setupWebView();
    }

    private void setupWebView() {
        agreementWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView web, String url) {
                super.onPageFinished(web, url);

                // Replaces the user_agreement title set in initViewContent with the title the
                // loaded page declares.
                mTvTitle.setText(web.getTitle());

                // Makes the page and the sign panel visible once loading ends.
                agreementWebView.setVisibility(View.VISIBLE);
                signAgreementLayout.setVisibility(View.VISIBLE);

                // loadingDialog was created in loadAgreementUrl before loadUrl was called, so it
                // is non-null when this runs.
                loadingDialog.dismiss();
            }

            // Returning true from both overloads (the request form and the older string form)
            // tells the WebView not to follow links, so the agreement page stays the only page
            // shown.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }

    private void initListeners() {
        // Every checkbox change, whether from a tap or from toggleAgreement, passes through here
        // and keeps agreed and the next-step color in step.
        agreeCheckBox.setOnCheckedChangeListener((v, isChecked) -> {
            agreed = isChecked;
            updateNextButtonColor();
        });

        backButton.setOnClickListener((View v) -> {
            onBackPressed();
        });

        rightTextView.setOnClickListener((View v) -> {
            // Taps while not agreed do nothing; the gray text color is the only hint given.
            if (agreed) {
                loadingDialog.show();

                AgreementApi.signAgreement(getActivity(), new AgreementCallback() {
                    @Override
                    public void onSuccess() {
                        // Marks the agreement as signed and no longer pending before the dialog is
                        // dismissed and the screen is closed.
                        HeadsetUtils.getInstance().setAgreementSigned(AtworkApplication.appContext, true);
                        HeadsetUtils.getInstance().setNeedSignAgreement(AtworkApplication.appContext, false);

                        loadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // On failure the error goes to ErrorHandler and the dialog closes, leaving
                        // the screen open so the user can tap next step again.
                        ErrorHandler.handleError(errorCode, errorMsg);
                        loadingDialog.dismiss();
                    }
                });
            }

        });

        // Tapping the sign panel or the tip text flips the checkbox as if the box itself had been
        // tapped.
        signAgreementLayout.setOnClickListener((View v) -> {
            toggleAgreement();
        });

        agreementTipView.setOnClickListener((View v) -> {
            toggleAgreement();
        });
    }

    /**
     * Goes through setChecked so that the checked-change listener updates agreed and the button
     * color.
     */
    private void toggleAgreement() {
        agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
    }

    private void updateNextButtonColor() {
        if (agreed) {
            rightTextView.setTextColor(getResources().getColor(R.color.common_item_black));
        } else {
            rightTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        }
    }

    /**
     * Reuses an existing dialog if there is one, and shows it before loadUrl so that it covers the
     * whole load until onPageFinished dismisses it.
     */
    private void loadAgreementUrl() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        agreementWebView.loadUrl(AgreementUrlProvider.getAgreementUrl(getActivity()));
    }

    /**
     * Also reached from the title bar back button; it never leaves directly, only shows a confirm
     * dialog, and returns false whether or not the user later confirms.
     */
    @Override
    public boolean onBackPressed() {
        new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
                .setContent(R.string.ask_sure_to_log_out)
                .setOnConfirmListener((DialogListeners.OnConfirmListener) dialog -> {
                    logout();
                })
                .show();

        return false;
    }

    /**
     * Clears the pending-agreement flag, wipes user data through AtworkApplication.clearUserData,
     * then starts the account login screen and finishes the host activity.
     */
    private void logout() {
        HeadsetUtils.getInstance().setNeedSignAgreement(getActivity(), false);
        AtworkApplication.clearUserData();
        mActivity.startActivity(LoginWithAccountActivity.newIntent(mActivity));
        mActivity.finish();
    }
}
