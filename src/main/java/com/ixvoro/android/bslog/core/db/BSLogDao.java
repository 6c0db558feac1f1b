/*
 * Room queries over the BSLogItem buffer: LogManager inserts one row per entry, reads batches with
 * loadItems and deletes each uploaded batch.
 */
package com.ixvoro.android.bslog.core.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the buffered log rows (implementation: BSLogDaoImpl).
 */
@Dao
public interface BSLogDao {

    /**
     * A row whose id already exists is overwritten; a null id gets a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BSLogItem... items);

    @Insert
    void insertList(List<BSLogItem> items);

    @Delete
    void deleteList(List<BSLogItem> items);

    @Query("SELECT * FROM BSLogItem limit :maxCount")
    List<BSLogItem> loadItems(int maxCount);
}
