package com.selnotro.atwork.infrastructure.utils.file;

import java.io.File;

/**
 * Finds the file behind a path before it is opened or installed.
 */
public class PathResolver {

    /** Gets the path of a file that exists. */
    public interface OnPathResolvedListener {
        void onResolved(String path);
    }

    private static final PathResolver INSTANCE = new PathResolver();

    public static PathResolver getInstance() {
        return INSTANCE;
    }

    /**
     * Calls the listener with the absolute path when the file exists; nothing when it is gone.
     * The flag is not used here.
     */
    /** The absolute path of the file when it exists, else the path as given. The flag is not used here. */
    public String resolvePath(String path, boolean unused) {
        File file = new File(path);
        // A missing file gives back the path unchanged, not null.
        return file.exists() ? file.getAbsolutePath() : path;
    }

    public void resolve(String path, boolean unused, OnPathResolvedListener listener) {
        File file = new File(path);
        // The listener runs at once on this thread, and never for a missing file.
        if (file.exists()) {
            listener.onResolved(file.getAbsolutePath());
        }
    }
}
