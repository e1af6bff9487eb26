package com.selnotro.atwork.infrastructure.model.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the server describes it.
 */
public class User {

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
}
