package com.welvevik.vkfree.storage;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import api.VkSession;

import app.util.AppLog;
import app.util.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class VKProvider extends ContentProvider {

    /**
     * Built once when the class loads and shared by every call. match() returns
     * UriMatcher.NO_MATCH (-1) for an unregistered path, and each switch below sends that to its
     * exception branch.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Assigned in onCreate and read by every data method to obtain the database.
     */
    private DatabaseHelper dbHelper;

    // Builder used by query(); photo uris are not served here.
    private QueryBuilder buildQueryForMatch(Uri uri, int match) {
        // Maps a code that query() has already computed to a builder, instead of matching the uri
        // again. The statistics and sticker search codes never get here because query() handles
        // them first. Any other unlisted code, including NO_MATCH, ends in the exception.
        QueryBuilder qb = new QueryBuilder();
        switch (match) {
            case 100:
                qb.from("friends");
                break;
            case 101:
                // For an item path such as friends/42, the id that
                // StorageContract.Friends.getIdFromUri extracts is bound to the ? of friend_id=?,
                // narrowing the builder to that row. Every other item code in this switch follows
                // the same pattern with its own id column.
                String user_id = StorageContract.Friends.getIdFromUri(uri);
                qb.from("friends");
                qb.where("friend_id=?", user_id);
                break;
            case 300:
                qb.from("profile");
                break;
            case 301:
                String profile_id = StorageContract.Profiles.getIdFromUri(uri);
                qb.from("profile");
                qb.where("profile_id=?", profile_id);
                break;
            case 400:
                qb.from("communities");
                break;
            case 401:
                String com_id = StorageContract.Communities.getIdFromUri(uri);
                qb.from("communities");
                qb.where("community_id=?", com_id);
                break;
            case 1300:
                qb.from("stickers");
                break;
            case 1400:
                qb.from("stickers_hints");
                break;
            case 1500:
                qb.from("stickers_to_hints");
                break;
            case 200:
                qb.from("news");
                break;
            case 201:
                String news_id = StorageContract.News.getIdFromUri(uri);
                qb.from("news");
                qb.where("news_id=?", news_id);
                break;
            case 700:
                qb.from("albums");
                break;
            case 701:
                String album_id = StorageContract.Albums.getIdFromUri(uri);
                qb.from("albums");
                qb.where("album_id=?", album_id);
                break;
            case 800:
                qb.from("messages_profiles");
                break;
            case 801:
                String message_profile_id = StorageContract.MessagesProfiles.getIdFromUri(uri);
                qb.from("messages_profiles");
                qb.where("dialog_id=?", message_profile_id);
                break;
            case 900:
                qb.from("messages");
                break;
            case 901:
                String message_id = StorageContract.Messages.getIdFromUri(uri);
                qb.from("messages");
                qb.where("message_id=?", message_id);
                break;
            case 1100:
                qb.from("dialogs");
                break;
            case 1101:
                String dialog_id = StorageContract.Dialogs.getIdFromUri(uri);
                qb.from("dialogs");
                qb.where("dialog_id= ?", dialog_id);
                break;
            case 1000:
                qb.from("feedback");
                break;
            case 1001:
                String feedback_id = StorageContract.Feedback.getIdFromUri(uri);
                qb.from("feedback");
                qb.where("feedback_id=?", feedback_id);
                break;
            case 1200:
                qb.from("dialog_stats");
                break;
            case 1201:
                String stats_id = StorageContract.Dialogs.getIdFromUri(uri);
                qb.from("dialog_stats");
                qb.where("_id= ?", stats_id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return qb;
    }

    // Builder used by delete() and update().
    private QueryBuilder buildQuery(Uri uri) {
        QueryBuilder qb = new QueryBuilder();
        // Matches the uri itself. Besides the tables query() serves, this map also accepts the
        // photos codes 500 and 501, so photos rows can be updated and deleted even though query()
        // rejects them. Codes 1202–1204 and 1401 have no case here, so an update or delete on them
        // throws.
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case 100:
                qb.from("friends");
                break;
            case 101:
                String user_id = StorageContract.Friends.getIdFromUri(uri);
                qb.from("friends");
                qb.where("friend_id=?", user_id);
                break;
            case 300:
                qb.from("profile");
                break;
            case 301:
                String profile_id = StorageContract.Profiles.getIdFromUri(uri);
                qb.from("profile");
                qb.where("profile_id=?", profile_id);
                break;
            case 400:
                qb.from("communities");
                break;
            case 401:
                String com_id = StorageContract.Communities.getIdFromUri(uri);
                qb.from("communities");
                qb.where("community_id=?", com_id);
                break;
            case 1300:
                qb.from("stickers");
                break;
            case 1400:
                qb.from("stickers_hints");
                break;
            case 1500:
                qb.from("stickers_to_hints");
                break;
            case 500:
                qb.from("photos");
                break;
            case 501:
                String photo_id = StorageContract.Photos.getIdFromUri(uri);
                qb.from("photos");
                qb.where("photo_id=?", photo_id);
                break;
            case 200:
                qb.from("news");
                break;
            case 201:
                String news_id = StorageContract.News.getIdFromUri(uri);
                qb.from("news");
                qb.where("news_id=?", news_id);
                break;
            case 700:
                qb.from("albums");
                break;
            case 701:
                String album_id = StorageContract.Albums.getIdFromUri(uri);
                qb.from("albums");
                qb.where("album_id=?", album_id);
                break;
            case 800:
                qb.from("messages_profiles");
                break;
            case 801:
                String message_profile_id = StorageContract.MessagesProfiles.getIdFromUri(uri);
                qb.from("messages_profiles");
                qb.where("dialog_id=?", message_profile_id);
                break;
            case 900:
                qb.from("messages");
                break;
            case 901:
                String message_id = StorageContract.Messages.getIdFromUri(uri);
                qb.from("messages");
                qb.where("message_id=?", message_id);
                break;
            case 1100:
                qb.from("dialogs");
                break;
            case 1101:
                String dialog_id = StorageContract.Dialogs.getIdFromUri(uri);
                qb.from("dialogs");
                qb.where("dialog_id= ?", dialog_id);
                break;
            case 1000:
                qb.from("feedback");
                break;
            case 1001:
                String feedback_id = StorageContract.Feedback.getIdFromUri(uri);
                qb.from("feedback");
                qb.where("feedback_id=?", feedback_id);
                break;
            case 1200:
                qb.from("dialog_stats");
                break;
            case 1201:
                String stats_id = StorageContract.DialogStats.getIdFromUri(uri);
                qb.from("dialog_stats");
                qb.where("_id= ?", stats_id);
                break;
            default:
                // Putting the numeric match in the message shows whether the path was unknown (-1)
                // or registered but not writable, such as 1202.
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
        }

        return qb;
    }

    /**
     * "*" matches any text within a single path segment, so "friends/abc" yields 101 while
     * "friends/abc/def" yields no match. The statistics views (1202–1204) and the sticker search
     * (1401) have no id variant and are handled only by query().
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.welvevik.vkfree";

        matcher.addURI(authority, "friends", 100);
        matcher.addURI(authority, "friends/*", 101);
        matcher.addURI(authority, "news", 200);
        matcher.addURI(authority, "news/*", 201);
        matcher.addURI(authority, "profiles", 300);
        matcher.addURI(authority, "profiles/*", 301);
        matcher.addURI(authority, "communities", 400);
        matcher.addURI(authority, "communities/*", 401);
        matcher.addURI(authority, "photos", 500);
        matcher.addURI(authority, "photos/*", 501);
        matcher.addURI(authority, "albums", 700);
        matcher.addURI(authority, "albums/*", 701);
        matcher.addURI(authority, "messages_profiles", 800);
        matcher.addURI(authority, "messages_profiles/*", 801);
        matcher.addURI(authority, "messages", 900);
        matcher.addURI(authority, "messages/*", 901);
        matcher.addURI(authority, "feedback", 1000);
        matcher.addURI(authority, "feedback/*", 1001);
        matcher.addURI(authority, "dialogs", 1100);
        matcher.addURI(authority, "dialogs/*", 1101);
        matcher.addURI(authority, "dialogs_stats", 1200);
        matcher.addURI(authority, "dialogs_stats/*", 1201);
        matcher.addURI(authority, "dialogs_stats_day", 1202);
        matcher.addURI(authority, "dialogs_stats_month", 1203);
        matcher.addURI(authority, "dialogs_stats_count", 1204);
        matcher.addURI(authority, "stickers", 1300);
        matcher.addURI(authority, "stickers_hints", 1400);
        matcher.addURI(authority, "stickers_to_hints", 1500);
        matcher.addURI(authority, "stickers_hints_search", 1401);
        return matcher;
    }

    /**
     * Returns the active session user id, which is stored in and compared against account_name;
     * the uri argument is not consulted. With escapeQuotes set, each single quote is doubled so
     * the value can sit inside a '...' SQL literal; for example o'k becomes o''k. A null id stays
     * null.
     */
    private String getAccountName(Uri uri, boolean escapeQuotes) {
        String accountName = VkSession.getInstance().getActiveUserId();
        if (escapeQuotes && accountName != null) {
            accountName = accountName.replace("'", "''");
        }
        return accountName;
    }

    /**
     * Tells the ContentResolver that data under uri changed. Cursors from query() that registered
     * this uri or one of its ancestors receive the change, because setNotificationUri also listens
     * for descendants.
     */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Runs all operations inside one transaction on the writable database. Each operation calls
     * back into this provider and receives the results array filled so far, which lets an
     * operation refer back to an earlier result by its index. If any operation throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the earlier operations.
     * Notifications those operations already sent are not withdrawn.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Only the friends collection (100) supports bulk insert; any other uri throws before a
        // row is written.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case 100: {
                // All rows share one transaction, so either every row is committed or none is if
                // any bind or execute throws. In that failing case the exception propagates and
                // the notification after the block is skipped.
                db.beginTransaction();
                try {
                    String sql = "insert into friends(friend_id,friend_first_name,friend_last_name,friend_avatar,"
                            + "friend_online,friend_last_seen,friend_order,friend_platform,friend_sex,friend_bdate,"
                            + "friend_bdate_month,friend_bdate_day,friend_suggest,account_name)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    // The statement is compiled once and rebound for each row, so the SQL is
                    // parsed a single time. Each bind replaces the previous row's value at that
                    // index.
                    SQLiteStatement stmt = db.compileStatement(sql);
                    // Every row gets the current session user as its owner, and any account_name
                    // key in the supplied values is never read. A null user id makes bindString at
                    // index 14 throw, which rolls back the whole batch.
                    String my_account = getAccountName(uri, false);
                    final int len = values.length;
                    for (int i = 0; i < len; i++) {
                        ContentValues value = values[i];
                        // Each listed key must be present. bindString throws
                        // IllegalArgumentException for a null string. A missing or non-numeric
                        // numeric key makes getAsLong return null, which throws
                        // NullPointerException when unboxed for bindLong.
                        stmt.bindString(1, value.getAsString("friend_id"));
                        stmt.bindString(2, value.getAsString("friend_first_name"));
                        stmt.bindString(3, value.getAsString("friend_last_name"));
                        stmt.bindString(4, value.getAsString("friend_avatar"));
                        stmt.bindLong(5, value.getAsLong("friend_online"));
                        stmt.bindLong(6, value.getAsLong("friend_last_seen"));
                        stmt.bindLong(7, value.getAsLong("friend_order"));
                        stmt.bindLong(8, value.getAsLong("friend_platform"));
                        stmt.bindLong(9, value.getAsLong("friend_sex"));
                        stmt.bindString(10, value.getAsString("friend_bdate"));
                        stmt.bindLong(11, value.getAsLong("friend_bdate_month"));
                        stmt.bindLong(12, value.getAsLong("friend_bdate_day"));
                        stmt.bindString(13, value.getAsString("friend_suggest"));
                        stmt.bindString(14, my_account);
                        stmt.execute();
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                notifyChange(uri);
                // Returns the number of rows supplied. That equals the number inserted, since any
                // failure would have thrown before reaching this line.
                return values.length;
            }

            default: {
                throw new UnsupportedOperationException("unsupported uri: " + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The account is read once and used both in the log line and as the owner condition.
        String accountName = getAccountName(uri, false);
        AppLog.verbose(256, "delete(uri=" + uri + ", account=" + accountName + ")");
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        QueryBuilder qb = buildQuery(uri);
        int match = URI_MATCHER.match(uri);
        // Deletes on profile (300, 301) and the three sticker tables get no account_name
        // condition, so they reach rows of any account. On every other table a delete removes only
        // the active user's rows.
        if (match != 300 && match != 301
                && match != 1300 && match != 1400
                && match != 1500) {
            qb.where("account_name=?", accountName);
        }
        // The caller's selection and its ? arguments are added after the table, id and account
        // conditions already in the builder.
        qb.where(selection, selectionArgs);
        int ret = qb.delete(db);
        // The notification is sent whether or not any row was deleted.
        notifyChange(uri);
        return ret;
    }

    /**
     * Hands out the writable database directly. Statements run on it bypass the account conditions
     * and change notifications that the provider methods add.
     */
    public SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes get a "dir" type and item codes an "item" type; the sticker tables
        // register only collection paths, so they have only dir types. Codes 1202–1204 and 1401
        // have no type and throw, as does any unknown path.
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case 100:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.friend";
            case 101:
                return "vnd.android.cursor.item/vnd.welvevik.vk.friend";
            case 300:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.profile";
            case 301:
                return "vnd.android.cursor.item/vnd.welvevik.vk.profile";
            case 400:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.community";
            case 401:
                return "vnd.android.cursor.item/vnd.welvevik.vk.community";
            case 1300:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.stickers";
            case 1400:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.stickers_hints";
            case 1500:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.stickers_to_hints";
            case 200:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.news";
            case 201:
                return "vnd.android.cursor.item/vnd.welvevik.vk.news";
            case 700:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.album";
            case 701:
                return "vnd.android.cursor.item/vnd.welvevik.vk.album";
            case 500:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.photo";
            case 501:
                return "vnd.android.cursor.item/vnd.welvevik.vk.photo";
            case 800:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.messages_profiles";
            case 801:
                return "vnd.android.cursor.item/vnd.welvevik.vk.messages_profiles";
            case 900:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.message";
            case 901:
                return "vnd.android.cursor.item/vnd.welvevik.vk.message";
            case 1100:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.dialog";
            case 1101:
                return "vnd.android.cursor.item/vnd.welvevik.vk.dialog";
            case 1000:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.feedback";
            case 1001:
                return "vnd.android.cursor.item/vnd.welvevik.vk.feedback";
            case 1200:
                return "vnd.android.cursor.dir/vnd.welvevik.vk.dialog_stats";
            case 1201:
                return "vnd.android.cursor.item/vnd.welvevik.vk.dialog_stats";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Because values.toString() runs first, a null values map throws before anything is
        // written.
        AppLog.verbose(256, "insert(uri=" + uri + ", values=" + values.toString() + ", account=" + getAccountName(uri, false) + ")");
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri resultUri;
        final int match = URI_MATCHER.match(uri);
        // The caller's own ContentValues object is modified here. The account_name put happens for
        // every code, including ones that the switch then rejects.
        if (match != 300 && match != 301) {
            values.put("account_name", getAccountName(uri, false));
        } else {
            // no owner
            values.put("account_name", "");
        }
        // Only collection codes insert; an item uri such as friends/42 falls to the default
        // branch. insertOrThrow raises SQLException instead of returning -1, so a failed insert
        // skips both the notification and the result uri.
        switch (match) {
            case 100: {
                db.insertOrThrow("friends", null, values);
                notifyChange(uri);
                // The result uri is built from the id column the caller supplied, not from the
                // SQLite row id that insertOrThrow returns. For example, a friend_id of 42 gives
                // whatever StorageContract.Friends.buildPathUri makes of "42".
                resultUri = StorageContract.Friends.buildPathUri(values.getAsString("friend_id"));
                break;
            }
            case 300: {
                db.insertOrThrow("profile", null, values);
                notifyChange(uri);
                resultUri = StorageContract.Profiles.buildPathUri(values.getAsString("profile_id"));
                break;
            }
            case 400: {
                db.insertOrThrow("communities", null, values);
                notifyChange(uri);
                resultUri = StorageContract.Communities.buildPathUri(values.getAsString("community_id"));
                break;
            }
            case 500: {
                db.insertOrThrow("photos", null, values);
                notifyChange(uri);
                resultUri = StorageContract.Photos.buildPathUri(values.getAsString("photo_id"));
                break;
            }
            case 1300: {
                db.insertOrThrow("stickers", null, values);
                notifyChange(uri);
                // The three sticker tables and dialog_stats build their result uri from the _id
                // value in the inserted values.
                resultUri = StorageContract.Stickers.buildPathUri(values.getAsString("_id"));
                break;
            }
            case 1400: {
                db.insertOrThrow("stickers_hints", null, values);
                notifyChange(uri);
                resultUri = StorageContract.StickersHints.buildPathUri(values.getAsString("_id"));
                break;
            }
            case 1500: {
                db.insertOrThrow("stickers_to_hints", null, values);
                notifyChange(uri);
                resultUri = StorageContract.StickersToHints.buildPathUri(values.getAsString("_id"));
                break;
            }
            case 200: {
                db.insertOrThrow("news", null, values);
                notifyChange(uri);
                resultUri = StorageContract.News.buildPathUri(values.getAsString("news_id"));
                break;
            }
            case 700: {
                db.insertOrThrow("albums", null, values);
                notifyChange(uri);
                resultUri = StorageContract.Albums.buildPathUri(values.getAsString("album_id"));
                break;
            }
            case 800: {
                db.insertOrThrow("messages_profiles", null, values);
                notifyChange(uri);
                resultUri = StorageContract.MessagesProfiles.buildPathUri(values.getAsString("dialog_id"));
                break;
            }
            case 900: {
                db.insertOrThrow("messages", null, values);
                notifyChange(uri);
                resultUri = StorageContract.Messages.buildPathUri(values.getAsString("message_id"));
                break;
            }
            case 1100: {
                db.insertOrThrow("dialogs", null, values);
                notifyChange(uri);
                resultUri = StorageContract.Dialogs.buildPathUri(values.getAsString("dialog_id"));
                break;
            }
            case 1000: {
                db.insertOrThrow("feedback", null, values);
                notifyChange(uri);
                resultUri = StorageContract.Feedback.buildPathUri(values.getAsString("feedback_id"));
                break;
            }
            case 1200: {
                db.insertOrThrow("dialog_stats", null, values);
                notifyChange(uri);
                resultUri = StorageContract.DialogStats.buildPathUri(values.getAsString("_id"));
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
            }
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // Does no database work; the database is first requested by the data methods through
        // dbHelper.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // No path is served as a file, so every uri, matched or not, ends in the exception.
        switch (URI_MATCHER.match(uri)) {
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        final int match = URI_MATCHER.match(uri);
        // The log string is built only when that level is enabled, so ordinary queries skip the
        // Arrays.toString work.
        if (AppLog.isLoggable(16, 256)) {
            AppLog.verbose(256, "uri=" + uri + " match=" + match + " proj=" + Arrays.toString(projection) + " selection=" + selection
                    + " args=" + Arrays.toString(selectionArgs) + ")");
        }

        Cursor c;
        switch (match) {
            // Day statistics: returns one row per local calendar day of the active account's
            // dialog_stats, with the row count and the sums of type, words_in and words_out. The
            // caller's selection is pasted into the SQL and its ? placeholders are bound from
            // selectionArgs. The account is embedded as a quoted literal, which is why the escaped
            // form from getAccountName is used.
            case 1202: {
                StringBuilder sql = new StringBuilder("SELECT ");
                sql.append("time").append(", ");
                sql.append("COUNT(*), sum(").append("type").append("), sum(")
                        .append("words_in").append("), sum(")
                        .append("words_out").append(")");
                sql.append(" FROM ").append("dialog_stats");
                if (selection != null) {
                    sql.append(" WHERE ").append(selection).append(" AND ")
                            .append("account_name").append(" = '").append(getAccountName(uri, true)).append("'");
                } else {
                    sql.append(" WHERE ").append("account_name")
                            .append(" = '").append(getAccountName(uri, true)).append("'");
                }
                // strftime with '%Y%m%d' and 'localtime' turns each time value into a local date
                // key, so rows from the same local day collapse into one group. For example, three
                // rows on one day give a single row with COUNT(*) equal to 3. The selected bare
                // time column then comes from one of that group's rows, as SQLite does for
                // non-aggregated columns.
                sql.append(" GROUP BY strftime('").append("%Y%m%d").append("', ").append("time").append(", 'localtime')");
                if (sortOrder != null) {
                    sql.append(" ORDER BY ").append(sortOrder);
                }
                Context ctx = getContext();
                c = db.rawQuery(sql.toString(), selectionArgs);
                if (ctx != null) {
                    c.setNotificationUri(ctx.getContentResolver(), uri);
                }
                break;
            }
            // Works like the day view but groups by '%Y%m', so all rows of one local month form a
            // single group.
            case 1203: {
                StringBuilder sql = new StringBuilder("SELECT ");
                sql.append("time").append(", ");
                sql.append("COUNT(*), sum(").append("type").append("), sum(")
                        .append("words_in").append("), sum(")
                        .append("words_out").append(")");
                sql.append(" FROM ").append("dialog_stats");
                if (selection != null) {
                    sql.append(" WHERE ").append(selection).append(" AND ")
                            .append("account_name").append(" = '").append(getAccountName(uri, true)).append("'");
                } else {
                    sql.append(" WHERE ").append("account_name")
                            .append(" = '").append(getAccountName(uri, true)).append("'");
                }
                sql.append(" GROUP BY strftime('").append("%Y%m").append("', ").append("time").append(", 'localtime')");
                if (sortOrder != null) {
                    sql.append(" ORDER BY ").append(sortOrder);
                }
                Context ctx = getContext();
                c = db.rawQuery(sql.toString(), selectionArgs);
                if (ctx != null) {
                    c.setNotificationUri(ctx.getContentResolver(), uri);
                }
                break;
            }
            // Computes totals without grouping: one row with the count and the three sums over all
            // rows matching the selection. No account_name condition is added here, so matching
            // rows of any account are counted.
            case 1204: {
                StringBuilder sql = new StringBuilder("SELECT ");
                sql.append("COUNT(*), sum(").append("type").append("), sum(")
                        .append("words_in").append("), sum(")
                        .append("words_out").append(")");
                sql.append(" FROM ").append("dialog_stats");
                if (selection != null) {
                    sql.append(" WHERE ").append(selection);
                }
                if (sortOrder != null) {
                    sql.append(" ORDER BY ").append(sortOrder);
                }
                Context ctx = getContext();
                c = db.rawQuery(sql.toString(), selectionArgs);
                if (ctx != null) {
                    c.setNotificationUri(ctx.getContentResolver(), uri);
                }
                break;
            }
            // Sticker search: stickers are left-joined through stickers_to_hints to
            // stickers_hints, so the selection can filter on hint columns. Stickers without hints
            // still appear, with null hint values. A sticker linked to two hints yields two rows
            // unless the selection narrows them, and no account condition is applied.
            case 1401: {
                StringBuilder sql = new StringBuilder("SELECT ");
                sql.append("stickers._id as _id, ");
                sql.append("stickers.url_bg as url_bg");
                sql.append(" FROM ").append("stickers");
                sql.append(" LEFT OUTER JOIN ").append("stickers_to_hints");
                sql.append(" ON stickers_to_hints.sticker_id = stickers._id");
                sql.append(" LEFT OUTER JOIN ").append("stickers_hints");
                sql.append(" ON stickers_hints._id = stickers_to_hints.hint_id");
                if (selection != null) {
                    sql.append(" WHERE ").append(selection);
                }
                if (sortOrder != null) {
                    sql.append(" ORDER BY ").append(sortOrder);
                }
                Context ctx = getContext();
                c = db.rawQuery(sql.toString(), selectionArgs);
                if (ctx != null) {
                    c.setNotificationUri(ctx.getContentResolver(), uri);
                }
                break;
            }
            // Plain table reads: the builder gets the account condition unless the code is a
            // profile code, then the caller's selection.
            default: {
                QueryBuilder qb = buildQueryForMatch(uri, match);
                if (match != 300 && match != 301) {
                    qb.where("account_name=?", getAccountName(uri, false));
                }
                // Any non-empty "distinct" query parameter, for example friends?distinct=1, makes
                // the query DISTINCT. An absent or empty parameter gives a normal select.
                boolean distinct = !TextUtils.isEmpty(uri.getQueryParameter("distinct"));
                qb.where(selection, selectionArgs);
                c = qb.query(db, distinct, projection, sortOrder, null);
                Context ctx = getContext();
                // Registering the uri lets notifyChange calls on it or its descendants reach this
                // cursor. For example, a cursor on "friends" hears about a change posted for
                // "friends/42".
                if (ctx != null) {
                    c.setNotificationUri(ctx.getContentResolver(), uri);
                }
                break;
            }
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Follows delete's pattern, but only the profile codes skip the account condition. Updates
        // on the sticker tables therefore touch only rows whose account_name is the active user.
        String accountName = getAccountName(uri, false);

        AppLog.verbose(256, "update(uri=" + uri + ", values=" + values.toString() + ", account=" + accountName + ")");

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        int ret;
        final int match = URI_MATCHER.match(uri);
        QueryBuilder qb = buildQuery(uri);
        if (match != 300 && match != 301) {
            qb.where("account_name=?", accountName);
        }
        qb.where(selection, selectionArgs);
        // Returns the count the builder reports, and the notification is sent even when that count
        // is zero.
        ret = qb.update(db, values);
        notifyChange(uri);
        return ret;
    }
}
