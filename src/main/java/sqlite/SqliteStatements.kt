/*
 * Steps a prepared SQL statement once, closing it afterward, and throws SQLException with an error
 * code plus any message.
 */
package sqlite

import android.database.SQLException

fun DatabaseHelper.execute(sql: String) {
    prepare(sql).use {
        it.step()
    }
}

fun throwSqlError(code: Int, message: String?): Nothing =
    buildString {
        append("Error code: $code")
        if (message != null) {
            append(", message: $message")
        }
    }.let {
        throw SQLException(it)
    }
