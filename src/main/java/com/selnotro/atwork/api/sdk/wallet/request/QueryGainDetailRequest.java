package com.selnotro.atwork.api.sdk.wallet.request;

/**
 * Asks who grabbed how much of the red envelope with the transaction id.
 */
public class QueryGainDetailRequest {

    /**
     * This field has no SerializedName, so Gson would use mTransactionId itself as the key.
     */
    public String mTransactionId;

    public static QueryGainDetailRequest create() {
        return new QueryGainDetailRequest();
    }

    public QueryGainDetailRequest setTransactionId(String transactionId) {
        mTransactionId = transactionId;
        return this;
    }
}
