package com.selnotro.atwork.modules.wallet.model;

/**
 * The functions that the wallet home lists.
 */
public enum WalletFunctionType {
    /**
     * A row's equality rests on this type, so two rows of one type count as one.
     */
    DISCUSSION_ENVELOPE,
    MY_ENVELOPE,
    TOP_BONUS_POINT_CHAMPION_LIST,
    BONUS_POINT_DETAIL,
    INCOME_EXPENSES_DETAIL,
    PAY_PASSWORD_MANAGER
}
