package com.selnotro.atwork.infrastructure.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

/**
 * An entry of a dropbox space (a user's files, an organisation's or a discussion's): a file or
 * a folder, as the server lists it, with what this device knows of its download. A timeline
 * item is a header of the file list, not an entry. Entries sort folders first, then by name.
 */
public class Dropbox implements Parcelable, Comparable<Dropbox> {

    public enum UploadState {
        Uploading, Fail, Not_Upload, Uploaded
    }

    public enum DropboxScope {
        User, Discussion, Organization
    }

    public enum DropboxStatus {
        Not_Download, Downloading, Downloaded, Pause, Fail
    }

    public enum DropboxType {
        File, Image
    }

    @SerializedName("file_id")
    public String mFileId;

    /** The name without its extension. */
    @SerializedName("name")
    public String mFileName;

    /** Without the dot, e.g. "pdf"; empty for a folder. */
    @SerializedName("extension")
    public String mExtension;

    /** The folder it lies in; empty at the root of the space. */
    @SerializedName("parent_id")
    public String mParentId;

    @SerializedName("is_dir")
    public boolean isDir;

    @SerializedName("size")
    public long mFileSize;

    @SerializedName("media_id")
    public String mMediaId;

    @SerializedName("file_type")
    public DropboxType mFileType = DropboxType.File;

    @SerializedName("source_type")
    public DropboxScope mSourceType;

    /** The user, organisation or discussion whose space it is in. */
    @SerializedName("source_id")
    public String mSourceId;

    @SerializedName("domain_id")
    public String mDomainId;

    /** Who put it there. */
    @SerializedName("owner_id")
    public String userId;

    @SerializedName("owner_name")
    public String mOwnerName;

    /** The organisation of a shared space. */
    public String orgId;

    @SerializedName("modify_time")
    public long mLastModifyTime;

    /**
     * Transient: Gson skips these, so a listed entry starts as uploaded, not downloaded and not a
     * timeline header.
     */
    public transient boolean mIsTimeline;

    public transient UploadState mUploadStatus = UploadState.Uploaded;

    public transient long uploadedSize;

    public transient DropboxStatus mDownloadStatus = DropboxStatus.Not_Download;

    public transient long mDownloadedSize;

    /** Where the downloaded copy is on this device. */
    public transient String mLocalPath;

    public Dropbox() {
    }

    /** A chat message's file as a file for the login user's dropbox: its media, name and size, not filed yet. */
    public static Dropbox fromFileMessage(Context context, AttachmentChatMessage message) {
        Dropbox dropbox = new Dropbox();
        // Splits at the last dot: "report.final.pdf" gives "report.final" and "pdf". A name with
        // no dot or a dot only at index 0 (".bashrc") keeps the whole name and an empty extension.
        int dot = message.name.lastIndexOf('.');
        dropbox.mFileName = dot > 0 ? message.name.substring(0, dot) : message.name;
        dropbox.mExtension = dot > 0 ? message.name.substring(dot + 1) : "";
        dropbox.mMediaId = message.mediaId;
        dropbox.mFileSize = message.size;
        dropbox.mSourceType = DropboxScope.User;
        // Placed in the login user's own space; mFileId and mParentId stay null.
        dropbox.mSourceId = AccountManager.getInstance().getLoginUserId(context);
        return dropbox;
    }

    /** The name with its extension, e.g. "report.pdf". */
    public String getFullName() {
        // A null or empty extension gives the bare name with no trailing dot.
        return mExtension == null || mExtension.isEmpty() ? mFileName : mFileName + "." + mExtension;
    }

    @Override
    public int compareTo(@NonNull Dropbox other) {
        // Folders before files, whatever the names.
        if (isDir != other.isDir) {
            return isDir ? -1 : 1;
        }
        // Case-insensitive; String.valueOf makes a null name compare as the text "null" instead of
        // throwing.
        return String.valueOf(mFileName).compareToIgnoreCase(String.valueOf(other.mFileName));
    }

    /**
     * Must read in exactly the order writeToParcel writes. mOwnerName, uploadedSize and
     * mIsTimeline are not parcelled and come back at their defaults.
     */
    protected Dropbox(Parcel in) {
        mFileId = in.readString();
        mFileName = in.readString();
        mExtension = in.readString();
        mParentId = in.readString();
        isDir = in.readInt() == 1;
        mFileSize = in.readLong();
        mMediaId = in.readString();
        // The enums travel by name(); mFileType, mUploadStatus and mDownloadStatus must be
        // non-null when written.
        mFileType = DropboxType.valueOf(in.readString());
        String scope = in.readString();
        // Only the scope may be null: it is written as a null string and read back as null.
        mSourceType = scope == null ? null : DropboxScope.valueOf(scope);
        mSourceId = in.readString();
        mDomainId = in.readString();
        userId = in.readString();
        orgId = in.readString();
        mLastModifyTime = in.readLong();
        mUploadStatus = UploadState.valueOf(in.readString());
        mDownloadStatus = DropboxStatus.valueOf(in.readString());
        mDownloadedSize = in.readLong();
        mLocalPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFileId);
        dest.writeString(mFileName);
        dest.writeString(mExtension);
        dest.writeString(mParentId);
        dest.writeInt(isDir ? 1 : 0);
        dest.writeLong(mFileSize);
        dest.writeString(mMediaId);
        dest.writeString(mFileType.name());
        dest.writeString(mSourceType == null ? null : mSourceType.name());
        dest.writeString(mSourceId);
        dest.writeString(mDomainId);
        dest.writeString(userId);
        dest.writeString(orgId);
        dest.writeLong(mLastModifyTime);
        dest.writeString(mUploadStatus.name());
        dest.writeString(mDownloadStatus.name());
        dest.writeLong(mDownloadedSize);
        dest.writeString(mLocalPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dropbox> CREATOR = new Creator<Dropbox>() {
        @Override
        public Dropbox createFromParcel(Parcel in) {
            return new Dropbox(in);
        }

        @Override
        public Dropbox[] newArray(int size) {
            return new Dropbox[size];
        }
    };
}
