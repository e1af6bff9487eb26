/*
 * Runs the screen for giving a red envelope to one user, to one discussion, or to several selected
 * discussions at once. The arguments decide the source type and the starting split rule. Text
 * watchers on the count and amount fields reformat the amount, recompute the shown total and
 * re-run the limit and balance checks that enable the give button. Pressing that button checks the
 * per-person minimum, asks for the pay password and sends either a single or a multi-discussion
 * request. A multi send closes the screen from its callback, while a single send keeps the loading
 * dialog up until a local broadcast names the returned message's delivery id.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionNetService;
import com.selnotro.atwork.api.sdk.wallet.request.MultiRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.request.RedEnvelopeRequest;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.editText.LengthInputFilter;
import com.selnotro.atwork.listener.TextWatcherAdapter;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.infrastructure.support.UserSetting;
import com.selnotro.atwork.infrastructure.model.BingSourceType;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity.RedEnvelopeType;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeService;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.EditTextUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class GiveRedEnvelopeFragment extends BaseFragment {

    private LoadingDialog loadingDialog;
    private SourceInfo sourceInfo;
    private BingSourceType sourceType = BingSourceType.USER;
    private List<Discussion> discussionList;
    /**
     * Last amount seen by checkMoneyLimit. A limit toast appears only when the new amount is
     * larger than this one, so deleting digits or repeating an over-limit value stays silent.
     */
    private double previousMoney;
    /**
     * Last count seen by checkCountLimit. It works the same way as previousMoney, so the count
     * toast appears only when the count grows.
     */
    private double previousCount;
    /**
     * Message returned by a single send. It is used only to match the delivery id in the success
     * broadcast, and it stays null until the send callback succeeds.
     */
    private ChatPostMessage sentMessage;
    private RedEnvelopeType redEnvelopeType = RedEnvelopeType.NORMAL;
    /**
     * Starts as RANDOM for discussions and EQUIVALENT otherwise, as set in parseArguments. The two
     * type buttons switch it, and formatMoney multiplies by the count only under EQUIVALENT.
     */
    private RedEnvelopeRule mRedEnvelopeRule;
    /**
     * Null until loadBalance succeeds. getWalletInfo falls back to the cached copy, so readers
     * never see null from it.
     */
    private WalletInfo walletInfo;

    private ScrollView contentScrollView;
    private LinearLayout mainContentLayout;
    private RelativeLayout titleBarLayout;
    private ImageView titleBarBack;
    private TextView mTvTitle;
    private LinearLayout redEnvelopeTypeLayout;
    private TextView ruleTipView;
    private RelativeLayout giveCountLayout;
    private RelativeLayout moneyInputLayout;
    private TextView memberCountView;
    private TextView moneyLabelView;
    private TextView normalTypeView;
    private TextView luckyTypeView;
    private TextView countHintView;
    private TextView moneyHintView;
    private EditText countInput;
    private EditText moneyInput;
    private EditText congratulationsInput;
    private TextView moneyUnitView;
    private TextView giveMoneyView;
    private TextView giveButton;
    private TextView balanceAreaView;
    private TextView unitMoneyLabelView;
    private TextView unitGeLabelView;
    private TextView rollbackTipView;

    /**
     * Completes a single send: the send callback only stores the message, and the screen closes
     * when this broadcast arrives.
     */
    private BroadcastReceiver sendSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY".equals(intent.getAction())) {
                List<String> deliveryIdList = intent.getStringArrayListExtra("DATA_MSG_IDS");
                // Broadcasts for other messages, or ones that arrive before the send callback has
                // set sentMessage, are ignored.
                if (sentMessage != null && deliveryIdList.contains(sentMessage.deliveryId)) {
                    onSendSuccess();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_give_red_envelope, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setListeners dereferences the bound view fields, so initViews(View) must already have
        // assigned them. parseArguments must run before initViews() because the UI setup reads
        // sourceType, the rule and redEnvelopeType.
        setListeners();
        registerSendReceiver();

        parseArguments();
        initViews();
        // Shows the cached balance at once. loadBalance then replaces it with the server value.
        updateBalanceText();
        loadBalance();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in onViewCreated, so the receiver lives exactly as long
        // as the view.
        unregisterSendReceiver();
    }

    private void loadBalance() {
        // loadingDialog is created in initViews(View), so this depends on that binding having
        // happened first.
        loadingDialog.show(false);
        RedEnvelopeService.queryWalletAccount(new ApiCallback<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo walletInfo) {
                loadingDialog.dismiss();
                GiveRedEnvelopeFragment.this.walletInfo = walletInfo;
                updateBalanceText();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandler.handleError(errorCode, errorMsg);
                // On failure the text is redrawn from the cached wallet info, since walletInfo was
                // not replaced.
                updateBalanceText();
            }
        });
    }

    private void registerSendReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(sendSuccessReceiver, filter);
    }

    private void unregisterSendReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(sendSuccessReceiver);
    }

    private void updateBalanceText() {
        String coinName = RedEnvelopeHelper.getCoinName();
        // The balance is formatted by RedEnvelopeHelper. The same coinBalance is compared against
        // the amount times 100 in updateSubmitState and checkMoneyLimit.
        String balance = getStrings(R.string.use_balance_give_body, "", RedEnvelopeHelper.formatMoney(getWalletInfo().coinBalance), coinName);
        String balanceTipStart = getStrings(R.string.use_balance_give_start);
        String balanceTips = balanceTipStart + balance + getStrings(R.string.use_balance_give_end);
        // The tip is start + body + end, so indexOf finds the start at 0 and the colored span
        // covers exactly the body. For example, a 4-character start and an 8-character body give a
        // span from 4 to 12.
        int sindex = balanceTips.indexOf(balanceTipStart) + balanceTipStart.length();
        int eindex = sindex + balance.length();
        SpannableString ss = new SpannableString(balanceTips);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg)), sindex, eindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceAreaView.setText(ss);
    }

    @Override
    protected void initViews(View view) {
        contentScrollView = view.findViewById(R.id.sv_content);
        mainContentLayout = view.findViewById(R.id.ll_main_content);
        titleBarLayout = view.findViewById(R.id.v_title_bar_common);
        titleBarBack = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        redEnvelopeTypeLayout = view.findViewById(R.id.ll_select_red_envelope_type);
        ruleTipView = view.findViewById(R.id.tv_red_envelope_rule_tip);
        giveCountLayout = view.findViewById(R.id.rl_input_give_count);
        moneyInputLayout = view.findViewById(R.id.rl_input_money);
        memberCountView = view.findViewById(R.id.tv_discussion_member_count);
        moneyLabelView = view.findViewById(R.id.tv_label_give_red_envelope_money);
        normalTypeView = view.findViewById(R.id.tv_normal_red_envelope_type);
        luckyTypeView = view.findViewById(R.id.tv_lucky_red_envelope_type);
        countHintView = view.findViewById(R.id.tv_input_envelope_count_hint);
        moneyHintView = view.findViewById(R.id.tv_input_envelope_money_hint);
        moneyInput = view.findViewById(R.id.et_input_envelope_money);
        countInput = view.findViewById(R.id.et_input_envelope_count);
        congratulationsInput = view.findViewById(R.id.et_input_congratulations);
        moneyUnitView = view.findViewById(R.id.tv_give_money_unit);
        giveMoneyView = view.findViewById(R.id.tv_give_money);
        giveButton = view.findViewById(R.id.tv_give);
        balanceAreaView = view.findViewById(R.id.tv_balance_area);
        unitMoneyLabelView = view.findViewById(R.id.tv_label_give_unit_money);
        unitGeLabelView = view.findViewById(R.id.tv_label_give_unit_ge);
        rollbackTipView = view.findViewById(R.id.tv_rollback_tip);

        // Needs an Activity, so it is built when the views are bound. loadBalance and the send
        // methods all rely on it.
        loadingDialog = new LoadingDialog(getActivity());
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        // With no arguments, sourceType keeps its USER default and redEnvelopeType stays NORMAL.
        if (bundle != null) {
            sourceInfo = bundle.getParcelable("DATA_SOURCE_INFO");
            redEnvelopeType = (RedEnvelopeType) bundle.getSerializable("DATA_RED_ENVELOPE_TYPE");
            // A missing or wrong-typed extra falls back to NORMAL, a single send.
            if (redEnvelopeType == null) {
                redEnvelopeType = RedEnvelopeType.NORMAL;
            }
            discussionList = bundle.getParcelableArrayList("DATA_DISCUSSION_LIST");
            // Arguments without source info are treated as a discussion send. This is the case for
            // the multi-discussion flow, which passes a discussion list instead.
            if (sourceInfo != null) {
                sourceType = sourceInfo.mType;
            } else {
                sourceType = BingSourceType.DISCUSSION;
            }
        }

        // Discussions start on the random split. A single user always gets EQUIVALENT with an
        // implied count of 1.
        if (BingSourceType.DISCUSSION == sourceType) {
            mRedEnvelopeRule = RedEnvelopeRule.RANDOM;
        } else {
            mRedEnvelopeRule = RedEnvelopeRule.EQUIVALENT;
        }
    }

    private void initViews() {
        titleBarBack.setImageResource(R.mipmap.icon_back_white);
        titleBarLayout.setBackgroundColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.wallet_light_red));

        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.white));
        mTvTitle.setText(R.string.give_red_envelope);

        unitMoneyLabelView.setText(RedEnvelopeHelper.getCoinName());

        updateSourceViews();
        updateRuleViews();
        adjustRollbackTipMargin();
        // Only the DISCUSSION and USER source types get a focused field.
        requestInputFocus();
        // Both inputs are empty at this point, so this starts with the give button disabled.
        updateSubmitState();
    }

    private void requestInputFocus() {
        if (BingSourceType.DISCUSSION == sourceType) {
            // 讨论组显示生成红包的数量
            countInput.requestFocus();
        } else if (BingSourceType.USER == sourceType) {
            // 个人只显示红包总金额
            moneyInput.requestFocus();
        }
    }

    /**
     * 将 回退提示文字 的动态调整 marginTop
     */
    private void adjustRollbackTipMargin() {
        // Heights are known only after layout, so the adjustment runs in the first pre-draw pass
        // and then removes itself.
        contentScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!canScroll()) {
                    Context application = AtworkApplication.appContext;
                    ViewGroup.MarginLayoutParams authMarginLayoutParams = (LinearLayout.LayoutParams) rollbackTipView.getLayoutParams();
                    // Pushes the tip toward the bottom of the screen when the content fits. For
                    // example, 1920 screen − 1200 content − 150 title − 60 tip − 150 (50dp at 3x)
                    // gives a top margin of 360. A negative result leaves the margin unchanged.
                    int marginTop = ScreenUtils.getScreenHeight(application)
                            - mainContentLayout.getHeight()
                            - titleBarLayout.getHeight()
                            - ViewUtils.getViewHeight(rollbackTipView)
                            - DensityUtils.dip2px(application, 50.0f);

                    if (marginTop > 0) {
                        authMarginLayoutParams.setMargins(0, marginTop, 0, 0);
                        rollbackTipView.setLayoutParams(authMarginLayoutParams);
                    }
                }

                // The tip becomes visible only after its position is settled, so it does not jump
                // on screen.
                rollbackTipView.setVisibility(View.VISIBLE);
                contentScrollView.getViewTreeObserver().removeOnPreDrawListener(this);


                // Returning false cancels this draw pass. The next pass draws with the new margin
                // and no listener.
                return false;
            }
        });
    }

    /**
     * 判断 scrollView 是否可以滚动
     */
    public boolean canScroll() {
        ScrollView scrollView = contentScrollView;
        View childView = scrollView.getChildAt(0);
        if (null != childView) {
            int scrollViewMeasuredHeight = scrollView.getHeight();
            int childViewMeasuredHeight = childView.getHeight();
            // The view scrolls only when its first child is taller than the ScrollView itself.
            // With no child it reports false.
            return scrollViewMeasuredHeight < childViewMeasuredHeight;
        }

        return false;
    }

    /**
     * 根据生成红包的来源，设置不同的UI界面
     */
    private void updateSourceViews() {
        switch (sourceType) {
            case DISCUSSION:
                redEnvelopeTypeLayout.setVisibility(View.VISIBLE);
                ruleTipView.setVisibility(View.VISIBLE);
                giveCountLayout.setVisibility(View.VISIBLE);
                memberCountView.setVisibility(View.VISIBLE);

                if (RedEnvelopeType.NORMAL == redEnvelopeType) {
                    // Reads sourceInfo.mSourceId, so a NORMAL discussion send needs source info in
                    // the arguments. The member count text fills in asynchronously when the
                    // callback returns.
                    DiscussionManager.getInstance().fetchDiscussion(AtworkApplication.appContext, sourceInfo.mSourceId, new DiscussionNetService.DiscussionCallback() {

                        @Override
                        public void onSuccess(@NonNull Discussion discussion) {
                            memberCountView.setText(getStrings(R.string.discussion_member_count_tip, discussion.mMemberList.size()));
                        }

                        @Override
                        public void onFailure(int errCode, String errorMsg) {
                            ErrorHandler.handleCommonError(errCode, errorMsg);
                        }
                    });
                } else if(RedEnvelopeType.MULTI_DISCUSSIONS == redEnvelopeType) {
                    // The multi flow shows how many discussions were selected instead of a member
                    // count, using discussionList from the arguments.
                    memberCountView.setText(getStrings(R.string.select_discussion_tip, discussionList.size()));
                }
                break;

            // USER and any other source hide the type selector and the count field. Every
            // count-based path then uses 1 or skips the count.
            default:
                redEnvelopeTypeLayout.setVisibility(View.GONE);
                ruleTipView.setVisibility(View.GONE);
                giveCountLayout.setVisibility(View.GONE);
                memberCountView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 根据发红包的规则，设置不同的UI界面
     */
    private void updateRuleViews() {
        switch (mRedEnvelopeRule) {
            // 固定金额，每人都领取到同样金额的红包
            case EQUIVALENT:
                ruleTipView.setText(R.string.give_normal_red_envelope_tip);
                moneyLabelView.setText(R.string.give_red_envelope_money_per);

                normalTypeView.setBackgroundResource(R.drawable.shape_normal_red_envelope_bg_red);
                normalTypeView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.white));
                luckyTypeView.setBackgroundResource(R.drawable.shape_lucky_red_envelope_bg_white);
                luckyTypeView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.wallet_light_red));
                break;

            // 总金额随机分配，每人都领取到不同随机分配的金额
            case RANDOM:
                ruleTipView.setText(R.string.give_lucky_red_envelope_tip);
                moneyLabelView.setText(R.string.give_red_envelope_money_sum);
                normalTypeView.setBackgroundResource(R.drawable.shape_normal_red_envelope_bg_white);
                normalTypeView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.wallet_light_red));
                luckyTypeView.setBackgroundResource(R.drawable.shape_lucky_red_envelope_bg_red);
                luckyTypeView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.white));
                break;
        }
    }

    /**
     * 判断金额输入框中的金额是否为0
     */
    private void validateMoneyInput() {
        if (StringUtils.isEmpty(moneyInput.getText().toString())) {
            setAmountTextGray();
            return ;
        }

        // Only a zero amount turns gray. The watcher has already turned a leading "." into "0.",
        // so the text parses.
        double count = Double.valueOf(moneyInput.getText().toString());
        if (0 == count) {
            setAmountTextGray();
        } else {
            setAmountTextNormal();
        }
    }

    /**
     * 检测是否可以点击发送
     */
    private void updateSubmitState() {
        try {

        // Only discussions take a count. It must be between 1 and the configured maximum.
        if (BingSourceType.DISCUSSION == sourceType) {
            int count = getCount();
            if (count <= 0) {
                disableSubmit();
                return;
            }

            // 检测是否超过个数限制
            if (UserSetting.redEnvelopeLimit.maxCount < count) {
                disableSubmit();
                return;
            }
        }

        // 检测是否超过金额限制
        double money = Double.valueOf(getMoneyText(false));
        // getMoneyText(false) is the grand total. For example, an EQUIVALENT 2.00 with count 5
        // across 3 discussions is 30.00, and both the amount limit and the balance check apply to
        // that figure.
        if (0 == money || UserSetting.redEnvelopeLimit.maxAmount < money) {
            disableSubmit();
            return;
        }

        // 检测余额是否充足
        if (getWalletInfo().coinBalance < money * 100) {
            disableSubmit();
            return;
        }
            enableSubmit();
        } catch (NumberFormatException e) {
            disableSubmit();
            e.printStackTrace();
        }
    }

    private void enableSubmit() {
        giveButton.setAlpha(1);
        giveButton.setEnabled(true);
    }

    private void disableSubmit() {
        giveButton.setAlpha(0.5f);
        giveButton.setEnabled(false);
    }

    // 将输入金额文字颜色设置为正常颜色（非灰色）
    private void setAmountTextNormal() {
        moneyUnitView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_text_color));
        giveMoneyView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_text_color));
    }

    // 将输入金额文字颜色设置为灰色
    private void setAmountTextGray() {
        moneyUnitView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_gray_bg));
        giveMoneyView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_gray_bg));
    }

    private void setListeners() {
        // 设置恭喜发财输入框的大小文字限制
        EditTextUtils.setMaxLengthLimit(congratulationsInput, 40, true, getStrings(R.string.red_envelope_congratulations_hint_limit));

        // Returning false lets the ScrollView still handle the touch after the keyboard is hidden.
        contentScrollView.setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(getActivity());
            return false;
        });
        titleBarBack.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(getActivity());
            onBackPressed();
        });
        // Switching the rule clears both fields, because the meaning of the amount (per person or
        // total) changes with it.
        normalTypeView.setOnClickListener(v -> {
            mRedEnvelopeRule = RedEnvelopeRule.EQUIVALENT;
            updateRuleViews();
            clearInputs();
        });
        luckyTypeView.setOnClickListener(v -> {
            mRedEnvelopeRule = RedEnvelopeRule.RANDOM;
            updateRuleViews();
            clearInputs();
        });
        countInput.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(s.toString())) {
                    countHintView.setVisibility(View.VISIBLE);
                } else {
                    countHintView.setVisibility(View.GONE);
                }
                // A count change can change the total under EQUIVALENT, so the money display and
                // the limit checks are redone with the current amount.
                updateMoneyDisplay(moneyInput.getText().toString());
                onMoneyChanged();
            }
        });
        countInput.setFilters(new InputFilter[]{new LengthInputFilter(0, Integer.MAX_VALUE)});
        countHintView.setOnClickListener(v -> KeyboardUtils.showKeyboard(mActivity, countInput));
        giveCountLayout.setOnClickListener(v -> KeyboardUtils.showKeyboard(mActivity, countInput));
        moneyInput.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString();
                LogUtil.e("afterTextChanged -> " + result);
                // A leading dot is turned into a zero, so ".5" becomes "0.5".
                int pos = result.indexOf(".");
                if (pos == 0) {
                    result = "0" + result;
                } else if (pos > 0) {
                    // Extra decimals are cut to two places, so "1.2345" (dot at 1, three digits
                    // after it) becomes "1.23".
                    if (2 < result.length() - pos - 1) {
                        // 处理小数点后位数大于 2 位的情况
                        result = result.substring(0, pos + 2 + 1);
                    }
                }

                if (!moneyInput.getText().toString().equals(result)) {
                    // The watcher is detached while rewriting the text so that setText does not
                    // call it again recursively. The cursor is then moved to the end.
                    moneyInput.removeTextChangedListener(this);
                    moneyInput.setText(result);
                    moneyInput.setSelection(result.length());
                    moneyInput.addTextChangedListener(this);
                }
                if (StringUtils.isEmpty(result)) {
                    moneyHintView.setVisibility(View.VISIBLE);
                } else {
                    moneyHintView.setVisibility(View.GONE);
                }
                // Checks only the amount here. The count watcher goes through onMoneyChanged
                // instead.
                updateMoneyDisplay(result);
                checkMoneyLimit();
            }
        });
        moneyHintView.setOnClickListener(v -> KeyboardUtils.showKeyboard(mActivity, moneyInput));
        moneyInputLayout.setOnClickListener(v -> KeyboardUtils.showKeyboard(mActivity, moneyInput));
        giveButton.setOnClickListener(v -> {
            // A per-person amount below one hundredth stops the flow with a warning before any
            // password is asked for.
            if (checkPerMoneyLimit()) {
                return;
            }
            showPasswordDialog();
        });
    }

    /**
     * 清空个数和金额的输入
     */
    private void clearInputs() {
        countInput.setText("");
        moneyInput.setText("");
        // The setText calls already fire the watchers. This extra call makes sure the total and
        // the button reset to the empty state.
        updateMoneyDisplay("");
    }

    private void updateMoneyDisplay(String text) {
        // false gives the grand total, including the multiplication by the number of discussions
        // in the multi flow.
        String result = formatMoney(text, false);
        giveMoneyView.setText(result);
        validateMoneyInput();
        updateSubmitState();
    }

    /**
     * 检测每个人领取的红包金额是否小于 1（最低单位）
     */
    private boolean checkPerMoneyLimit() {
        // Uses the total for one discussion, so each recipient's share is counted within a single
        // discussion.
        long total = getTotalCents(true);
        // A user send counts as one recipient. Any other source type gives 0, which is never
        // reached for discussions because the button is disabled when the count is 0.
        int count = (BingSourceType.DISCUSSION == sourceType) ? getCount() : ((BingSourceType.USER == sourceType) ? 1 : 0);
        // Integer division truncates. For example, a RANDOM 0.05 (5) split over 10 gives 0 and
        // shows the warning, while 0.10 over 10 gives 1 and passes.
        long moneyPerPeople = total / count;

        if (moneyPerPeople < 1) {
            new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
                    .setContent(getStrings(R.string.input_give_red_envelope_per_money_warn, RedEnvelopeHelper.getCoinName()))
                    .hideCancelButton()
                    .show();
            return true;
        }

        return false;
    }

    private void onMoneyChanged() {
        // When the count toast fires, the amount is only recorded and not checked. Only one toast
        // then shows for a single edit.
        boolean showTip = checkCountLimit();
        if (showTip) {
            previousMoney = Double.valueOf(getMoneyText(true));
        } else {
            checkMoneyLimit();
        }
    }

    // 检测输入的金额是否超过限制，超过则显示提示
    private boolean checkMoneyLimit() {
        double total = Double.valueOf(getMoneyText(true));
        // The balance check comes first and returns, so at most one toast shows per change. Like
        // the amount limit below, it fires only when the amount grew past previousMoney.
        if(getWalletInfo().coinBalance < total * 100 && previousMoney < total) {
            toast(getStrings(R.string.wallet_balance_not_enough, ""));
            previousMoney = total;
            return true;
        }

        // For example, with a limit of 200 and a previous amount of 150, typing 250 toasts. Going
        // back down from 2500 to 250 does not, because 250 is not above 2500.
        if (UserSetting.redEnvelopeLimit.maxAmount < total && previousMoney < total) {
            toast(getStrings(R.string.red_envelope_give_amount_limit, UserSetting.redEnvelopeLimit.maxAmount));
            previousMoney = total;
            return true;
        }

        // Always recorded, so the next edit compares against this value.
        previousMoney = total;
        return false;
    }

    // 检测输入的个数是否超过限制，超过则显示提示
    private boolean checkCountLimit() {
        int count = getCount();
        // Same rule as the amount: the toast shows only when the count goes over the maximum and
        // is larger than the last count seen.
        if (UserSetting.redEnvelopeLimit.maxCount < count && previousCount < count) {
            toast(getStrings(R.string.red_envelope_give_count_limit, UserSetting.redEnvelopeLimit.maxCount));
            previousCount = count;
            return true;
        }

        previousCount = count;
        return false;
    }

    private void showPasswordDialog() {
        PayPsdInputDialog paymentDialog = new PayPsdInputDialog();
        // The dialog shows the grand total across all recipients and discussions.
        paymentDialog.setData(PayPsdInputDialog.PayMode.payBalance, getMoneyText(false), "");
        paymentDialog.setOnPasswordInputDoneListener(password -> {
            paymentDialog.dismiss();

            // The password decides nothing else: the send method is picked from the envelope type
            // fixed by the arguments.
            if (RedEnvelopeType.NORMAL == redEnvelopeType) {
                sendSingleRedEnvelope(password);
            } else if (RedEnvelopeType.MULTI_DISCUSSIONS == redEnvelopeType) {
                sendMultiRedEnvelopes(password);
            }
        });
        paymentDialog.show(getChildFragmentManager(), "inputPayPassword");
    }

    private void sendSingleRedEnvelope(String password) {
        loadingDialog.show(false);
        // Amount for one discussion in hundredths. Under EQUIVALENT it already includes the count,
        // because formatMoney applies that multiplication.
        long totalCents = getTotalCents(true);
        RedEnvelopeRequest sendRedEnvelopeRequest = RedEnvelopeRequest.newInstance().setRule(mRedEnvelopeRule)
                .setMoney(totalCents)
                .setPayPassword(password);
        // A user send is one envelope of type User. A discussion send uses the entered count.
        if (BingSourceType.DISCUSSION == sourceType) {
            sendRedEnvelopeRequest.setCount(getCount());
            sendRedEnvelopeRequest.setChatType(ChatType.Discussion);
        } else if (BingSourceType.USER == sourceType) {
            sendRedEnvelopeRequest.setCount(1);
            sendRedEnvelopeRequest.setChatType(ChatType.User);
        }

        // Reads sourceInfo, so a single send needs source info in the arguments.
        sendRedEnvelopeRequest.setSourceId(sourceInfo.mSourceId).setDomainId(sourceInfo.mDomainId).setSourceName(sourceInfo.mName).setCongratulations(getCongratulations());
        RedEnvelopeService.giveRedEnvelope(sendRedEnvelopeRequest, new ApiCallback<ChatPostMessage>() {
            @Override
            public void onSuccess(ChatPostMessage chatPostMessage) {
                // Only records the message. The loading dialog stays up until the matching
                // broadcast reaches sendSuccessReceiver.
                sentMessage = chatPostMessage;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                handleSendError(errorCode, errorMsg);
            }
        });
    }

    private void handleSendError(int errorCode, String errorMsg) {
        loadingDialog.dismiss();
        // This error code opens the retry/find-password dialog. Every other code goes to the
        // wallet-pay error handling.
        if (207006 == errorCode) {
            showPasswordWrongDialog();
        } else {
            ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletPay, errorCode, errorMsg);
        }
    }

    /**
     * 给所有选中的讨论组发红包
     */
    private void sendMultiRedEnvelopes(String password) {
        loadingDialog.show(false);
        // The request carries the per-discussion amount and count plus the list of discussions,
        // rather than the grand total shown to the user.
        long totalCents = getTotalCents(true);

        RedEnvelopeService.giveMultiDiscussionRedEnvelope(MultiRedEnvelopeRequest.newInstance().setRule(mRedEnvelopeRule)
                .setMoney(totalCents)
                .setPayPassword(password)
                .setCount(getCount())
                .setCongratulations(getCongratulations())
                .setDiscussionList(discussionList), new ApiCallback<List<ChatPostMessage>>() {

            @Override
            public void onSuccess(List<ChatPostMessage> chatPostMessages) {
                // Unlike the single send, this finishes straight from the callback without waiting
                // for a broadcast.
                onSendSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                handleSendError(errorCode, errorMsg);
            }
        });
    }

    private void onSendSuccess() {
        loadingDialog.dismiss();
        KeyboardUtils.hideKeyboard(getActivity());
        toast(R.string.send_red_envelope_successfully);
        // Closes the screen, for both the broadcast path and the multi-send callback.
        finish();
    }

    private void showPasswordWrongDialog() {
        // Retrying builds a new password dialog through showPasswordDialog. The other button opens
        // the pay-password recovery screen.
        new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
                .setContent(R.string.input_password_wrong)
                .setPositiveText(R.string.input_again)
                .setNegativeText(R.string.find_back_password)
                .setOnConfirmListener(dialog -> showPasswordDialog())
                .setOnNegativeClickListener(dialog -> startActivity(WalletForcedSetPayPasswordActivity.getIntent(getActivity(), WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD, null))).show();
    }

    /**
     * 转换得到红包的金额
     * @return 分
     */
    private long getTotalCents(boolean isPerMoney) {
        // The amount is rounded to the nearest cent after scaling, so "3.50" gives 350. With
        // isPerMoney true, the amount for one discussion group is used, and it is multiplied out
        // by the count for equal envelopes in a discussion.
        double inputMoney = Double.valueOf(getMoneyText(isPerMoney));
        // getMoneyText has already floored to two decimals. Rounding instead of casting matters
        // because an amount like 0.29 scales to 28.999999999999996, which a cast would cut to 28.
        return Math.round(inputMoney * 100);
    }

    private String getMoneyText(boolean isPerMoney) {
        // The text has already been normalized by the money watcher: no leading dot and at most
        // two decimals.
        String text = moneyInput.getText().toString();
        return formatMoney(text, isPerMoney);
    }

    private String formatMoney(String text, boolean isPerMoney) {
        // Empty or half-typed values count as zero, so the button stays disabled and the amount
        // shows gray.
        if (StringUtils.isEmpty(text) || "0.".equals(text) || "0.0".equals(text)) {
            return "0.00";
        }

        Double money = Double.valueOf(text);
        // Under EQUIVALENT in a discussion the input is an amount per person, so the total is that
        // amount times the count. An empty count gives 0.00.
        if (BingSourceType.DISCUSSION == sourceType && RedEnvelopeRule.EQUIVALENT == mRedEnvelopeRule) {
            int count = getCount();
            money = money * count;
        }

        // Multiplying by the number of discussions only for the grand total. For example, 2 with
        // count 5 gives 10.00 per discussion and 30.00 for three discussions.
        if (!isPerMoney && RedEnvelopeType.MULTI_DISCUSSIONS == redEnvelopeType) {
            money *= discussionList.size();
        }

        DecimalFormat df = new DecimalFormat("0.00");
        // FLOOR never rounds up, so the shown total is never above the exact product. For example,
        // 0.1 × 3 = 0.30000000000000004 shows as "0.30".
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(money);
    }

    private int getCount() {
        String countText = countInput.getText().toString();
        // An empty field counts as 0, which updateSubmitState treats as invalid for discussions.
        if (StringUtils.isEmpty(countText)) {
            return 0;
        }

        // Non-numeric or oversized text throws NumberFormatException. updateSubmitState is the
        // only caller here that catches it.
        return Integer.valueOf(countText);
    }

    private String getCongratulations() {
        if (StringUtils.isEmpty(congratulationsInput.getText().toString())) {
            // An empty greeting is replaced by the default hint text, so the request always has
            // one.
            return RedEnvelopeHelper.getCongratulationsHint();
        }

        return congratulationsInput.getText().toString();
    }

    private WalletInfo getWalletInfo() {
        // Before the first successful loadBalance, the cached wallet info from HeadsetUtils stands
        // in.
        if (walletInfo == null) {
            walletInfo = HeadsetUtils.getInstance().getWalletInfo(AtworkApplication.appContext);
        }
        return walletInfo;
    }

    @Override
    protected boolean onBackPressed() {
        // The screen closes directly, and false is returned to the caller.
        finish();
        return false;
    }

}
