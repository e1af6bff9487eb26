package com.selnotro.atwork.api.sdk.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

/**
 * Checks the login user's identity on the API server, as the lock screen's password mode does.
 */
public class AuthService {

    /** The service keeps nothing of the context; each call names its own. */
    public AuthService(Context context) {
    }

    /**
     * Asks the server whether the password is the login user's; the callback runs on the main
     * thread.
     */
    public void verifyPassword(Context context, String password, AuthCallback callback) {
        // The token goes in the query string and the password goes in the body.
        String path = "v1/users/password/verify?access_token="
                + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
        VerifyPasswordRequest request = new VerifyPasswordRequest();
        request.mPassword = password;
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.post(path, request, VerifyPasswordResponse.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A wrong password arrives as onVerifyResult(false). onError covers only failed
                // requests and successes that carry no result.
                if (response.isSuccess() && response.resultModel instanceof VerifyPasswordResponse) {
                    callback.onVerifyResult(((VerifyPasswordResponse) response.resultModel).mVerified);
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The answer of a password check. */
    public interface AuthCallback {

        /** Whether the password is the login user's. */
        void onVerifyResult(boolean success);

        void onError(int errorCode, String errorMsg);
    }

    /** The body of the password check. */
    static class VerifyPasswordRequest {

        @SerializedName("password")
        String mPassword;
    }

    /** The result of the password check. */
    static class VerifyPasswordResponse {

        /**
         * If "verified" is missing, this reads as false, which is treated as a wrong password.
         */
        @SerializedName("verified")
        boolean mVerified;
    }
}
