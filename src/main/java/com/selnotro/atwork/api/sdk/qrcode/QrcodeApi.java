package com.selnotro.atwork.api.sdk.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

/**
 * QR codes that the API server makes: a user's personal card.
 */
public class QrcodeApi {

    private static final QrcodeApi INSTANCE = new QrcodeApi();

    public static QrcodeApi getInstance() {
        return INSTANCE;
    }

    /** The QR picture and the time (ms) until which it is valid. */
    public interface QrcodeCallback extends ApiCallback2 {

        void onSuccess(Bitmap bitmap, long expiredAt);
    }

    /**
     * Asks the server for the user's personal QR card, as the login user. The callback runs on
     * the main thread.
     */
    public void getPersonalQrcode(Context context, String userId, QrcodeCallback callback) {
        // The token is read on the calling thread, when the call is made.
        String path = "v1/users/qrcode?access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context))
                + "&user_id=" + HttpClient.encode(userId);
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                ApiResponse response = HttpClient.get(path, QrcodeResponse.class);
                Bitmap bitmap = null;
                if (response.isSuccess() && response.resultModel instanceof QrcodeResponse
                        && ((QrcodeResponse) response.resultModel).mQrcode != null) {
                    try {
                        // Decoding happens in the background. Bad Base64 throws
                        // IllegalArgumentException, and bytes that are no image make
                        // decodeByteArray return null; both leave no picture.
                        byte[] png = Base64.decode(((QrcodeResponse) response.resultModel).mQrcode, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                    } catch (IllegalArgumentException e) {
                        bitmap = null;
                    }
                }
                // The response goes along with the picture because, without a picture, the main
                // thread needs its status and message.
                return new Object[]{response, bitmap};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                ApiResponse response = (ApiResponse) result[0];
                Bitmap bitmap = (Bitmap) result[1];
                if (bitmap != null) {
                    // A picture exists only when resultModel was a QrcodeResponse, so this cast
                    // holds.
                    callback.onSuccess(bitmap, ((QrcodeResponse) response.resultModel).mExpireTime);
                } else if (response.isSuccess()) {
                    // The server answered, but not with a picture.
                    callback.onFailure(ApiResponse.STATUS_NETWORK_ERROR, null);
                } else {
                    callback.onFailure(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The server's answer: the PNG picture in Base64 and its expiry time. */
    static class QrcodeResponse {

        @SerializedName("qrcode")
        String mQrcode;

        @SerializedName("expire_time")
        long mExpireTime;
    }
}
