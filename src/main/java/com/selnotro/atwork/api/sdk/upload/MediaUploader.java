package com.selnotro.atwork.api.sdk.upload;

/**
 * Transfers of media files; here the callback a transfer reports to.
 */
public class MediaUploader {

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
