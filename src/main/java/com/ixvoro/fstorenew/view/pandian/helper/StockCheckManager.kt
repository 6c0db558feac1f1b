/*
 * Holds one stock-take session in memory: the checked goods list, drafts loaded as saved data, the
 * split into goods with and without differences, and the order id and time. recordItem merges a
 * scanned or edited model with any equal entry from the saved or checked lists and puts the result
 * at the front of the checked list. It then runs every listener registered by name. getDiffItems
 * must run before getSameItems, because only getDiffItems fills both split lists. Access goes
 * through the companion's lazily created shared instance, and clearAll resets the session and
 * calls SaveInventoryDataHelper.deleteSavedData.
 */
package com.ixvoro.fstorenew.view.pandian.helper

import com.ixvoro.fstorenew.bean.request.CheckSubmitDeleteItem
import com.ixvoro.fstorenew.bean.request.QueryNoCheckGoodRequest
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.db.greendao.SaveInventoryDataHelper

class StockCheckManager private constructor() {


    /**
     * Newest first, because recordItem inserts at index 0. Lookups rely on the model's equals.
     */
    private val checkedItems = mutableListOf<CheckSearchSingleGoodsModel>()
    private val pendingItems = mutableListOf<CheckSearchSingleGoodsModel>()
    private val diffItems = mutableListOf<CheckSearchSingleGoodsModel>()
    private val sameItems = mutableListOf<CheckSearchSingleGoodsModel>()
    private val savedItems = mutableListOf<CheckSearchSingleGoodsModel>()//草稿或保存数据
    /**
     * 订单信息
     */
    private var orderId: Long = -1L
    private var orderTime: Long = 0L

    fun setOrderInfo(orderId: Long, orderTime: Long) {
        this.orderId = orderId
        this.orderTime = orderTime
    }

    /**
     * Never null in practice: -1 marks that no order is set, both initially and after
     * resetOrderInfo.
     */
    fun getOrderId(): Long? = orderId
    fun getOrderTime(): Long? = orderTime
    private fun resetOrderInfo() {
        orderId = -1L
        orderTime = 0L
    }



    /**
     * The map lives in the companion, so listeners outlive an instance replaced through
     * setInstance; registering the same name again replaces the earlier listener.
     */
    fun registerListener(name: String, listener: () -> Unit) {
        listeners[name] = listener
    }




    /**
     * An equal entry whose saleSkuId differs from model's counts as a different SKU: the three
     * callbacks get the stored entry, its fields are copied into a fresh changeModel, and that
     * model is stored instead of the caller's. Returns false in that case.
     */
    fun recordItem(keepNewStock: Boolean, model: CheckSearchSingleGoodsModel): Boolean {
        var isSameSku = true
        var changeModel = CheckSearchSingleGoodsModel()

        if (savedItems.contains(model)) {
            if (savedItems[savedItems.indexOf(model)].saleSkuId != model.saleSkuId) {
                isSameSku = false
                onSkuChanged?.invoke(savedItems[savedItems.indexOf(model)])
                onSkuRemoved?.invoke(savedItems[savedItems.indexOf(model)])
                onSkuUpdated?.invoke(savedItems[savedItems.indexOf(model)])
            }

            if (isSameSku) {
                copyItemFields(true,savedItems[savedItems.indexOf(model)], model)
            } else {
                copyItemFields(true,savedItems[savedItems.indexOf(model)], changeModel)
            }

            // Removal comes after the copy, since the copy needs indexOf. Once a draft item has
            // been re-recorded, it no longer appears in toDeleteItems.
            savedItems.remove(model)
        }


        // isSameSku can already be false from the saved-list check, and then the checked-list
        // match is also copied into changeModel.
        if (checkedItems.contains(model)) {
            if (checkedItems[checkedItems.indexOf(model)].saleSkuId != model.saleSkuId) {
                isSameSku = false
                onSkuChanged?.invoke(checkedItems[checkedItems.indexOf(model)])
                onSkuRemoved?.invoke(checkedItems[checkedItems.indexOf(model)])
                onSkuUpdated?.invoke(checkedItems[checkedItems.indexOf(model)])
            }


            if (isSameSku) {

                // When keepNewStock is false, the stored currentStock overwrites the one on model.
                copyItemFields(
                    keepNewStock,
                    checkedItems[checkedItems.indexOf(model)],
                    model)
            } else {

                copyItemFields(
                    false,
                    checkedItems[checkedItems.indexOf(model)],
                    changeModel)
            }

            // remove drops the first equal element, and re-adding at 0 moves the merged item to
            // the top, so no duplicate is kept.
            checkedItems.remove(model)
            if (isSameSku) {
                checkedItems.add(0, model)
            } else {

                checkedItems.add(0, changeModel)
            }
        } else {

            if (isSameSku) {
                checkedItems.add(0, model)
            } else {

                checkedItems.add(0, changeModel)
            }

        }

        // All listeners run after every call, even when nothing in the lists changed.
        listeners.forEach { (key, listener) ->
            listener.invoke()
        }
        return isSameSku
    }

