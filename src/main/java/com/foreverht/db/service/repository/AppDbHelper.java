/*
 * Stores App objects in the app_ table and reads them back as the right App subclass. saveApps
 * replaces the rows of each organisation that appears in the list within one transaction, and
 * every query method goes through query, which rebuilds an App from each row by its stored type.
 * toValues and query must stay in step: each column one writes the other reads, with the package
 * name and download URL columns used only for NativeApp.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.foreverht.db.service.DbService;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.type.AppEnforceLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps table: the apps of the login user's list, as the server last answered them.
 */
public class AppDbHelper extends DbService {

    /**
     * The table named by every statement in this class.
     */
    private static final String TABLE = "app_";

    private static final AppDbHelper INSTANCE = new AppDbHelper();

    public static AppDbHelper getInstance() {
        return INSTANCE;
    }

    /** Makes the apps the only ones kept of their organisations. */
    public boolean saveApps(List<App> apps) {
        SQLiteDatabase db = getDatabase();
        // Deletes and inserts share one transaction, so readers never see an organisation with its
        // old apps gone and its new ones not yet in.
        db.beginTransaction();
        try {
            // All deletes run before any insert, so apps of the same organisation in the list
            // don't wipe each other: with two apps of org A, A's rows are deleted twice, then both
            // apps are inserted.
            for (App app : apps) {
                db.delete(TABLE, "org_id_ = ?", new String[]{String.valueOf(app.mOrgId)});
            }
            for (App app : apps) {
                db.insertWithOnConflict(TABLE, null, toValues(app), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Only reached when every statement succeeded; a RuntimeException skips it, so
            // endTransaction rolls the deletes back as well and the method returns false.
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public List<App> queryAppsByOrg(String orgId) {
        return query("org_id_ = ?", new String[]{String.valueOf(orgId)});
    }

    public List<App> queryAppsByGroup(String groupId) {
        return query("group_id_ = ?", new String[]{String.valueOf(groupId)});
    }

    /** The apps whose name contains the keyword. */
    public List<App> searchApps(String keyword) {
        // The keyword is wrapped in % on both sides, so "mail" matches a name such as "Webmail".
        return query("name_ LIKE ?", new String[]{"%" + keyword + "%"});
    }

    /** The app that the list starts with, or null when none is kept. */
    public App queryDefaultApp() {
        // Reads every kept row, ordered by rowid by query, and takes the first.
        List<App> apps = query(null, null);
        return apps.isEmpty() ? null : apps.get(0);
    }

    public boolean deleteAppsByOrg(String orgId) {
        getDatabase().delete(TABLE, "org_id_ = ?", new String[]{String.valueOf(orgId)});
        // Returns true whatever number of rows was removed, including none.
        return true;
    }

    /** False when no such app was kept. */
    public boolean deleteApp(String appId) {
        // delete gives the number of rows removed; app_id_ is the primary key, so that is 0 or 1.
        return getDatabase().delete(TABLE, "app_id_ = ?", new String[]{String.valueOf(appId)}) > 0;
    }

    private List<App> query(String selection, String[] args) {
        List<App> apps = new ArrayList<>();
        // Every query orders by rowid; the cursor is closed by try-with-resources even when
        // reading a column throws.
        try (Cursor cursor = getDatabase().query(TABLE, null, selection, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                // App.newApp picks the subclass from the stored type; when it gives null the row
                // is skipped, so an unknown type drops that app from the result instead of failing
                // the query.
                App app = App.newApp(cursor.getString(cursor.getColumnIndexOrThrow("type_")));
                if (app == null) {
                    continue;
                }
                app.mAppId = cursor.getString(cursor.getColumnIndexOrThrow("app_id_"));
                app.mOrgId = cursor.getString(cursor.getColumnIndexOrThrow("org_id_"));
                app.mGroupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id_"));
                app.mGroupName = cursor.getString(cursor.getColumnIndexOrThrow("group_name_"));
                app.mAppName = cursor.getString(cursor.getColumnIndexOrThrow("name_"));
                app.mEntry = cursor.getString(cursor.getColumnIndexOrThrow("entry_"));
                app.mIcon = cursor.getString(cursor.getColumnIndexOrThrow("icon_"));
                // The column holds "enforce" or null, as written by toValues, and
                // AppEnforceLevel.fromString turns that text back into a level.
                app.mEnforceLevel = AppEnforceLevel.fromString(cursor.getString(cursor.getColumnIndexOrThrow("enforce_level_")));
                // Only NativeApp has the package name and download URL; for other types those
                // columns are ignored.
                if (app instanceof NativeApp) {
                    ((NativeApp) app).mPackageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name_"));
                    ((NativeApp) app).mDownloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("download_url_"));
                }
                apps.add(app);
            }
        }
        return apps;
    }

    private static ContentValues toValues(App app) {
        ContentValues values = new ContentValues();
        values.put("app_id_", app.mAppId);
        values.put("org_id_", app.mOrgId);
        values.put("group_id_", app.mGroupId);
        values.put("group_name_", app.mGroupName);
        // getType() is the text that App.newApp receives back in query to choose the subclass.
        values.put("type_", app.getType());
        values.put("name_", app.mAppName);
        values.put("entry_", app.mEntry);
        values.put("icon_", app.mIcon);
        // Any level other than Enforce is stored as null.
        values.put("enforce_level_", app.mEnforceLevel == AppEnforceLevel.Enforce ? "enforce" : null);
        if (app instanceof NativeApp) {
            values.put("package_name_", ((NativeApp) app).mPackageName);
            values.put("download_url_", ((NativeApp) app).mDownloadUrl);
        }
        return values;
    }
}
