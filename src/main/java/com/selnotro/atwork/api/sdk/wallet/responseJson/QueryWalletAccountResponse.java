package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;

/**
 * The server's answer about the login user's wallet.
 */
public class QueryWalletAccountResponse {

    /**
     * Unannotated, so Gson would read this from a key named mWalletInfo.
     */
    public WalletInfo mWalletInfo;

    public QueryWalletAccountResponse(WalletInfo walletInfo) {
        mWalletInfo = walletInfo;
    }
}
