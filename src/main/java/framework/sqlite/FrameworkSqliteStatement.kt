/*
 * Wraps a framework SQLiteStatement as a SupportSQLiteStatement, inheriting parameter binding from
 * FrameworkSqliteProgram and forwarding each execute and simple query call to the same statement.
 */
package framework.sqlite

import android.database.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

internal class FrameworkSqliteStatement(private val delegate: SQLiteStatement) :
    FrameworkSqliteProgram(delegate), SupportSQLiteStatement {
    override fun execute() {
        delegate.execute()
    }

    override fun executeUpdateDelete(): Int {
        return delegate.executeUpdateDelete()
    }

    override fun executeInsert(): Long {
        return delegate.executeInsert()
    }

    override fun simpleQueryForLong(): Long {
        return delegate.simpleQueryForLong()
    }

    override fun simpleQueryForString(): String? {
        return delegate.simpleQueryForString()
    }
}
