package com.selnotro.atwork.infrastructure.model.discussion;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import com.selnotro.atwork.infrastructure.shared.AccountManager;
import android.content.Context;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

/**
 * A discussion: a group chat with its members. One that belongs to an organisation is an
 * internal discussion.
 */
public class Discussion implements ShowListItem {

    @SerializedName("discussion_id")
    public String discussionId;

    @SerializedName("name")
    public String mName;

    @SerializedName("org_code")
    public String mOrgId;

    /** The user who made it, its admin. */
    @SerializedName("owner_id")
    public String mOwnerId;

    /** Whether the login user is its admin. */
    public boolean isAdmin(Context context) {
        return mOwnerId != null && mOwnerId.equals(AccountManager.getInstance().getLoginUserId(context));
    }

    @Override
    public String getId() {
        return discussionId;
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getDomainId() {
        return null;
    }

    @Override
    public Object getStatus() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getTitle());
    }

    public boolean isInternalDiscussion() {
        return !StringUtils.isEmpty(mOrgId);
    }
}
