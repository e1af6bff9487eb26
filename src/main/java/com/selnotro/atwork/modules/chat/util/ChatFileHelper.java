package com.selnotro.atwork.modules.chat.util;

import android.content.Intent;
import android.net.Uri;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;

import java.io.File;

/**
 * What follows a chat file's download.
 */
public class ChatFileHelper {

    /** Tells the media scanner of the downloaded file, so the phone's file and media apps see it. */
    public static void onFileDownloaded(AttachmentChatMessage message) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The message's filePath must be set, since new File throws on a null path.
        intent.setData(Uri.fromFile(new File(message.filePath)));
        AtworkApplication.appContext.sendBroadcast(intent);
    }
}
