package com.selnotro.atwork.infrastructure.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File sizes for display and copying files on the device.
 */
public class PathUtils {

    /** "512 B", "1.5 KB", "2.0 MB", "1.2 GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Stops at TB, so larger sizes stay in TB: 1536 divides once to 1.5, unit 0, "1.5 KB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The root locale keeps a dot as the decimal separator on every device.
        return String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
    }

    /** Whether no file is at the path. */
    public static boolean isFileNotExists(String path) {
        return !isFileExists(path);
    }

    /** Whether the picture must be decoded and encoded again to be sent (it is no JPEG). */
    public static boolean needsDecode(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        // Only the extension is checked, ignoring case; a PNG named .jpg is not decoded again.
        return !lower.endsWith(".jpg") && !lower.endsWith(".jpeg");
    }

    /** Whether the path is null or "". */
    public static boolean isEmpty(String path) {
        return path == null || path.isEmpty();
    }

    /** Copies the file to the target path, making its folder if missing. */
    public static void copyFile(String sourcePath, String targetPath) throws IOException {
        File target = new File(targetPath);
        File dir = target.getParentFile();
        // A bare file name has no parent folder to make.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        // Both streams close even when a read or write throws; a partly written target may remain.
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Whether a file is at the path. */
    public static boolean isFileExists(String path) {
        return !isEmpty(path) && new File(path).exists();
    }
}
