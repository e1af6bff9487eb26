/*
 * Models a group chat in two roles: as the server sends it, with Gson field names, and as a list
 * item that can be picked. Whether the login user is its admin and whether it is internal both
 * come from the owner id and the organisation code. It is parcelled by hand, with writeToParcel
 * and CREATOR keeping the same field order. The member list is not written to the parcel, so a
 * discussion passed through one arrives with an empty member list.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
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
        // A null owner gives false; otherwise the owner id is compared with the login user id,
        // which is fetched from AccountManager on each call.
        return mOwnerId != null && mOwnerId.equals(AccountManager.getInstance().getLoginUserId(context));
    }

    public boolean isInternalDiscussion() {
        // Internal exactly when an organisation code is set, as judged by StringUtils.isEmpty.
        return !StringUtils.isEmpty(mOrgId);
    }

    @SerializedName("avatar")
    public String avatar;

    /** The ids of its members, as the server answers a discussion. */
    @SerializedName("members")
    public java.util.List<String> mMemberList = new java.util.ArrayList<>();

    /** Whether it is picked in a discussion picker. */
    public transient boolean mSelect;

    /**
     * Gson and CREATOR both build through this constructor, so mMemberList starts as an empty list
     * rather than null.
     */
    public Discussion() {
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
        return avatar;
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
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public void select(boolean select) {
        mSelect = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discussionId);
        dest.writeString(mName);
        dest.writeString(mOrgId);
        dest.writeString(mOwnerId);
        dest.writeString(avatar);
        // The pick state is written as a single byte, 1 or 0.
        dest.writeByte((byte) (mSelect ? 1 : 0));
    }

    public static final Parcelable.Creator<Discussion> CREATOR = new Parcelable.Creator<Discussion>() {
        @Override
        public Discussion createFromParcel(Parcel in) {
            Discussion discussion = new Discussion();
            discussion.discussionId = in.readString();
            discussion.mName = in.readString();
            discussion.mOrgId = in.readString();
            discussion.mOwnerId = in.readString();
            discussion.avatar = in.readString();
            // Any nonzero byte counts as picked.
            discussion.mSelect = in.readByte() != 0;
            return discussion;
        }

        @Override
        public Discussion[] newArray(int size) {
            return new Discussion[size];
        }
    };
}
