package com.selnotro.atwork.infrastructure.model.file;

/**
 * A file on the server's media store that can be downloaded to the device: its media, name, the
 * message it came with, and where it is on the device once downloaded.
 */
public interface FileStatusInfo {

    String getMediaId();

    String getMsgId();

    String getName();

    String getPath();

    void setPath(String path);
}
