package com.selnotro.atwork.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.foreverht.cache.UserCache;
import com.foreverht.db.service.repository.DropboxDbManager;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.dropbox.DropboxNetService;
import com.selnotro.atwork.api.sdk.media.MediaApi;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallState;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferMessage;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.modules.chat.service.SessionManager;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRenameActivity;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The dropbox's work: listing a space (kept in the database), uploading, downloading with
 * progress and pause, renaming, deleting, moving, copying into the user's own space, the online
 * preview, sending a file into a chat, and the rights the app checks before it asks the server.
 */
public class DropboxManager {

    /** Told how a download goes; the dropbox given is the one the manager works on. */
    public interface DropboxOperationCallback {
        void onStart(Dropbox dropbox);

        /**
         * Bytes received so far in this run, not a fraction.
         */
        void onProgress(long progress);

        void onSuccess(Dropbox dropbox);

        void onFail(Dropbox dropbox);
    }

    /** The request code under which the rename screen answers. */
    public static final int REQUEST_RENAME = 290;

    /**
     * One instance for the whole app, so pause and download share one mStopping set.
     */
    private static final DropboxManager INSTANCE = new DropboxManager();

    /** Downloads asked to stop, by file id. */
    private final Set<String> mStopping = new HashSet<>();

    public static DropboxManager getInstance() {
        return INSTANCE;
    }

    /** Whether nothing holds the space's files still: it is not read-only. */
    public static boolean isIdle(VoipCallState state) {
        // The same rule as canOperate.
        return canOperate(state);
    }

    /** Whether files in the space may be changed: it is not read-only. */
    public static boolean canOperate(VoipCallState state) {
        // No state counts as writable.
        return state == null || !state.mReadOnly;
    }

    public static boolean isFolder(Activity activity, Dropbox dropbox) {
        return dropbox.isDir;
    }

