package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

/**
 * Confirms the binding of a verified mobile to the wallet: the mobile and the token its SMS code
 * was exchanged for.
 */
public class WalletBindConfirmRequest {

    /**
     * Carries the same mobile and token keys as WalletBindRequest; only the class differs, so both
     * are built alike.
     */
    @SerializedName("mobile")
    public String mMobile;

    @SerializedName("token")
    public String mToken;

    public static WalletBindConfirmRequest newInstance() {
        return new WalletBindConfirmRequest();
    }

    public WalletBindConfirmRequest setMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public WalletBindConfirmRequest setToken(String token) {
        mToken = token;
        return this;
    }
}
