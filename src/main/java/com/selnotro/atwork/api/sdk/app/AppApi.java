/*
 * Queries the login user's app groups and light-app notices. Each method appends the access token
 * through the private withToken, runs a GET on the shared pool, and gives the result to the
 * callback on the main thread. A successful answer whose body is not the expected model becomes an
 * empty model instead of an error, so onSuccess never receives null.
 */
package com.selnotro.atwork.api.sdk.app;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.app.model.AppListResponseJson;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

import java.util.Arrays;
import java.util.List;

/**
 * The login user's apps on the API server: the app list in groups and the light apps' notices.
 */
public class AppApi {

    /**
     * One eagerly built instance; it holds no state, so sharing it across callers needs no
     * locking.
     */
    private static final AppApi INSTANCE = new AppApi();

    public static AppApi getInstance() {
        return INSTANCE;
    }

    /** The user's app groups and the banners; the callback runs on the main thread. */
    public void queryUserApps(Context context, ApiCallback<AppListResponseJson> callback) {
        // "v1/apps" becomes "v1/apps?access_token=<encoded token>".
        String path = withToken(context, "v1/apps");
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.get(path, AppListResponseJson.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    // A null or unparsed body yields a new AppListResponseJson whose banner and
                    // group lists start empty.
                    callback.onSuccess(response.resultModel instanceof AppListResponseJson
                            ? (AppListResponseJson) response.resultModel : new AppListResponseJson());
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The notices of the user's light apps; the callback runs on the main thread. */
    public void queryLightNotices(Context context, ApiCallback<List<LightNoticeData>> callback) {
        String path = withToken(context, "v1/apps/light-notices");
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.get(path, LightNoticeData[].class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    // A missing notice array becomes an empty one, so the callback gets an empty
                    // list.
                    LightNoticeData[] notices = response.resultModel instanceof LightNoticeData[]
                            ? (LightNoticeData[]) response.resultModel : new LightNoticeData[0];
                    // Arrays.asList gives a fixed-size list backed by the array; callers can set
                    // elements but not add or remove.
                    callback.onSuccess(Arrays.asList(notices));
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * Starts the query with "?", so the path must carry no query string of its own; e.g. "v1/apps"
     * with token "abc" gives "v1/apps?access_token=abc".
     */
    private static String withToken(Context context, String path) {
        return path + "?access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
    }
}
