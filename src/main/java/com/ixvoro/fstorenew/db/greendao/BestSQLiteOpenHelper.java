/*
 * Opens the greenDAO database "inventory.db", which stores saved stock-check rows, and hands out
 * sessions on it. The helper and its DaoMaster are created lazily and shared process-wide. Each
 * newDaosession call gets a fresh session, and all of them work over the one writable database.
 * Schema upgrades migrate the stock-check goods table instead of simply dropping it.
 */
package com.ixvoro.fstorenew.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.greendao.bin.CheckSearchDaoMaster;
import com.ixvoro.fstorenew.greendao.bin.CheckSearchDaoSession;
import com.ixvoro.fstorenew.greendao.bin.CheckSearchSingleGoodsModelDao;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class BestSQLiteOpenHelper extends CheckSearchDaoMaster.CheckSearchOpenHelper {
    private static final String DB_NAME = "inventory.db";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed helper.
     */
    private static volatile BestSQLiteOpenHelper mInstance = null;
    private static CheckSearchDaoMaster mDaoMaster;

    public static BestSQLiteOpenHelper getInstance() {
        if (mInstance == null) {
            synchronized (BestSQLiteOpenHelper.class) {
                if (mInstance == null) {
                    mInstance = new BestSQLiteOpenHelper(BaseApplication.getInstance(), DB_NAME, null);
                }
            }
        }
        return mInstance;
    }

    /**
     * Lazily binds the DaoMaster to the helper's writable database; getWritableDb triggers
     * onCreate or onUpgrade on first open.
     */
    public static CheckSearchDaoMaster getDaoMaster() {
        if (mDaoMaster == null) {
            mDaoMaster = new CheckSearchDaoMaster(BestSQLiteOpenHelper.getInstance().getWritableDb());
        }
        return mDaoMaster;
    }

    /**
     * Each call returns a new session, so entity caches are not shared between calls; all sessions
     * write to the same database.
     */
    public static CheckSearchDaoSession newDaosession() {
        return getDaoMaster().newSession();
    }

    private BestSQLiteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory) {
        super(context, databaseName, cursorFactory);
    }

    /**
     * On a version bump, MigrationHelper moves the rows of the table behind
     * CheckSearchSingleGoodsModelDao aside, drops and recreates every table through this listener,
     * then copies the kept columns back.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                CheckSearchDaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                CheckSearchDaoMaster.dropAllTables(db, ifExists);
            }
        }, CheckSearchSingleGoodsModelDao.class);
    }

}
