/*
 * Fetches the settings of the organisation of the user whose access token is given. querySettings
 * runs the GET on the shared executor through an AsyncTask, then hands the callback, on the main
 * thread, either the parsed settings, an empty settings object when the answer carries none, or
 * the response's status and message.
 */
package com.selnotro.atwork.api.sdk.organizationSetting;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.organizationSetting.OrganizationSettings;

/**
 * The settings of the login user's organisation on the API server.
 */
public class OrganizationSettingsApi {

    private static final OrganizationSettingsApi INSTANCE = new OrganizationSettingsApi();

    public static OrganizationSettingsApi getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the settings of the organisation of the user that the token belongs to; the
     * callback runs on the main thread.
     */
    public void querySettings(Context context, String accessToken, ApiCallback<OrganizationSettings> callback) {
        String path = "v1/organization-settings?access_token=" + HttpClient.encode(accessToken);
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                // The blocking network call runs here, on an executor thread, never on the
                // caller's thread.
                return HttpClient.get(path, OrganizationSettings.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    // A successful answer with a null or differently typed model still yields a
                    // new default OrganizationSettings, so onSuccess never gets null.
                    OrganizationSettings result = response.resultModel instanceof OrganizationSettings
                            ? (OrganizationSettings) response.resultModel : new OrganizationSettings();
                    callback.onSuccess(result);
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }
}
