package com.selnotro.atwork.api.sdk.net.model;

/**
 * What a download fetches: a file of a message.
 */
public enum DownloadFileType {
    /**
     * The only kind there is, so every download is of a message's file.
     */
    FILE
}
