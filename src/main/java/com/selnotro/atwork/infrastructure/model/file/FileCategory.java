package com.selnotro.atwork.infrastructure.model.file;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The kind of a file by its extension: what opens it and how the server previews it. An
 * instance is a file on the device: its path, kind and size, and the message it came with or
 * went out in (from, to, media id; isDownload 1 when it was downloaded).
 */
public class FileCategory {

    public String filePath;
    public FileType fileType;
    public long size;
    public String from;
    public String to;
    public String mediaId;
    public int isDownload;

    /** A kind of file, with the MIME type that opens it and the name the server knows it by. */
    public enum FileType {
        /**
         * The second argument is the server's name and the rest are extensions. Extensions are
         * written in lower case without a dot, because fromExtension lowercases and strips the dot
         * before it matches. Should an extension appear under two kinds, the first kind listed
         * wins.
         */
        File_Image("image/*", "image", "png", "jpg", "jpeg", "gif", "bmp", "webp"),
        File_Audio("audio/*", "audio", "mp3", "amr", "aac", "wav", "m4a"),
        File_Video("video/*", "video", "mp4", "3gp", "avi", "mov", "mkv"),
        File_Word("application/msword", "word", "doc", "docx"),
        File_Excel("application/vnd.ms-excel", "excel", "xls", "xlsx"),
        File_Ppt("application/vnd.ms-powerpoint", "ppt", "ppt", "pptx"),
        File_Pdf("application/pdf", "pdf", "pdf"),
        File_Txt("text/plain", "txt", "txt", "log", "md", "csv", "json", "xml"),
        File_Archive("application/zip", "archive", "zip", "rar", "7z"),
        File_Apk("application/vnd.android.package-archive", "apk", "apk"),
        /**
         * It lists no extensions, so the loop never matches it; fromExtension returns it only as
         * the fallback.
         */
        File_Unknown("*/*", "file");

        private final String mMimeType;
        private final String mName;
        private final List<String> mExtensions;

        FileType(String mimeType, String name, String... extensions) {
            mMimeType = mimeType;
            mName = name;
            mExtensions = Arrays.asList(extensions);
        }

        /** The MIME type an app that opens it is asked for. */
        public String getFileType() {
            return mMimeType;
        }

        /** The kind's name, e.g. "pdf", as the server's preview is asked for it. */
        public String getString() {
            return mName;
        }
    }

    /** The kind of files with this extension ("pdf" or ".pdf", any case); File_Unknown for others. */
    public static FileType fromExtension(String extension) {
        // Locale.ROOT keeps the lowercasing the same under every device locale. Null becomes "",
        // which no kind lists. For example, ".PDF" becomes "pdf" and gives File_Pdf, while
        // "tar.gz" stays whole and gives File_Unknown.
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        // Only one leading dot is stripped, so "..pdf" becomes ".pdf" and matches nothing.
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        for (FileType type : FileType.values()) {
            if (type.mExtensions.contains(ext)) {
                return type;
            }
        }
        return FileType.File_Unknown;
    }
}
