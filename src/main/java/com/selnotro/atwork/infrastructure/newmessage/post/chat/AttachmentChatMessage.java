package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.newmessage.constants.ChatSendType;

/**
 * A message that carries a file, a media on the server (media id, name, size), and where that
 * file stands on this device: its path, its transfer and the progress of it.
 */
public abstract class AttachmentChatMessage extends ChatPostMessage {

    /** The file's name with its extension. */
    @SerializedName("text")
    public String name;

    @SerializedName("media_id")
    public String mediaId;

    @SerializedName("size")
    public long size;

    /** Time (ms) after which the server no longer keeps the file; 0 for never. */
    @SerializedName("expired_time")
    public long expiredTime;

    public transient String filePath;

    /** Where a second download of a file already here goes until it is whole. */
    public transient String tmpDownloadPath;

    public transient FileTransferStatus fileStatus;

    /** Percent of the transfer done. */
    public transient int progress;

    public transient FileCategory.FileType fileType;

    public transient ChatSendType chatSendType;

    /** Whether it is a reply in a bing rather than a chat message. */
    public boolean isBing() {
        return false;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }
}
