package com.selnotro.atwork.api.sdk.user.responseJson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

/**
 * The answer to a password change: the new access token, which replaces the old one.
 */
public class ModifyPasswordResponse {

    @SerializedName("access_token")
    public String mLoginToken;

    /** Makes the new token the login's token. */
    public void saveLoginToken(Context context) {
        // Until this runs, calls that read the stored token keep sending the old one, which is no
        // longer valid.
        AccountManager.getInstance().saveAccessToken(context, mLoginToken);
    }
}
