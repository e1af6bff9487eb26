/*
 * Caches MediaStore query results in one shared instance. loadAlbums takes appContext, queries
 * images and then videos on the executor, swaps both lists and the context in under the instance
 * lock, then sends the broadcast from the main thread. getAlbums takes the same lock and builds a
 * fresh map from the cached lists on every call, returning null if the context has changed since
 * the load.
 */
package com.selnotro.atwork.infrastructure.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.LocalFile;
import com.selnotro.atwork.infrastructure.model.file.MediaFolder;
import com.selnotro.atwork.infrastructure.model.file.MediaType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The phone's pictures and videos from the MediaStore, the latest first, grouped into albums.
 * loadAlbums reads them in the background and then sends the local broadcast
 * "ACTION_LOAD_ALBUM_END"; until then getAlbums has nothing.
 */
public class AlbumManager {

    private static final AlbumManager INSTANCE = new AlbumManager();

    /**
     * Images, newest first, null until the first load ends. The list is replaced whole on each
     * load, never changed in place.
     */
    private List<FileItem> mImages;
    /**
     * Videos, held as LocalFile so they carry a duration.
     */
    private List<FileItem> mVideos;
    /**
     * The context the lists were loaded with, compared by identity against the current appContext.
     */
    private Context mLoadedFor;

    public static AlbumManager getInstance() {
        return INSTANCE;
    }

    /**
     * The albums of the media of these kinds: all of them ("all media"), all pictures ("all img"),
     * then one per folder; null while nothing is loaded.
     */
    public synchronized LinkedHashMap<String, MediaFolder> getAlbums(List<MediaType> types) {
        if (mImages == null || mLoadedFor != AtworkApplication.appContext) {
            return null;
        }
        List<FileItem> media = new ArrayList<>();
        // An empty types list means images only. [VIDEO] gives videos only, and [IMAGE, VIDEO]
        // gives all images and then all videos, so "all media" isn't merged by date.
        if (types.isEmpty() || types.contains(MediaType.IMAGE)) {
            media.addAll(mImages);
        }
        if (types.contains(MediaType.VIDEO)) {
            media.addAll(mVideos);
        }
        // Insertion order keeps the two fixed albums first, then the folders in the order their
        // first item appears.
        LinkedHashMap<String, MediaFolder> albums = new LinkedHashMap<>();
        MediaFolder all = new MediaFolder(AtworkApplication.getResourceString(R.string.album_all_media));
        MediaFolder allImages = new MediaFolder(AtworkApplication.getResourceString(R.string.album_all_images));
        albums.put("all media", all);
        albums.put("all img", allImages);
        for (FileItem item : media) {
            all.getMediaList().add(item);
            // Only query's videos are LocalFile, so this keeps videos out of "all img".
            if (!(item instanceof LocalFile)) {
                allImages.getMediaList().add(item);
            }
            // Albums are keyed by the parent directory's name alone, so /a/Camera/x.jpg and
            // /b/Camera/y.mp4 share a "Camera" album.
            String folder = new java.io.File(item.filePath).getParentFile().getName();
            if (!albums.containsKey(folder)) {
                albums.put(folder, new MediaFolder(folder));
            }
            albums.get(folder).getMediaList().add(item);
        }
        return albums;
    }

    /** Reads the media anew in the background. */
    public void loadAlbums() {
        // Taken on the calling thread, so the queries, mLoadedFor and the broadcast all use one
        // context.
        Context context = AtworkApplication.appContext;
        ExecutorHolder.getExecutor().execute(() -> {
            List<FileItem> images = query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
            List<FileItem> videos = query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
            // Inside the lambda, this is the AlbumManager, so this is the same lock as getAlbums,
            // and a reader sees both lists from one load.
            synchronized (this) {
                mImages = images;
                mVideos = videos;
                mLoadedFor = context;
            }
            // Posted after the lists are published, so a receiver that calls getAlbums finds them.
            new Handler(Looper.getMainLooper()).post(() ->
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOAD_ALBUM_END")));
        });
    }

    private static List<FileItem> query(Context context, Uri uri, boolean video) {
        List<FileItem> items = new ArrayList<>();
        // The column order fixes the indices 0, 1 and 2 read below.
        String[] columns = video
                ? new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION}
                : new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
        // Sorted by DATE_ADDED, newest first. try-with-resources closes the cursor and accepts a
        // null one, which the loop then skips.
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                FileItem item = video ? new LocalFile() : new FileItem();
                item.filePath = cursor.getString(0);
                item.size = cursor.getLong(1);
                if (video) {
                    ((LocalFile) item).duration = cursor.getLong(2);
                }
                items.add(item);
            }
        }
        return items;
    }
}
