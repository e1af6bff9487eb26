package com.selnotro.atwork.infrastructure.model.file;

import java.io.File;

/**
 * Makes the FileCategory of a file on the device.
 */
public class FileCategoryFactory {

    public static class Builder {

        private final String mPath;

        public Builder(String path) {
            mPath = path;
        }

        /** The file's category (path, kind by extension, size); null when no file is at the path. */
        public FileCategory create(Builder builder) {
            File file = builder.mPath == null ? null : new File(builder.mPath);
            // isFile is false both for directories and for paths that don't exist, so either case
            // gives null.
            if (file == null || !file.isFile()) {
                return null;
            }
            FileCategory category = new FileCategory();
            category.filePath = file.getAbsolutePath();
            // The last dot marks the extension. "a.tar.gz" gives "gz", a name with no dot gives ""
            // and so File_Unknown, and ".nomedia" gives "nomedia".
            int dot = file.getName().lastIndexOf('.');
            category.fileType = FileCategory.fromExtension(dot < 0 ? "" : file.getName().substring(dot + 1));
            // The size in bytes at the moment of this call. The from, to and mediaId fields stay
            // null, and isDownload stays 0.
            category.size = file.length();
            return category;
        }
    }
}
