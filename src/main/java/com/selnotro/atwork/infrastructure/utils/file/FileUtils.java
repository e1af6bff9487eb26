package com.selnotro.atwork.infrastructure.utils.file;

import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Copying and reading files on the device, failures logged instead of thrown.
 */
public class FileUtils {

    /** Copies the file to the target path (its folder made if missing); a failure is only logged. */
    public static void copyFile(String sourcePath, String targetPath) {
        try {
            PathUtils.copyFile(sourcePath, targetPath);
        } catch (IOException e) {
            LogUtil.e("FileUtils", "copy failed: " + e.getMessage());
        }
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readContent(String path) {
        try {
            // Reads the whole file into memory at once.
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            LogUtil.e("FileUtils", "read failed: " + e.getMessage());
            // Null, not an empty array, tells a file that cannot be read from an empty one.
            return null;
        }
    }

    /** Writes the bytes to the path (its folder made if missing); no bytes write nothing, a failure is only logged. */
    public static void saveBytes(String path, byte[] bytes) {
        if (bytes == null) {
            // Null bytes leave any existing file untouched.
            return;
        }
        try {
            // The path must include a folder, since its parent is used.
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), bytes);
        } catch (IOException e) {
            LogUtil.e("FileUtils", "write failed: " + e.getMessage());
        }
    }
}
