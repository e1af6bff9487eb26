package com.selnotro.atwork.api.sdk.wallet.requestJson;

/**
 * A mobile and the SMS code sent to it, authorising a change to the wallet.
 */
public class WalletUpdatePhoneRequest {

    /**
     * Neither field has a SerializedName, so Gson would use mMobile and mSecureCode as keys.
     */
    public String mMobile;

    public String mSecureCode;

    public static WalletUpdatePhoneRequest newRequest() {
        return new WalletUpdatePhoneRequest();
    }

    public WalletUpdatePhoneRequest setMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public WalletUpdatePhoneRequest setSecureCode(String secureCode) {
        mSecureCode = secureCode;
        return this;
    }
}
