package com.selnotro.atwork.modules.bing.listener.upload;

import com.selnotro.atwork.api.sdk.upload.MediaUploader;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferStatus;
import com.selnotro.atwork.manager.BingManager;

/**
 * Waits for the voice of a bing reply to be on the server, then sends the reply naming its media.
 */
public class VoiceUploadTask implements MediaUploader.UploadListener {

    /**
     * Only this voice's media id and state are written here; the same object is handed to
     * BingManager when the upload ends.
     */
    private final VoiceMessage mMessage;

    public VoiceUploadTask(VoiceMessage message) {
        mMessage = message;
    }

    @Override
    public String getMsgId() {
        return mMessage.deliveryId;
    }

    @Override
    public MediaUploader.UploadType getType() {
        return MediaUploader.UploadType.VOICE;
    }

    /** Shown in no status view. */
    @Override
    public MediaUploader.UploadScene getScene() {
        return null;
    }

    /** A voice shows no progress. */
    @Override
    public void onUploadProgress(double progress) {
    }

    @Override
    public void onUploadSuccess(String mediaId) {
        // The media id and the sent state go into the reply before it is sent, so the sent reply
        // names the uploaded voice.
        mMessage.mediaId = mediaId;
        mMessage.fileStatus = FileTransferStatus.SENDED;
        BingManager.getInstance().sendMessage(mMessage);
    }

    @Override
    public void onUploadFail(int errorCode, String errorMsg, boolean forceUpdate) {
        // The failed state is set before BingManager hears of the failure.
        mMessage.fileStatus = FileTransferStatus.SEND_FAIL;
        BingManager.getInstance().replyFailed(mMessage);
    }
}
