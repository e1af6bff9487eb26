package com.selnotro.atwork.modules.chat.detail;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.newmessage.constants.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferStatus;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.modules.chat.component.FileStatusView;

import java.io.File;

/**
 * A file message's detail over the whole screen (FileStatusView): download, open, the online
 * preview, forward and save into the dropbox.
 */
public class FileActionDialog extends DialogFragment {

    private String mSessionId;
    private AttachmentChatMessage mMessage;
    private FileMessage mParent;
    private FileStatusView mStatusView;

    /** The session the file came in, the file's message and the message carrying it (or null). */
    public void setData(String sessionId, AttachmentChatMessage message, FileMessage parent) {
        mSessionId = sessionId;
        mMessage = message;
        mParent = parent;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The app theme rather than a dialog theme, so the status view fills the whole screen.
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        // Only setData fills the fields, and they are not saved, so a dialog re-created by the
        // system has no message. It is dismissed at once, but a Dialog must still be returned.
        if (mMessage == null) {
            dismissAllowingStateLoss();
            return dialog;
        }
        // Fills in the missing fields before the view reads them in setChatMessage.
        prepare(mMessage);
        mStatusView = new FileStatusView(getActivity());
        dialog.setContentView(mStatusView);
        mStatusView.setChatMessage(mSessionId, mMessage, mParent);
        mStatusView.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> dismiss());
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when the dialog was dismissed for want of a message.
        if (mStatusView != null) {
            mStatusView.onResume();
        }
    }

    /**
     * What a message from the server does not say: the file's kind, who sent it, and where it
     * stands on this device (downloaded when the download folder has it).
     */
    private void prepare(AttachmentChatMessage message) {
        // Only fields still null are filled in; values the message already has are kept.
        // "report.pdf" gives "pdf", and a name without a dot gives an empty extension.
        if (message.fileType == null) {
            int dot = message.name.lastIndexOf('.');
            message.fileType = FileCategory.fromExtension(dot < 0 ? "" : message.name.substring(dot + 1));
        }
        // A message with no sender counts as received.
        boolean mine = message.from != null && message.from.equals(AtworkApplication.getLoginUserId(getActivity()));
        if (message.chatSendType == null) {
            message.chatSendType = mine ? ChatSendType.SENDER : ChatSendType.RECEIVER;
        }
        if (message.fileStatus == null) {
            // The directory string is joined to the name as is, so it has to end with a separator.
            // getName drops any folder part of the name: "a/b.txt" looks for "b.txt".
            File downloaded = new File(AppConfigUtil.getInstance().getDownloadDirectory(getActivity()) + new File(message.name).getName());
            if (downloaded.exists()) {
                message.filePath = downloaded.getAbsolutePath();
                message.fileStatus = FileTransferStatus.DOWNLOADED;
            } else {
                // Not on the device: the user's own file counts as sent, anyone else's as not
                // downloaded.
                message.fileStatus = mine ? FileTransferStatus.SENDED : FileTransferStatus.NOT_DOWNLOAD;
            }
        }
    }
}
