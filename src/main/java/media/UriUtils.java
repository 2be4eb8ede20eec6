/*
 * Turns a uri into a file path or a display name. File uris and uris with no scheme give their own
 * path. Other uris are queried through the content resolver for one column of the first row, and
 * any failure of that query gives null.
 */
package media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * Paths and names behind the uris the pickers give.
 */
public class UriUtils {

    /** The file path of a file or media uri, null when the uri has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        return query(context, uri, MediaStore.MediaColumns.DATA, null, null);
    }

    /**
     * A null uri throws here, unlike getPath. A uri that is not a content uri, or whose provider
     * gives no name, falls back to its last path segment.
     */
    public static String getFileName(Context context, Uri uri, String selection, String[] selectionArgs) {
        String name = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                ? query(context, uri, OpenableColumns.DISPLAY_NAME, selection, selectionArgs) : null;
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * The try-with-resources closes the cursor, and any exception the query throws gives null.
     * That includes a refused permission.
     */
    private static String query(Context context, Uri uri, String column, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
