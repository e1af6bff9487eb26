package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;

/**
 * Told when the state of a file (downloaded, its path) changed.
 */
public interface FileUpdateListener {

    /**
     * FileStatusDialog calls this on dismiss, with the downloaded path already set.
     */
    void updateFileData(FileStatusInfo fileStatusInfo);
}
