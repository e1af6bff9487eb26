package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

import java.io.File;
import java.util.UUID;

/**
 * A micro video message: a short recorded video, a media on the server; on the device it is a
 * file named by the message id.
 */
public class MicroVideoChatMessage extends ChatPostMessage {

    public static final String BODY_MICRO_VIDEO = "micro_video";

    @SerializedName("media_id")
    public String mediaId;

    @SerializedName("size")
    public long size;

    /** A new micro video message of the login user (from) to a user or a discussion (to). */
    public static MicroVideoChatMessage newSendMessage(long size, String from, String to) {
        MicroVideoChatMessage message = new MicroVideoChatMessage();
        // A random id; getFilePath names the video file on the device by the message id.
        message.deliveryId = UUID.randomUUID().toString();
        message.from = from;
        message.to = to;
        message.mBodyType = BODY_MICRO_VIDEO;
        // The media id is not set here.
        message.size = size;
        message.deliveryTime = System.currentTimeMillis();
        return message;
    }

    /** Where the video of this message is kept on the device (the folder is made if missing). */
    public static String getFilePath(Context context, String msgId) {
        File dir = new File(context.getFilesDir(), "chat_video");
        // The result is ignored: mkdirs answers false both when the folder already exists and when
        // it cannot be made. The path is returned either way.
        dir.mkdirs();
        // For example, message id "abc" gives <files dir>/chat_video/abc.mp4.
        return new File(dir, msgId + ".mp4").getAbsolutePath();
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getSessionShowText() {
        return AtworkApplication.getResourceString(R.string.session_micro_video_message);
    }
}
