package com.selnotro.atwork.modules.bing.fragment;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.modules.bing.listener.FileUpdateListener;
import com.selnotro.atwork.modules.chat.detail.FileActionDialog;

/**
 * A file of a bing (an attachment) in the chat's file detail (FileActionDialog over
 * FileStatusView), as a file message of the bing; once it is downloaded the file knows its path
 * and the update listener hears it.
 */
public class FileStatusDialog extends FileActionDialog {

    private FileStatusInfo mFile;

    private FileTransferMessage mMessage;

    private FileUpdateListener mUpdateListener;

    public void setData(String selfId, FileStatusInfo fileStatusInfo) {
        mFile = fileStatusInfo;
        // The bing file is wrapped as a file message from selfId, carrying its name and media id,
        // so the chat file detail can show and download it.
        mMessage = FileTransferMessage.newSendMessage(fileStatusInfo.getName(), fileStatusInfo.getMediaId(), 0, null, selfId);
        // The delivery id is the file's msg id, and the target type is Bing.
        mMessage.deliveryId = fileStatusInfo.getMsgId();
        mMessage.mToType = ChatType.Bing;
        setData(selfId, mMessage, null);
    }

    public void setUpdateFileDataListener(FileUpdateListener listener) {
        mUpdateListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a download finished while the dialog was open is handed back: its path is copied
        // onto mFile, then the listener hears it. Before setData, mMessage is null and nothing
        // happens.
        if (mMessage != null && FileTransferStatus.DOWNLOADED == mMessage.fileStatus) {
            mFile.setPath(mMessage.filePath);
            if (mUpdateListener != null) {
                mUpdateListener.updateFileData(mFile);
            }
        }
    }
}