    /**
     *拷贝数据
     */
    private fun copyItemFields(keepTargetStock: Boolean, source: CheckSearchSingleGoodsModel, target: CheckSearchSingleGoodsModel): CheckSearchSingleGoodsModel {
        target.costprice = source.costprice
        target.isSavedData = source.isSavedData
        target.salesprice = source.salesprice
        target.version = source.version
        target.skuName = source.skuName
        target.currStockTime = source.currStockTime
        target.rackName = source.rackName
        target.barCode = source.barCode
        target.isAdded = source.isAdded
        target.itemId = source.itemId
        target.stockafter = source.stockafter
        target.saleSkuId = source.saleSkuId
        target.skuCode = source.skuCode
        target.skuStatus = source.skuStatus
        target.stockbefore = source.stockbefore
        // keepTargetStock true keeps target's own currentStock; every other listed field always
        // comes from source.
        if(!keepTargetStock){
            target.currentStock = source.currentStock
        }
        return target
    }

    fun addCheckedItems(list: List<CheckSearchSingleGoodsModel>) {
        checkedItems.addAll(list)
    }

    /**
     * This is the live list, so changes made by a caller change the session too.
     */
    fun getCheckedItems(): MutableList<CheckSearchSingleGoodsModel> = checkedItems


    /**
     * Both split lists are rebuilt from checkedItems on each call, using item.hasDiff().
     */
    fun getDiffItems(): MutableList<CheckSearchSingleGoodsModel> {
        diffItems.clear()
        sameItems.clear()

        checkedItems.forEach { item ->
            if (item.hasDiff()) {
                diffItems.add(item)
            } else {
                sameItems.add(item)
            }
        }
        return diffItems
    }

    /**
     * 获取无差异数据
     */
    fun getSameItems(): MutableList<CheckSearchSingleGoodsModel> {
        return sameItems
    }

    /**
     * 生成已盘点商品的查询参数
     */
    fun toNoCheckRequestItems(): List<QueryNoCheckGoodRequest.Item> {
        val items = mutableListOf<QueryNoCheckGoodRequest.Item>()
        checkedItems?.forEach { checkedItem ->
            items.add(QueryNoCheckGoodRequest.Item().apply {
                saleSkuId = checkedItem.saleSkuId
                skuCode = checkedItem.skuCode
            })
        }
        return items
    }


    /**
     * Built from saved drafts that were not re-recorded, taking only saleSkuId and itemId.
     */
    fun toDeleteItems(): List<CheckSubmitDeleteItem> {

        val deleteItems = mutableListOf<CheckSubmitDeleteItem>()


        getSavedItems().forEach { item ->
            deleteItems.add(CheckSubmitDeleteItem().apply {
                saleSkuId = item.saleSkuId
                itemId = item.itemId
            })
        }

        return deleteItems
    }

    /**
     * Empties every list and the shared listener map and resets the order info, but keeps this
     * instance as the shared one.
     */
    fun clearAll() {
        checkedItems?.clear()
        pendingItems?.clear()
        diffItems?.clear()
        sameItems?.clear()
        savedItems?.clear()
        listeners?.clear()
        resetOrderInfo()

        SaveInventoryDataHelper.deleteSavedData()

    }

    var onSkuChanged: ((model: CheckSearchSingleGoodsModel) -> Unit)? = null
    var onSkuRemoved: ((model: CheckSearchSingleGoodsModel) -> Unit)? = null
    var onSkuUpdated: ((model: CheckSearchSingleGoodsModel) -> Unit)? = null


    /**
     * Only models flagged isSavedData are kept, and an equal model is not added twice.
     */
    fun addSavedItem(model: CheckSearchSingleGoodsModel) {
        if (model.isSavedData && !savedItems.contains(model)) {
            savedItems.add(model)
        }
    }

    fun getSavedItems(): List<CheckSearchSingleGoodsModel> = savedItems

    companion object {
        @Volatile
        private var current: StockCheckManager? = null

        // 监听器为全局共享，不随实例重建而清空
        private var listeners = mutableMapOf<String, () -> Unit>()

        /**
         * Created on first use, so every caller gets the one session object.
         */
        val instance: StockCheckManager
            get() = getOrCreateInstance()

        /**
         * Passing null makes the next access create a new manager.
         */
        fun setInstance(manager: StockCheckManager?) {
            current = manager
        }
         fun getOrCreateInstance(): StockCheckManager {
            // Double-checked locking: current is @Volatile, and the second null check inside
            // synchronized stops two threads from each creating a manager.
            return current ?: synchronized(this) {
                current ?: StockCheckManager().also { setInstance(it) }
            }
        }
    }
}
