/*
 * Sets up the greenDAO database for check-search goods records: it creates and drops the single
 * goods table, opens the database at schema version 3, and builds sessions over it. The
 * constructor registers the goods DAO so its config sits in daoConfigMap, and each session copies
 * that config, so a master must exist before any session is opened.
 */
package com.ixvoro.fstorenew.greendao.bin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class CheckSearchDaoMaster extends AbstractDaoMaster {
    /** 数据库的schema版本 */
    public static final int SCHEMA_VERSION = 3;


    /**
     * Passes ifNotExists through to each table creator; with false, a table that already exists
     * makes the statement fail.
     */
    public static void createAllTables(Database db, boolean ifNotExists){
        CheckSearchSingleGoodsModelDao.createTable(db, ifNotExists);
    }

    /** 删除所有的表 */
    public static void dropAllTables(Database db, boolean ifExists) {
        CheckSearchSingleGoodsModelDao.dropTable(db, ifExists);
    }


    /** 数据库打开帮助类，首次创建数据库时建表 */
    public static abstract class CheckSearchOpenHelper extends DatabaseOpenHelper {
        public CheckSearchOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public CheckSearchOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // A brand-new database has no tables yet, so plain CREATE TABLE without IF NOT EXISTS
            // is enough here.
            createAllTables(db, false);
        }
    }

    public CheckSearchDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Without this registration, a session built by newSession would find no config for the
        // goods DAO.
        registerDaoClass(CheckSearchSingleGoodsModelDao.class);
    }


    @Override
    public CheckSearchDaoSession newSession() {
        // The Session scope caches loaded entities by key within one session, so loading the same
        // row twice yields the same object.
        return new CheckSearchDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CheckSearchDaoSession newSession(IdentityScopeType type) {
        return new CheckSearchDaoSession(db, type, daoConfigMap);
    }
}
