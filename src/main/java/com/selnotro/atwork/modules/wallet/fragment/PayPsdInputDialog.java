/*
 * Full-screen dimmed dialog for entering the wallet pay password, with a tip and, for payments,
 * the amount and an optional transaction name. Callers pass the action type, amount and display
 * name through setData and register the completion listener with setOnPasswordInputDoneListener.
 * Both must happen before the view is created, because onCreateView hands the listener to the
 * input view and onViewCreated reads the arguments. After the content is filled according to
 * PayMode, the input takes focus and the keyboard is shown; dismissal through dismiss() hides the
 * keyboard first.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;
import com.selnotro.atwork.utils.KeyboardUtils;

/**
 * 密码输入框对话框fragment
 */
public class PayPsdInputDialog extends BaseDialogFragment {

    /**
     * Argument keys written by setData and read back by loadArguments.
     */
    public static String KEY_ACTION = "DATA_ACTION";
    public static String KEY_MONEY = "DATA_MONEY";
    public static String KEY_TRANSACTION_DISPLAY_NAME = "DATA_TRANSACTION_DISPLAY_NAME";

    private FrameLayout rootLayout;

    private ImageView backButton;

    private PayPsdInputView passwordInput;

    private TextView tipText;

    private LinearLayout moneyArea;

    private TextView giveMoneyText;

    private TextView transactionInfoText;

    /**
     * Handed to passwordInput only once, in setListeners during onCreateView; setting it after
     * that does not reach the input.
     */
    private PayPsdInputView.PasswordDoneListener passwordDoneListener;

    private int actionType;
    private String money;
    private String transactionDisplayName;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_pay_password, null);

        bindViews(view);

        setListeners();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);

        loadArguments();

        refreshContent();

        passwordInput.requestFocus();
        // The keyboard request is posted 300 ms after focus is requested instead of being issued
        // at once.
        passwordInput.postDelayed(() -> KeyboardUtils.showKeyboard(getActivity(), passwordInput), 300);

    }

    private void bindViews(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);

        backButton = (ImageView) view.findViewById(R.id.iv_back);
        passwordInput = (PayPsdInputView) view.findViewById(R.id.v_input_pay);
        tipText = (TextView) view.findViewById(R.id.tv_pay_tip);
        moneyArea = (LinearLayout) view.findViewById(R.id.ll_money_area);
        giveMoneyText = (TextView) view.findViewById(R.id.tv_give_money);
        transactionInfoText = (TextView) view.findViewById(R.id.tv_transaction_info);

    }

    private void setListeners() {

        rootLayout.setOnClickListener(v -> dismiss());

        backButton.setOnClickListener(v -> dismiss());

        passwordInput.setOnPasswordInputDoneListener(passwordDoneListener);

    }

    /**
     * Stores the values in the fragment arguments, replacing any set before; refreshContent uses
     * them once the view exists.
     */
    public void setData(int actionType, String money, String transactionDisplayName) {
        Bundle b = new Bundle();
        b.putInt(KEY_ACTION, actionType);
        b.putString(KEY_MONEY, money);
        b.putString(KEY_TRANSACTION_DISPLAY_NAME, transactionDisplayName);

        setArguments(b);
    }


    private void loadArguments() {
        Bundle b = getArguments();
        if (null != b) {
            // Without arguments actionType keeps its default 0, which equals
            // PayMode.changingMobile, and money and the display name stay null.
            actionType = b.getInt(KEY_ACTION);
            money = b.getString(KEY_MONEY);
            transactionDisplayName = b.getString(KEY_TRANSACTION_DISPLAY_NAME);

        }
    }

    private void refreshContent() {
        // payBalance shows the tip and the amount; changingMobile shows its own tip and hides the
        // amount area; payBalanceWithInfo also adds the transaction line, but only when the
        // display name is non-empty. Any other value leaves the views as inflated.
        if (PayMode.payBalance == actionType) {
            tipText.setText(getString(R.string.pay_balance_by, ""));
            giveMoneyText.setText(money);
            moneyArea.setVisibility(View.VISIBLE);
        } else if (PayMode.changingMobile == actionType) {
            tipText.setText(getString(R.string.changing_mobile));
            moneyArea.setVisibility(View.GONE);
        } else if (PayMode.payBalanceWithInfo == actionType) {
            tipText.setText(getString(R.string.pay_balance_by, ""));
            giveMoneyText.setText(money);
            moneyArea.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(transactionDisplayName)) {
                transactionInfoText.setText(getString(R.string.transaction_info, transactionDisplayName));
            }

        }
    }

    public void setOnPasswordInputDoneListener(PayPsdInputView.PasswordDoneListener passwordDoneListener) {
        this.passwordDoneListener = passwordDoneListener;
    }

    @Override
    protected void setStatusBar(View view) {
        StatusBarUtils.setStatusBarColor((ViewGroup)view, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.appContext, R.color.transparent_70));
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before dismissing; root and back taps both go through this method.
        KeyboardUtils.hideKeyboard(getActivity(), passwordInput);

        super.dismiss();
    }


    /**
     * 对话框的操作类型
     */
    public static  class PayMode {

        /**
         * Values compared with actionType in refreshContent and passed by callers to setData.
         */
        public static int changingMobile = 0;
        public static int payBalance = 1;
        public static int payBalanceWithInfo = 2;

    }
}
