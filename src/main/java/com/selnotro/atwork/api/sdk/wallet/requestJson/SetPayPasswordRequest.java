package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * The first pay password of a wallet, with the token of the mobile verified for it.
 */
public class SetPayPasswordRequest {

    /**
     * A token stands where PayPasswordRequest has the original password, since no pay password
     * exists yet.
     */
    @SerializedName("token")
    public String mToken;

    @SerializedName("password")
    public String mPassword;

    public static SetPayPasswordRequest newRequest() {
        return new SetPayPasswordRequest();
    }

    public SetPayPasswordRequest setToken(String token) {
        mToken = token;
        return this;
    }

    public SetPayPasswordRequest setPassword(String password) {
        mPassword = password;
        return this;
    }
}
