package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;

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
}
