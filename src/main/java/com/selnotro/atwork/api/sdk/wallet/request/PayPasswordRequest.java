/*
 * Carries a pay-password change to the server. Gson writes the two fields under the keys
 * original_password and new_password. Each setter returns the same instance, so create() and both
 * setters can build the whole body in one expression.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

/**
 * A change of the pay password: the original one and the new one.
 */
public class PayPasswordRequest {

    @SerializedName("original_password")
    public String mOriginalPassword;

    @SerializedName("new_password")
    public String mNewPassword;

    public static PayPasswordRequest create() {
        return new PayPasswordRequest();
    }

    public PayPasswordRequest setOriginalPassword(String originalPassword) {
        mOriginalPassword = originalPassword;
        return this;
    }

    public PayPasswordRequest setNewPassword(String newPassword) {
        mNewPassword = newPassword;
        return this;
    }
}
