/*
 * Stores Dropbox entries in the dropbox_ table, each as a full Gson JSON copy plus columns for its
 * space (source type and id) and its download state. fromCursor rebuilds an entry from the JSON
 * and then overwrites the download fields from their own columns, so those columns decide the
 * download state that reads return. replaceSpace brings a space in line with a server list while
 * carrying each entry's local download state over.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.foreverht.db.service.DbService;
import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.ArrayList;
import java.util.List;

/**
 * The dropbox table: the entries of the spaces as last listed by the server, with what this
 * device knows of each download (status, bytes, local copy).
 */
public class DropboxDbManager extends DbService {

    private static final DropboxDbManager INSTANCE = new DropboxDbManager();

    /**
     * One Gson instance for both writing the json_ column and reading it back.
     */
    private static final Gson GSON = new Gson();

    public static DropboxDbManager getInstance() {
        return INSTANCE;
    }

    /** The kept entry with this id, or null. */
    public Dropbox queryByFileId(String fileId) {
        // file_id_ is the primary key, so there is at most one row.
        try (Cursor cursor = getDatabase().query("dropbox_", null, "file_id_ = ?", new String[]{fileId}, null, null, null)) {
            return cursor.moveToNext() ? fromCursor(cursor) : null;
        }
    }

    /** The kept entries of the space. */
    public List<Dropbox> querySpace(Dropbox.DropboxScope scope, String sourceId) {
        List<Dropbox> dropboxes = new ArrayList<>();
        try (Cursor cursor = getDatabase().query("dropbox_", null, "source_type_ = ? AND source_id_ = ?",
                new String[]{scope.name(), sourceId}, null, null, null)) {
            while (cursor.moveToNext()) {
                dropboxes.add(fromCursor(cursor));
            }
        }
        return dropboxes;
    }

    public void insertOrUpdate(Dropbox dropbox) {
        ContentValues values = new ContentValues();
        values.put("file_id_", dropbox.mFileId);
        values.put("source_type_", dropbox.mSourceType.name());
        values.put("source_id_", dropbox.mSourceId);
        // The JSON includes the download fields too, but fromCursor takes those from the columns
        // below instead.
        values.put("json_", GSON.toJson(dropbox));
        values.put("download_status_", dropbox.mDownloadStatus.name());
        values.put("downloaded_size_", dropbox.mDownloadedSize);
        values.put("local_path_", dropbox.mLocalPath);
        // Replaces by file_id_, so an entry kept under another space moves to the one given here.
        getDatabase().insertWithOnConflict("dropbox_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Makes the server's list the space's entries: each keeps the download state this device has
     * for it, and entries the server no longer lists go.
     */
    public List<Dropbox> replaceSpace(Dropbox.DropboxScope scope, String sourceId, List<Dropbox> dropboxes) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Dropbox dropbox : dropboxes) {
                // The kept state must be read before the delete below, which would otherwise
                // remove the rows it comes from; an entry not kept before keeps the download state
                // it arrived with.
                Dropbox kept = queryByFileId(dropbox.mFileId);
                if (kept != null) {
                    dropbox.mDownloadStatus = kept.mDownloadStatus;
                    dropbox.mDownloadedSize = kept.mDownloadedSize;
                    dropbox.mLocalPath = kept.mLocalPath;
                }
            }
            // Clears the space's rows, including those the server no longer lists, before the
            // merged list is written back.
            db.delete("dropbox_", "source_type_ = ? AND source_id_ = ?", new String[]{scope.name(), sourceId});
            for (Dropbox dropbox : dropboxes) {
                insertOrUpdate(dropbox);
            }
            // Commits only after all inserts; an exception skips this, so endTransaction rolls
            // back and the exception propagates.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The same objects that were passed in, now carrying the merged download state.
        return dropboxes;
    }

    public void deleteByIds(List<String> fileIds) {
        // Each id is its own statement, outside any transaction; ids not kept delete nothing.
        for (String fileId : fileIds) {
            getDatabase().delete("dropbox_", "file_id_ = ?", new String[]{fileId});
        }
    }

    private static Dropbox fromCursor(Cursor cursor) {
        Dropbox dropbox = GSON.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("json_")), Dropbox.class);
        // valueOf throws IllegalArgumentException when the stored name matches no DropboxStatus
        // constant.
        dropbox.mDownloadStatus = Dropbox.DropboxStatus.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("download_status_")));
        dropbox.mDownloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("downloaded_size_"));
        dropbox.mLocalPath = cursor.getString(cursor.getColumnIndexOrThrow("local_path_"));
        return dropbox;
    }
}
