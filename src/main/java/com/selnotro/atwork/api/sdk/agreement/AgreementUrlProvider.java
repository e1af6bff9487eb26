package com.selnotro.atwork.api.sdk.agreement;

import android.content.Context;

import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

/**
 * The address of the user agreement page for the login user.
 */
public class AgreementUrlProvider {

    public static String getAgreementUrl(Context context) {
        // The token goes into the address itself, so the address holds whatever token is current
        // at the time of the call.
        return HttpClient.url("v1/agreement?access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context)));
    }
}
