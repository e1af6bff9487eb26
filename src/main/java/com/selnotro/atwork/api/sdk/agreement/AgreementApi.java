/*
 * Signs the user agreement for the login user. The access token goes into the query string, the
 * POST runs on the shared pool, and the outcome reaches the callback on the main thread.
 */
package com.selnotro.atwork.api.sdk.agreement;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.api.sdk.AgreementCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

/**
 * The user agreement on the API server.
 */
public class AgreementApi {

    /** Signs the agreement for the login user; the callback runs on the main thread. */
    public static void signAgreement(Context context, AgreementCallback callback) {
        // The token is read and encoded on the calling thread, before the task starts.
        String path = "v1/agreement/sign?access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                // Sends no body and asks for no model, so only the response's success flag, status
                // and message are used.
                return HttpClient.post(path, null, null);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }
}
