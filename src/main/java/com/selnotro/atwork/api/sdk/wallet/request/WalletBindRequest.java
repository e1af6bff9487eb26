package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

/**
 * Binds a verified mobile to the wallet: the mobile and the token its SMS code was exchanged for.
 */
public class WalletBindRequest {

    @SerializedName("mobile")
    public String mMobile;

    /**
     * The token is sent in place of the SMS code, which never appears in this request.
     */
    @SerializedName("token")
    public String mToken;

    public static WalletBindRequest newInstance() {
        return new WalletBindRequest();
    }

    public WalletBindRequest setMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public WalletBindRequest setToken(String token) {
        mToken = token;
        return this;
    }
}
