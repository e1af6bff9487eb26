package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

/**
 * A new pay password for a forgotten one, with the wallet's mobile and the SMS code sent to it.
 */
public class ResetPasswordRequest {

    @SerializedName("password")
    public String mPassword;

    @SerializedName("mobile")
    public String mMobile;

    /**
     * The SMS code goes under secure_code, the key VerifyMobileSecureCodeRequest uses too.
     */
    @SerializedName("secure_code")
    public String mSecureCode;

    public static ResetPasswordRequest newInstance() {
        return new ResetPasswordRequest();
    }

    /**
     * Only the new pay password is sent; unlike PayPasswordRequest there is no original one.
     */
    public ResetPasswordRequest setPassword(String password) {
        mPassword = password;
        return this;
    }

    public ResetPasswordRequest setMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public ResetPasswordRequest setSecureCode(String secureCode) {
        mSecureCode = secureCode;
        return this;
    }
}
