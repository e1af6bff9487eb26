package com.selnotro.atwork.infrastructure.model.voip;

import com.google.gson.annotations.SerializedName;

/**
 * Where a meeting was started from: a discussion (a group meeting) or one user.
 */
public class MeetingInfo {

    public static final String TYPE_DISCUSSION = "discussion";

    public static final String TYPE_USER = "user";

    @SerializedName("type")
    public String mType;

    @SerializedName("id")
    public String mId;

    public boolean isGroup() {
        // Case is ignored, so "Discussion" also counts. A null or any other type, "user" included,
        // is not a group.
        return TYPE_DISCUSSION.equalsIgnoreCase(mType);
    }
}
