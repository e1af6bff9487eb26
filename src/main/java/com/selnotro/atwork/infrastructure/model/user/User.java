package com.selnotro.atwork.infrastructure.model.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A user as the server describes it.
 */
public class User implements ShowListItem {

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

    /** The name to show: the user's name, else the username. */
    public String getShowName() {
        return TextUtils.isEmpty(mName) ? mUsername : mName;
    }

    @Override
    public String getId() {
        return mUserId;
    }

    /** Whether userId is the user logged in on this device. */
    public static boolean isCurrentUser(Context context, String userId) {
        return userId != null && userId.equals(AtworkApplication.getLoginUserId(context));
    }
}
