/*
 * Caches the friend list of a VK account in the Friends table of the app's content provider and
 * reads it back. saveFriends turns each VKApiUserFull into a row through toFriendValues, which
 * stores online state as a 0/1/2 code and adds a lowercased name column for search. cursorToUser
 * and the getters decode the same columns, so the writing and reading sides must stay in step. The
 * query methods filter by sex, online state, birthday or name and return open cursors that the
 * caller must close. updateFriendsStatus writes status changes straight into the provider's SQLite
 * database inside one transaction.
 */
package com.welvevik.vkfree.storage.manager;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.GetFriendsStatusCommand;
import com.welvevik.vkfree.storage.StorageContract;
import com.welvevik.vkfree.storage.VKProvider;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKUsersArray;

import app.util.AppLog;
import app.util.CursorUtils;
import app.util.DimensionUtils;
import app.util.MessageText;

public class FriendsManager {
    /**
     * Removes only rows whose account_name equals the given account, so other accounts' friends
     * stay.
     */
    public static void clearAccount(int account) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        resolver.delete(StorageContract.Friends.CONTENT_URI,
                "account_name = ? ",
                new String[]{String.valueOf(account)});
    }

    /**
     * Builds one Friends row. user.first_name and user.last_name must be non-null, because both
     * are lowercased for friend_suggest. The order argument goes into friend_order, which every
     * list query sorts by.
     */
    private static ContentValues toFriendValues(VKApiUserFull user, boolean largeAvatar, int order) {
        ContentValues values = new ContentValues();

        values.put("friend_id", user.id);
        values.put("friend_first_name", user.first_name);
        values.put("friend_last_name", user.last_name);
        // The caller picks the avatar size once per save. cursorToUser reads this column back into
        // photo_100 whichever size was stored.
        values.put("friend_avatar", largeAvatar ? user.photo_100 : user.photo_50);
        // 0 - offline, 1 - online, 2 - online from a mobile device
        values.put("friend_online", user.online ? (user.online_mobile ? 2 : 1) : 0);
        values.put("friend_last_seen", user.last_seen);
        values.put("friend_order", order);
        values.put("friend_platform", user.platform);

        // This call must run before the next two puts, because parseBirthday fills user.bDay and
        // user.bMonth, which the row then stores.
        MessageText.parseBirthday(user);
        values.put("friend_bdate_day", user.bDay);
        values.put("friend_bdate_month", user.bMonth);
        values.put("friend_bdate", user.bdate);
        values.put("friend_sex", user.sex);

        // friend_suggest holds "first last" in lower case, so first name "Ab" and last name "Cd"
        // give "ab cd". searchFriends matches against this column with LIKE.
        StringBuilder suggestStr = new StringBuilder();
        suggestStr.append(user.first_name.toLowerCase());
        suggestStr.append(' ');
        suggestStr.append(user.last_name.toLowerCase());
        values.put("friend_suggest", suggestStr.toString());

        return values;
    }

    /**
     * Returns every cached row with this friend id, across all accounts, with all columns. The
     * caller positions the cursor and closes it.
     */
    public static Cursor queryFriendById(int userId) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        String sSelection = "friend_id = ?";
        String[] sSelectionArgs = new String[]{String.valueOf(userId)};
        return resolver.query(StorageContract.Friends.CONTENT_URI, null, sSelection, sSelectionArgs, null);
    }

    public static String getAvatar(Cursor cursor) {
        return CursorUtils.getString(cursor, "friend_avatar");
    }

    public static String getBdate(Cursor cursor) {
        return CursorUtils.getString(cursor, "friend_bdate");
    }

    /**
     * -1 is passed as the fallback for birthday day, birthday month and sex, while 0 is passed for
     * id, last seen, online and platform.
     */
    public static int getBdateDay(Cursor cursor) {
        return CursorUtils.getInt(cursor, "friend_bdate_day", -1);
    }

    public static int getBdateMonth(Cursor cursor) {
        return CursorUtils.getInt(cursor, "friend_bdate_month", -1);
    }

    public static String getFirstName(Cursor cursor) {
        return CursorUtils.getString(cursor, "friend_first_name");
    }

    public static int getId(Cursor cursor) {
        return CursorUtils.getInt(cursor, "friend_id", 0);
    }


    public static String getLastName(Cursor cursor) {
        return CursorUtils.getString(cursor, "friend_last_name");
    }


    public static int getLastSeen(Cursor cursor) {
        return CursorUtils.getInt(cursor, "friend_last_seen", 0);
    }

    /**
     * Returns the stored 0/1/2 code, not a boolean. cursorToUser turns it back into the two online
     * flags.
     */
    public static int getOnline(Cursor cursor) {
        return CursorUtils.getInt(cursor, "friend_online", 0);
    }

    public static int getPlatform(Cursor cursor) {
        return CursorUtils.getInt(cursor, "friend_platform", 0);
    }

    public static int getSex(Cursor cursor) {
        return CursorUtils.getInt(cursor, "friend_sex", -1);
    }

    /**
     * A sex above 0 keeps only friends with that friend_sex value, and 0 or a negative value
     * returns all friends. Both branches sort by friend_order, the position assigned in
     * saveFriends.
     */
    public static Cursor queryFriendsBySex(int sex) {
        Cursor cursor;
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        if (sex > 0) {
            String sSelection = "friend_sex = ?";
            String[] sSelectionArgs = new String[]{String.valueOf(sex)};
            cursor = resolver.query(
                    StorageContract.Friends.CONTENT_URI,
                    null,
                    sSelection,
                    sSelectionArgs,
                    "friend_order ASC"
            );
        } else {
            cursor = resolver.query(
                    StorageContract.Friends.CONTENT_URI,
                    null,
                    null,
                    null,
                    "friend_order ASC"
            );
        }

        return cursor;
    }

    /**
     * Filters and sorts exactly as queryFriendsBySex: the sex filter applies only when sex is
     * above 0, and rows are always ascending by friend_order.
     */
    public static Cursor queryFriendsBySexOrdered(int sex) {
        Cursor cursor;
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        if (sex > 0) {
            String sSelection = "friend_sex = ?";
            String[] sSelectionArgs = new String[]{String.valueOf(sex)};
            String order = "friend_order ASC";
            cursor = resolver.query(
                    StorageContract.Friends.CONTENT_URI,
                    null,
                    sSelection,
                    sSelectionArgs,
                    order
            );
        } else {
            cursor = resolver.query(
                    StorageContract.Friends.CONTENT_URI,
                    null,
                    null,
                    null,
                    "friend_order ASC"
            );
        }

        return cursor;
    }

    /**
     * Returns friends whose birthday falls between the given day of this month and the same day of
     * the next month. month runs from 0 to 11, while the stored month runs from 1 to 12.
     */
    public static Cursor queryFriendsByBirthdayRange(int day, int month) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();

        // month is zero-based here, the stored month is one-based
        int nextMonth = (month == 11) ? 0 : month + 1;
        // For month 11 the next month wraps to 0, so months sort descending to list 12 before 1.
        // Every other month sorts ascending, so month 4 lists stored 5 before 6.
        String sOrder = "friend_bdate_month" +
                ((month == 11) ? " DESC, " : " ASC, ") +
                "friend_bdate_day" +
                " ASC";
        String sSelection = "(" +
                "friend_bdate_month" +
                " = ? AND " +
                "friend_bdate_day" + " >= ? " +
                ") OR (" +
                "friend_bdate_month" +
                " = ? AND " +
                "friend_bdate_day" + " <= ? " +
                ")";
        // With day 25 and month 11 the arguments are "12", "25", "1", "25", which selects 25 to 31
        // of month 12 and 1 to 25 of month 1.
        String[] sSelectionArgs = new String[]{String.valueOf(month + 1), String.valueOf(day), String.valueOf(nextMonth + 1), String.valueOf(day)};

        return resolver.query(
                StorageContract.Friends.CONTENT_URI,
                null,
                sSelection,
                sSelectionArgs,
                sOrder
        );
    }

    /**
     * A friend counts as online when friend_online is above 0, so both plain online (1) and mobile
     * (2) match. The sex filter works as in queryFriendsBySex.
     */
    public static Cursor queryOnlineFriends(int sex) {
        Cursor cursor;
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        if (sex > 0) {
            String sSelection = "friend_sex = ? AND " +
                    "friend_online" + " > 0";
            String[] sSelectionArgs = new String[]{String.valueOf(sex)};
            cursor = resolver.query(
                    StorageContract.Friends.CONTENT_URI,
                    null,
                    sSelection,
                    sSelectionArgs,
                    "friend_order ASC"
            );
        } else {
            String sSelection = "friend_online" + " > 0";
            cursor = resolver.query(
                    StorageContract.Friends.CONTENT_URI,
                    null,
                    sSelection,
                    null,
                    "friend_order ASC"
            );
        }

        return cursor;
    }

    /**
     * Matches the birthday exactly. month is zero-based, so day 8 with month 2 binds "3" and "8".
     * Rows sort by last name, not by friend_order.
     */
    public static Cursor queryFriendsByBirthday(int day, int month) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        String sSelection = "friend_bdate_month" +
                " = ? AND " +
                "friend_bdate_day" + " = ?";
        String[] sSelectionArgs = new String[]{String.valueOf(month + 1), String.valueOf(day)};
        return resolver.query(
                StorageContract.Friends.CONTENT_URI,
                null,
                sSelection,
                sSelectionArgs,
                "friend_last_name ASC"
        );
    }

    /**
     * Reads the row the cursor currently points at, so the caller must already have moved it onto
     * a row. Only cached columns are filled, and fields such as photo_50 keep their defaults.
     */
    public static VKApiUserFull cursorToUser(Cursor cursor) {
        VKApiUserFull user = new VKApiUserFull();
        user.id = getId(cursor);
        user.first_name = getFirstName(cursor);
        user.last_name = getLastName(cursor);
        user.photo_100 = getAvatar(cursor);
        int online = getOnline(cursor);
        // Reverses the encoding in toFriendValues: 1 sets only online, 2 sets both online and
        // online_mobile, and any other value leaves both false.
        user.online = (online == 1 || online == 2);
        user.online_mobile = (online == 2);
        user.last_seen = getLastSeen(cursor);
        user.platform = getPlatform(cursor);
        user.sex = getSex(cursor);
        user.bdate = getBdate(cursor);
        user.bDay = getBdateDay(cursor);
        user.bMonth = getBdateMonth(cursor);
        return user;
    }

    /**
     * The search text is wrapped in % so it matches anywhere in the lowercased "first last" text,
     * and any % or _ inside it also acts as a LIKE wildcard. A bySex above 0 adds the sex filter.
     * Results sort by last name.
     */
    public static Cursor searchFriends(String search, int bySex) {
        Cursor cursor;
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        if (bySex > 0) {
            String sSelection = "friend_suggest" + " LIKE ? AND " + "friend_sex" + " = ?";
            String[] sSelectionArgs = new String[]{"%" + search + "%", String.valueOf(bySex)};
            String order = "friend_last_name ASC";
            cursor = resolver.query(
                    StorageContract.Friends.CONTENT_URI,
                    null,
                    sSelection,
                    sSelectionArgs,
                    order
            );
        } else {
            String sSelection = "friend_suggest" + " LIKE ?";
            String[] sSelectionArgs = new String[]{"%" + search + "%"};
            String order = "friend_last_name ASC";
            cursor = resolver.query(
                    StorageContract.Friends.CONTENT_URI,
                    null,
                    sSelection,
                    sSelectionArgs,
                    order
            );
        }

        return cursor;
    }

    /**
     * Gives the friends friend_order values startOrder, startOrder+1 and so on. For example,
     * startOrder 50 with three users gives 50, 51 and 52, so a later page continues after an
     * earlier one. shouldClear first deletes every Friends row for all accounts, not only the
     * current one.
     */
    public static void saveFriends(VKUsersArray friends, int startOrder, boolean shouldClear) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        if (shouldClear) {
            // The delete runs outside the try, so an exception here is neither logged nor wrapped.
            resolver.delete(StorageContract.Friends.CONTENT_URI, null, null);
        }
        try {
            // One avatar size is chosen for the whole batch: photo_100 when
            // DimensionUtils.getDensityLevel(1) returns 2 or more, otherwise photo_50.
            boolean largeAvatar = DimensionUtils.getDensityLevel(1) >= 2;

            ContentValues[] values = new ContentValues[friends.size()];

            int index = 0;
            for (VKApiUserFull user : friends) {
                values[index] = toFriendValues(user, largeAvatar, startOrder + index);
                index++;
            }
            // All rows reach the provider in a single bulkInsert call.
            resolver.bulkInsert(StorageContract.Friends.CONTENT_URI, values);
        } catch (Exception e) {
            // Any failure, including a null name in toFriendValues, is logged and rethrown as an
            // ExceptionWithErrorCode with code 4. From the caller's view it is unchecked.
            AppLog.errorWithThrowable(256, e);
            throw sneakyThrow(new ExceptionWithErrorCode(e).setErrorCode(4));
        }
    }

    /**
     * Writes last seen, platform and online state for each id in profiles.statuses through the
     * provider's SQLite database instead of the resolver. getLocalContentProvider returns the
     * provider object only when it runs in this process, and the cast also requires that object to
     * be a VKProvider.
     */
    public static void updateFriendsStatus(GetFriendsStatusCommand.ParcelableFriendsMap profiles) {
        ContentResolver resolver = TheApp.getAppContext().getContentResolver();
        ContentProviderClient client = resolver.acquireContentProviderClient(StorageContract.Friends.CONTENT_URI);
        try {
            VKProvider provider = (VKProvider) client.getLocalContentProvider();
            SQLiteDatabase db = provider.getDatabase();
            // The transaction makes all updates commit together. If any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back.
            db.beginTransaction();
            try {
                // One compiled statement is reused, and each loop pass rebinds all four parameters
                // before executing it. An id with no matching row updates nothing.
                SQLiteStatement update = db.compileStatement("update friends SET friend_last_seen = ?, friend_platform = ?, friend_online = ? WHERE friend_id = ?");
                for (Integer uid : profiles.statuses.keySet()) {
                    GetFriendsStatusCommand.FriendStatus status = profiles.statuses.get(uid);

                    update.bindLong(1, status.lastSeen);
                    update.bindLong(2, status.platform);
                    // Uses the same 0/1/2 encoding as toFriendValues, built from integer flags.
                    // online 1 with onlineMobile 1 gives 2, online 1 alone gives 1, and anything
                    // else gives 0.
                    long online = (status.online == 1) ? ((status.onlineMobile == 1) ? 2 : 1) : 0;
                    update.bindLong(3, online);
                    update.bindString(4, String.valueOf(uid));
                    update.execute();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(256, e);
            // Failures are logged and rethrown wrapped with error code 4, as in saveFriends.
            throw sneakyThrow(new ExceptionWithErrorCode(e).setErrorCode(4));
        } finally {
            // The client is released on every path, after the transaction has ended.
            client.release();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at runtime and the original throwable propagates
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(...)",
        // so the compiler treats the call as ending the method.
        throw (T) thrown;
    }
}
