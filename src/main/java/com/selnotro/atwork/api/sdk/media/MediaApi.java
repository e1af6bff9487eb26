package com.selnotro.atwork.api.sdk.media;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

/**
 * Files on the API server's media store: uploading one gives its media id, by which the server
 * serves it again.
 */
public class MediaApi {

    /**
     * The one shared instance; it holds no state.
     */
    private static final MediaApi INSTANCE = new MediaApi();

    public static MediaApi getInstance() {
        return INSTANCE;
    }

    /** Uploads the file's bytes; the callback gets the media id, on the main thread. */
    public void upload(Context context, byte[] data, String contentType, ApiCallback<String> callback) {
        // The token is read and encoded on the calling thread, before the task starts.
        String path = "v1/medias?access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                // The bytes are the whole request body, sent with the caller's content type.
                return HttpClient.postBytes(path, data, contentType, UploadResult.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // instanceof is false for null, so a success with no result reaches onError with
                // status 0.
                if (response.isSuccess() && response.resultModel instanceof UploadResult) {
                    callback.onSuccess(((UploadResult) response.resultModel).mMediaId);
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** Where the server serves the media with this id. */
    public static String getMediaUrl(String mediaId) {
        // Gives a full address carrying no access token.
        return HttpClient.url("v1/medias?media_id=" + HttpClient.encode(mediaId));
    }

    static class UploadResult {

        /**
         * Filled only by Gson, from the "result" of the upload answer.
         */
        @SerializedName("media_id")
        String mMediaId;
    }
}
