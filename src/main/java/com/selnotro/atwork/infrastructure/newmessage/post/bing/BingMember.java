package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A receiver of a bing: a user of a domain.
 */
public class BingMember implements Serializable {

    /**
     * Private and without setters, so only JSON reading under user_id and domain_id fills these.
     */
    @SerializedName("user_id")
    private String mId;

    @SerializedName("domain_id")
    private String mDomainId;

    public String getId() {
        return mId;
    }

    public String getDomainId() {
        return mDomainId;
    }
}
