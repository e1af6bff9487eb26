package com.selnotro.atwork.api.sdk.bing;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.cache.UserCache;
import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.modules.bing.model.BingDirection;
import com.selnotro.atwork.modules.bing.model.BingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's bings on the API server. The senders and receivers that come with them go
 * into UserCache. Callbacks run on the main thread.
 */
public class BingApi {

    private static final Gson GSON = new Gson();

    /** The bings of the direction (sent, received or all), the latest first. */
    public static void queryBings(Context context, BingDirection direction, ApiCallback<List<BingItem>> callback) {
        String path = "v1/bings?direction=" + direction.name() + "&access_token="
                + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.get(path, JsonObject.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (!response.isSuccess()) {
                    callback.onError(response.status, response.message);
                    return;
                }
                JsonObject result = (JsonObject) response.resultModel;
                for (JsonElement user : result.getAsJsonArray("users")) {
                    UserCache.getInstance().setUserCache(GSON.fromJson(user, User.class));
                }
                List<BingItem> bings = new ArrayList<>();
                for (JsonElement bing : result.getAsJsonArray("bings")) {
                    bings.add(GSON.fromJson(bing, BingItem.class));
                }
                callback.onSuccess(bings);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }
}
