/*
 * Keeps the set of acknowledged ids of each bing as a Gson JSON array in one bing_ack_ row per
 * bing id.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.foreverht.db.service.DbService;
import com.google.gson.Gson;

import java.util.Set;

/**
 * The bing acknowledgement table: the ids acknowledged for each bing.
 */
public class BingDetailAckDbService extends DbService {

    private static final BingDetailAckDbService INSTANCE = new BingDetailAckDbService();

    public static BingDetailAckDbService getInstance() {
        return INSTANCE;
    }

    public void updateAckIds(String bingId, Set<String> ackIds) {
        ContentValues values = new ContentValues();
        values.put("bing_id_", bingId);
        // Gson writes the set as a JSON array, for example ["u1","u2"].
        values.put("ack_ids_", new Gson().toJson(ackIds));
        // bing_id_ is the primary key, so each call replaces the whole stored set: pass every
        // acknowledged id, not only new ones.
        getDatabase().insertWithOnConflict("bing_ack_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
