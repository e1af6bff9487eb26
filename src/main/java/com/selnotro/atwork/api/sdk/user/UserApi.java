package com.selnotro.atwork.api.sdk.user;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login user's account on the API server.
 */
public class UserApi {

    /**
     * The class has no fields, so one shared instance serves every caller.
     */
    private static final UserApi INSTANCE = new UserApi();

    /** Answer of a request for a user's profile. */
    public interface UserCallback {

        void onSuccess(User user);

        void onFailure(int errorCode, String errorMsg);
    }

    /** Answer of setting the avatar. */
    public interface AvatarUploadCallback {

        void success();

        void onFailure(int errorCode, String errorMsg);
    }

    /** Answer of a query for a user's profile: onResult gets the user. */
    public interface UserDetailCallback {

        void onFail(int errorCode, String errorMsg);

        void onResult(Object... objects);
    }

    public static UserApi getInstance() {
        return INSTANCE;
    }

    /** Any user's profile, with whether the user is online now. */
    public void queryUserDetail(Context context, String userId, UserDetailCallback callback) {
        // withToken already opens the query with "?", so the user id is joined with "&". This path
        // is built on the caller's thread.
        String path = withToken(context, "v1/users/detail") + "&user_id=" + HttpClient.encode(userId);
        // requestUser answers on the main thread. Here onSuccess becomes onResult with the user as
        // the only object, and onFailure becomes onFail.
        requestUser(() -> HttpClient.get(path, User.class), new UserCallback() {
            @Override
            public void onSuccess(User user) {
                callback.onResult(user);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }

    /** The profiles of the users, blocking: call it off the main thread; null when the request failed. */
    public List<User> queryUsersSync(Context context, List<String> userIds) {
        // The ids go as one comma-joined parameter, so ["a", "b"] is sent as "a,b" before
        // encoding. An empty list sends an empty parameter.
        String path = withToken(context, "v1/users") + "&user_ids=" + HttpClient.encode(String.join(",", userIds));
        return toList(HttpClient.get(path, User[].class));
    }

    /** The login user's favourite contacts, blocking: call it off the main thread; null when the request failed. */
    public List<User> queryFavoritesSync(Context context) {
        return toList(HttpClient.get(withToken(context, "v1/users/me/favorites"), User[].class));
    }

    /** The login user's friends, blocking: call it off the main thread; null when the request failed. */
    public List<User> queryFriendsSync(Context context) {
        return toList(HttpClient.get(withToken(context, "v1/users/me/friends"), User[].class));
    }

    /** Adds the user to the login user's favourite contacts, or takes them off. */
    public void setFavorite(Context context, String userId, boolean favorite, AvatarUploadCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("favorite", favorite);
        // Both adding and removing use this one endpoint; the "favorite" flag tells the server
        // which.
        post(withToken(context, "v1/users/me/favorites"), body, callback);
    }

    /** Ends the friendship of the login user and the user. */
    public void dismissFriend(Context context, String userId, AvatarUploadCallback callback) {
        post(withToken(context, "v1/users/me/friends/dismiss"), Collections.singletonMap("user_id", userId), callback);
    }

    /**
     * Used by the calls that parse no model (result class null), so only success, or the server's
     * status and message, reaches the callback. onPostExecute runs on the main thread, and the
     * task runs on the shared executor rather than AsyncTask's serial default.
     */
    private static void post(String path, Object body, AvatarUploadCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.post(path, body, null);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    callback.success();
                } else {
                    callback.onFailure(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * Null means only that the request failed. A success with no users becomes an empty list, so
     * callers can tell "failed" from "none". The copy makes the list growable, which Arrays.asList
     * alone is not.
     */
    private static List<User> toList(ApiResponse response) {
        if (!response.isSuccess()) {
            return null;
        }
        User[] users = (User[]) response.resultModel;
        return users == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(users));
    }

    /**
     * Changes the password of the user that the token belongs to. On success the server answers a
     * new token and the old one is no longer valid; the callback runs on the main thread.
     */
    public void modifyPassword(Context context, String accessToken, String oldPassword, String newPassword,
                               ApiCallback<ModifyPasswordResponse> callback) {
        // The token passed in is used here, not the stored one that withToken would read.
        String path = "v1/users/password?access_token=" + HttpClient.encode(accessToken);
        ModifyPasswordRequest request = new ModifyPasswordRequest();
        request.mOldPassword = oldPassword;
        request.mNewPassword = newPassword;
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.post(path, request, ModifyPasswordResponse.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    // A success without a parseable body still gives a response object, and its
                    // token is then null, so check it before saving it.
                    ModifyPasswordResponse result = response.resultModel instanceof ModifyPasswordResponse
                            ? (ModifyPasswordResponse) response.resultModel : new ModifyPasswordResponse();
                    callback.onSuccess(result);
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The login user's profile from the server; the callback runs on the main thread. */
    public void fetchLoginUser(Context context, UserCallback callback) {
        // Here withToken runs inside the lambda, on the background thread, so the stored token is
        // read when the request runs.
        requestUser(() -> HttpClient.get(withToken(context, "v1/users/me"), User.class), callback);
    }

    /**
     * Changes one field of the login user's profile ("name", "gender" or "birthday"); the server
     * checks the value and answers the changed profile.
     */
    public void modifyUserInfo(Context context, String property, String value, UserCallback callback) {
        String path = withToken(context, "v1/users/me");
        // The property is sent as the JSON key as it stands, so it must be one the server accepts.
        requestUser(() -> HttpClient.post(path, Collections.singletonMap(property, value), User.class), callback);
    }

    /** Makes the uploaded image with this media id the login user's avatar. */
    public void updateAvatar(Context context, String mediaId, AvatarUploadCallback callback) {
        post(withToken(context, "v1/users/me/avatar"), Collections.singletonMap("media_id", mediaId), callback);
    }

    private void requestUser(Request request, UserCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return request.run();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A success whose body is not a User counts as a failure; the response's status
                // and message are passed as they are.
                if (response.isSuccess() && response.resultModel instanceof User) {
                    callback.onSuccess((User) response.resultModel);
                } else {
                    callback.onFailure(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * Adds the login token as the first query parameter, so callers append any further ones with
     * "&".
     */
    private static String withToken(Context context, String path) {
        return path + "?access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
    }

    /** A blocking call, run off the main thread. */
    private interface Request {
        ApiResponse run();
    }

    /** The body of the password change. */
    static class ModifyPasswordRequest {

        @SerializedName("old_password")
        String mOldPassword;

        @SerializedName("new_password")
        String mNewPassword;
    }
}
