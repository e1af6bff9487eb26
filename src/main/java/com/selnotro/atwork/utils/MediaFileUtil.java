package com.selnotro.atwork.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells media files apart by their content.
 */
public class MediaFileUtil {

    /** Whether the file at the path is a GIF picture (it starts with "GIF8"). */
    public static boolean isGif(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            // A read that returns fewer than 4 bytes, as with a file shorter than 4 bytes, gives
            // false. A missing or unreadable file also gives false.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }
}
