/*
 * Drives the wallet home screen: a RecyclerView whose header shows the coin and bonus point
 * balances and whose rows are wallet functions. Balances and the optional discussion red envelope
 * row are first drawn from wallet info cached by HeadsetUtils, then refreshed from the server on
 * every onStart through RedEnvelopeService.queryWalletAccount. The fragment and the adapter share
 * the functions list, so updateDiscussionFunction edits it in place and notifyDataSetChanged
 * repaints it. Row taps dispatch on the function type. Giving a discussion envelope and managing
 * the pay password first check that the wallet is activated and send users with an inactive wallet
 * to mobile binding, and the chosen discussions come back through onActivityResult.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletPayManagerActivity;
import com.selnotro.atwork.modules.wallet.adapter.MyWalletFunctionAdapter;
import com.selnotro.atwork.modules.wallet.model.WalletFunction;
import com.selnotro.atwork.modules.wallet.model.WalletFunctionType;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeService;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.device.DeviceUtils;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class MyWalletFragment extends BaseFragment {

    /**
     * Request code for the discussion selector started in openDiscussionEnvelope and matched in
     * onActivityResult.
     */
    public static int REQUEST_SELECT_DISCUSSION = 0x1111;

    private RelativeLayout titleBar;

    private ImageView backButton;

    private TextView helpDocText;

    private RecyclerView functionList;

    /**
     * Header inflated in initHeader and attached to the adapter in initFunctionList; the balance
     * text views live inside it.
     */
    private View headerView;

    private View walletHeaderLayout;

    private TextView coinBalanceText;
    private TextView unitText;

    private TextView bonusPointBalanceText;

    private TextView exchangeCoinText;

    private TextView exchangeBonusPointText;

    private TextView coinBalanceLabel;

    private MyWalletFunctionAdapter functionAdapter;

    /**
     * Backing list for functionAdapter: buildFunctions fills and returns this same instance, so
     * later edits to it change what the adapter shows.
     */
    private List<WalletFunction> functions = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_wallet, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The help link stays hidden unless a help document URL is configured; helpDocText and the
        // other views must already be bound by initViews at this point.
        if (!StringUtils.isEmpty(AppConfig.walletConfig.helpDocUrl)) {
            helpDocText.setVisibility(View.VISIBLE);
        }

        adjustTitleBarMargin();

        // initFunctionList must run before setListeners, which registers a click listener on
        // functionAdapter.
        initFunctionList();

        setListeners();

        StatusBarUtils.setTransparentStatusBar(getActivity(), null);

        // Draws the cached wallet info at once; loadWalletInfo in onStart then replaces it with
        // server data.
        updateBalance(HeadsetUtils.getInstance().getWalletInfo(AtworkApplication.appContext));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back from the pay, bind or give screens queries the
        // balance again.
        loadWalletInfo();
    }

    private void adjustTitleBarMargin() {
        // Without translucent status bar support the title bar's top margin is cut by the status
        // bar height, e.g. a 72 px margin with a 24 px status bar becomes 48 px; the left, right
        // and bottom margins are reset to 0.
        if (!DeviceUtils.isTranslucentStatusBarSupported()) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin - StatusBarUtils.getStatusBarHeight(AtworkApplication.appContext), 0, 0);

            titleBar.setLayoutParams(layoutParams);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so the returned data is read only when the result is OK.
        if(Activity.RESULT_OK != resultCode) {
            return;
        }

        if(REQUEST_SELECT_DISCUSSION == requestCode) {
            // The selected discussions come back under DATA_DISCUSSION_LIST and go straight to
            // GiveRedEnvelopeActivity.
            ArrayList discussionList = data.getParcelableArrayListExtra("DATA_DISCUSSION_LIST");
            startActivity(GiveRedEnvelopeActivity.getIntent(getActivity(), discussionList));
        }
    }

    @Override
    protected void initViews(View savedInstanceState) {
        titleBar = (RelativeLayout) savedInstanceState.findViewById(R.id.rl_title_bar_inner);

        backButton = (ImageView) savedInstanceState.findViewById(R.id.title_bar_common_back);

        helpDocText = (TextView) savedInstanceState.findViewById(R.id.tv_help_doc);

        functionList = (RecyclerView) savedInstanceState.findViewById(R.id.rv_wallet_functions);

        initHeader();

    }

    private void initHeader() {
        // Inflated with no parent, so it is attached only when initFunctionList adds it to the
        // adapter.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_my_wallet, null);

        walletHeaderLayout = headerView.findViewById(R.id.rl_wallet_header);

        coinBalanceText = (TextView) headerView.findViewById(R.id.tv_coin_balance);

        unitText = (TextView) headerView.findViewById(R.id.tv_unit);

        bonusPointBalanceText = (TextView) headerView.findViewById(R.id.tv_bonus_point_balance);

        exchangeCoinText = (TextView) headerView.findViewById(R.id.tv_exchange_coin);
        exchangeBonusPointText = (TextView) headerView.findViewById(R.id.tv_exchange_bonus_point);

        coinBalanceLabel = (TextView) headerView.findViewById(R.id.tv_coin_balance_label);
    }

    private void setListeners() {

        backButton.setOnClickListener(v -> onBackPressed());

        exchangeCoinText.setOnClickListener(v -> {
        });

        exchangeBonusPointText.setOnClickListener(v -> {
        });

        helpDocText.setOnClickListener(v -> {
            WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(AppConfig.walletConfig.helpDocUrl).setNeedShare(false);
            startActivity(WebViewActivity.newIntent(getActivity(), webViewControlAction));
        });

        functionAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Position indexes the shared functions list, the same list the adapter renders.
            WalletFunction walletFunction = functions.get(position);


            switch (walletFunction.type) {
                case DISCUSSION_ENVELOPE:
                    openDiscussionEnvelope();
                    break;
                case MY_ENVELOPE:
                    openMyEnvelope();
                    break;
                case TOP_BONUS_POINT_CHAMPION_LIST:
                    break;
                case BONUS_POINT_DETAIL:
                    break;
                case INCOME_EXPENSES_DETAIL:

                    openIncomeExpensesDetail();

                    break;

                case PAY_PASSWORD_MANAGER:
                    openPayPasswordManager();
                    break;

            }

        });
    }

    private void openPayPasswordManager() {
        // onPrepare shows a loading dialog during the activation check and onCheckResult closes
        // it; the null check covers a result delivered without onPrepare. An activated wallet
        // opens pay password management, and any other wallet opens mobile binding in INIT mode.
        RedEnvelopeService.checkWalletActivated(new RedEnvelopeService.PrecheckCallback() {

            LoadingDialog loadingDialog = null;

            @Override
            public void onPrepare() {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.show();
            }


            @Override
            public void onCheckResult(final boolean activated) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                if (activated) {
                    Intent intent = WalletPayManagerActivity.getIntent(getActivity());
                    startActivity(intent);
                } else {
                    Intent intent = WalletBindMobileActivity.getIntent(getActivity(), WalletBindMobileActivity.Mode.INIT);
                    startActivity(intent);
                }

            }
        });

    }

    private void openDiscussionEnvelope() {
        // Same activation check as openPayPasswordManager; when the wallet is activated, the
        // discussion selector is capped at walletConfig.maxDiscussionCount with a tip quoting that
        // number, e.g. a count of 5 fills the give_multi_discussion_max text with "5".
        RedEnvelopeService.checkWalletActivated(new RedEnvelopeService.PrecheckCallback() {

            LoadingDialog loadingDialog = null;

            @Override
            public void onPrepare() {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.show();
            }


            @Override
            public void onCheckResult(final boolean activated) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                if (activated) {
                    DiscussionSelectControlAction discussionSelectControlAction = new DiscussionSelectControlAction();
                    discussionSelectControlAction.setMax(AppConfig.walletConfig.maxDiscussionCount);
                    discussionSelectControlAction.setMaxTip(AtworkApplication.appContext.getString(R.string.give_multi_discussion_max, "" + AppConfig.walletConfig.maxDiscussionCount));
                    discussionSelectControlAction.setViewTitle(getResourceString(R.string.select));

                    Intent intent = SelectDiscussionListActivity.getIntent(getActivity(), discussionSelectControlAction);
                    // Started for a result, so that onActivityResult receives the chosen
                    // discussions and opens GiveRedEnvelopeActivity.
                    startActivityForResult(intent, REQUEST_SELECT_DISCUSSION);
                } else {
                    Intent intent = WalletBindMobileActivity.getIntent(getActivity(), WalletBindMobileActivity.Mode.INIT);
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the whole host activity.
        finish();

        return false;
    }

    private void openMyEnvelope() {
        // Loads a page bundled in the app assets into the web view with sharing turned off;
        // openIncomeExpensesDetail does the same for the detail page.
        WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                .setUrl("file:///android_asset/www/red-envelope/home.html?theme=red_envelope").setNeedShare(false);
        startActivity(WebViewActivity.newIntent(getActivity(), webViewControlAction));
    }

    private void openIncomeExpensesDetail() {
        WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl("file:///android_asset/www/red-envelope/detail.html").setNeedShare(false);
        startActivity(WebViewActivity.newIntent(getActivity(), webViewControlAction));
    }

    private void initFunctionList() {

        // This local is the functions field itself, as returned by buildFunctions, so the adapter
        // and the field share one list.
        List<WalletFunction> functions = buildFunctions();


        functionAdapter = new MyWalletFunctionAdapter(getActivity(), functions);

        // The header carries the balance views and is shown above the function rows.
        functionAdapter.addHeaderView(headerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        functionList.setLayoutManager(layoutManager);
        functionList.setAdapter(functionAdapter);
    }

    /**
     * Appends to the functions field without clearing it, so it must run only once. With
     * discussion envelopes enabled the result is DISCUSSION_ENVELOPE, MY_ENVELOPE,
     * INCOME_EXPENSES_DETAIL, PAY_PASSWORD_MANAGER; otherwise the first entry is missing.
     */
    @NonNull
    private List<WalletFunction> buildFunctions() {
        // Cached wallet info decides first whether the discussion envelope row goes at the front,
        // before the fixed rows are appended.
        updateDiscussionFunction(HeadsetUtils.getInstance().getWalletInfo(AtworkApplication.appContext));

        WalletFunction myEnvelope = WalletFunction.newInstance().setType(WalletFunctionType.MY_ENVELOPE).setTitleRes(R.string.my_red_envelope).setIconRes(R.mipmap.icon_my_red_envelope);
        functions.add(myEnvelope);

        WalletFunction topBonusPointChampionList = WalletFunction.newInstance().setType(WalletFunctionType.TOP_BONUS_POINT_CHAMPION_LIST).setTitleRes(R.string.top_bonus_point_champion_list).setIconRes(R.mipmap.icon_top_bonus_point_champion_list);

        WalletFunction bonusPointDetail = WalletFunction.newInstance().setType(WalletFunctionType.BONUS_POINT_DETAIL).setTitleRes(R.string.bonus_point_detail).setIconRes(R.mipmap.icon_bonus_point_detail);

        WalletFunction incomeExpensesDetail = WalletFunction.newInstance().setType(WalletFunctionType.INCOME_EXPENSES_DETAIL).setTitleRes(R.string.income_expenses_detail).setIconRes(R.mipmap.icon_income_expenses_detail);
        functions.add(incomeExpensesDetail);

        WalletFunction payPasswordManager = WalletFunction.newInstance().setType(WalletFunctionType.PAY_PASSWORD_MANAGER).setTitleRes(R.string.pay_password_manager).setIconRes(R.mipmap.icon_pay_password_manager);
        functions.add(payPasswordManager);

        return functions;
    }

    private void updateDiscussionFunction(WalletInfo walletInfo) {
        // Missing wallet info counts as disabled: the first row of type DISCUSSION_ENVELOPE, if
        // any, is removed. The removal happens after the loop, so the list is not changed while it
        // is being iterated.
        if(null == walletInfo || !walletInfo.discussionEnvelopeEnabled) {
            WalletFunction toBeRemoveFunction = null;
            for(WalletFunction function : functions) {
                if(WalletFunctionType.DISCUSSION_ENVELOPE == function.type) {
                    toBeRemoveFunction = function;
                    break;
                }
            }

            if(null != toBeRemoveFunction) {
                functions.remove(toBeRemoveFunction);
            }

        } else {
            WalletFunction discussionEnvelope = WalletFunction.newInstance().setType(WalletFunctionType.DISCUSSION_ENVELOPE).setTitleRes(R.string.give_red_envelope).setIconRes(R.mipmap.icon_discussion_red_envelope);

            // Insertion at index 0 keeps the row first; indexOf compares with
            // WalletFunction.equals, so whether an existing row blocks a second insert depends on
            // that method.
            if(-1 == functions.indexOf(discussionEnvelope)) {
                functions.add(0, discussionEnvelope);
            }

        }
    }

    private void loadWalletInfo() {
        RedEnvelopeService.queryWalletAccount(new ApiCallback<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo walletInfo) {
                // Success updates the balance and the discussion row, then notifies the adapter
                // because functions was edited in place.
                onWalletInfoLoaded(walletInfo);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors go to the shared handler, and the values drawn earlier stay on screen.
                ErrorHandler.handleError(errorCode, errorMsg);
            }

            private void onWalletInfoLoaded(WalletInfo walletInfo) {
                updateBalance(walletInfo);

                updateDiscussionFunction(walletInfo);

                functionAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateBalance(WalletInfo walletInfo) {
        // Null info leaves the header as it was, which is what happens when nothing is cached yet.
        if (null == walletInfo) {
            return;
        }


        // The coin balance goes through formatMoney, while bonus points are shown as the raw
        // number.
        coinBalanceText.setText("" + RedEnvelopeHelper.formatMoney(walletInfo.coinBalance));

        unitText.setText(RedEnvelopeHelper.getCoinName());

        bonusPointBalanceText.setText("" + walletInfo.bonusPointBalance);

        coinBalanceLabel.setText(getResourceString(R.string.coin_balance, ""));

        exchangeCoinText.setText(getResourceString(R.string.exchange_coin, RedEnvelopeHelper.getCoinName()));

    }

}
