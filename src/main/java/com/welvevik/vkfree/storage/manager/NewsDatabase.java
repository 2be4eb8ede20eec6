/*
 * Caches news feed posts through the app's content provider, one row per post holding the post
 * JSON, a Gson-serialised author map, a string key, a feed type, the date and a hidden flag.
 * Writers take NewsEntry objects, whose key is built from the source or author id plus the post
 * id. syncNews replaces or extends a feed with batched operations driven by bit flags, and
 * updateNews rewrites the stored JSON of rows that already exist. Readers query visible rows
 * newest first and turn cursor rows back into posts, author maps and dates.
 */
package com.welvevik.vkfree.storage.manager;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.storage.StorageContract;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiPost;

import app.util.AppLog;
import app.util.CursorUtils;
import app.util.FileSizeFormatter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import app.vk.task.NewsFeedLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDatabase {

    /**
     * Builds one insert row. news_id comes from newsId so that updateNews can later find the row
     * by the same key, and the hidden flag is stored as syncNews passes it.
     */
    private static ContentValues newsValues(NewsEntry entry, int type, boolean hidden) {
        ContentValues cv = new ContentValues();
        cv.put("record_data", entry.post.fields.toString());
        cv.put("news_profile", FileSizeFormatter.getGson().toJson(entry.profiles));
        cv.put("news_id", newsId(entry));
        cv.put("news_type", type);
        cv.put("news_date", entry.post.date);
        cv.put("news_hidden", hidden);
        return cv;

    }

    /**
     * Removes every cached news row whose account_name column equals the given number, compared as
     * its decimal string.
     */
    public static void deleteAccountNews(int accountName) {
        ContentResolver cr = TheApp.getAppContext().getContentResolver();
        cr.delete(StorageContract.News.CONTENT_URI, "account_name = ? ", new String[]{String.valueOf(accountName)});
    }

    /**
     * Reads only the news_date column of visible rows (news_hidden 0) whose news_type equals the
     * argument, sorted newest first, so the first row holds the largest date. Returns 0 when no
     * row matches or the cursor is null.
     */
    public static long latestNewsDate(int account) {
        Cursor cursor = null;
        long time = 0;
        try {
            ContentResolver cr = TheApp.getAppContext().getContentResolver();
            final String selection = "news_type = ? AND news_hidden = ?";

            final String[] selectionArgs = {String.valueOf(account), String.valueOf(0)};
            final String sortOrder = "news_date DESC";
            cursor = cr.query(StorageContract.News.CONTENT_URI, new String[]{"news_date"}, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                time = getNewsDate(cursor);
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return time;
    }

    /**
     * Uses the same filter and newest-first order as latestNewsDate but returns all columns; the
     * caller owns the returned cursor and must close it.
     */
    public static Cursor queryNews(int account) {
        ContentResolver cr = TheApp.getAppContext().getContentResolver();
        final String selection = "news_type = ? AND news_hidden = ?";
        final String[] selectionArgs = {String.valueOf(account), String.valueOf(0)};
        final String sortOrder = "news_date DESC";
        return cr.query(StorageContract.News.CONTENT_URI, null, selection, selectionArgs, sortOrder);
    }

    public static String getRecordData(Cursor cursor){
        return CursorUtils.getString(cursor, "record_data");
    }

    /**
     * Key of the form sourceId_postId; for example, source -5 and post 10 give "-5_10".
     */
    private static String sourcePostKey(VKApiPost post) {
        return post.getSourceId() + "_" + post.getPostId();
    }

    /**
     * Uses the author id only when it is positive: from_id 7 with post 10 gives "7_10", while a
     * from_id of 0 or below falls back to the source key.
     */
    private static String fromPostKey(VKApiPost post) {
        return post.from_id > 0 ? post.from_id + "_" + post.getPostId() : sourcePostKey(post);
    }

    static String postKey(VKApiPost post) {
        return sourcePostKey(post);
    }

    static String authorPostKey(VKApiPost post) {
        return fromPostKey(post);
    }

    /**
     * Picks the same key variant that NewsEntry.assign used, so the stored news_id matches the
     * entry's key.
     */
    private static String newsId(NewsEntry entry) {
        return entry.useFromKey ? fromPostKey(entry.post) : sourcePostKey(entry.post);
    }

    /**
     * Any error while reading the column is reported to Crashlytics and, like a null column, ends
     * in a null result. Malformed JSON also gives null after its stack trace is printed.
     */
    public static VKApiPost readPost(Cursor cursor) {
        JSONObject post_obj = null;
        String data = null;
        try {
            data = getRecordData(cursor);
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            System.gc();
        }

        if (data == null) {
            return null;
        }
        try {
            post_obj = new JSONObject(data);
            return new VKApiPost(post_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deserialises the author map with a TypeToken so Gson builds Integer keys and AuthorHolder
     * values. On a parse error the raw JSON and the exception go to Crashlytics and an empty map
     * is returned instead.
     */
    public static HashMap<Integer, AuthorHolder> getNewsProfiles(Cursor cursor) {
        String json = CursorUtils.getString(cursor, "news_profile");
        try {
            Type type = new TypeToken<HashMap<Integer, AuthorHolder>>() {
            }.getType();
            return FileSizeFormatter.getGson().fromJson(json, type);
        } catch (Exception e) {
            if (json != null) {
                FirebaseCrashlytics.getInstance().log(json);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return new HashMap<Integer, AuthorHolder>();
    }

    public static long getNewsDate(Cursor cursor) {
        return CursorUtils.getLong(cursor, "news_date", 0);
    }

    /**
     * op_type is a bit set: 1 marks the feed's rows deleted, 2 removes marked rows, 4 stores the
     * new rows as hidden and limits marking and removal to hidden rows, and 8 makes the feed's
     * rows visible. For example, op_type 3 marks every row of the type, inserts the posts and then
     * deletes the marked rows, which replaces the feed; op_type 5 does the same among hidden rows
     * only. Failures are logged and rethrown as ExceptionWithErrorCode with code 4.
     */
    public static void syncNews(int type, ArrayList<NewsEntry> posts, int op_type) throws ExceptionWithErrorCode {
        ContentResolver cr = TheApp.getAppContext().getContentResolver();
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            ContentProviderOperation.Builder builder;
            // Bit 4 also forces the final delete step below, even when bit 2 is clear.
            final boolean hidden = ((op_type & 4) == 4);
            // mark existing rows of this feed as deleted
            if ((op_type & 1) == 1) {
                // The mark step is queued before the inserts so the new rows are not caught by it.
                // In hidden mode only hidden rows are marked, which leaves the visible feed
                // intact.
                builder = ContentProviderOperation.newUpdate(StorageContract.News.CONTENT_URI);
                if (hidden) {
                    builder.withSelection("news_type= ? AND news_hidden= ?", new String[]{String.valueOf(type), String.valueOf(1)});
                } else {
                    builder.withSelection("news_type= ?", new String[]{String.valueOf(type)});
                }
                builder.withValue("deleted", 1);
                ops.add(builder.build());
            }

            // make hidden rows of this feed visible again
            if ((op_type & 8) == 8) {
                builder = ContentProviderOperation.newUpdate(StorageContract.News.CONTENT_URI);
                builder.withSelection("news_type= ?", new String[]{String.valueOf(type)});
                builder.withValue("news_hidden", 0);
                ops.add(builder.build());
            }

            // A null list skips the inserts but still runs the flag-driven updates and delete.
            if (posts != null) {
                for (NewsEntry entry : posts) {
                    ContentValues cv = newsValues(entry, type, hidden);
                    builder = ContentProviderOperation.newInsert(StorageContract.News.CONTENT_URI);
                    builder.withValues(cv);
                    ops.add(builder.build());

                    // Once more than 1000 operations are queued they are applied and the list is
                    // cleared. A long sync therefore runs as several batches, and earlier batches
                    // stay applied if a later one fails.
                    if (ops.size() > 1000) {
                        cr.applyBatch("com.welvevik.vkfree", ops);
                        ops.clear();
                    }
                }
            }

            // remove the rows that were marked as deleted
            if ((op_type & 2) == 2 ||
                    hidden) {
                // Runs after the inserts, which do not set the deleted column, so it targets rows
                // flagged by the mark step or by earlier calls.
                builder = ContentProviderOperation.newDelete(StorageContract.News.CONTENT_URI);
                if (hidden) {
                    builder.withSelection("news_type = ? AND deleted = ? AND news_hidden = ?", new String[]{String.valueOf(type), String.valueOf(1), String.valueOf(1)});
                } else {
                    builder.withSelection("news_type = ? AND deleted = ?", new String[]{String.valueOf(type), String.valueOf(1)});
                }
                ops.add(builder.build());
            }

            cr.applyBatch("com.welvevik.vkfree", ops);

        } catch (Exception e) {
            AppLog.errorWithThrowable(256, e);
            throw new ExceptionWithErrorCode(e).setErrorCode(4);
        }
    }

    /**
     * Rewrites the post JSON and author map of each row whose news_id matches a collected entry.
     * Entries with no stored row change nothing, and the type, date and hidden flag stay as they
     * were. A null news object returns at once; errors are logged and rethrown with code 4.
     */
    public static void updateNews(VKApiNews news) throws ExceptionWithErrorCode {
        if (news == null) {
            return;
        }
        ArrayList<NewsEntry> posts = NewsFeedLoader.collectNewsItems(news);
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ContentResolver cr = TheApp.getAppContext().getContentResolver();
            ContentProviderOperation.Builder builder;
            for (NewsEntry entry : posts) {
                builder = ContentProviderOperation.newUpdate(StorageContract.News.CONTENT_URI);
                builder.withValue("record_data", entry.post.fields.toString());
                builder.withValue("news_profile", FileSizeFormatter.getGson().toJson(entry.profiles));
                builder.withSelection("news_id= ?", new String[]{newsId(entry)});
                ops.add(builder.build());
            }

            cr.applyBatch("com.welvevik.vkfree", ops);

        } catch (Exception e) {
            AppLog.errorWithThrowable(256, e);
            throw new ExceptionWithErrorCode(e).setErrorCode(4);
        }
    }

    /**
     * Pairs a post with its author map and the key derived from the post. Equality uses only that
     * key, so two entries for the same post compare equal whatever their profiles.
     */
    public static class NewsEntry {
        public String key;
        public VKApiPost post;
        public HashMap<Integer, AuthorHolder> profiles;
        public boolean useFromKey;

        public NewsEntry() {
        }

        public NewsEntry(VKApiPost post, HashMap<Integer, AuthorHolder> profiles) {
            update(post, profiles);
        }

        public NewsEntry(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, boolean useFromKey) {
            assign(post, profiles, useFromKey);
        }

        public void update(VKApiPost post, HashMap<Integer, AuthorHolder> profiles) {
            assign(post, profiles, false);
        }

        /**
         * The key is computed before the fields are set and is null for a null post. useFromKey
         * picks the author-based key so that it matches what newsId stores.
         */
        public void assign(VKApiPost post, HashMap<Integer, AuthorHolder> profiles, boolean useFromKey) {
            if (post != null) {
                key = useFromKey ? authorPostKey(post) : postKey(post);
            } else {
                key = null;
            }
            this.post = post;
            this.profiles = profiles;
            this.useFromKey = useFromKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            NewsEntry newsEntry = (NewsEntry) o;

            // An entry with a null key equals only itself.
            return key != null && key.equals(newsEntry.key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }
}
