package com.selnotro.atwork.infrastructure.model.file;

/**
 * A video on the phone, with its length.
 */
public class LocalFile extends FileItem {

    /** Length in ms. */
    public long duration;

    public long getDuration() {
        return duration;
    }
}
