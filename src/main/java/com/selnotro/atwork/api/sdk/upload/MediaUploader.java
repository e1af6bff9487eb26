package com.selnotro.atwork.api.sdk.upload;

import android.content.Context;

import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Transfers of media files between the device and the server's media store; here the callback a
 * transfer reports to.
 */
public class MediaUploader {

    private final Context mContext;

    public MediaUploader(Context context) {
        mContext = context;
    }

    /**
     * Makes the media of the message present at path, on the calling (background) thread: a
     * media that is on the server but not on this device yet (a voice another user sent) is
     * fetched into path. A file already there is left as it is.
     */
    public void upload(String mediaId, String msgId, String path) {
        if (new File(path).exists() || PathUtils.isEmpty(mediaId)) {
            return;
        }
        byte[] bytes = HttpClient.getBytes("v1/medias?media_id=" + HttpClient.encode(mediaId));
        if (bytes == null) {
            LogUtil.e("MediaUploader", "media " + mediaId + " of " + msgId + " not fetched");
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            LogUtil.e("MediaUploader", "media " + mediaId + " not saved: " + e.getMessage());
        }
    }

    /** Progress and end of one transfer, on the main thread. */
    public interface UploadCallback {

        /** The id the transfer belongs to (a message, an app). */
        String getMsgId();

        void onDownloaded();

        void onError(int errorCode, String errorMsg, boolean forceUpdate);

        /** Percent done, 0 to 100. */
        void onProgress(double progress);
    }
}
