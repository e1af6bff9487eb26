package com.selnotro.atwork.modules.image.listener;

import com.selnotro.atwork.infrastructure.model.file.MediaFolder;

import java.util.List;

/**
 * Told of the phone's albums once they are loaded.
 */
public interface MediaSelectListener {

    /**
     * An empty list leaves the screen's album label as it was.
     */
    void onAlbumsLoaded(List<MediaFolder> albums);
}
