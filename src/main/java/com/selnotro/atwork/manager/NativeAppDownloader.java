/*
 * Turns per-app download state into what an app tile shows, and downloads the apk files.
 * refreshView combines whether the app is installed with its entry in the shared task map.
 * refreshProgress writes the latest progress and status into that entry and onto the label.
 * startDownload streams the apk on a background executor into a .part file, renames it when done,
 * and reports progress, success or an error on the main thread. Nothing here adds entries to
 * mDownloadTasks, so callers put each DownloadTask there for its state to show.
 */
package com.selnotro.atwork.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.upload.MediaUploader;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.utils.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the apks of native apps into the user's app download directory, and shows on a tile
 * how far a download got.
 */
public class NativeAppDownloader {

    /** Where a native app stands on this device, when it is not installed. */
    public enum DownloadStatus {
        STATUS_NOT_INSTALL, STATUS_DOWNLOADING, STATUS_DOWNLOADED_NOT_INSTALL
    }

    /** One app's download. */
    public static class DownloadTask {

        public final NativeApp app;

        /**
         * Stays at this value until refreshProgress replaces it with the status a caller passes.
         */
        public DownloadStatus status = DownloadStatus.STATUS_NOT_INSTALL;

        /**
         * The percentage the tile shows; refreshProgress sets it.
         */
        public long progress;

        public DownloadTask(Activity activity, NativeApp app) {
            this.app = app;
        }
    }

    private static final NativeAppDownloader INSTANCE = new NativeAppDownloader();

    /** The downloads of this run, by app id. */
    public final Map<String, DownloadTask> mDownloadTasks = new ConcurrentHashMap<>();

    public static NativeAppDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the app's state over its tile: nothing once installed, else the download's status
     * and progress on the dimmed background.
     */
    public void refreshView(Context context, NativeApp app, RelativeLayout container, RelativeLayout background,
                            TextView statusView, TextView progressView) {
        // An installed app hides the overlay whatever its task still says.
        if (PackageUtils.isAppInstalled(context, app.mPackageName)) {
            background.setVisibility(View.GONE);
            return;
        }
        DownloadTask task = mDownloadTasks.get(app.mAppId);
        // An app with no task counts as never downloaded, so its tile offers the download label.
        DownloadStatus status = task == null ? DownloadStatus.STATUS_NOT_INSTALL : task.status;
        background.setVisibility(View.VISIBLE);
        if (status == DownloadStatus.STATUS_DOWNLOADING) {
            statusView.setText(R.string.native_app_downloading);
            progressView.setVisibility(View.VISIBLE);
            // Here task is non-null, because STATUS_DOWNLOADING can only come from a stored task;
            // a progress of 42 shows as "42%".
            progressView.setText(task.progress + "%");
        } else {
            statusView.setText(status == DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL
                    ? R.string.native_app_install : R.string.native_app_download);
            progressView.setVisibility(View.GONE);
        }
    }

    /** Shows the progress on the view if it still shows this app (its tag is the app id). */
    public void refreshProgress(String appId, TextView progressView, long progress, DownloadStatus status) {
        DownloadTask task = mDownloadTasks.get(appId);
        if (task != null) {
            task.progress = progress;
            task.status = status;
        }
        Object tag = progressView.getTag();
        // A view tagged with another app's id keeps its text, while an untagged view is always
        // updated.
        if (tag == null || appId.equals(tag)) {
            progressView.setText(progress + "%");
        }
    }

    /** Downloads the apk to "<app name>.apk"; the callback runs on the main thread. */
    public void startDownload(Context context, NativeApp app, DownloadTask task, MediaUploader.UploadCallback callback) {
        // The directory depends on the login user, so each account keeps its own downloads.
        File dir = new File(AppConfigUtil.getInstance().getAppDownloadPath(AccountManager.getInstance().getLoginUser(context)));
        File target = new File(dir, app.mAppName + ".apk");
        new AsyncTask<Void, Double, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Writing to a .part name means the .apk name only appears once the whole file has
                // arrived.
                File part = new File(dir, app.mAppName + ".apk.part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(app.mDownloadUrl).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "HTTP " + connection.getResponseCode();
                    }
                    // This is -1 when the server sends no length; then no progress is published
                    // and only the end result is reported.
                    long total = connection.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // With a total of 2,000,000 bytes and 500,000 done, this publishes
                                // 25.0.
                                publishProgress(done * 100.0 / total);
                            }
                        }
                    }
                    // renameTo reports failure by returning false rather than throwing, so that
                    // case gets its own message.
                    return part.renameTo(target) ? null : "rename failed";
                } catch (IOException e) {
                    part.delete();
                    // String.valueOf turns a null message into "null", because a null return would
                    // read as success in onPostExecute.
                    return String.valueOf(e.getMessage());
                }
            }

            @Override
            protected void onProgressUpdate(Double... values) {
                // Runs on the main thread with the double percentage from doInBackground.
                callback.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(String error) {
                // Null is the success signal; any other string, whether an HTTP code, a rename
                // failure or an IO message, is an error.
                if (error == null) {
                    callback.onDownloaded();
                } else {
                    // Every failure is reported with the network-error status, and the text says
                    // which kind it was.
                    callback.onError(ApiResponse.STATUS_NETWORK_ERROR, error, false);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }
}
