/*
 * Keeps a table and a growing selection with its arguments, then hands them to SQLiteDatabase for
 * query, update or delete. from must be set first, and several operations can run on the same
 * selection.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table and the selection of a provider query, one where clause at a time.
 */
public class QueryBuilder {
    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();

    public QueryBuilder from(String table) {
        this.table = table;
        return this;
    }

    /**
     * Each clause is wrapped in parentheses and joined with AND, so an OR stays inside its clause.
     * For example, where("a=? OR b=?", x, y).where("c=?", z) gives (a=? OR b=?) AND (c=?) with
     * args x, y, z in placeholder order.
     */
    public QueryBuilder where(String clause, String... args) {
        // An empty clause is skipped along with its arguments, so they can't shift the
        // placeholders.
        if (TextUtils.isEmpty(clause)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append('(').append(clause).append(')');
        if (args != null) {
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    /**
     * With no clauses this is empty, and SQLiteDatabase then runs without WHERE, so update and
     * delete touch every row.
     */
    private String getSelection() {
        return selection.toString();
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[0]);
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        return db.query(distinct, table, columns, getSelection(), getSelectionArgs(), null, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }
}
