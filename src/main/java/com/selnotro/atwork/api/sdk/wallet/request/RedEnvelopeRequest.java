/*
 * Builds the body of a give-red-envelope call: a caller chains setters from newInstance(), and
 * Gson sends the fields under the keys shown. Several setter names differ from the keys they fill:
 * setSourceId fills chat_id, setDomainId fills chat_domain_id, setSourceName fills chat_name and
 * setCongratulations fills remark. Follow the setter bodies rather than their names.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;

/**
 * A red envelope given to one chat: the chat, its type (User or Discussion), the greeting and how
 * the money is split.
 */
public class RedEnvelopeRequest {

    @SerializedName("chat_id")
    public String mChatId;

    @SerializedName("chat_domain_id")
    public String mChatDomainId;

    @SerializedName("chat_type")
    public String mChatType;

    @SerializedName("remark")
    public String mRemark;

    @SerializedName("rule")
    public RedEnvelopeRule mRedEnvelopeRule;

    /** The total in cents. */
    @SerializedName("money")
    public long mMoney;

    /**
     * The number of shares the money is split into; it stays 0 unless setCount is called.
     */
    @SerializedName("count")
    public int mCount;

    @SerializedName("pay_password")
    public String mPayPassword;

    @SerializedName("chat_name")
    public String mChatName;

    public static RedEnvelopeRequest newInstance() {
        return new RedEnvelopeRequest();
    }

    public RedEnvelopeRequest setRule(RedEnvelopeRule rule) {
        mRedEnvelopeRule = rule;
        return this;
    }

    public RedEnvelopeRequest setMoney(long money) {
        mMoney = money;
        return this;
    }

    public RedEnvelopeRequest setPayPassword(String payPassword) {
        mPayPassword = payPassword;
        return this;
    }

    public RedEnvelopeRequest setCount(int count) {
        mCount = count;
        return this;
    }

    /**
     * Stores the constant's name as written in ChatType, so the server receives that exact string;
     * a null chatType throws NullPointerException here.
     */
    public RedEnvelopeRequest setChatType(ChatType chatType) {
        mChatType = chatType.name();
        return this;
    }

    public RedEnvelopeRequest setSourceId(String sourceId) {
        mChatId = sourceId;
        return this;
    }

    public RedEnvelopeRequest setDomainId(String domainId) {
        mChatDomainId = domainId;
        return this;
    }

    public RedEnvelopeRequest setSourceName(String sourceName) {
        mChatName = sourceName;
        return this;
    }

    public RedEnvelopeRequest setCongratulations(String congratulations) {
        mRemark = congratulations;
        return this;
    }
}
