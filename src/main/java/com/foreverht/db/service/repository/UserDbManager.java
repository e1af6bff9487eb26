/*
 * Keeps users in user_ and each owner's favourite contacts in contact_, which holds only owner and
 * user id pairs. Contact lists join contact_ back to user_ for the details, so setContact stores
 * the user before linking them. replaceContacts rebuilds an owner's list by running setContact for
 * each user inside one transaction.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.foreverht.db.service.DbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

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
        values.put("status_", user.mStatus);
        values.put("pinyin_", user.mPinyin);
        // user_id_ is the primary key, so the whole row is replaced; fields null in the User
        // overwrite stored values with null.
        getDatabase().insertWithOnConflict("user_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public User queryByUsername(String username) {
        // username_ is not a key, so several rows can match; the first one the cursor yields is
        // returned, with no order asked for.
        try (Cursor cursor = getDatabase().query("user_", null, "username_ = ?", new String[]{username}, null, null, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    public User queryById(String userId) {
        // user_id_ is the primary key, so there is at most one row.
        try (Cursor cursor = getDatabase().query("user_", null, "user_id_ = ?", new String[]{userId}, null, null, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    /** The login user's favourite contacts, by name. */
    public List<User> queryAllUsers() {
        // The owner is the login user; with no login user the list is empty and no query runs.
        String ownerId = AtworkApplication.getLoginUserId(AtworkApplication.appContext);
        List<User> users = new ArrayList<>();
        if (ownerId == null) {
            return users;
        }
        // The join leaves out contact rows whose user has no user_ row; results sort by pinyin,
        // then name.
        try (Cursor cursor = getDatabase().rawQuery("SELECT u.* FROM user_ u JOIN contact_ c ON u.user_id_ = c.user_id_"
                + " WHERE c.owner_id_ = ? ORDER BY u.pinyin_, u.name_", new String[]{ownerId})) {
            while (cursor.moveToNext()) {
                users.add(fromCursor(cursor));
            }
        }
        return users;
    }

    /** Stores the user and adds them to the owner's favourite contacts, or takes them off. */
    public void setContact(String ownerId, User user, boolean contact) {
        if (contact) {
            // The user row is written first so that queryAllUsers can join the new link to its
            // details.
            insertOrUpdate(user);
            ContentValues values = new ContentValues();
            values.put("owner_id_", ownerId);
            values.put("user_id_", user.mUserId);
            getDatabase().insertWithOnConflict("contact_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            // Only the link goes; the user_ row stays for other owners and for lookups by id or
            // username.
            getDatabase().delete("contact_", "owner_id_ = ? AND user_id_ = ?", new String[]{ownerId, user.mUserId});
        }
    }

    /** Makes these users the owner's only favourite contacts. */
    public void replaceContacts(String ownerId, List<User> users) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Clears every link of the owner, so users not in the list stop being contacts.
            db.delete("contact_", "owner_id_ = ?", new String[]{ownerId});
            for (User user : users) {
                // setContact runs on this thread against the database getDatabase returns, so its
                // writes commit or roll back with this transaction.
                setContact(ownerId, user, true);
            }
            // An exception skips this, so endTransaction rolls back and the previous contacts
            // remain.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Columns are found by name, so this also reads the u.* rows of the join in queryAllUsers.
     */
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
        user.mStatus = cursor.getString(cursor.getColumnIndexOrThrow("status_"));
        user.mPinyin = cursor.getString(cursor.getColumnIndexOrThrow("pinyin_"));
        return user;
    }
}
