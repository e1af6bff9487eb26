package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.constants.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;

import java.io.File;
import java.util.UUID;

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

    /**
     * fileStatus and progress are transient, so after deserializing they come back as null and 0.
     */
    public transient FileTransferStatus fileStatus;

    /** Percent of the transfer done. */
    public transient int progress;

    public transient FileCategory.FileType fileType;

    public transient ChatSendType chatSendType;

    /** A file message of the user for the picked file, to a user, discussion or bing. */
    public static AttachmentChatMessage newFileMessage(FileCategory file, User user, String to, ChatType fromType, ChatType toType,
                                                       String toDomain, MessageType type, String orgCode, User toUser, long expire, String fromUserId) {
        // Builds a FileTransferMessage with the file body type.
        FileTransferMessage message = new FileTransferMessage();
        // Name and size come from the file on disk; File.length gives 0 for a file that is not
        // there.
        File local = new File(file.filePath);
        // A null context is fine, since initMessage does not read it.
        message.initMessage(null, user.mUserId, to, toDomain, fromType, toType, FileTransferMessage.BODY_FILE, orgCode, toUser, user.getShowName(), user.mAvatar);
        // A fresh random id on every call, so two messages of the same file never share an id.
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.name = local.getName();
        message.size = local.length();
        // Zero or negative means kept forever: -5 gives 0, and 60000 stays 60000.
        message.expiredTime = expire > 0 ? expire : 0;
        message.filePath = file.filePath;
        // Both the transfer and the message start as sending.
        message.fileStatus = FileTransferStatus.SENDING;
        message.chatStatus = SendStatus.Sending;
        return message;
    }

    /** Whether it is a reply in a bing rather than a chat message. */
    public boolean isBing() {
        // Compared with ==, so a null mToType gives false.
        return ChatType.Bing == mToType;
    }

    public boolean isGif() {
        return name != null && name.toLowerCase().endsWith(".gif");
    }

    public boolean isStaticImage() {
        // name must be set: a null name throws here, where isGif alone would return false. With no
        // dot, the whole name is taken as the extension.
        return !isGif() && FileCategory.FileType.File_Image == FileCategory.fromExtension(name.substring(name.lastIndexOf('.') + 1));
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }
}
