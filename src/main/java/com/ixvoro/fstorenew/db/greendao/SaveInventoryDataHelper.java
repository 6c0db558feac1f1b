/*
 * Persists the in-progress stock check held by StockCheckManager into the inventory database so it
 * can be restored later, and reads it back once. Writes, deletes and the debug dump run in order
 * on one background thread. queryFromLocal reads on the caller's thread and then queues a delete,
 * so a snapshot is consumed by the first restore attempt. Rows carry the order id and order time
 * they were saved under, and restore only returns them when both match.
 */
package com.ixvoro.fstorenew.db.greendao;

import android.text.TextUtils;
import android.util.Log;

import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel;
import com.ixvoro.fstorenew.greendao.bin.CheckSearchSingleGoodsModelDao;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SaveInventoryDataHelper {

    /**
     * A single worker serialises every save, delete and dump, so a delete queued after a save
     * always runs after it.
     */
    private static Executor sExecutor = Executors.newSingleThreadExecutor();

    /**
     * Replaces the stored snapshot with the manager's current lists; nothing happens if the
     * checked list is null.
     */
    public static void updateSavedData() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (StockCheckManager.Companion.getInstance().getCheckedItems() == null) {
                    return;
                }
                BestSQLiteOpenHelper.newDaosession().runInTx(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first inside the transaction keeps only the latest snapshot.
                        BestSQLiteOpenHelper.newDaosession().getCheckSearchSingleGoodsModelDao().deleteAll();
                        List<CheckSearchSingleGoodsModel> dataModels = StockCheckManager.Companion.getInstance().getCheckedItems();
                        List<CheckSearchSingleGoodsModel> deleteDatas = StockCheckManager.Companion.getInstance().getSavedItems();

                        for (int i = 0; i < dataModels.size(); i++) {
                            CheckSearchSingleGoodsModel model = dataModels.get(i);
                            model.isDeleteData = false;
                            model.adjustOrderId = StockCheckManager.Companion.getInstance().getOrderId();
                            model.orderVersion = StockCheckManager.Companion.getInstance().getOrderTime();
                            // itemPosition records list order so queryFromLocal can rebuild it
                            // with orderAsc.
                            model.itemPosition = i;
                            BestSQLiteOpenHelper.newDaosession().getCheckSearchSingleGoodsModelDao().insert(model);
                        }

                        // Removed items are saved only when there are also checked items.
                        if (!CommonTools.isListEmpty(dataModels) && !CommonTools.isListEmpty(deleteDatas)) {

                            for (int i = 0; i < deleteDatas.size(); i++) {
                                CheckSearchSingleGoodsModel model = deleteDatas.get(i);
                                model.isDeleteData = true;
                                model.adjustOrderId = StockCheckManager.Companion.getInstance().getOrderId();
                                model.orderVersion = StockCheckManager.Companion.getInstance().getOrderTime();
                                // Removed items are numbered after the checked ones: with 3
                                // checked and 2 removed, positions are 0–2 and then 3 and 4, and
                                // isDeleteData tells the two groups apart.
                                model.itemPosition = dataModels.size() + i;
                                BestSQLiteOpenHelper.newDaosession().getCheckSearchSingleGoodsModelDao().insert(model);
                            }
                        }
                    }
                });

            }
        });
    }

    public static void deleteSavedData() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Empties the saved table on the worker thread; queryFromLocal queues this after
                // each read.
                BestSQLiteOpenHelper.newDaosession().getCheckSearchSingleGoodsModelDao().deleteAll();
            }
        });
    }

    public static void queryDataAndPrint() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<CheckSearchSingleGoodsModel> dataModels = BestSQLiteOpenHelper.newDaosession().getCheckSearchSingleGoodsModelDao().queryBuilder().build().list();

                for (CheckSearchSingleGoodsModel model : dataModels) {
                    Log.i("onSaveInstanceState", model.toString());
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread and returns rows sorted by itemPosition. It returns
     * an empty list when nothing was saved, when the first row has no bar code, or when the page
     * type, order id or order version do not match.
     */
    public static List<CheckSearchSingleGoodsModel> queryFromLocal(long orderVersion, long orderId, int pageType) {
        List<CheckSearchSingleGoodsModel> dataModels = BestSQLiteOpenHelper.newDaosession().getCheckSearchSingleGoodsModelDao().queryBuilder().orderAsc(CheckSearchSingleGoodsModelDao.Properties.ItemPosition).build().list();

        // The delete is queued behind any pending writes and runs after the rows above were read,
        // so the saved data is discarded whether or not it is restored.
        deleteSavedData();

        if (CommonTools.isListEmpty(dataModels)) {
            return new ArrayList<>();
        }
        // Only the first row's fields are checked; a blank bar code there makes the whole snapshot
        // unusable.
        if (TextUtils.isEmpty(dataModels.get(0).barCode)) {
            return new ArrayList<>();
        }

        // 仅当页面类型为18且单据号与版本一致时才恢复本地数据
        if (pageType == 18 && orderId == dataModels.get(0).adjustOrderId && orderVersion == dataModels.get(0).orderVersion) {
            // The list includes the removed rows too, marked with isDeleteData true.
            return dataModels;
        } else {
            return new ArrayList<>();
        }
    }
}
