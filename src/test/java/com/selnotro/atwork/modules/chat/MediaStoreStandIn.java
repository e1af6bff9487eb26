/*
 * ContentProvider registered under MediaStore's authority for tests. holdPictures writes small
 * files under the app's files directory, records each one's path and size in the static IMAGES
 * list, and registers the provider. query then answers any URI with an "images" path segment from
 * that list. Because the list is shared static state, each call to holdPictures replaces what an
 * earlier test put there. Insert, update and delete change nothing and return null or 0.
 */
package com.selnotro.atwork.modules.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's MediaStore provider, which Robolectric doesn't have: it answers the
 * pictures (and videos) listed here, each a row of the MediaStore's columns.
 */
public class MediaStoreStandIn extends ContentProvider {

    /** The pictures: their path and size. */
    public static final List<ContentValues> IMAGES = new ArrayList<>();

    /** Writes the named pictures into the album (DCIM) and lists them here, the only ones. */
    public static void holdPictures(Context context, String... names) throws IOException {
        // Cleared first because the list is static and would otherwise keep pictures from a
        // previous call.
        IMAGES.clear();
        for (String name : names) {
            File picture = new File(context.getFilesDir(), "DCIM/" + name);
            // mkdirs creates DCIM on first use. The content is just the name plus a word, enough
            // to give a real file with a non-zero size.
            picture.getParentFile().mkdirs();
            Files.write(picture.toPath(), (name + " picture").getBytes());
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
            row.put(MediaStore.MediaColumns.SIZE, picture.length());
            IMAGES.add(row);
        }
        // Registered after the rows are filled, so the first query already sees every picture.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Only image URIs get rows; any other URI gets an empty cursor with the requested columns.
        if (uri.getPathSegments().contains("images")) {
            for (ContentValues row : IMAGES) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row doesn't hold comes back null. A projection of DATA and SIZE
                    // gets the path and byte length, while any other column is empty.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
