/*
 * Holds the server's account of one red envelope's grabs and exposes it through the RedEnvelope
 * interface. The wrapper holds a single GainDetail, whose getters map the sender, greeting and
 * rule fields. getAmount and getOwnRecord scan the grab records for the login user through
 * User.isCurrentUser, so both need a Context.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.wallet.GrabbedRecord;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelope;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer about a red envelope's grabs.
 */
public class QueryRedEnvelopeGainDetailResponseJson {

    public GainDetail mResult;

    public QueryRedEnvelopeGainDetailResponseJson(GainDetail result) {
        mResult = result;
    }

    /** Who grabbed how much of the envelope: its shares, the money grabbed so far, the grabs. */
    public static class GainDetail implements RedEnvelope {

        @SerializedName("from")
        public String mFrom;

        @SerializedName("from_domain")
        public String mFromDomain;

        @SerializedName("remark")
        public String mRemark;

        @SerializedName("rule")
        public RedEnvelopeRule mRule;

        @SerializedName("count")
        public int mCount;

        @SerializedName("grabbed_money")
        public long grabbedMoney;

        @SerializedName("discussion_name")
        public String mDiscussionName;

        @SerializedName("expired")
        public boolean mExpired;

        @SerializedName("grabbed_records")
        public List<GrabbedRecord> grabbedRecords = new ArrayList<>();

        public boolean isExpired() {
            return mExpired;
        }

        /** The login user's grab, or null. */
        public GrabbedRecord getOwnRecord(Context context) {
            // A linear scan in list order; the first record of the current user wins, so a later
            // duplicate record for the same user is never seen.
            for (GrabbedRecord record : grabbedRecords) {
                if (User.isCurrentUser(context, record.userId)) {
                    return record;
                }
            }
            return null;
        }

        @Override
        public String getSenderId() {
            return mFrom;
        }

        @Override
        public String getSenderDomain() {
            return mFromDomain;
        }

        @Override
        public String getGreeting() {
            return mRemark;
        }

        @Override
        public RedEnvelopeRule getRedEnvelopeType() {
            return mRule;
        }

        @Override
        public long getAmount(Context context) {
            GrabbedRecord own = getOwnRecord(context);
            // Returns the login user's own share, not the envelope total: a user who grabbed 150
            // gets 150, and one with no record gets 0.
            return own == null ? 0 : own.grabbedMoney;
        }

        @Override
        public boolean isDiscussion() {
            // A discussion envelope is told apart only by a present discussion_name; if the key is
            // missing the field stays null and isDiscussion returns false.
            return mDiscussionName != null;
        }

        @Override
        public String getDiscussionName() {
            return mDiscussionName;
        }
    }
}
