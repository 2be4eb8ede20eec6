/*
 * Creates and migrates the app's SQLite schema in one database file per value of
 * TheApp.getUserSerial, holding friends, news, profile, communities, photos, albums, messages,
 * dialogs, feedback, dialog statistics and sticker tables. SQLiteOpenHelper calls onCreate on an
 * empty file, and calls onUpgrade or onDowngrade when the stored version differs from VERSION.
 * Upgrades from 1015 onward apply each missing step in order. Older versions and any downgrade go
 * through dropAllTables, which deletes every table and rebuilds it through onCreate. Shared table
 * builders give fresh installs and upgrades the same definitions.
 */
package com.welvevik.vkfree.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welvevik.vkfree.TheApp;

import app.util.AppLog;
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    /**
     * Version stored in the database file. Raising it makes SQLiteOpenHelper call onUpgrade with
     * the old number, so each new step must be added to onUpgrade and the final schema must also
     * be written into onCreate.
     */
    private static final int VERSION = 1023;

    /**
     * A null cursor factory selects the default cursors. The file is opened lazily on the first
     * getReadableDatabase or getWritableDatabase call, and that is when onCreate, onUpgrade or
     * onDowngrade runs.
     */
    public DatabaseHelper(Context context) {
        super(context, databaseName(context), null, VERSION);
        this.context = context;
    }

    /**
     * Appends the serial to a fixed base name, so each distinct value from TheApp.getUserSerial
     * opens its own file with its own tables.
     */
    private static String databaseName(Context context) {
        return "vk2.db" + TheApp.getUserSerial(context);
    }

    /**
     * IF EXISTS keeps a schema that lacks some of these tables from throwing. onCreate then leaves
     * the file at the current schema with every row gone. A new table must be dropped here as well
     * as created in onCreate, or it would survive the drop and make its CREATE in onCreate fail
     * because the table already exists.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS friends");
        db.execSQL("DROP TABLE IF EXISTS profile");
        db.execSQL("DROP TABLE IF EXISTS news");
        db.execSQL("DROP TABLE IF EXISTS communities");
        db.execSQL("DROP TABLE IF EXISTS photos");
        db.execSQL("DROP TABLE IF EXISTS albums");
        db.execSQL("DROP TABLE IF EXISTS feedback");
        db.execSQL("DROP TABLE IF EXISTS messages_profiles");
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS dialogs");
        db.execSQL("DROP TABLE IF EXISTS dialog_stats");
        db.execSQL("DROP TABLE IF EXISTS stickers");
        db.execSQL("DROP TABLE IF EXISTS stickers_hints");
        db.execSQL("DROP TABLE IF EXISTS stickers_to_hints");

        onCreate(db);
    }

    /**
     * Shared by onCreate and the 1022 upgrade step. The statements have no IF NOT EXISTS, so they
     * throw if the tables already exist. stickers and stickers_hints take _id from the caller, and
     * a repeated _id replaces the old row. stickers_to_hints lets SQLite assign _id.
     */
    private void createStickerTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stickers (_id INTEGER PRIMARY KEY,product_id INTEGER NOT NULL,num INTEGER NOT NULL DEFAULT 0,url TEXT NOT NULL,url_bg TEXT NOT NULL,is_allowed INTEGER NOT NULL DEFAULT 1,account_name TEXT NOT NULL,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE stickers_hints (_id INTEGER PRIMARY KEY,text TEXT NOT NULL,account_name TEXT NOT NULL,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE stickers_to_hints (_id INTEGER PRIMARY KEY AUTOINCREMENT,sticker_id INTEGER NOT NULL,hint_id INTEGER NOT NULL,account_name TEXT NOT NULL,UNIQUE (_id) ON CONFLICT REPLACE)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table keys rows on its own id column with UNIQUE ON CONFLICT REPLACE. For example,
        // inserting a friend whose friend_id already exists deletes the old row and inserts the
        // new one, which gets a fresh AUTOINCREMENT _id instead of keeping the old one.
        db.execSQL("CREATE TABLE friends (_id INTEGER PRIMARY KEY AUTOINCREMENT,friend_id INTEGER NOT NULL,friend_first_name TEXT NOT NULL,friend_last_name TEXT NOT NULL,friend_online INTEGER NOT NULL,friend_avatar TEXT NOT NULL,friend_last_seen INTEGER NOT NULL,friend_order INTEGER NOT NULL,friend_platform INTEGER NOT NULL,friend_suggest TEXT NOT NULL,account_name TEXT NOT NULL,record_data TEXT,deleted INTEGER NOT NULL DEFAULT 0,friend_bdate_day INTEGER NOT NULL DEFAULT -1,friend_bdate_month INTEGER NOT NULL DEFAULT -1,friend_bdate TEXT,friend_sex INTEGER NOT NULL DEFAULT -1,UNIQUE (friend_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT,news_id TEXT NOT NULL,news_date TEXT NOT NULL,news_type INTEGER NOT NULL,news_profile TEXT NOT NULL,news_hidden INTEGER NOT NULL DEFAULT 0,account_name TEXT NOT NULL,record_data TEXT NOT NULL,deleted INTEGER NOT NULL DEFAULT 0,UNIQUE (news_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT,profile_id TEXT NOT NULL,account_name TEXT NOT NULL,record_data TEXT NOT NULL,deleted INTEGER NOT NULL DEFAULT 0,UNIQUE (profile_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE communities (_id INTEGER PRIMARY KEY AUTOINCREMENT,community_id INTEGER NOT NULL,community_avatar TEXT NOT NULL,community_type INTEGER NOT NULL,community_name TEXT NOT NULL,community_order INTEGER NOT NULL,community_time INTEGER NOT NULL DEFAULT 0,community_suggest TEXT NOT NULL,community_moderated INTEGER NOT NULL DEFAULT 0,account_name TEXT NOT NULL,record_data TEXT NOT NULL,deleted INTEGER NOT NULL DEFAULT 0,UNIQUE (community_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT,photo_id TEXT NOT NULL,album_id TEXT NOT NULL,account_name TEXT NOT NULL,record_data TEXT NOT NULL,deleted INTEGER NOT NULL DEFAULT 0,UNIQUE (photo_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT,album_id TEXT NOT NULL,album_title TEXT NOT NULL,account_name TEXT NOT NULL,record_data TEXT NOT NULL,deleted INTEGER NOT NULL DEFAULT 0,UNIQUE (album_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,message_id INTEGER NOT NULL,dialog_id TEXT NOT NULL,message_date INTEGER NOT NULL,message_text TEXT,account_name TEXT NOT NULL,record_data TEXT NOT NULL,deleted INTEGER NOT NULL DEFAULT 0,UNIQUE (message_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE dialogs (_id INTEGER PRIMARY KEY AUTOINCREMENT,dialog_id INTEGER NOT NULL,dialog_profile TEXT NOT NULL,dialog_date TEXT NOT NULL,account_name TEXT NOT NULL,record_data TEXT NOT NULL,deleted INTEGER NOT NULL DEFAULT 0,UNIQUE (dialog_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE messages_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT,dialog_id TEXT NOT NULL,account_name TEXT NOT NULL,record_data TEXT NOT NULL,deleted INTEGER NOT NULL DEFAULT 0,UNIQUE (dialog_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE feedback (_id INTEGER PRIMARY KEY AUTOINCREMENT,feedback_id TEXT NOT NULL,feedback_type INTEGER NOT NULL,feedback_date INTEGER NOT NULL,feedback_profile TEXT NOT NULL,account_name TEXT NOT NULL,record_data TEXT NOT NULL,deleted INTEGER NOT NULL DEFAULT 0,UNIQUE (feedback_id) ON CONFLICT REPLACE)");
        createDialogStatsTable(db);
        createStickerTables(db);
    }

    private void createDialogStatsTable(SQLiteDatabase db) {
        // _id is TEXT supplied by the caller rather than generated, and a second row with the same
        // _id replaces the first.
        db.execSQL("CREATE TABLE dialog_stats (_id TEXT PRIMARY KEY,dialog_id INTEGER NOT NULL,time DATETIME NOT NULL,type INTEGER NOT NULL,words_in INTEGER NOT NULL DEFAULT 0,words_out INTEGER NOT NULL DEFAULT 0,account_name TEXT NOT NULL,UNIQUE (_id) ON CONFLICT REPLACE)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Later columns are not reversed one by one. Any downgrade discards all data and rebuilds
        // at this helper's schema.
        AppLog.verbose(256, "onDowngrade() from " + oldVersion + " to " + newVersion);

        dropAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.verbose(256, "onUpgrade() from " + oldVersion + " to " + newVersion);

        // Databases older than 1015 are rebuilt from scratch
        if (oldVersion < 1015) {
            dropAllTables(db);
            return;
        }

        // The steps are cumulative. From 1016, the community column, the message wipe,
        // dialog_stats and the sticker tables are all added in that order. From 1022, only the
        // is_allowed check runs.
        if (oldVersion < 1016) {
            addFriendBirthdayColumns(db);
        }
        // Below 1017 the column is added unconditionally. At 1017 it is added only when hasColumn
        // finds it missing, because ALTER TABLE ADD COLUMN throws on an existing column.
        if (oldVersion < 1017
                || (oldVersion < 1018 && !hasColumn(db, "communities", "community_moderated"))) {
            addCommunityModeratedColumn(db);
        }
        if (oldVersion < 1020) {
            // Empties the three message tables but keeps their structure and the rest of the data.
            db.execSQL("DELETE FROM messages_profiles");
            db.execSQL("DELETE FROM messages");
            db.execSQL("DELETE FROM dialogs");
        }
        if (oldVersion < 1021) {
            createDialogStatsTable(db);
        }

        // From 1022 the sticker tables already exist, so creating them again would throw. Instead,
        // is_allowed is added when the stickers table lacks it.
        if (oldVersion < 1022) {
            createStickerTables(db);
        } else if (!hasColumn(db, "stickers", "is_allowed")) {
            addStickerAllowedColumn(db);
        }
    }

    /**
     * ALTER TABLE needs a default for a NOT NULL column, so existing friend rows get -1.
     * friend_bdate stays nullable.
     */
    private void addFriendBirthdayColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE friends ADD COLUMN friend_bdate_day INTEGER NOT NULL DEFAULT -1");
        db.execSQL("ALTER TABLE friends ADD COLUMN friend_bdate_month INTEGER NOT NULL DEFAULT -1");
        db.execSQL("ALTER TABLE friends ADD COLUMN friend_bdate TEXT");
        db.execSQL("ALTER TABLE friends ADD COLUMN friend_sex INTEGER NOT NULL DEFAULT -1");
    }

    private void addCommunityModeratedColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE communities ADD COLUMN community_moderated INTEGER NOT NULL DEFAULT 0");
    }

    private void addStickerAllowedColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE stickers ADD COLUMN is_allowed INTEGER NOT NULL DEFAULT 1");
    }

    /**
     * Opens a cursor over the whole table only to read its column names, then compares them
     * exactly and case-sensitively. Returns false when no name matches. The table must exist, or
     * the query throws.
     */
    private static boolean hasColumn(SQLiteDatabase db, String table, String columnName) {
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        String[] columns = cursor.getColumnNames();
        boolean result = false;

        for (String column : columns) {
            if (TextUtils.equals(column, columnName)) {
                result = true;
                break;
            }
        }

        cursor.close();

        return result;
    }
}
