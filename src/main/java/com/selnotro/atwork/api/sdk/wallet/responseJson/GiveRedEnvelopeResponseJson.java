package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a given red envelope: its transaction id.
 */
public class GiveRedEnvelopeResponseJson {

    /**
     * Unannotated, so Gson would map this from a key named mResult.
     */
    public Result mResult;

    public GiveRedEnvelopeResponseJson(Result result) {
        mResult = result;
    }

    public static class Result {

        @SerializedName("transaction_id")
        public String mTransactionId;
    }
}
