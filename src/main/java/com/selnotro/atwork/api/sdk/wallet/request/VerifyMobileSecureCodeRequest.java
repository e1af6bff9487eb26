package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

/**
 * The mobile and the SMS code sent to it, to be checked by the server.
 */
public class VerifyMobileSecureCodeRequest {

    /**
     * Same keys, mobile and secure_code, as ResetPasswordRequest, but this request carries no
     * password.
     */
    @SerializedName("mobile")
    public String mMobile;

    @SerializedName("secure_code")
    public String mSecureCode;

    public static VerifyMobileSecureCodeRequest newInstance() {
        return new VerifyMobileSecureCodeRequest();
    }

    public VerifyMobileSecureCodeRequest setMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public VerifyMobileSecureCodeRequest setSecureCode(String secureCode) {
        mSecureCode = secureCode;
        return this;
    }
}
