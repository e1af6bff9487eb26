package com.selnotro.atwork.infrastructure.model.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A user as the server describes it. Parcelable, so that screens can hand it to each other.
 */
public class User implements ShowListItem, Parcelable {

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("username")
    public String mUsername;

    @SerializedName("name")
    public String mName;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("gender")
    public String mGender;

    @SerializedName("birthday")
    public String mBirthday;

    @SerializedName("mobile")
    public String mPhone;

    @SerializedName("email")
    public String mEmail;

    /** "NOT_ACTIVATED" while the user has not activated the account yet. */
    @SerializedName("status")
    public String mStatus;

    /** The name in pinyin (or lower-case letters), by which lists sort and index users. */
    @SerializedName("pinyin")
    public String mPinyin;

    /** Whether the user is logged in somewhere now, as the server last said. */
    @SerializedName("online")
    public boolean mOnline;

    /** Picked in a selection list. */
    public transient boolean mSelect;

    /** When the user read a message, in a read-receipt list; -1 if unknown. */
    public transient long readTime = -1;

    /**
     * Gson builds users through this constructor, so readTime starts at -1. Gson neither reads nor
     * writes transient fields.
     */
    public User() {
    }

    /**
     * Reads in writeToParcel's order. mSelect, readTime and mCanChat are not parceled, so they
     * come back as false, -1 and false.
     */
    protected User(Parcel in) {
        mUserId = in.readString();
        mDomainId = in.readString();
        mUsername = in.readString();
        mName = in.readString();
        mAvatar = in.readString();
        mGender = in.readString();
        mBirthday = in.readString();
        mPhone = in.readString();
        mEmail = in.readString();
        mStatus = in.readString();
        mPinyin = in.readString();
        mOnline = in.readByte() != 0;
    }

    /** The name to show: the user's name, else the username. */
    public static boolean isLoginUser(Context context, String userId) {
        return AtworkApplication.getLoginUserId(context).equals(userId);
    }

    public String getShowName() {
        // A null or empty name falls back to the username.
        return TextUtils.isEmpty(mName) ? mUsername : mName;
    }

    @Override
    public String getId() {
        return mUserId;
    }

    @Override
    public String getTitle() {
        return getShowName();
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    @Override
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public void select(boolean select) {
        mSelect = select;
    }

    /** Toggles the pick. */
    public void select() {
        mSelect = !mSelect;
    }

    /** Whether the user has activated the account. */
    public boolean isInitialized() {
        return isActivated(mStatus);
    }

    public boolean isOnline() {
        return mOnline;
    }

    /** Whether a search result of this user opens the chat at once rather than the profile. */
    @SerializedName("can_chat")
    public boolean mCanChat;

    /**
     * Gives one id per user, in list order; a user without an id adds a null entry.
     */
    public static List<String> toUserIdList(List<User> users) {
        List<String> ids = new ArrayList<>();
        for (User user : users) {
            ids.add(user.mUserId);
        }
        return ids;
    }

    /** A user is activated unless the server marks the account as not activated yet. */
    public static boolean isActivated(Object status) {
        // Only the exact text "NOT_ACTIVATED" counts as not activated; null or any other status
        // counts as activated.
        return !"NOT_ACTIVATED".equals(status);
    }

    /** Whether userId is the user logged in on this device. */
    public static boolean isCurrentUser(Context context, String userId) {
        // The null check comes first, so a null userId gives false instead of throwing.
        return userId != null && userId.equals(AtworkApplication.getLoginUserId(context));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must keep the order that User(Parcel) reads, with mOnline last as a byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeString(mDomainId);
        dest.writeString(mUsername);
        dest.writeString(mName);
        dest.writeString(mAvatar);
        dest.writeString(mGender);
        dest.writeString(mBirthday);
        dest.writeString(mPhone);
        dest.writeString(mEmail);
        dest.writeString(mStatus);
        dest.writeString(mPinyin);
        dest.writeByte((byte) (mOnline ? 1 : 0));
    }
}
