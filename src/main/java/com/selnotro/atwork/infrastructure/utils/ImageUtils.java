package com.selnotro.atwork.infrastructure.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.infrastructure.utils.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores pictures where the user finds them: the phone's gallery.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Adds the picture to the gallery, in Pictures/&lt;app name&gt;: through the MediaStore from
     * Android 10 on, before that as a file that the media scanner is told of. Without a file
     * name, one is made from the time. Whether it was saved.
     */
    public static boolean saveImageToGallery(Context context, byte[] imageBytes, String fileName, boolean isGif) {
        // Nothing to save, so nothing is written and false is returned.
        if (context == null || imageBytes == null || imageBytes.length == 0) {
            return false;
        }
        if (TextUtils.isEmpty(fileName)) {
            // The extension follows isGif, so the name matches the MIME type set below.
            fileName = "IMG_" + System.currentTimeMillis() + (isGif ? ".gif" : ".png");
        }
        String mimeType = isGif ? "image/gif" : "image/png";
        // Relative to shared storage: the MediaStore's RELATIVE_PATH from Android 10, a folder
        // under the external storage directory before that.
        String folder = Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name);
        try {
            // From Android 10 on, pictures are added through the MediaStore instead of being
            // written to the external storage path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return insertIntoMediaStore(context.getContentResolver(), imageBytes, fileName, mimeType, folder);
            }
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            File file = new File(dir, fileName);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(imageBytes);
            }
            // The media scanner is told of the file so the gallery lists it; with no callback, the
            // scan's result is not awaited.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
            return true;
        } catch (IOException | SecurityException e) {
            LogUtil.e(TAG, "saving to the gallery failed: " + e);
            return false;
        }
    }

    private static boolean insertIntoMediaStore(ContentResolver resolver, byte[] imageBytes, String fileName,
                                                String mimeType, String folder) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        // While IS_PENDING is 1, other apps do not see the entry, so a half-written picture never
        // shows.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                // A missing stream becomes an IOException so the catch below removes the empty
                // entry.
                throw new IOException("no stream for " + uri);
            }
            out.write(imageBytes);
        } catch (IOException | RuntimeException e) {
            // Removes the pending entry so nothing half-written is left behind, then rethrows to
            // the caller.
            resolver.delete(uri, null, null);
            throw e;
        }
        // Written: the picture shows in the gallery from now on.
        ContentValues done = new ContentValues();
        done.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(uri, done, null, null);
        return true;
    }

    /** The picture in the file as JPEG bytes, scaled down to fit 1080 px, for sending. */
    public static byte[] getCompressedImageBytes(String path) {
        // Decoded with sampling first, so a large photo is not loaded at full size before
        // compressing.
        return BitmapUtil.compressToBytes(decodeBitmap(path, true), AppConfig.IMAGE_QUALITY);
    }

    /** The picture in the file as a small JPEG, for the list. */
    public static byte[] getThumbnailImageBytes(String path) {
        return compressThumbnailBytes(BitmapUtil.bitmapToBytes(decodeBitmap(path, true), true));
    }

    /** The picture's bytes as a JPEG scaled down to 240 px at most. */
    public static byte[] compressThumbnailBytes(byte[] bytes) {
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            // Bytes that do not decode as a picture are given back unchanged.
            return bytes;
        }
        // The scale never goes above 1, so small pictures are not enlarged: 4000x3000 gives 0.06,
        // making 240x180.
        float scale = Math.min(1f, 240f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // At least 1 px a side, since a long thin picture could round to 0 and createScaledBitmap
        // rejects 0.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        return BitmapUtil.compressToBytes(small, 80);
    }

    /** Where the picture of the message id is kept for sending. */
    public static String getImagePath(Context context, String msgId) {
        File dir = new File(context.getFilesDir(), "image");
        dir.mkdirs();
        return new File(dir, msgId + ".jpg").getAbsolutePath();
    }

    /** The file a picture message is sent from: its full picture, else its kept picture. */
    public static String getSendImagePath(Context context, ChatCommand message) {
        // In full mode the original picture is sent; otherwise the copy kept under the delivery
        // id.
        return message.isFullMode() ? message.fullImgPath : getImagePath(context, message.deliveryId);
    }

    public static void saveImage(Context context, String msgId, byte[] bytes) {
        FileUtils.saveBytes(getImagePath(context, msgId), bytes);
    }

    /** Keeps the thumbnail of the message id and gives its path. */
    public static String saveThumbnail(Context context, String msgId, byte[] bytes) {
        String path = getImagePath(context, msgId + "_thumb");
        FileUtils.saveBytes(path, bytes);
        return path;
    }

    /**
     * The picture in the file, or null when it is none; with inSample, scaled down by powers of
     * two until it fits 1080 px.
     */
    public static Bitmap decodeBitmap(String path, boolean inSample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (inSample) {
            // The first pass reads only the size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits: 4000 px needs 4, giving 1000 px.
            // An unreadable file leaves outWidth at -1, so the size stays 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1080) {
                options.inSampleSize *= 2;
            }
            // Must be cleared, or the second decode would also return no pixels.
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** Where the thumbnail of the named picture or video is cached (the folder is made if missing). */
    public static String getThumbnailCachePath(Context context, String name) {
        File dir = new File(context.getCacheDir(), "thumbnail");
        dir.mkdirs();
        return new File(dir, name + ".jpg").getAbsolutePath();
    }

    /** The cached thumbnail of the named picture or video, as a URI an image loader takes. */
    public static String getThumbnailUri(Context context, String name) {
        // A file URI of the path, whether or not the thumbnail has been cached yet.
        return Uri.fromFile(new File(getThumbnailCachePath(context, name))).toString();
    }
}
