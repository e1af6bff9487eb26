package com.selnotro.atwork.infrastructure.model.file;

import java.util.ArrayList;
import java.util.List;

/**
 * An album: its name and its media, the latest first.
 */
public class MediaFolder {

    public String name;

    private final List<FileItem> mMediaList = new ArrayList<>();

    public MediaFolder(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, not a copy, so callers add media to the folder through it.
     */
    public List<FileItem> getMediaList() {
        return mMediaList;
    }
}
