/*
 * Implements AdStatKeyDao on ad_stat_table, whose rows are a text key and a numeric date. Each
 * public method hands b_2.d the database, two flags and a lambda; the two writes pass (false,
 * true) and the read passes (true, false), and the lambda runs one companion helper on the
 * connection it receives. Insert goes through insertionAdapter, while the delete and the select
 * prepare their SQL on that connection and close the statement in finally.
 */
package com.welvevik.vkfree.ads.vk.db

import adstat.AdStatKey
import adstat.AdStatKeyDao
import e4.b_2
import e4.j_2
import sqlite.e_2
import app.coroutines.h_2
import app.coroutines.z_2
import kotlin.reflect.KClass

internal class AdStatKeyDao_Impl(
  private val __db: z_2,
) : AdStatKeyDao {
  private val insertionAdapter: h_2<AdStatKey> = object : h_2<AdStatKey>() {
    // INSERT OR REPLACE makes a second insert with an existing key overwrite that row's date
    // instead of failing, since key is the table's primary key.
    protected override fun b(): String = "INSERT OR REPLACE INTO `ad_stat_table` (`key`,`date`) VALUES (?,?)"

    // Binds in placeholder order: the key goes to index 1 and the date to index 2.
    protected override fun a(statement: e_2, entity: AdStatKey) {
      statement.N(1, entity.key)
      statement.t(2, entity.date)
    }
  }

  public override fun insert(users: AdStatKey): Unit = b_2.d(__db, false, true) { _connection ->
        executeInsert(this@AdStatKeyDao_Impl, users, _connection) }

  /**
   * Only rows whose date is strictly smaller are removed: deleteOlderThan(100) drops a row dated
   * 99 and keeps one dated 100.
   */
  public override fun deleteOlderThan(date: Long): Unit = b_2.d(__db, false, true) {
      _connection -> executeDeleteBefore("DELETE FROM ad_stat_table WHERE date < (?) ",
      date, _connection) }

  /**
   * Rows come back newest first, ordered by date descending.
   */
  public override fun getAll(): List<AdStatKey> = b_2.d(__db, true, false) {
      _connection -> executeSelectAll("SELECT * FROM ad_stat_table ORDER BY date desc",
      _connection) }

  public companion object {
    /**
     * No migration classes are required for this DAO, so the list is empty.
     */
    public fun getRequiredMigrations(): List<KClass<*>> = emptyList()

    private fun executeInsert(
      dao: AdStatKeyDao_Impl,
      entity: AdStatKey,
      _connection: g4.b_2,
    ) {
      dao.insertionAdapter.c(_connection, entity)
    }

    private fun executeDeleteBefore(
      _sql: String,
      date: Long,
      _connection: g4.b_2,
    ) {
      val _stmt: e_2 = _connection.n1(_sql)
      // The finally block closes the statement even when binding or stepping throws.
      try {
        // SQLite parameter indices start at 1, so the single date argument binds to index 1.
        var _argIndex: Int = 1
        _stmt.t(_argIndex, date)
        // A single step runs the DELETE; its return value is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }

    private fun executeSelectAll(_sql: String, _connection: g4.b_2): List<AdStatKey> {
      val _stmt: e_2 = _connection.n1(_sql)
      try {
        val _columnIndexOfKey: Int = j_2.c(_stmt, "key")
        val _columnIndexOfDate: Int = j_2.c(_stmt, "date")
        val _result: MutableList<AdStatKey> = mutableListOf()
        // Each row the step yields becomes one AdStatKey; an empty table gives an empty list.
        while (_stmt.step()) {
          val _item: AdStatKey
          val _tmpKey: String
          _tmpKey = _stmt.a1(_columnIndexOfKey)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          _item = AdStatKey(_tmpKey, _tmpDate)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }
  }
}
