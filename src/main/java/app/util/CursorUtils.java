/*
 * Reads single columns from a Cursor by name, closes cursors and builds a CursorLoader from a
 * QueryArgs holder. A read returns null, or the caller's default, when the column is missing from
 * the projection or the value is SQL NULL.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

public class CursorUtils {

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, which is checked before isNull because
        // isNull needs a valid index.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getLong(index);
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeQuietly(Cursor cursor) {
        try {
            close(cursor);
        } catch (Exception ignored) {
        }
    }

    public static CursorLoader createLoader(Context context, QueryArgs args) {
        return new CursorLoader(context, args.uri, args.projection, args.selection, args.selectionArgs, args.sortOrder);
    }
}
