package com.selnotro.atwork.api.sdk.user;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;

/**
 * The login user's account on the API server.
 */
public class UserApi {

    private static final UserApi INSTANCE = new UserApi();

    public static UserApi getInstance() {
        return INSTANCE;
    }

    /**
     * Changes the password of the user that the token belongs to. On success the server answers a
     * new token and the old one is no longer valid; the callback runs on the main thread.
     */
    public void modifyPassword(Context context, String accessToken, String oldPassword, String newPassword,
                               ApiCallback<ModifyPasswordResponse> callback) {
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
                    ModifyPasswordResponse result = response.resultModel instanceof ModifyPasswordResponse
                            ? (ModifyPasswordResponse) response.resultModel : new ModifyPasswordResponse();
                    callback.onSuccess(result);
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The body of the password change. */
    static class ModifyPasswordRequest {

        @SerializedName("old_password")
        String mOldPassword;

        @SerializedName("new_password")
        String mNewPassword;
    }
}