    /**
     * The space's entries as kept on the device at once (callback's first answer), then as the
     * server lists them (kept, then answered again); also the bytes the space uses.
     */
    public void loadFiles(Context context, Dropbox.DropboxScope scope, String sourceId, ApiCallback<DropboxNetService.DropboxListResult> callback) {
        DropboxNetService.getInstance().queryFiles(context, scope, sourceId, new ApiCallback<DropboxNetService.DropboxListResult>() {
            @Override
            public void onSuccess(DropboxNetService.DropboxListResult result) {
                for (Dropbox dropbox : result.mFiles) {
                    // Owners not yet known are cached with the name from the listing so their
                    // names can be shown; known users are not overwritten.
                    if (UserCache.getInstance().getUser(dropbox.userId) == null) {
                        User user = new User();
                        user.mUserId = dropbox.userId;
                        user.mName = dropbox.mOwnerName;
                        UserCache.getInstance().setUserCache(user);
                    }
                }
                // The callback gets the entries replaceSpace returns, not the server's list as it
                // came.
                result.mFiles = DropboxDbManager.getInstance().replaceSpace(scope, sourceId, result.mFiles);
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** Uploads the bytes as a file of that name into the space's folder, and files it there. */
    public void uploadFile(Context context, Dropbox.DropboxScope scope, String sourceId, String parentId, String fileName,
                           byte[] data, ApiCallback<Dropbox> callback) {
        // Only a dot after the first character splits: "report.v2.pdf" gives "report.v2" and
        // "pdf", ".profile" and "notes" keep the whole name with an empty extension.
        int dot = fileName.lastIndexOf('.');
        String name = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot + 1) : "";
        // The bytes go up as media first; the entry is added only with the returned media id, so a
        // failed upload adds nothing.
        MediaApi.getInstance().upload(context, data, "application/octet-stream", new ApiCallback<String>() {
            @Override
            public void onSuccess(String mediaId) {
                DropboxNetService.getInstance().addFile(context, scope, sourceId, parentId, name, extension, mediaId, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    public void search(Context context, Dropbox.DropboxScope scope, String sourceId, String keyword, ApiCallback<List<Dropbox>> callback) {
        DropboxNetService.getInstance().search(context, scope, sourceId, keyword, callback);
    }

    /** Moves the entries into the folder (empty: the root); the device's copies follow. */
    public void moveFiles(Context context, List<String> fileIds, String parentId, ApiCallback<List<Dropbox>> callback) {
        DropboxNetService.getInstance().move(context, fileIds, parentId, new ApiCallback<List<Dropbox>>() {
            @Override
            public void onSuccess(List<Dropbox> moved) {
                for (Dropbox dropbox : moved) {
                    // Download status, size and path kept on the device survive the server's copy.
                    updateDropbox(keepLocalState(dropbox));
                }
                callback.onSuccess(moved);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** Renames the entry on the server; the device's copy follows. */
    public void rename(Context context, Dropbox dropbox, String name, ApiCallback<Dropbox> callback) {
        DropboxNetService.getInstance().rename(context, dropbox.mFileId, name, new ApiCallback<Dropbox>() {
            @Override
            public void onSuccess(Dropbox renamed) {
                updateDropbox(keepLocalState(renamed));
                callback.onSuccess(renamed);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** Opens the rename screen, which answers the activity under REQUEST_RENAME. */
    public void renameFile(Activity activity, Dropbox dropbox) {
        activity.startActivityForResult(DropboxRenameActivity.newIntent(activity, dropbox), REQUEST_RENAME);
    }

    public void deleteFiles(Activity activity, List<String> fileIds, String parentId, String domainId, Dropbox.DropboxScope sourceType,
                            String sourceId, DropboxNetService.DropboxDeleteCallback callback) {
        DropboxNetService.getInstance().delete(activity, fileIds, callback);
    }

    /** Forgets the entries on the device. */
    public void removeDropboxes(Activity activity, List<String> fileIds) {
        DropboxDbManager.getInstance().deleteByIds(fileIds);
    }

    public void updateDropbox(Dropbox dropbox) {
        DropboxDbManager.getInstance().insertOrUpdate(dropbox);
    }

    /** The entry as the server has it now. */
    public void fetchDropbox(Activity activity, Dropbox dropbox, ApiCallback<Dropbox> callback) {
        DropboxNetService.getInstance().fetchFile(activity, dropbox.mFileId, callback);
    }

    public void fetchPreviewImages(Activity activity, String mediaId, String type, DropboxNetService.DropboxPreviewCallback callback) {
        DropboxNetService.getInstance().preview(activity, mediaId, type, callback);
    }

    /**
     * Whether the login user may change the entry: anything in their own space; in a shared one
     * that is not read-only, what they put there, and anything as the space's admin.
     */
    public boolean hasFileRight(Activity activity, Dropbox dropbox, String sourceId) {
        // Anything in the user's own space may be changed, read-only or not.
        if (Dropbox.DropboxScope.User.equals(dropbox.mSourceType)) {
            return true;
        }
        // An organisation admin may change any entry, even in a read-only space.
        if (Dropbox.DropboxScope.Organization.equals(dropbox.mSourceType) && OrganizationManager.getInstance().isOrgAdmin(activity, sourceId)) {
            return true;
        }
        // Otherwise only the entry's owner, and only while the space is not read-only.
        return !ReadWriteManager.getInstance().getReadWriteState(activity, sourceId).mReadOnly
                && AccountManager.getInstance().getLoginUserId(activity).equals(dropbox.userId);
    }

    /** The name the file is saved under on the phone (before its extension). */
    public String getSaveFileName(Activity activity, Dropbox dropbox) {
        return dropbox.mFileName;
    }

    /**
     * Downloads the file into the login user's Dropbox folder on the phone, telling the callback
     * how many bytes came; a pause or stop ends it early (status Pause), and a finished one is
     * kept with its local path.
     */
    public void downloadFile(Activity activity, Dropbox dropbox, DropboxOperationCallback callback) {
        String userId = AccountManager.getInstance().getLoginUserId(activity);
        String url = HttpClient.url(DropboxNetService.getDownloadPath(dropbox, userId));
        // The extension is added only when there is one: "report" with "pdf" gives
        // ".../report.pdf", and with no extension just ".../report".
        String target = AppConfigUtil.getInstance().buildDropboxPath(AccountManager.getInstance().getLoginUsername(activity),
                getSaveFileName(activity, dropbox)) + (dropbox.mExtension == null || dropbox.mExtension.isEmpty() ? "" : "." + dropbox.mExtension);
        // A stop left from an earlier run is cleared so this download does not end at once.
        synchronized (mStopping) {
            mStopping.remove(dropbox.mFileId);
        }
        dropbox.mDownloadStatus = Dropbox.DropboxStatus.Downloading;
        callback.onStart(dropbox);
        new AsyncTask<Void, Long, Dropbox.DropboxStatus>() {
            @Override
            protected Dropbox.DropboxStatus doInBackground(Void... voids) {
                // Bytes go into "<target>.download", so a broken run never leaves a partial file
                // at the target path.
                File part = new File(target + ".download");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any answer other than 200 fails without touching the file.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return Dropbox.DropboxStatus.Fail;
                    }
                    long done = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            synchronized (mStopping) {
                                // Checked before each chunk is written; remove consumes the
                                // request, so it stops only this run and leaves the part file.
                                if (mStopping.remove(dropbox.mFileId)) {
                                    return Dropbox.DropboxStatus.Pause;
                                }
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            // A running total: after three full reads it is 24576.
                            publishProgress(done);
                        }
                    }
                    File file = new File(target);
                    // An existing file at the target goes first so the rename can take its place.
                    file.delete();
                    return part.renameTo(file) ? Dropbox.DropboxStatus.Downloaded : Dropbox.DropboxStatus.Fail;
                } catch (IOException e) {
                    // Any read, write or connection error counts as a failure.
                    return Dropbox.DropboxStatus.Fail;
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                callback.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Dropbox.DropboxStatus status) {
                // Runs on the main thread; the status is saved in both branches, and a pause also
                // goes to onFail.
                dropbox.mDownloadStatus = status;
                if (Dropbox.DropboxStatus.Downloaded.equals(status)) {
                    dropbox.mLocalPath = target;
                    // A finished file counts as fully downloaded.
                    dropbox.mDownloadedSize = dropbox.mFileSize;
                    updateDropbox(dropbox);
                    callback.onSuccess(dropbox);
                } else {
                    updateDropbox(dropbox);
                    callback.onFail(dropbox);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** Ends the file's download where it is; it can go on from the start later. */
    public void pauseDownload(Activity activity, Dropbox dropbox) {
        synchronized (mStopping) {
            mStopping.add(dropbox.mFileId);
        }
        // The status changes at once, while the loop stops only at its next read.
        dropbox.mDownloadStatus = Dropbox.DropboxStatus.Pause;
    }

    public void stopDownload(Activity activity, Dropbox dropbox) {
        pauseDownload(activity, dropbox);
    }

    /**
     * Asks which chat the file goes into (the user's sessions, as last loaded) and sends it
     * there as a file message.
     */
    public void sendToContact(Activity activity, Dropbox dropbox) {
        SessionManager.loadSessions(activity, new ApiCallback<List<Session>>() {
            @Override
            public void onSuccess(List<Session> sessions) {
                // No dialog on an activity that is going away.
                if (activity.isFinishing()) {
                    return;
                }
                // Names are in the sessions' order, so the chosen index picks its session.
                String[] names = new String[sessions.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = sessions.get(i).name;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.send_to_contact)
                        .setItems(names, (dialog, which) -> {
                            Session session = sessions.get(which);
                            FileTransferMessage message = FileTransferMessage.newSendMessage(dropbox.getFullName(), dropbox.mMediaId,
                                    dropbox.mFileSize, AccountManager.getInstance().getLoginUserId(activity), session.identifier);
                            SessionManager.sendMessage(session, message);
                            ToastUtil.showToast(R.string.dropbox_sent_to, session.name);
                        })
                        .show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
            }
        });
    }

    /** Hands an email with the file's name and address to the phone's mail app. */
    public void sendEmail(Activity activity, Fragment fragment, Dropbox dropbox) {
        String url = HttpClient.url(DropboxNetService.getDownloadPath(dropbox, AccountManager.getInstance().getLoginUserId(activity)));
        // mailto: keeps the chooser to mail apps; the mail carries the file's download address,
        // not the file.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, dropbox.getFullName());
        intent.putExtra(Intent.EXTRA_TEXT, url);
        fragment.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
    }

    /** Shows the entry's name, size, kind, time and who put it there. */
    public void showFileAttribute(Fragment fragment, Dropbox dropbox) {
        Context context = fragment.getActivity();
        String text = context.getString(R.string.dropbox_file_attributes, dropbox.getFullName(), PathUtils.formatFileSize(dropbox.mFileSize),
                DateFormatUtils.formatTime(AtworkApplication.appContext, dropbox.mLastModifyTime),
                dropbox.mOwnerName == null ? dropbox.userId : dropbox.mOwnerName);
        new AlertDialog.Builder(context).setTitle(R.string.file_attr).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The server's entry with what this device knows of its download. */
    private Dropbox keepLocalState(Dropbox dropbox) {
        // Only the download fields come from the device copy; everything else is the server's.
        Dropbox kept = DropboxDbManager.getInstance().queryByFileId(dropbox.mFileId);
        if (kept != null) {
            dropbox.mDownloadStatus = kept.mDownloadStatus;
            dropbox.mDownloadedSize = kept.mDownloadedSize;
            dropbox.mLocalPath = kept.mLocalPath;
        }
        return dropbox;
    }
}
