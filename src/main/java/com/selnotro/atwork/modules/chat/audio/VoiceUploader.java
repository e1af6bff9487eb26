/*
 * Finds the local file for a voice message, passes it to MediaUploader and, for VoiceMessage,
 * loads the file's content into the message. upload runs this on a shared background executor and
 * hands the resolved path to the callback; VoiceRecorder calls resolveVoicePath directly from its
 * own background tasks.
 */
package com.selnotro.atwork.modules.chat.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.upload.MediaUploader;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.infrastructure.utils.file.FileUtils;
import com.selnotro.atwork.infrastructure.utils.file.PathResolver;
import com.foreverht.threadpool.ExecutorHolder;

public class VoiceUploader {

    @SuppressLint("StaticFieldLeak")
    public static void upload(Context context, VoiceMessage message, UploadCallback callback) {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return resolveVoicePath(context, message);
            }

            @Override
            protected void onPostExecute(String path) {
                callback.onUploaded(path);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * The file path comes from the message id alone; the upload step runs before the path is
     * resolved and returned.
     */
    public static String resolveVoicePath(Context context, ChatMessage message) {
        String path = VoiceMessage.getFilePath(context, message.getMsgId());
        uploadIfNeeded(context, message, path);
        return PathResolver.getInstance().resolvePath(path, false);
    }

    public static void uploadIfNeeded(Context context, ChatMessage message, String path) {
        // Skips all work when the computed path is empty.
        if (!PathUtils.isEmpty(path)) {
            MediaUploader uploader = new MediaUploader(AtworkApplication.appContext);
            // Recomputes the same path from the message id; the path argument is used only for the
            // emptiness check.
            String filePath = VoiceMessage.getFilePath(context, message.getMsgId());
            uploader.upload(message.getMediaId(), message.getMsgId(), filePath);
            // Only VoiceMessage instances receive the file content; other ChatMessage types are
            // just passed to the uploader.
            if (message instanceof VoiceMessage) {
                ((VoiceMessage) message).content = FileUtils.readContent(filePath);
            }

        }
    }

    public interface UploadCallback {
        void onUploaded(String path);
    }
}
