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
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
