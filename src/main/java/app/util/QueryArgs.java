/*
 * Public fields for the URI, columns, selection with its arguments, and sort order of one query.
 */
package app.util;

import android.net.Uri;

public class QueryArgs {
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;
}
