/*
 * Maps a file attached to a bing: Gson fills the server media id and the file name, and mPath is
 * set on the device once the file is downloaded. FileStatusInfo exposes these to file code. The
 * media id also serves as the message id.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;

import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a bing, by its media on the server.
 */
public class BingAttachment extends BingContent implements FileStatusInfo {

    @SerializedName("media_id")
    public String mMediaId;

    @SerializedName("name")
    public String mName;

    /** Where the file is on the device once downloaded. */
    public transient String mPath;

    public String getMessageId() {
        return mMediaId;
    }

    public boolean isGif() {
        return mName != null && mName.toLowerCase().endsWith(".gif");
    }

    public boolean isImage() {
        // The extension is the text after the last dot, so "a.png" gives "png"; a name with no dot
        // passes the whole name.
        return mName != null && FileCategory.FileType.File_Image == FileCategory.fromExtension(mName.substring(mName.lastIndexOf('.') + 1));
    }

    @Override
    public String getMediaId() {
        return mMediaId;
    }

    @Override
    public String getMsgId() {
        // Returns the media id, as getMessageId does.
        return mMediaId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String path) {
        mPath = path;
    }
}
