package com.selnotro.atwork.modules.common.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.media.MediaApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A screen that lets the user change an avatar: changeAvatar asks the system for an image,
 * which is uploaded to the server's media store with a loading indicator shown; the subclass
 * gets the media id in onAvatarSelected and calls dismissLoading when it is done with it.
 */
public abstract class BaseAvatarFragment extends BaseFragment {

    /**
     * Marks this picker's answer in onActivityResult. Any other request code is ignored there.
     */
    private static final int REQUEST_PICK_IMAGE = 0x51;

    private LoadingDialog mLoadingDialog;

    /** Reloads what the screen shows. */
    public abstract void onDataRefresh();

    /** The picked image is on the server under this media id. */
    protected abstract void onAvatarSelected(String avatarMediaId);

    /** Lets the user pick an image with the system's picker (gallery or files). */
    protected void changeAvatar() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancel, and an answer without a URI all end here, before any loading
        // is shown.
        if (REQUEST_PICK_IMAGE != requestCode || Activity.RESULT_OK != resultCode || data == null || data.getData() == null) {
            return;
        }
        uploadAvatar(data.getData());
    }

    private void uploadAvatar(Uri uri) {
        ContentResolver resolver = mActivity.getContentResolver();
        // The type is read on the main thread before the task starts. If the resolver cannot tell
        // it, the bytes go up as generic binary.
        String type = resolver.getType(uri);
        String contentType = type == null ? "application/octet-stream" : type;
        // From here on, every path must reach dismissLoading. A failed read and an upload error do
        // it below; a successful upload leaves it to the subclass.
        mLoadingDialog = new LoadingDialog(mActivity);
        mLoadingDialog.show();
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) {
                // The whole image is read into memory in 8 KB steps. Any failure to open or read
                // it gives null.
                try (InputStream in = resolver.openInputStream(uri)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                } catch (IOException | RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                // A failed read closes the loading indicator without showing any message.
                if (bytes == null) {
                    dismissLoading();
                    return;
                }
                MediaApi.getInstance().upload(mActivity, bytes, contentType, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String mediaId) {
                        // The loading indicator stays up here; the subclass has to call
                        // dismissLoading once it is done.
                        onAvatarSelected(mediaId);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        dismissLoading();
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    protected void dismissLoading() {
        // Does nothing if no upload was ever started.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
