package com.foreverht.db.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;

import java.util.concurrent.Executor;

/**
 * Base of the services that keep the app's data in its SQLite database; the schema is here.
 */
public abstract class DbService {

    private static final String DB_NAME = "atwork.db";
    /**
     * onCreate builds these tables only on a fresh database. An existing database at a lower
     * version goes through onUpgrade instead.
     */
    private static final int DB_VERSION = 1;

    /** Where the services run their database work off the main thread. */
    protected static final Executor dbExecutor = ExecutorHolder.getExecutor();

    private static DbHelper sHelper;
    private static Context sHelperContext;

    /**
     * The first call on a helper opens the file and, if it is new, runs onCreate. That can take a
     * while, which is why the services do their work on dbExecutor.
     */
    public static SQLiteDatabase getDatabase() {
        synchronized (DbService.class) {
            // A new application context (a new process, or a new test) opens the database anew.
            if (sHelper == null || sHelperContext != AtworkApplication.appContext) {
                sHelperContext = AtworkApplication.appContext;
                sHelper = new DbHelper(sHelperContext);
            }
            // SQLiteOpenHelper keeps the database it opened, so later calls through the same
            // helper share one connection. That lets the services call getDatabase inside each
            // other's transactions.
            return sHelper.getWritableDatabase();
        }
    }

    /**
     * Owns the schema. Every table here is written with insert-or-replace by its service, so a row
     * is always replaced whole.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user_ (user_id_ TEXT PRIMARY KEY, domain_id_ TEXT, username_ TEXT, name_ TEXT,"
                    + " avatar_ TEXT, gender_ TEXT, birthday_ TEXT, mobile_ TEXT, email_ TEXT, status_ TEXT, pinyin_ TEXT)");
            db.execSQL("CREATE TABLE voip_meeting_group_ (meeting_id_ TEXT PRIMARY KEY, name_ TEXT, avatar_ TEXT, members_ TEXT)");
            // Keyed by user and organisation code, so each user holds each organisation once.
            db.execSQL("CREATE TABLE organization_ (user_id_ TEXT, org_code_ TEXT, name_ TEXT, detail_ TEXT,"
                    + " owner_ TEXT, logo_ TEXT, sort_order_ INTEGER, PRIMARY KEY (user_id_, org_code_))");
            db.execSQL("CREATE TABLE employee_ (user_id_ TEXT, org_code_ TEXT, domain_id_ TEXT, position_ TEXT,"
                    + " department_ TEXT, type_ TEXT, data_ TEXT, PRIMARY KEY (user_id_, org_code_))");
            // The favourite contacts of each user who logged in here (the contacts tab lists them).
            db.execSQL("CREATE TABLE contact_ (owner_id_ TEXT, user_id_ TEXT, PRIMARY KEY (owner_id_, user_id_))");
            db.execSQL("CREATE TABLE app_ (app_id_ TEXT PRIMARY KEY, org_id_ TEXT, group_id_ TEXT, group_name_ TEXT,"
                    + " type_ TEXT, name_ TEXT, entry_ TEXT, icon_ TEXT, package_name_ TEXT, download_url_ TEXT, enforce_level_ TEXT)");
            // json_ holds the whole entry. The other columns are what queries select on and what
            // this device knows of the download.
            db.execSQL("CREATE TABLE dropbox_ (file_id_ TEXT PRIMARY KEY, source_type_ TEXT, source_id_ TEXT, json_ TEXT,"
                    + " download_status_ TEXT, downloaded_size_ INTEGER, local_path_ TEXT)");
            // The files that chats brought to or sent from this device.
            db.execSQL("CREATE TABLE file_ (path_ TEXT PRIMARY KEY, type_ TEXT, size_ INTEGER, from_ TEXT, to_ TEXT,"
                    + " media_id_ TEXT, is_download_ INTEGER)");
            // Which repliers of each bing have been acknowledged.
            db.execSQL("CREATE TABLE bing_ack_ (bing_id_ TEXT PRIMARY KEY, ack_ids_ TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
