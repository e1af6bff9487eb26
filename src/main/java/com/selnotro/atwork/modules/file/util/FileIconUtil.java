package com.selnotro.atwork.modules.file.util;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;

/**
 * The icon of a file by its extension.
 */
public class FileIconUtil {

    /** The icon of files with the extension ("pdf" or ".pdf"); the plain file icon for others. */
    public static int getIconRes(String extension) {
        // Audio and video share the media icon and the office, pdf and text types the document
        // icon; every other category gets the plain file icon.
        switch (FileCategory.fromExtension(extension)) {
            case File_Image:
                return R.mipmap.icon_file_image;
            case File_Audio:
            case File_Video:
                return R.mipmap.icon_file_media;
            case File_Word:
            case File_Excel:
            case File_Ppt:
            case File_Pdf:
            case File_Txt:
                return R.mipmap.icon_file_doc;
            default:
                return R.mipmap.icon_file_other;
        }
    }
}
