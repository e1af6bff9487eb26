/*
 * Request body for sending red envelopes to several discussions at once, filled by chained setters
 * that each return this. setDiscussionList copies the id, domain, name, org and avatar of each
 * Discussion into a DiscussionItem. The getters look those values up again by discussion id, so a
 * caller can read a discussion's name, org code or avatar from the same request it sent.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;

import java.util.ArrayList;
import java.util.List;

/**
 * One red envelope for each of several discussions: the greeting, how the money is split, and the
 * discussions with the name, org and avatar their sessions are created with.
 */
public class MultiRedEnvelopeRequest {

    @SerializedName("remark")
    public String mRemark;

    @SerializedName("rule")
    public RedEnvelopeRule mRedEnvelopeRule;

    @SerializedName("discussions")
    public List<DiscussionItem> mDiscussions = new ArrayList<>();

    /** The money for each discussion, in cents: the total to split there. */
    @SerializedName("money")
    public long mMoney;

    /** Envelopes in each discussion. */
    @SerializedName("count")
    public int mCount;

    @SerializedName("pay_password")
    public String mPayPassword;

    /**
     * Returns a fresh request with an empty discussion list and unset fields. money and count stay
     * 0 until their setters are called.
     */
    public static MultiRedEnvelopeRequest newInstance() {
        return new MultiRedEnvelopeRequest();
    }

    public MultiRedEnvelopeRequest setRule(RedEnvelopeRule rule) {
        mRedEnvelopeRule = rule;
        return this;
    }

    public MultiRedEnvelopeRequest setMoney(long money) {
        mMoney = money;
        return this;
    }

    public MultiRedEnvelopeRequest setPayPassword(String payPassword) {
        mPayPassword = payPassword;
        return this;
    }

    public MultiRedEnvelopeRequest setCount(int count) {
        mCount = count;
        return this;
    }

    /**
     * The greeting is stored in mRemark, so it is sent under the remark key.
     */
    public MultiRedEnvelopeRequest setCongratulations(String congratulations) {
        mRemark = congratulations;
        return this;
    }

    public MultiRedEnvelopeRequest setDiscussionList(List<Discussion> discussionList) {
        // Clearing first makes each call replace the list rather than add to it. A discussion
        // passed twice gives two items, and find returns the first of them.
        mDiscussions.clear();
        for (Discussion discussion : discussionList) {
            DiscussionItem item = new DiscussionItem();
            item.mDiscussionId = discussion.discussionId;
            item.mDomainId = discussion.getDomainId();
            item.mName = discussion.mName;
            item.mOrgCode = discussion.mOrgId;
            item.mAvatar = discussion.avatar;
            mDiscussions.add(item);
        }
        return this;
    }

    /**
     * Returns null when no discussion with this id was set.
     */
    public String getDiscussionName(String discussionId) {
        DiscussionItem item = find(discussionId);
        return item == null ? null : item.mName;
    }

    public String getDiscussionOrgCode(String discussionId) {
        DiscussionItem item = find(discussionId);
        return item == null ? null : item.mOrgCode;
    }

    public String getDiscussionAvatar(String discussionId) {
        DiscussionItem item = find(discussionId);
        return item == null ? null : item.mAvatar;
    }

    private DiscussionItem find(String discussionId) {
        for (DiscussionItem item : mDiscussions) {
            // A linear scan that calls equals on each stored id. Every item must therefore have a
            // non-null id, while the id passed in may be null and then matches nothing.
            if (item.mDiscussionId.equals(discussionId)) {
                return item;
            }
        }
        return null;
    }

    /** A discussion that gets an envelope. */
    public static class DiscussionItem {

        @SerializedName("discussion_id")
        public String mDiscussionId;

        @SerializedName("domain_id")
        public String mDomainId;

        @SerializedName("name")
        public String mName;

        @SerializedName("org_code")
        public String mOrgCode;

        @SerializedName("avatar")
        public String mAvatar;
    }
}
