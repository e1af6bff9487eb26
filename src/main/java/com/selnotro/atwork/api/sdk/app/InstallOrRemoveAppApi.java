/*
 * Adds apps to the login user's list on the server or removes them. A body of app ids and an
 * install flag is posted with the caller's token on the shared pool. The server's answer, the ids
 * now on the list, goes to the callback on the main thread, and failures carry the server's status
 * and message.
 */
package com.selnotro.atwork.api.sdk.app;

import android.app.Activity;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;

import java.util.List;

/**
 * Adds apps to the login user's app list on the server, or takes them off it.
 */
public class InstallOrRemoveAppApi {

    /** Answer of the change, on the main thread. */
    public interface Callback {

        /**
         * On success without a readable body this receives an answer whose id list is empty.
         */
        void onSuccess(InstallOrRemoveAppResponseJson response);

        void onFailure(int errorCode, String message);
    }

    private final Activity mActivity;

    public InstallOrRemoveAppApi(Activity activity) {
        mActivity = activity;
    }

    /** install true adds the apps, false removes them. */
    public void installOrRemoveApps(Activity activity, String accessToken, List<String> appIds, boolean install, Callback callback) {
        // The token comes from the caller rather than AccountManager, so the caller decides which
        // session makes the change.
        String path = "v1/apps/install?access_token=" + HttpClient.encode(accessToken);
        InstallRequest request = new InstallRequest();
        // The list is stored by reference, so changing it before the background POST runs changes
        // what is sent.
        request.mAppIds = appIds;
        request.mInstall = install;
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                // The request object is serialised as the JSON body, and the answer is parsed into
                // InstallOrRemoveAppResponseJson.
                return HttpClient.post(path, request, InstallOrRemoveAppResponseJson.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    // A body that did not parse into the answer type falls back to an empty answer
                    // rather than failing.
                    InstallOrRemoveAppResponseJson result = response.resultModel instanceof InstallOrRemoveAppResponseJson
                            ? (InstallOrRemoveAppResponseJson) response.resultModel : new InstallOrRemoveAppResponseJson();
                    callback.onSuccess(result);
                } else {
                    // The status and message come from the response as they are, including when
                    // the request itself failed.
                    callback.onFailure(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The body of the change. */
    static class InstallRequest {

        /**
         * Serialises as e.g. {"app_ids":["a1","a2"],"install":true}; with Gson's default settings
         * a null list is left out of the body.
         */
        @SerializedName("app_ids")
        List<String> mAppIds;

        @SerializedName("install")
        boolean mInstall;
    }
}
