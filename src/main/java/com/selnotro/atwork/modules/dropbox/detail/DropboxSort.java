package com.selnotro.atwork.modules.dropbox.detail;

/**
 * How a dropbox file list is ordered.
 */
public class DropboxSort {

    /**
     * The file list in this module builds its lists with Time.
     */
    public enum DropboxSortOrder {
        /** The server's order, under day headers. */
        Time,
        /** Folders first, then by name. */
        Name
    }
}
