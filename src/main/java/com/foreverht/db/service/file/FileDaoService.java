/*
 * Writes one FileCategory as a row of the file table through the database shared by all DbService
 * subclasses.
 */
package com.foreverht.db.service.file;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.foreverht.db.service.DbService;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;

/**
 * The file table: the files that chats brought to or sent from this device, by path.
 */
public class FileDaoService extends DbService {

    private static final FileDaoService INSTANCE = new FileDaoService();

    public static FileDaoService getInstance() {
        return INSTANCE;
    }

    public void saveFile(FileCategory file) {
        ContentValues values = new ContentValues();
        values.put("path_", file.filePath);
        // The type is stored by its enum constant name, so renaming a constant changes what new
        // rows hold.
        values.put("type_", file.fileType.name());
        values.put("size_", file.size);
        values.put("from_", file.from);
        values.put("to_", file.to);
        values.put("media_id_", file.mediaId);
        values.put("is_download_", file.isDownload);
        // path_ is the primary key, so saving a path already kept replaces that whole row instead
        // of adding a second one.
        getDatabase().insertWithOnConflict("file_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
