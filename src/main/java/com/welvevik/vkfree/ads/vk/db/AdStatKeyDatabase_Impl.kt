/*
 * Supplies the concrete database for AdStatKeyDatabase, with one table, ad_stat_table, and one DAO
 * that is created lazily and then reused. It declares no auto-migrations and no migrations for the
 * DAO. r() returns a schema-version-1 object whose callbacks create the tables, drop the data
 * table and compare the live ad_stat_table with the expected column layout. The identity hash
 * passed in r() is the same string that a() writes into room_master_table.
 */
package com.welvevik.vkfree.ads.vk.db

import adstat.AdStatKeyDao
import e4.n_2
import sqlite.b_2
import app.coroutines.d0_2
import kotlin.reflect.KClass

@Suppress("unused", "UNCHECKED_CAST")
internal class AdStatKeyDatabase_Impl : AdStatKeyDatabase() {

    /**
     * The DAO is built on the first adStatKeyDao() call and reused after that; Kotlin's default
     * lazy is synchronized, so concurrent first calls still share one instance.
     */
    private val _adStatKeyDao: Lazy<AdStatKeyDao> = lazy { createAdStatKeyDao(this) }

    companion object {
        private fun createAdStatKeyDao(impl: AdStatKeyDatabase_Impl): AdStatKeyDao_Impl =
            AdStatKeyDao_Impl(impl)

        private fun initializeConnection(
            impl: AdStatKeyDatabase_Impl,
            connection: b_2
        ) {
            impl.N(connection)
        }
    }

    /**
     * No auto-migration specs exist, so an empty list is returned whatever map is passed in.
     */
    override fun n(autoMigrationSpecs: Map<KClass<out c4.a_2>, c4.a_2>): List<c4.b_2> {
        return mutableListOf()
    }

    override fun B(): MutableSet<KClass<out c4.a_2>> {
        return mutableSetOf()
    }


    /**
     * Maps the only DAO interface to its required migration classes, which AdStatKeyDao_Impl
     * reports as none.
     */
    override fun D(): MutableMap<KClass<*>, List<KClass<*>>> {
        return mutableMapOf(
            AdStatKeyDao::class to AdStatKeyDao_Impl.getRequiredMigrations()
        )
    }

    override fun adStatKeyDao(): AdStatKeyDao = _adStatKeyDao.value

    /**
     * ad_stat_table is the only table name given here; both maps are empty.
     */
    override fun q(): androidx.room.c_2 {
        return androidx.room.c_2(
            this,
            mutableMapOf(),
            mutableMapOf(),
            "ad_stat_table"
        )
    }

    override fun r(): d0_2 {
        // Schema version 1; the first string matches the identity hash that a() inserts into
        // room_master_table.
        return object : d0_2(
            1,
            "f43ce121743c28ed2319b528cbb09506",
            "82a0b08be5c08ef0edd4dcdd7d91a598"
        ) {
            override fun a(connection: b_2) {
                // IF NOT EXISTS lets this run against a database that already has the table; key
                // is TEXT NOT NULL and the only primary key, which is what lets the DAO's INSERT
                // OR REPLACE overwrite by key.
                g4.a_2.a(
                    connection,
                    "CREATE TABLE IF NOT EXISTS `ad_stat_table` (`key` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`key`))"
                )
                g4.a_2.a(
                    connection,
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                // The fixed id with INSERT OR REPLACE means running this again replaces the single
                // identity row instead of adding another.
                g4.a_2.a(
                    connection,
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f43ce121743c28ed2319b528cbb09506')"
                )
            }

            override fun b(connection: b_2) {
                // Only ad_stat_table is dropped; room_master_table is left in place.
                g4.a_2.a(connection, "DROP TABLE IF EXISTS `ad_stat_table`")
            }

            override fun f(connection: b_2) {
            }

            /**
             * The only non-empty lifecycle callbacks are this one and i(); f() and h() do nothing.
             */
            override fun g(connection: b_2) {
                initializeConnection(impl = this@AdStatKeyDatabase_Impl, connection = connection)
            }

            override fun h(connection: b_2) {
            }

            override fun i(connection: b_2) {
                e4.b_2.a(connection)
            }

            /**
             * Builds the expected description of ad_stat_table, where key is TEXT, not null, with
             * 1 in the fourth argument, and date is INTEGER, not null, with 0 there, matching key
             * as the sole primary-key column.
             */
            override fun j(connection: b_2): d0_2.a_2 {
                val _columnsAdStatTable =
                    mutableMapOf<String, n_2.a_2>().also {
                        it["key"] = n_2.a_2(
                            "key",
                            "TEXT",
                            true,
                            1,
                            null,
                            1
                        )
                        it["date"] = n_2.a_2(
                            "date",
                            "INTEGER",
                            true,
                            0,
                            null,
                            1
                        )
                    }
                // No foreign keys and no indices are part of the expected description.
                val _foreignKeysAdStatTable = mutableSetOf<n_2.c_2>()
                val _indicesAdStatTable = mutableSetOf<n_2.d_2>()
                val _infoAdStatTable = n_2(
                    "ad_stat_table",
                    _columnsAdStatTable,
                    _foreignKeysAdStatTable,
                    _indicesAdStatTable
                )
                val _existingAdStatTable =
                    n_2.e.a(connection, "ad_stat_table")
                // On a mismatch the result is false and the message prints both the expected and
                // the found table descriptions.
                if (!_infoAdStatTable.equals(_existingAdStatTable)) {
                    return d0_2.a_2(
                        false,
                        "ad_stat_table(com.welvevik.vkfree.ads.vk.db.AdStatKey).\n Expected:\n$_infoAdStatTable\n Found:\n$_existingAdStatTable"
                    )
                }
                // A matching table yields a success result with no message.
                return d0_2.a_2(true, null)
            }
        }
    }
}
