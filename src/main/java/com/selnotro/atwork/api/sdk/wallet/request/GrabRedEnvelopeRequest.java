/*
 * Request body for grabbing a red envelope. It is filled through a chained builder and serialized
 * by Gson under the transaction_id, to and to_type keys.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

/**
 * Grabs the red envelope with the transaction id, sent to the chat "to" of the type "to_type".
 */
public class GrabRedEnvelopeRequest {

    @SerializedName("transaction_id")
    public String mTransactionId;

    @SerializedName("to")
    public String mTo;

    @SerializedName("to_type")
    public String mToType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * build returns this same instance rather than a copy. Setters called after build still
         * change the request already returned, and one Builder yields only one object.
         */
        private final GrabRedEnvelopeRequest mRequest = new GrabRedEnvelopeRequest();

        public Builder setTransactionId(String transactionId) {
            mRequest.mTransactionId = transactionId;
            return this;
        }

        public Builder setTo(String to) {
            mRequest.mTo = to;
            return this;
        }

        public Builder setToType(String toType) {
            mRequest.mToType = toType;
            return this;
        }

        public GrabRedEnvelopeRequest build() {
            return mRequest;
        }
    }
}
