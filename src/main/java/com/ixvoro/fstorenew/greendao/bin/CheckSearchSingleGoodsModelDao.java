/*
 * Maps check-search goods entities to the 22-column CHECK_SEARCH_SINGLE_GOODS_MODEL table for
 * greenDAO. Properties fixes each field's ordinal, which is also its cursor column and, plus one,
 * its statement bind position. createTable, both bindValues overloads and both readEntity methods
 * follow that same order, so adding or moving a column means changing all of them together. Seven
 * Long- or String-typed fields (_id, barCode, rackName, skuCode, skuName, itemId, stockafter) are
 * nullable columns, and the other 15 are NOT NULL. An insert leaves a null id unbound so SQLite
 * assigns the row id, which updateKeyAfterInsert then writes back onto the entity.
 */
package com.ixvoro.fstorenew.greendao.bin;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CheckSearchSingleGoodsModelDao extends AbstractDao<CheckSearchSingleGoodsModel, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable repeat as a literal.
     */
    public static final String TABLENAME = "CHECK_SEARCH_SINGLE_GOODS_MODEL";

    /**
     * Properties of entity CheckSearchSingleGoodsModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument true marks _id as the primary key; its ordinal 0 is why readKey
         * reads column offset + 0.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property BarCode = new Property(1, String.class, "barCode", false, "BAR_CODE");
        /**
         * Primitive types such as long map to NOT NULL columns and are read back without a null
         * check, while Long-typed ItemId and Stockafter map to nullable columns.
         */
        public final static Property Stockbefore = new Property(2, long.class, "stockbefore", false, "STOCKBEFORE");
        public final static Property CurrentStock = new Property(3, long.class, "currentStock", false, "CURRENT_STOCK");
        public final static Property Costprice = new Property(4, double.class, "costprice", false, "COSTPRICE");
        public final static Property CurrStockTime = new Property(5, long.class, "currStockTime", false, "CURR_STOCK_TIME");
        public final static Property RackName = new Property(6, String.class, "rackName", false, "RACK_NAME");
        public final static Property SaleSkuId = new Property(7, long.class, "saleSkuId", false, "SALE_SKU_ID");
        public final static Property Salesprice = new Property(8, double.class, "salesprice", false, "SALESPRICE");
        public final static Property SkuCode = new Property(9, String.class, "skuCode", false, "SKU_CODE");
        public final static Property SkuName = new Property(10, String.class, "skuName", false, "SKU_NAME");
        /**
         * Booleans are stored in INTEGER columns as 1 or 0.
         */
        public final static Property IsAdded = new Property(11, boolean.class, "isAdded", false, "IS_ADDED");
        public final static Property IsSavedData = new Property(12, boolean.class, "isSavedData", false, "IS_SAVED_DATA");
        public final static Property Version = new Property(13, long.class, "version", false, "VERSION");
        public final static Property SkuStatus = new Property(14, int.class, "skuStatus", false, "SKU_STATUS");
        public final static Property StoreSkuId = new Property(15, long.class, "storeSkuId", false, "STORE_SKU_ID");
        public final static Property ItemId = new Property(16, Long.class, "itemId", false, "ITEM_ID");
        public final static Property Stockafter = new Property(17, Long.class, "stockafter", false, "STOCKAFTER");
        public final static Property AdjustOrderId = new Property(18, long.class, "adjustOrderId", false, "ADJUST_ORDER_ID");
        public final static Property OrderVersion = new Property(19, long.class, "orderVersion", false, "ORDER_VERSION");
        public final static Property IsDeleteData = new Property(20, boolean.class, "isDeleteData", false, "IS_DELETE_DATA");
        public final static Property ItemPosition = new Property(21, long.class, "itemPosition", false, "ITEM_POSITION");
    }


    /**
     * Takes the session's cloned config, so this DAO works under the identity scope chosen for
     * that session.
     */
    public CheckSearchSingleGoodsModelDao(DaoConfig config, CheckSearchDaoSession daoSession) {
        super(config, daoSession);
    }
    /** 创建表（初始化数据库，动态添加表） */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept instead of making the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on the INTEGER primary key makes SQLite pick a new, never reused row id
        // whenever _id is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHECK_SEARCH_SINGLE_GOODS_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BAR_CODE\" TEXT," + // 1: barCode
                "\"STOCKBEFORE\" INTEGER NOT NULL ," + // 2: stockbefore
                "\"CURRENT_STOCK\" INTEGER NOT NULL ," + // 3: currentStock
                "\"COSTPRICE\" REAL NOT NULL ," + // 4: costprice
                "\"CURR_STOCK_TIME\" INTEGER NOT NULL ," + // 5: currStockTime
                "\"RACK_NAME\" TEXT," + // 6: rackName
                "\"SALE_SKU_ID\" INTEGER NOT NULL ," + // 7: saleSkuId
                "\"SALESPRICE\" REAL NOT NULL ," + // 8: salesprice
                "\"SKU_CODE\" TEXT," + // 9: skuCode
                "\"SKU_NAME\" TEXT," + // 10: skuName
                "\"IS_ADDED\" INTEGER NOT NULL ," + // 11: isAdded
                "\"IS_SAVED_DATA\" INTEGER NOT NULL ," + // 12: isSavedData
                "\"VERSION\" INTEGER NOT NULL ," + // 13: version
                "\"SKU_STATUS\" INTEGER NOT NULL ," + // 14: skuStatus
                "\"STORE_SKU_ID\" INTEGER NOT NULL ," + // 15: storeSkuId
                "\"ITEM_ID\" INTEGER," + // 16: itemId
                "\"STOCKAFTER\" INTEGER," + // 17: stockafter
                "\"ADJUST_ORDER_ID\" INTEGER NOT NULL ," + // 18: adjustOrderId
                "\"ORDER_VERSION\" INTEGER NOT NULL ," + // 19: orderVersion
                "\"IS_DELETE_DATA\" INTEGER NOT NULL ," + // 20: isDeleteData
                "\"ITEM_POSITION\" INTEGER NOT NULL );"); // 21: itemPosition
    }

    /** 删除表 */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping removes every stored row; with ifExists false, a missing table makes execSQL
        // throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHECK_SEARCH_SINGLE_GOODS_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CheckSearchSingleGoodsModel entity) {
        // Statements are reused across entities, so clearing first makes each null field skipped
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // A null id stays unbound, so an insert gives NULL to _id and SQLite assigns the key; an
        // id that is already set is written as is.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String barCode = entity.getBarCode();
        if (barCode != null) {
            stmt.bindString(2, barCode);
        }
        // Bind position is the property ordinal plus one: stockbefore has ordinal 2 and goes to
        // position 3.
        stmt.bindLong(3, entity.getStockbefore());
        stmt.bindLong(4, entity.getCurrentStock());
        stmt.bindDouble(5, entity.getCostprice());
        stmt.bindLong(6, entity.getCurrStockTime());

        String rackName = entity.getRackName();
        if (rackName != null) {
            stmt.bindString(7, rackName);
        }
        stmt.bindLong(8, entity.getSaleSkuId());
        stmt.bindDouble(9, entity.getSalesprice());

        String skuCode = entity.getSkuCode();
        if (skuCode != null) {
            stmt.bindString(10, skuCode);
        }

        String skuName = entity.getSkuName();
        if (skuName != null) {
            stmt.bindString(11, skuName);
        }
        // true is written as 1 and false as 0 for the INTEGER column.
        stmt.bindLong(12, entity.getIsAdded() ? 1L: 0L);
        stmt.bindLong(13, entity.getIsSavedData() ? 1L: 0L);
        stmt.bindLong(14, entity.getVersion());
        stmt.bindLong(15, entity.getSkuStatus());
        stmt.bindLong(16, entity.getStoreSkuId());

        // Worked case: with itemId 7 and stockafter null, position 17 gets 7 and position 18 stays
        // NULL.
        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(17, itemId);
        }

        Long stockafter = entity.getStockafter();
        if (stockafter != null) {
            stmt.bindLong(18, stockafter);
        }
        stmt.bindLong(19, entity.getAdjustOrderId());
        stmt.bindLong(20, entity.getOrderVersion());
        stmt.bindLong(21, entity.getIsDeleteData() ? 1L: 0L);
        stmt.bindLong(22, entity.getItemPosition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CheckSearchSingleGoodsModel entity) {
        stmt.clearBindings();

        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String barCode = entity.getBarCode();
        if (barCode != null) {
            stmt.bindString(2, barCode);
        }
        stmt.bindLong(3, entity.getStockbefore());
        stmt.bindLong(4, entity.getCurrentStock());
        stmt.bindDouble(5, entity.getCostprice());
        stmt.bindLong(6, entity.getCurrStockTime());

        String rackName = entity.getRackName();
        if (rackName != null) {
            stmt.bindString(7, rackName);
        }
        stmt.bindLong(8, entity.getSaleSkuId());
        stmt.bindDouble(9, entity.getSalesprice());

        String skuCode = entity.getSkuCode();
        if (skuCode != null) {
            stmt.bindString(10, skuCode);
        }

        String skuName = entity.getSkuName();
        if (skuName != null) {
            stmt.bindString(11, skuName);
        }
        stmt.bindLong(12, entity.getIsAdded() ? 1L: 0L);
        stmt.bindLong(13, entity.getIsSavedData() ? 1L: 0L);
        stmt.bindLong(14, entity.getVersion());
        stmt.bindLong(15, entity.getSkuStatus());
        stmt.bindLong(16, entity.getStoreSkuId());

        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(17, itemId);
        }

        Long stockafter = entity.getStockafter();
        if (stockafter != null) {
            stmt.bindLong(18, stockafter);
        }
        stmt.bindLong(19, entity.getAdjustOrderId());
        stmt.bindLong(20, entity.getOrderVersion());
        stmt.bindLong(21, entity.getIsDeleteData() ? 1L: 0L);
        stmt.bindLong(22, entity.getItemPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the key is the first of them;
        // a NULL key reads as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CheckSearchSingleGoodsModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset + 21 in property order, so skuName
        // comes from column 10 at offset 0 and from column 15 at offset 5. Nullable columns check
        // isNull first so that an absent itemId or stockafter stays null instead of becoming a
        // number. For the booleans, any nonzero stored value reads as true, not only 1.
        CheckSearchSingleGoodsModel entity = new CheckSearchSingleGoodsModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // barCode
                cursor.getLong(offset + 2), // stockbefore
                cursor.getLong(offset + 3), // currentStock
                cursor.getDouble(offset + 4), // costprice
                cursor.getLong(offset + 5), // currStockTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // rackName
                cursor.getLong(offset + 7), // saleSkuId
                cursor.getDouble(offset + 8), // salesprice
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // skuCode
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // skuName
                cursor.getShort(offset + 11) != 0,// isAdded
                cursor.getShort(offset + 12) != 0,// IsSavedData
                cursor.getLong(offset + 13), // version
                cursor.getInt(offset + 14), // skuStatus
                cursor.getLong(offset + 15), // storeSkuId
                cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // itemId
                cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // stockafter
                cursor.getLong(offset + 18),// adjustOrderId
                cursor.getLong(offset + 19),// orderVersion
                cursor.getShort(offset + 20) != 0,// isDeleteData
                cursor.getLong(offset + 21)// itemPosition
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CheckSearchSingleGoodsModel entity, int offset) {
        // Overwrites every field of an existing entity from the row, the id included, so a caller
        // can refresh an instance in place instead of allocating a new one; the column mapping
        // matches the constructor path above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBarCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStockbefore(cursor.getLong(offset + 2));
        entity.setCurrentStock(cursor.getLong(offset + 3));
        entity.setCostprice(cursor.getDouble(offset + 4));
        entity.setCurrStockTime(cursor.getLong(offset + 5));
        entity.setRackName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSaleSkuId(cursor.getLong(offset + 7));
        entity.setSalesprice(cursor.getDouble(offset + 8));
        entity.setSkuCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSkuName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsAdded(cursor.getShort(offset + 11) != 0);
        entity.setIsSavedData(cursor.getShort(offset + 12) != 0);
        entity.setVersion(cursor.getLong(offset + 13));
        entity.setSkuStatus(cursor.getInt(offset + 14));
        entity.setStoreSkuId(cursor.getLong(offset + 15));
        entity.setItemId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setStockafter(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setAdjustOrderId(cursor.getLong(offset + 18));
        entity.setOrderVersion(cursor.getLong(offset + 19));
        entity.setIsDeleteData(cursor.getShort(offset + 20) != 0);
        entity.setItemPosition(cursor.getLong(offset + 21));
     }

    @Override
    protected final Long updateKeyAfterInsert(CheckSearchSingleGoodsModel entity, long rowId) {
        // rowId is the id SQLite gave the inserted row. Storing it lets later update and delete
        // calls on the same object find that row, and the returned value serves as the key for the
        // identity scope.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CheckSearchSingleGoodsModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CheckSearchSingleGoodsModel entity) {
        // Unlike getKey, this dereferences entity, so the entity must not be null; greenDAO's save
        // updates when this is true and inserts otherwise.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and in-place refreshes for this entity
        // type.
        return true;
    }

}
