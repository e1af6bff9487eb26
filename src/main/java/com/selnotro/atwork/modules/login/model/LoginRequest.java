/*
 * Carries the login form's input. Gson writes the four annotated fields under their JSON keys,
 * while the two transient fields stay out of the request body and only travel with the object
 * inside the app.
 */
package com.selnotro.atwork.modules.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the user typed on a login screen; the body of the token request.
 */
public class LoginRequest {

    @SerializedName("username")
    public String mUsername;

    @SerializedName("password")
    public String mPassword;

    @SerializedName("secure_code")
    public String mSecureCode;

    @SerializedName("domain_id")
    public String mDomainId;

    /**
     * Whether a secure code must be entered; it is transient, so it is never sent.
     */
    public transient boolean mNeedSecureCode;

    public transient LoginParams mLoginParams;

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setSecureCode(String secureCode) {
        mSecureCode = secureCode;
    }

    public void setNeedSecureCode(boolean needSecureCode) {
        mNeedSecureCode = needSecureCode;
    }

    public void setLoginParams(LoginParams loginParams) {
        mLoginParams = loginParams;
    }
}
