package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * Where the file of a message stands on this device: being sent, sent, failed or cancelled; or
 * being downloaded, downloaded, failed, cancelled or not yet.
 */
public enum FileTransferStatus {
    /**
     * SENDING through NOT_SENT describe sending. DOWNLOADING through NOT_DOWNLOAD describe
     * receiving.
     */
    SENDING,
    SENDED,
    SEND_FAIL,
    SEND_CANCEL,
    NOT_SENT,
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOAD_FAIL,
    DOWNLOAD_CANCEL,
    NOT_DOWNLOAD
}
