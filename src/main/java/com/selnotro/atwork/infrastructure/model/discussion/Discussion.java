package com.selnotro.atwork.infrastructure.model.discussion;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

/**
 * A discussion: a group chat with its members. One that belongs to an organisation is an
 * internal discussion.
 */
public class Discussion {

    @SerializedName("discussion_id")
    public String discussionId;

    @SerializedName("name")
    public String mName;

    @SerializedName("org_code")
    public String mOrgId;

    public boolean isInternalDiscussion() {
        return !StringUtils.isEmpty(mOrgId);
    }
}
