package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a checked SMS code: the token that lets the verified mobile be bound.
 */
public class VerifyWalletMobileSecureCodeResponseJson {

    public Result mResult;

    public VerifyWalletMobileSecureCodeResponseJson(Result result) {
        mResult = result;
    }

    public static class Result {

        /**
         * This token, not the SMS code, is what the bind requests send as token.
         */
        @SerializedName("token")
        public String mToken;
    }
}
