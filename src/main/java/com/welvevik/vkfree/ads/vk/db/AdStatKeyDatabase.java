/*
 * Room database with a single table for AdStatKey entities, at schema version 1 with schema export
 * off; Room generates the implementation of its DAO accessor.
 */
package com.welvevik.vkfree.ads.vk.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import adstat.AdStatKey;
import adstat.AdStatKeyDao;

@Database(entities = {AdStatKey.class}, version = 1, exportSchema = false)
public abstract class AdStatKeyDatabase extends RoomDatabase {

    public abstract AdStatKeyDao adStatKeyDao();
}
