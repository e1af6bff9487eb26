package com.selnotro.atwork.modules.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (ContactsContract), which Robolectric doesn't have:
 * it keeps the rows inserted into it, so that a test can read what the app wrote.
 */
public class PhoneContactsStandIn extends ContentProvider {

    /** The inserted rows, each with the path it was inserted at ("raw_contacts" or "data"). */
    public static final List<ContentValues> ROWS = new ArrayList<>();

    /**
     * ROWS is static, so it outlives a test. Every setupContentProvider call makes a new provider,
     * and that empties it.
     */
    @Override
    public boolean onCreate() {
        ROWS.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy, so the caller's values stay unchanged when the path is added.
        ContentValues row = new ContentValues(values);
        row.put("path", uri.getLastPathSegment());
        ROWS.add(row);
        // Ids count the inserts from 1: the third insert returns its uri with /3 appended.
        return ContentUris.withAppendedId(uri, ROWS.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The app's reads get no cursor; only inserts are kept.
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
