package com.selnotro.atwork.api.sdk.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.media.MediaApi;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.net.model.DownloadFileType;
import com.selnotro.atwork.api.sdk.net.request.UploadRequestBuilder;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.file.FileUtils;
import com.selnotro.atwork.infrastructure.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Transfers of media files between the device and the server's media store, and the listeners
 * that each transfer (by its key, the message's delivery id) reports to on the main thread. A bing
 * reply's upload listener also names the kind of message it waits for (UploadType).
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
        // A file already at path is never overwritten, and an empty media id has nothing to fetch.
        if (new File(path).exists() || PathUtils.isEmpty(mediaId)) {
            return;
        }
        // The whole media is held in memory before it is written.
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

    /** The scene of the chat's file uploads. */
    public static final String SCENE_CHAT_FILE = "chat_file";

    public static final String TYPE_FILE = "file";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_FULL_IMAGE = "full_image";

    /** The kind of message an upload listener waits for. */
    public enum UploadType {
        VOICE,
        CHAT_FILE,
        CHAT_IMAGE
    }

    /** Where an upload's listener shows it. */
    public enum UploadScene {
        STATUS_VIEW_FILE
    }

    /** Progress and end of one upload, on the main thread. */
    public interface UploadListener {

        String getMsgId();

        UploadScene getScene();

        /** The kind of message waited for; none but for a bing reply's upload. */
        default UploadType getType() {
            return null;
        }

        void onUploadSuccess(String mediaId);

        void onUploadFail(int errorCode, String message, boolean serverReceived);

        void onUploadProgress(double progress);
    }

    /** The error code of a transfer that was cancelled. */
    private static final int CANCELLED = -99;

    /**
     * These are static and shared by every instance. They are read and changed only under the
     * class lock.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One listener per key; setting another for the same key replaces it.
     */
    private static final Map<String, UploadListener> sUploadListeners = new HashMap<>();
    private static final Map<String, UploadScene> sUploadScenes = new HashMap<>();
    private static final Map<String, UploadCallback> sDownloadListeners = new HashMap<>();
    /**
     * A key is in sTransfers from start to end. cancelUpload marks only keys found there, and end
     * clears both sets.
     */
    private static final Set<String> sTransfers = new HashSet<>();
    private static final Set<String> sCancelled = new HashSet<>();

    /** Uploads the file of the request; the listener set for its delivery id hears how it went. */
    public static void upload(Context context, UploadRequestBuilder request) {
        // start comes first so that a cancel during the file read is marked. It also clears an old
        // cancel mark for the same key.
        start(request.deliveryId);
        // The whole file is read into memory. A missing or unreadable file fails with code 0 and
        // "No file".
        byte[] bytes = new File(request.filePath).exists() ? FileUtils.readContent(request.filePath) : null;
        if (bytes == null) {
            end(request.deliveryId);
            sMainHandler.post(() -> endUpload(request.deliveryId, listener -> listener.onUploadFail(0, "No file", true)));
            return;
        }
        MediaApi.getInstance().upload(context, bytes, "application/octet-stream", new ApiCallback<String>() {
            @Override
            public void onSuccess(String mediaId) {
                // The file is deleted before the cancel check, so a cancelled upload loses it as
                // well.
                if (request.needDeleteFile) {
                    new File(request.filePath).delete();
                }
                // The media is on the server even when cancelled. The cancel only turns success
                // into a -99 failure, and the media id is not reported.
                boolean cancelled = end(request.deliveryId);
                // Unlike the missing-file case, this is not posted to sMainHandler, so the
                // listener runs on the thread MediaApi calls back on.
                endUpload(request.deliveryId, listener -> {
                    if (cancelled) {
                        listener.onUploadFail(CANCELLED, "Cancelled", true);
                    } else {
                        listener.onUploadSuccess(mediaId);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                end(request.deliveryId);
                endUpload(request.deliveryId, listener -> listener.onUploadFail(errorCode, errorMsg, true));
            }
        });
    }

    /**
     * The listener is looked up when the upload ends, so one set during the upload still hears the
     * outcome. It runs outside the lock and stays registered.
     */
    private static void endUpload(String key, Consumer<UploadListener> call) {
        UploadListener listener;
        synchronized (MediaUploader.class) {
            listener = sUploadListeners.get(key);
        }
        if (listener != null) {
            call.accept(listener);
        }
    }

    public static synchronized void bindUploadScene(String key, UploadScene scene) {
        // Cleared together with the listener by removeUploadListener.
        sUploadScenes.put(key, scene);
    }

    public static synchronized void setUploadListener(UploadListener listener) {
        // Keyed by getMsgId as it is at this moment.
        sUploadListeners.put(listener.getMsgId(), listener);
    }

    /**
     * Same as setUploadListener: it replaces any listener for the key and does not add a second
     * one.
     */
    public static void addUploadListener(UploadListener listener) {
        setUploadListener(listener);
    }

    /** The listener set for the message if it waits for that kind of message, else null. */
    public static synchronized UploadListener getUploadListener(String msgId, UploadType type) {
        UploadListener listener = sUploadListeners.get(msgId);
        // Types are compared with ==. A listener with the default null type matches only a null
        // type: asking for VOICE returns null.
        return listener != null && listener.getType() == type ? listener : null;
    }

    /** Puts a picture on the server in its full size. */
    public static void uploadFullImage(Context context, String msgId, String path) {
        // needDeleteFile stays false, so the picture is kept after upload.
        upload(context, UploadRequestBuilder.newBuilder().setScene(TYPE_FULL_IMAGE).setDeliveryId(msgId).setFilePath(path));
    }

    /**
     * Readies a media already on the server for another message. This server shares a media by
     * its id with every message that names it, so nothing needs copying.
     */
    public static void transferMedia(Context context, String mediaId) {
        // Only logs; nothing is sent to the server.
        LogUtil.e("MediaUploader", "media " + mediaId + " is used by id");
    }

    /** A media id that names no media. */
    public static boolean isMediaInvalid(String mediaId) {
        return PathUtils.isEmpty(mediaId);
    }

    /** Whether the media is not on the server yet (a message's file still going up has none). */
    public static boolean isUploading(String mediaId) {
        // The same test as isMediaInvalid: an empty id counts as still going up.
        return PathUtils.isEmpty(mediaId);
    }

    public static synchronized void removeUploadListener(String key) {
        sUploadListeners.remove(key);
        sUploadScenes.remove(key);
    }

    public static synchronized void setDownloadListener(UploadCallback listener) {
        sDownloadListeners.put(listener.getMsgId(), listener);
    }

    public static synchronized void removeDownloadListener(UploadCallback listener) {
        // This removes only if the key still maps to this very listener, so an older listener
        // removing itself leaves a newer one in place.
        sDownloadListeners.remove(listener.getMsgId(), listener);
    }

    /** Cancels the running transfer (upload or download) of the key; its listener hears code -99. */
    public static synchronized void cancelUpload(String key) {
        // A key with no running transfer is ignored, so a cancel before start has no effect.
        if (sTransfers.contains(key)) {
            sCancelled.add(key);
        }
    }

    /**
     * Uploads and downloads share one set of keys, so this cancels whichever kind runs under the
     * key.
     */
    public static void cancelDownload(String key) {
        cancelUpload(key);
    }

    /** Whether a transfer of the key is running. */
    public static synchronized boolean isInTransfer(String key) {
        return sTransfers.contains(key);
    }

    private static synchronized void start(String key) {
        sTransfers.add(key);
        sCancelled.remove(key);
    }

    private static synchronized boolean isCancelled(String key) {
        return sCancelled.contains(key);
    }

    /** Ends the transfer; whether it had been cancelled. */
    private static synchronized boolean end(String key) {
        sTransfers.remove(key);
        // Both sets are cleared, so the key can start again cleanly.
        return sCancelled.remove(key);
    }

    private static void report(String key, Consumer<UploadCallback> call) {
        // Every report is posted to the main thread. The listener is looked up when the post runs,
        // so one removed before then hears nothing.
        sMainHandler.post(() -> {
            UploadCallback listener;
            synchronized (MediaUploader.class) {
                listener = sDownloadListeners.get(key);
            }
            if (listener != null) {
                call.accept(listener);
            }
        });
    }

    /**
     * Fetches the media into path in the background, reporting the percent done and the end to
     * the download listener of the key; the file is written to path only once it is whole.
     */
    public void download(String mediaId, String key, String path, DownloadFileType type) {
        // start runs before the task is queued, so isInTransfer is true and a cancel takes effect
        // at once.
        start(key);
        ExecutorHolder.getExecutor().execute(() -> {
            // The data goes to a side file first: "/a/b.mp3" downloads into "/a/b.mp3.download".
            File part = new File(path + ".download");
            part.getParentFile().mkdirs();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(MediaApi.getMediaUrl(mediaId)).openConnection();
                int code = connection.getResponseCode();
                // Any answer but 200 ends the download with that HTTP code as the error, 404 for
                // example.
                if (code != HttpURLConnection.HTTP_OK) {
                    end(key);
                    report(key, listener -> listener.onError(code, "Download failed", true));
                    return;
                }
                // This is -1 when the length is unknown; progress then stays 0 until the end.
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked after each read, so a cancel stops at the next chunk, and that
                        // chunk is not written.
                        if (isCancelled(key)) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: 4096 of 16384 bytes gives 25.0. Each 8 KB chunk posts one
                        // report to the main thread.
                        double progress = total > 0 ? done * 100.0 / total : 0;
                        report(key, listener -> listener.onProgress(progress));
                    }
                }
                // end runs after a full read too, so a cancel that lands after the last chunk
                // still throws the file away.
                if (end(key)) {
                    part.delete();
                    report(key, listener -> listener.onError(CANCELLED, "Cancelled", true));
                    return;
                }
                File file = new File(path);
                // The old file is deleted first because File.renameTo may fail when the target
                // exists.
                file.delete();
                part.renameTo(file);
                report(key, UploadCallback::onDownloaded);
            } catch (IOException e) {
                // Covers failures in both the connection and the stream. The side file is removed
                // and the listener gets code 0.
                end(key);
                part.delete();
                report(key, listener -> listener.onError(0, e.getMessage(), true));
            }
        });
    }
}
