package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

import java.io.File;

/**
 * Opens a downloaded file in the app itself: text and pictures show in the app's web view.
 */
public class FileOpenUtil {

    /** Whether the app shows files of this kind itself. */
    public static boolean canOpenLocally(String path) {
        // Decided only by the text after the last dot: "a.b.txt" gives "txt", and a path with no
        // dot gives "".
        FileCategory.FileType type = FileCategory.fromExtension(extensionOf(path));
        return FileCategory.FileType.File_Txt == type || FileCategory.FileType.File_Image == type;
    }

    /** Whether the server draws pages of files of this kind for the online preview: documents and text. */
    public static boolean isPreviewable(FileCategory.FileType type) {
        return FileCategory.FileType.File_Word == type || FileCategory.FileType.File_Excel == type || FileCategory.FileType.File_Ppt == type
                || FileCategory.FileType.File_Pdf == type || FileCategory.FileType.File_Txt == type;
    }

    public static void openLocalFile(Context context, String path) {
        File file = new File(path);
        WebViewControlAction action = WebViewControlAction.newAction().setUrl(android.net.Uri.fromFile(file).toString()).setTitle(file.getName());
        context.startActivity(WebViewActivity.newIntent(context, action));
    }

    private static String extensionOf(String path) {
        // A null path counts as having no extension. A trailing dot gives "".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }
}
