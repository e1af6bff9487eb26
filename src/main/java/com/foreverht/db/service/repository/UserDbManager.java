package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.foreverht.db.service.DbService;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * The users table.
 */
public class UserDbManager extends DbService {

    private static final UserDbManager INSTANCE = new UserDbManager();

    public static UserDbManager getInstance() {
        return INSTANCE;
    }

    public void insertOrUpdate(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id_", user.mUserId);
        values.put("domain_id_", user.mDomainId);
        values.put("username_", user.mUsername);
        values.put("name_", user.mName);
        values.put("avatar_", user.mAvatar);
        values.put("gender_", user.mGender);
        values.put("birthday_", user.mBirthday);
        values.put("mobile_", user.mPhone);
        values.put("email_", user.mEmail);
        getDatabase().insertWithOnConflict("user_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public User queryByUsername(String username) {
        try (Cursor cursor = getDatabase().query("user_", null, "username_ = ?", new String[]{username}, null, null, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    public User queryById(String userId) {
        try (Cursor cursor = getDatabase().query("user_", null, "user_id_ = ?", new String[]{userId}, null, null, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    private User fromCursor(Cursor cursor) {
        User user = new User();
        user.mUserId = cursor.getString(cursor.getColumnIndexOrThrow("user_id_"));
        user.mDomainId = cursor.getString(cursor.getColumnIndexOrThrow("domain_id_"));
        user.mUsername = cursor.getString(cursor.getColumnIndexOrThrow("username_"));
        user.mName = cursor.getString(cursor.getColumnIndexOrThrow("name_"));
        user.mAvatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar_"));
        user.mGender = cursor.getString(cursor.getColumnIndexOrThrow("gender_"));
        user.mBirthday = cursor.getString(cursor.getColumnIndexOrThrow("birthday_"));
        user.mPhone = cursor.getString(cursor.getColumnIndexOrThrow("mobile_"));
        user.mEmail = cursor.getString(cursor.getColumnIndexOrThrow("email_"));
        return user;
    }
}
