package com.selnotro.atwork.infrastructure.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns bitmaps into bytes.
 */
public class BitmapUtil {

    /**
     * The bitmap as PNG bytes, or null for no bitmap. With recycle, the bitmap is freed
     * afterwards and must not be used again.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycled only after compress, which still needs the pixels.
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** The bitmap as JPEG bytes of the quality (0-100), or null for no bitmap. */
    public static byte[] compressToBytes(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 0 gives the smallest file, 100 the best image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
