package com.ixvoro.android.bslog.core.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

/**
 * Buffer of log entries waiting for upload (implementation: BSLogDB_Impl).
 */
@Database(entities = {BSLogItem.class}, version = 1, exportSchema = false)
@TypeConverters({LogTimeConverter.class})
public abstract class BSLogDB extends RoomDatabase {

    public abstract BSLogDao getBSLogDao();
}
