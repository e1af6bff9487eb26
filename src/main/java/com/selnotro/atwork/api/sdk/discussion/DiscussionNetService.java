/*
 * Fetches one discussion, or every discussion the login user belongs to, from the API server. Each
 * request builds its path with the login user's access token and runs the blocking HttpClient.get
 * in an AsyncTask on the executor from ExecutorHolder. The answer reaches the callback in
 * onPostExecute, on the main thread, and the single instance keeps no state between calls.
 */
package com.selnotro.atwork.api.sdk.discussion;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Discussions (group chats) on the API server.
 */
public class DiscussionNetService {

    /** Answer of a request for one discussion, on the main thread. */
    public interface DiscussionCallback {

        void onSuccess(@NonNull Discussion discussion);

        /**
         * errorCode is the server's status, or ApiResponse.STATUS_NETWORK_ERROR (-1) when no
         * envelope could be read; it is 0 when the server succeeded but sent no discussion.
         */
        void onFailure(int errorCode, String errorMsg);
    }

    private static final DiscussionNetService INSTANCE = new DiscussionNetService();

    public static DiscussionNetService getInstance() {
        return INSTANCE;
    }

    /** The discussion with this id, if the login user belongs to it. */
    public void queryDiscussion(Context context, String discussionId, DiscussionCallback callback) {
        // The token is read from AccountManager now, on the caller's thread, and encode turns a
        // null id or token into an empty value rather than failing.
        String path = "v1/discussions?discussion_id=" + HttpClient.encode(discussionId)
                + "&access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.get(path, Discussion.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A status of 0 is not enough here: a missing or null result goes to onFailure, so
                // onSuccess never sees null.
                if (response.isSuccess() && response.resultModel != null) {
                    callback.onSuccess((Discussion) response.resultModel);
                } else {
                    callback.onFailure(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The discussions the login user belongs to. */
    public void queryDiscussions(Context context, ApiCallback<List<Discussion>> callback) {
        String path = "v1/users/me/discussions?access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.get(path, Discussion[].class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    Discussion[] discussions = (Discussion[]) response.resultModel;
                    // A null result becomes an empty list, and the array is copied into an
                    // ArrayList so the caller gets a list it can change.
                    callback.onSuccess(discussions == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(discussions)));
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }
}
