package com.selnotro.atwork.modules.chat.audio;

import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.model.file.FileCategoryFactory;
import com.selnotro.atwork.infrastructure.model.file.FileItem;

/**
 * Turns a picked picture into a file to send, and back.
 */
public class FileToPostConverter {

    /** The picture as a file: its path, kind and size (the picture's own size when it has one). */
    public static FileCategory toFileCategory(FileItem item) {
        FileCategoryFactory.Builder builder = new FileCategoryFactory.Builder(item.filePath);
        // create may give null; the path is then kept as an image file with no size.
        FileCategory category = builder.create(builder);
        if (category == null) {
            category = new FileCategory();
            category.filePath = item.filePath;
            category.fileType = FileCategory.FileType.File_Image;
        }
        // A size of 0 or less keeps the size found from the file.
        if (item.size > 0) {
            category.size = item.size;
        }
        return category;
    }

    public static FileItem toFileItem(FileCategory category) {
        FileItem item = new FileItem();
        item.filePath = category.filePath;
        item.size = category.size;
        // Marked as picked, so it comes back as a selected item.
        item.isSelected = true;
        return item;
    }
}
