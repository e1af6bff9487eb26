/*
 * Parses the answer to red envelopes given to several discussions. Gson fills results with one
 * DiscussionResult per discussion, each pairing the discussion's id and domain with the
 * transaction id made for it.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to red envelopes given to several discussions: one transaction per discussion.
 */
public class GiveMultiDiscussionRedEnvelopeResponseJson {

    /**
     * Starts as an empty list, which readers get when the body has no results key.
     */
    @SerializedName("results")
    public List<DiscussionResult> mResults = new ArrayList<>();

    public static class DiscussionResult {

        @SerializedName("discussion")
        public Discussion mDiscussion;

        @SerializedName("transaction_id")
        public String mTransactionId;
    }

    public static class Discussion {

        @SerializedName("discussion_id")
        public String mDiscussionId;

        @SerializedName("domain_id")
        public String mDomainId;
    }
}
