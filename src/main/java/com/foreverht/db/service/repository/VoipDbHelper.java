/*
 * Stores meeting groups in voip_meeting_group_, one row per meeting id, with the member list kept
 * as a Gson JSON array. queryMeetingGroup finds the row and readMeetingGroup turns it back into a
 * group whose members sit in a CopyOnWriteArrayList.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.foreverht.db.service.DbService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The meeting groups table: each group's name, avatar and members, by meeting id.
 */
public class VoipDbHelper extends DbService {

    private static final VoipDbHelper INSTANCE = new VoipDbHelper();

    private static final Gson GSON = new Gson();

    public static VoipDbHelper getInstance() {
        return INSTANCE;
    }

    public void insertOrUpdateMeetingGroup(VoipMeetingGroup group) {
        ContentValues values = new ContentValues();
        values.put("meeting_id_", group.mMeetingId);
        values.put("name_", group.mName);
        values.put("avatar_", group.mAvatar);
        // Members are kept as one JSON text, so changing a single member means writing the whole
        // group again.
        values.put("members_", GSON.toJson(group.members));
        // meeting_id_ is the primary key, so a group already kept is replaced whole.
        getDatabase().insertWithOnConflict("voip_meeting_group_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public VoipMeetingGroup queryMeetingGroup(String meetingId) {
        try (Cursor cursor = getDatabase().query("voip_meeting_group_", null, "meeting_id_ = ?", new String[]{meetingId}, null, null, null)) {
            // No row for the meeting id gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return readMeetingGroup(cursor);
        }
    }

    private static VoipMeetingGroup readMeetingGroup(Cursor cursor) {
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.mMeetingId = cursor.getString(cursor.getColumnIndexOrThrow("meeting_id_"));
        group.mName = cursor.getString(cursor.getColumnIndexOrThrow("name_"));
        group.mAvatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar_"));
        // The TypeToken gives Gson the element type, so items come back as VoipMeetingMember
        // objects rather than generic maps.
        List<VoipMeetingMember> members = GSON.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("members_")),
                new TypeToken<List<VoipMeetingMember>>() {}.getType());
        // The parsed members are copied into a CopyOnWriteArrayList, the list type the group is
        // given here.
        group.members = new CopyOnWriteArrayList<>(members);
        return group;
    }
}
