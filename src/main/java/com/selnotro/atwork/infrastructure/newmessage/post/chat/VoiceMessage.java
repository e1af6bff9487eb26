package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

import java.io.File;

/**
 * A voice message; the chat marks it once the login user has played it. Its sound is a media on
 * the server (media id) lasting duration seconds; on the device it is a file named by the
 * message id.
 */
public class VoiceMessage extends ChatPostMessage {

    public static final String BODY_VOICE = "voice";

    /** Whether the login user has played it. */
    public boolean play;

    @SerializedName("media_id")
    public String mediaId;

    /** Length in whole seconds. */
    @SerializedName("duration")
    public int duration;

    /** Whether it is playing now. */
    public transient boolean playing;

    /** Where putting its sound on the server stands. */
    public transient FileTransferStatus fileStatus;

    /** The sound's bytes, once read from its file. */
    public transient byte[] content;

    /** A new voice message of the login user (from) to a user or a discussion (to); its file is named by msgId. */
    public static VoiceMessage newSendMessage(String msgId, int duration, String from, String to) {
        VoiceMessage message = new VoiceMessage();
        // The given msgId becomes the delivery id, not a random one. That ties the recorded file
        // (getTempPath, getFilePath) to this message.
        message.deliveryId = msgId;
        message.from = from;
        message.to = to;
        message.mBodyType = BODY_VOICE;
        message.duration = duration;
        message.deliveryTime = System.currentTimeMillis();
        return message;
    }

    /** Where the voice of this message id is kept on the device (the folder is made if missing). */
    public static String getFilePath(Context context, String msgId) {
        // For example, msgId "abc" gives <files dir>/voice/abc.amr.
        return new File(dir(context.getFilesDir()), msgId + ".amr").getAbsolutePath();
    }

    /** Where the recorder writes the voice while it records (the folder is made if missing). */
    public static String getTempPath(Context context, String msgId) {
        // Kept in the cache folder, which the system may clear when space runs low. The finished
        // voice belongs under getFilePath.
        return new File(dir(context.getCacheDir()), msgId + ".amr.tmp").getAbsolutePath();
    }

    private static File dir(File base) {
        File dir = new File(base, "voice");
        // The result is ignored: false also when the folder exists. The folder is returned either
        // way.
        dir.mkdirs();
        return dir;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getSessionShowText() {
        // A fixed line; the duration is not shown.
        return AtworkApplication.getResourceString(R.string.session_voice_message);
    }
}
