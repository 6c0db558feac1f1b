/*
 * Drives a stock-take screen from the bundle its activity passes to onCreate: a new count gets a
 * fresh UUID, while a resumed count reuses the order id, version and UUID it was given. Both kinds
 * then load the store's SKU kind count, then any local draft, and a resumed order with no draft
 * falls back to paging its details from the server. Each scanned code runs through searchSku: it
 * picks the single on-sale match, asks to put an off-shelf item on sale, or falls back to a
 * barcode lookup, and every hit updates the activity's list. Counted items and items marked
 * deleted live in StockCheckManager, and submitInventory sends them together. The camera preview
 * is released while a dialog, the keyboard or onPause takes over, and restarted afterwards.
 */
package com.ixvoro.fstorenew.view.pandian.presenter

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.ixvoro.fstorenew.api.RequestFactory
import com.ixvoro.fstorenew.network.http.RetrofitHolder
import com.ixvoro.fstorenew.bean.request.BarcodeRequest
import com.ixvoro.fstorenew.bean.request.CheckDetailListRequest
import com.ixvoro.fstorenew.bean.request.CheckSearchSingleGoodsRequest
import com.ixvoro.fstorenew.bean.request.CheckSingleGoodsSubmitModel
import com.ixvoro.fstorenew.bean.request.CheckSubmitDeleteItem
import com.ixvoro.fstorenew.bean.request.CheckSubmitRequest
import com.ixvoro.fstorenew.bean.request.SkuPutAwayRequest
import com.ixvoro.fstorenew.bean.response.CheckDetailListModel
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.bean.response.ShelfSkuSearchResp
import com.ixvoro.fstorenew.bean.response.StoreGoodTotalCountResponse
import com.ixvoro.fstorenew.db.greendao.SaveInventoryDataHelper
import com.ixvoro.fstorenew.event.FlagEvent
import com.ixvoro.fstorenew.network.ResponseSubscriber
import com.ixvoro.fstorenew.network.ViewObserver
import com.ixvoro.fstorenew.network.rx.TransformerFactory
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.KeyboardVisibilityWatcher
import com.ixvoro.fstorenew.util.analytics.StocktakeAnalytics
import com.ixvoro.fstorenew.view.goods.GoodsNewActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.mvp.BasePresenter
import com.ixvoro.fstorenew.view.pandian.StockTakingApi
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager
import com.ixvoro.fstorenew.view.pandian.view.CheckDifferenceActivity
import com.ixvoro.fstorenew.view.pandian.view.InventoryCheckActivity
import com.ixvoro.fstorenew.view.pandian.view.InventoryNoCheckActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.UUID

class InventoryCheckPresenter(mView: InventoryCheckActivity) : BasePresenter<InventoryCheckActivity>(mView) {
    /**
     * Rows shown by the adapter: filled by loadCheckDetails pages and by showInventoryList, then
     * handed to the view in showInventoryList.
     */
    val goodsList: MutableList<CheckSearchSingleGoodsModel> = ArrayList()
    /**
     * Start index of the next detail page. loadCheckDetails adds each non-empty page's size to it
     * and treats 0 as the first page.
     */
    var fetchOffset: Int = 0
    private var keyboardWatcher: KeyboardVisibilityWatcher? = null
    /**
     * Store SKU kind count from querySkuKindCount, raised by one in incrementScanCount. It is the
     * base from which the not-yet-counted figures are derived.
     */
    var skuKindCount: Long = 0
    /**
     * Start of the timed span read by getElapsedSeconds. It is set on the first detail page and
     * again on each submit.
     */
    private var startTime: Long = 0
    // 盘点单的创建类型， 17新建盘点单   18 来自待续盘列表
    var pageType = 17
        private set
    // 待续盘调整单头部ID
    var adjustOrderId: Long = -1L
        private set
    // 待续盘调整单头部ID version
    var version = 0L
        private set
    //  调整单 UUID
    var orderUuid : String?= null
        private set
    /**
     * Number of draft rows in goodsList after showInventoryList. finishIfComplete compares it
     * against the manager's checked items for pageType 18.
     */
    var savedCount = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle is read as launch arguments, so nothing is loaded when it is null.
        if (savedInstanceState == null) return

        // pageType is read first because the adjustOrderId branch below only runs when it is 18.
        if (savedInstanceState.containsKey("pageType")) {
            pageType = savedInstanceState.getInt("pageType")

            // 新建一个空的uuid
            if (pageType == 17) {
                mView.showEmptyView()
                orderUuid = UUID.randomUUID().toString()
                // At this point adjustOrderId and version still hold their defaults (-1 and 0), so
                // the manager is told there is no server order yet.
                StockCheckManager.instance.setOrderInfo(adjustOrderId, version)
                loadStoreGoodCount()

            // 从待续盘列表进来时，沿用传入的uuid
            } else if (pageType == 18) {
                orderUuid = savedInstanceState.getString("key_uuid")
            }
        }

        // The order id and version are taken only when both keys are present. In that case the
        // count and draft loading starts here instead of in the 17 branch.
        if (savedInstanceState.containsKey("adjustOrderId") && pageType == 18) {
            if (savedInstanceState.containsKey("key_version")) {
                adjustOrderId = savedInstanceState.getLong("adjustOrderId")
                version = savedInstanceState.getLong("key_version")
                StockCheckManager.instance.setOrderInfo(adjustOrderId, version)
                loadStoreGoodCount()
            }
        }

        // A code carried in from another screen adds one to the kind count before it is searched
        // with the passed quantity.
        if (savedInstanceState.containsKey("searchCode") && savedInstanceState.containsKey("inventoryNumber")) {
            incrementScanCount()
            searchSku(savedInstanceState.getString("searchCode"), savedInstanceState.getInt("inventoryNumber"))
        }

        if (savedInstanceState.containsKey("key_sku_key")) {
            handleSkuKey(savedInstanceState.getString("key_sku_key"))
        }
        if (savedInstanceState.containsKey("key_Refresh")) {
            // 有已盘点的商品时显示列表， 否则显示空态
            if (StockCheckManager.instance.getCheckedItems().size != 0) {
                mView.showRecyclerView()
            } else {
                mView.showEmptyView()
            }
            mView.notifyAdapterChanged()
            refreshCounts()
        }
    }

    override fun onStart() {
        super.onStart()
        initKeyboardWatcher()
        // Registers with the manager so that its callback scrolls the list to the top. The key is
        // the simple name of the class of InventoryCheckPresenter's companion object.
        StockCheckManager.instance.registerListener(InventoryCheckPresenter.javaClass.simpleName) { mView?.scrollToTop() }
    }

    /**
     * 初始化显示/隐藏监听
     */
    fun initKeyboardWatcher() {
        // A new watcher is created on every onStart and unregistered in onDestroy. When the keyboard
        // hides it refocuses the list, restarts the preview and recounts; when it shows, it
        // releases the preview.
        keyboardWatcher = KeyboardVisibilityWatcher(mView as Activity)
        keyboardWatcher?.register(mView as Activity)
        keyboardWatcher?.setOnHideListener {
            mView.requestListFocus()
            mView.startShotPreview()
            refreshCounts()
        }
        keyboardWatcher?.setOnShowListener { mView.releaseScanPreview() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // keyboardWatcher stays null until onStart has run.
        if (keyboardWatcher != null) {
            keyboardWatcher?.unregister()
        }
    }

    /**
     * 进行上架操作
     */
    private fun putAwaySku(sku: CheckSearchSingleGoodsModel, number: Int) {
        // The put-away request carries the SKU's sale id, store id and version. On success the
        // same model object is reused as the counted row.
        val putAwayRequest = SkuPutAwayRequest()
        putAwayRequest.saleSkuId = sku.saleSkuId
        putAwayRequest.storeSkuId= sku.storeSkuId
        putAwayRequest.version = sku.version
        RetrofitHolder.createService(StockTakingApi::class.java).putAwaySku(RequestFactory.toRequestBody(putAwayRequest))
                .compose(TransformerFactory.create())
                .subscribe(object : ViewObserver<Any>(Any::class.java, mView) {
                    override fun onSuccess(t: Any?) {
                        super.onSuccess(t)
                        // The scanned quantity becomes the counted stock. A quantity of 0 is
                        // passed to updateItem with false, and any other quantity with true.
                        sku.currentStock = number.toLong()
                        if (number == 0) {
                            mView.updateItem(false, sku)
                        } else {
                            mView.updateItem(true, sku)
                        }
                        mView.startShotPreview()
                        awaitingPutAway = false
                    }

                    // Whichever path runs, the preview is restarted and the pending put-away flag
                    // is cleared, so scanning resumes.
                    override fun onResult(t: Any?, code: Int, msg: String?) {
                        super.onResult(t, code, msg)
                        mView.startShotPreview()
                        awaitingPutAway = false
                    }

                })
    }
    /**
     * True from the moment the not-on-shelf dialog is shown until it is cancelled or the put-away
     * request returns.
     */
    var awaitingPutAway : Boolean = false

    /**
     * 搜索商品
     */
    fun searchSku(skuKey: String?, number: Int? = 0) {
        val request = CheckSearchSingleGoodsRequest()
        request.skuKey = skuKey
        RetrofitHolder.createService(StockTakingApi::class.java).querySkuInfoAndStockAlt(RequestFactory.toRequestBody(request))
                .compose(TransformerFactory.create())
                .subscribe(object : ViewObserver<List<CheckSearchSingleGoodsModel>>(CheckSearchSingleGoodsModel::class.java, true, mView) {

                    override fun onSuccess(t: List<CheckSearchSingleGoodsModel>?) {
                        super.onSuccess(t)
                        // A null response yields null from filterActiveSkus, and nothing else
                        // happens. For example, [A on sale, B off] becomes [A] and takes the
                        // single on-sale branch, while [A on, B on] stays two items and opens the
                        // chooser.
                        val list = filterActiveSkus(t) ?: return
                        when {
                            // 未查询到
                            list.size == 0 -> {
                                mView.startShotPreview()
                            }
                            // 多个商品
                            list.size > 1 -> {
                                mView.showChooseDialog(list)
                            }
                            // 单个商品下架
                            list[0].skuStatus != 1 -> {
                                showNotOnShelfDialog(list[0], number!!)
                            }
                            // 单个商品在售
                            else -> {
                                list[0].currentStock = number!!.toLong()
                                if (number == 0) {
                                    mView.updateItem(false, list[0])
                                } else {
                                    mView.updateItem(true, list[0])
                                }
                                mView.startShotPreview()
                            }
                        }
                    }

                    override fun onResult(t: List<CheckSearchSingleGoodsModel>?, code: Int, msg: String?) {
                        // For result code 601 the key is tried as a barcode through handleSkuKey.
                        // Any other code shows the server message and restarts scanning.
                        if (code == 601) {
                            handleSkuKey(skuKey)
                            mView?.hideLoading()
                        } else {
                            mView?.hideLoading()
                            CommonTools.showToast(msg)
                            mView.startShotPreview()
                        }
                    }
                })
    }

    /**
     * 弹窗选择上架商品
     */
    fun showNotOnShelfDialog(sku: CheckSearchSingleGoodsModel, number: Int) {
        val dialog = AlertDialog(mView, "该商品还未上架，是否上架并加入盘点单",
                "取消", "上架并添加",
                object : AlertDialog.ButtonListener {
                    override fun onSure() {
                        putAwaySku(sku, number)
                    }

                    override fun onCancel() {
                        mView.startShotPreview()
                        awaitingPutAway = false
                    }
                })
        // The dialog cannot be dismissed without a choice, so awaitingPutAway is always cleared by
        // onCancel or by the put-away callbacks.
        dialog.setCancel(false)
        dialog.show()
        awaitingPutAway = true
        // 上架的话就停止扫描
        mView.releaseScanPreview()
    }

    /**
     * 在售商品只有一个时只保留它，否则原样返回
     */
    fun filterActiveSkus(skus: List<CheckSearchSingleGoodsModel>?): List<CheckSearchSingleGoodsModel>? {
        // Keeps only items whose skuStatus is 1. That list is returned only when exactly one such
        // item exists. With zero or several, the input itself is returned, null included.
        val list = mutableListOf<CheckSearchSingleGoodsModel>()
        skus?.forEach {
            if (it.skuStatus == 1) {
                list.add(it)
            }
        }
        return if (list.size == 1) {
            list
        } else {
            skus
        }
    }

    fun handleSkuKey(skuKey: String?) {
        // 校验不通过时提示未找到，否则按条码查询
        if (!CommonTools.isNumericCode(skuKey)) {
            mView.showNotFoundDialog()
        } else {
            searchByBarcode(skuKey)
        }
    }

    /**
     * 根据条码搜索商品
     */
    fun searchByBarcode(barCode: String?) {
        val searchBarCodeRequest = BarcodeRequest()
        searchBarCodeRequest.barCode = barCode
        RetrofitHolder.createService(StockTakingApi::class.java)
                .getSkuDetailByBarCode(RequestFactory.toRequestBody(searchBarCodeRequest))
                .compose(TransformerFactory.create())
                .subscribe(object : ViewObserver<ShelfSkuSearchResp>(ShelfSkuSearchResp::class.java, mView) {
                    override fun onSuccess(t: ShelfSkuSearchResp?) {
                        super.onSuccess(t)
                        // A non-empty list from the barcode lookup shows the not-sold dialog with
                        // the code. An empty or null response shows not-found with the code.
                        if (t != null && !CommonTools.isListEmpty(t.list)) {
                            // 弹出未出售弹窗
                            mView.showNotSoldDialog(barCode)
                        } else {
                            mView.showNotFoundDialog(barCode)
                        }
                    }

                    // The preview is restarted from onResult, so scanning resumes after the
                    // lookup.
                    override fun onResult(t: ShelfSkuSearchResp?, code: Int, msg: String?) {
                        super.onResult(t, code, msg)
                        mView.startShotPreview()
                    }
                })
    }

    /**
     * 分页加载盘点单明细
     */
    fun loadCheckDetails() {
        val request = CheckDetailListRequest()
        // The timer starts only with the first page, so the duration tracked after the last page
        // covers every page.
        if (fetchOffset == 0) {
            startTime = System.currentTimeMillis()
        }
        if (adjustOrderId !=  -1L) {
            request.adjustOrderId = adjustOrderId
        }
        // Pages hold up to 3000 rows and are requested one after another until an empty page
        // arrives. For example, pages of 3000 and 1200 move fetchOffset from 0 to 3000 to 4200.
        // The third request comes back empty and shows the accumulated 4200 rows.
        request.length = 3000
        request.start = fetchOffset
        mView.showLoading()
        RetrofitHolder.createService(StockTakingApi::class.java).queryCheckSkuList(RequestFactory.toRequestBody(request))
                .compose(TransformerFactory.create())
                .subscribe(object : ResponseSubscriber<List<CheckDetailListModel>>(CheckDetailListModel::class.java, true) {
                    override fun onSubscribe(d: Disposable) {
                        mView.addDisposable(d)
                    }

                    override fun onSuccess(t: List<CheckDetailListModel>?) {
                        // An empty first page means the order has no details and shows the empty
                        // view. An empty later page ends the paging and displays what goodsList
                        // already holds.
                        if (CommonTools.isListEmpty(t)) {
                            // 未查询到库存数据，隐藏loadingDialog，弹出空态页
                            if (fetchOffset == 0) {
                                mView.showEmptyView()
                                mView.hideLoading()
                            } else {
                                showInventoryList(null)
                                StocktakeAnalytics.trackViewDraft(savedCount, getElapsedSeconds())
                            }
                        } else {
                            // Server rows are copied into local models marked as saved data. The
                            // server's stockafter fills both currentStock and stockafter.
                            for (bean in t!!) {
                                val sku = CheckSearchSingleGoodsModel()
                                sku.skuName = bean.skuName
                                sku.stockbefore = bean.stockbefore
                                sku.currentStock = bean.stockafter
                                sku.salesprice = bean.salesprice
                                sku.costprice = bean.costprice
                                sku.barCode = bean.barCode
                                sku.saleSkuId = bean.saleSkuId
                                sku.itemId = bean.itemId
                                sku.version = bean.version
                                // 将API接口盘点单数据封装成本地数据
                                sku.isSavedData = true
                                sku.stockafter = bean.stockafter
                                sku.skuCode = bean.skuCode
                                goodsList.add(sku)
                            }
                            fetchOffset += t.size
                            // The next page is requested only from inside this callback, so pages
                            // load strictly in order.
                            loadCheckDetails()
                        }
                    }

                    override fun onResult(t: List<CheckDetailListModel>?, code: Int, msg: String?) {
                        mView.hideLoading()
                        // Result code 600 shows the server's message. Any other code shows the
                        // network error view.
                        if (code == 600) {
                            CommonTools.showToast(msg)
                        } else {
                            mView.showNetworkError()
                        }
                    }
                })
    }

    /**
     * 获取总的商品数/在售中商品数
     */
    fun loadStoreGoodCount() {
        // The request body is built from an empty string. A non-null result stores the count,
        // shows it and then moves on to the local draft check.
        RetrofitHolder.createService(StockTakingApi::class.java).querySkuKindCount(RequestFactory.toRequestBody(""))
                .compose(TransformerFactory.create())
                .subscribe(object : ViewObserver<StoreGoodTotalCountResponse>(StoreGoodTotalCountResponse::class.java, mView) {
                    override fun onSuccess(t: StoreGoodTotalCountResponse?) {
                        super.onSuccess(t)
                        if (t != null) {
                            skuKindCount = t.skuKindCount
                            mView.setOnSaleCount(skuKindCount)
                            loadLocalInventoryData()
                        }
                    }

                    // The network error view is shown whenever onResult runs.
                    override fun onResult(t: StoreGoodTotalCountResponse?, code: Int, msg: String?) {
                        super.onResult(t, code, msg)
                        mView.showNetworkError()
                    }
                })
    }

    /**
     * 查询本地缓存数据
     */
    public fun loadLocalInventoryData() {
        mView.showLoading()
        // The local query runs on the io scheduler and is keyed by version, adjustOrderId and
        // pageType. Its result is handled on the main thread.
        Observable.create<List<CheckSearchSingleGoodsModel>> { emitter ->
            emitter.onNext(SaveInventoryDataHelper.queryFromLocal(version,adjustOrderId,pageType))
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ t ->
                    when {
                        // Only a resumed order with no draft goes to the server. A new order with
                        // no draft just refreshes the header counts.
                        CommonTools.isListEmpty(t) && pageType == 18 -> // 该单的所有信息为空 且是待续盘页面
                            // 本地没数据加载网络数据，否则展示本地数据
                            loadCheckDetails()

                        // Any non-empty draft, for either page type, asks the user whether to
                        // restore it.
                        !CommonTools.isListEmpty(t) -> //                             有之前的盘点数据，提示是否恢复
                            mView.showRecoverDialog(t)


                        else -> {
                            // 本地无缓存数据，没有网络请求
                            mView.hideLoading()
                            //本地无缓存数据，刷新头部UI
                            refreshCounts()
                        }
                    }
                }
    }

    /**
     * 展示草稿数据，已标记删除的商品交给管理器记录
     */
    fun showInventoryList(items: List<CheckSearchSingleGoodsModel>?) {
        // A null or empty list adds nothing, yet the list view is still shown and savedCount is
        // still reset to the current goodsList size.
        if (!CommonTools.isListEmpty(items)) {
            for (goods in items!!) {
                // Rows flagged as deleted stay out of the visible list. They are kept as the
                // manager's saved items, which submitInventory sends as its deleteList.
                if (goods.isDeleteData) {
                    StockCheckManager.instance.addSavedItem(goods)
                } else {
                    goodsList.add(goods)
                }
            }
        }
        mView.hideLoading()
        savedCount = goodsList.size
        mView.showRecyclerView()
        mView.setAdapterData(goodsList)
        //拉取到本地的草稿，刷新头部UI
        refreshCounts()
    }

    /**
     * 点击保存时，请求网络保存盘点数据
     */
    fun submitInventory() {
        // startTime is reset here. getElapsedSeconds measures from this moment.
        startTime = System.currentTimeMillis()
        mView.showLoading()
        // The request is assembled on the computation scheduler from the manager's checked and
        // saved items. It is then posted from the main thread.
        Observable.create<CheckSubmitRequest> { emitter ->
            val request = CheckSubmitRequest()
            // The -1 default is sent as a null adjustOrderId, and any real id is sent as is.
            if (adjustOrderId != -1L) {
                request.adjustOrderId = adjustOrderId
            } else {
                request.adjustOrderId = null
            }
            request.stockTakingOrderUUID = orderUuid
            request.version = version
            request.list = ArrayList()
            for (goods: CheckSearchSingleGoodsModel in StockCheckManager.instance.getCheckedItems()) {
                val itemModel = CheckSingleGoodsSubmitModel()
                itemModel.itemId = goods.itemId
                itemModel.costprice = goods.costprice
                itemModel.barCode = goods.barCode
                itemModel.saleSkuId = goods.saleSkuId
                itemModel.skuCode = goods.skuCode
                itemModel.stockbefore = goods.stockbefore
                // currentStock, the counted value, is sent as stockafter. isAdjust is 1 when
                // hasAdjust() reports true and 0 otherwise.
                itemModel.stockafter = goods.currentStock
                itemModel.version = goods.version
                if (goods.hasAdjust()) {
                    itemModel.isAdjust = 1
                } else {
                    itemModel.isAdjust = 0
                }
                request.list.add(itemModel)
            }
            request.deleteList = ArrayList()
            for (savedItem in StockCheckManager.instance.getSavedItems()) {
                val deleteItem = CheckSubmitDeleteItem()
                deleteItem.saleSkuId = savedItem.saleSkuId
                deleteItem.itemId = savedItem.itemId
                request.deleteList.add(deleteItem)
            }
            emitter.onNext(request)
        }.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ submitRequest ->
                    RetrofitHolder.createService(StockTakingApi::class.java) //
                            .saveCheckOrder(RequestFactory.toRequestBody(submitRequest))
                            .compose(TransformerFactory.create())
                            .subscribe(object : ResponseSubscriber<String>(String::class.java) {
                                override fun onSubscribe(d: Disposable) {
                                    mView.addDisposable(d)
                                }

                                override fun onSuccess(t: String?) {
                                    mView.hideLoading()
                                    CommonTools.showSuccessToast("保存成功")
                                    // Only a successful save clears the manager's items and returns to
                                    // the reloaded stock-take list.
                                    StockCheckManager.instance.clearAll()
                                    // The analytics count is checked plus deleted rows. For
                                    // example, 8 counted and 2 deleted items report 10, along with
                                    // the seconds since submitInventory started.
                                    CheckListPresenter.refresh()
                                    StocktakeAnalytics.trackTempSave(
                                            submitRequest.list.size + submitRequest.deleteList.size,
                                            getElapsedSeconds(),
                                            null,
                                            null)
                                }

                                // The manager is not cleared in onResult. The server message and
                                // code go to analytics, and a FlagEvent(true) is posted on the
                                // default EventBus.
                                override fun onResult(t: String?, code: Int, msg: String?) {
                                    mView?.hideLoading()
                                    CommonTools.showToast(msg)
                                    StocktakeAnalytics.trackTempSave(
                                            submitRequest.list.size + submitRequest.deleteList.size,
                                            getElapsedSeconds(),
                                            msg,
                                            code)
                                    EventBus.getDefault().post(FlagEvent(true))
                                }
                            })
                }
    }

    /**
     * 刷新店内商品总数/有库存 商品数/有盘点商品数/无盘点商品数 UI
     * 页面任何数量变化后都需要调用该方法刷新UI
     */
    public fun refreshCounts() {
        // Sums currentStock over the adapter rows. For example, with skuKindCount 50 and three
        // rows of stock 2, 5 and 0, it shows total 7, checked 3 and not checked 47.
        var total = 0.toLong()
        mView.setOnSaleCount(skuKindCount)
        if (!CommonTools.isListEmpty(mView.adapterItems)) {
            mView.showRecyclerView()
            val mList = mView.adapterItems
            if (mList != null) {
                for (goods in mList) {
                    total += goods.currentStock
                }
            }
            mView.setHasCheckCount(mView.adapterItems.size)
            mView.setNeedCheckTotal(total)
            var noCount = skuKindCount - mView.adapterItems.size
            // When the list holds more rows than the kind count, as with 60 rows against 50, the
            // not-checked figure is clamped to 0 instead of -10.
            if (noCount < 0) {
                noCount = 0
            }
            mView.setNoCheckCount(noCount)
        } else {
            // 显示空态
            mView.setNeedCheckTotal(0)
            mView.setHasCheckCount(0)
            // With no rows, all of the kind count is shown as not yet checked.
            mView.setNoCheckCount(skuKindCount)
            mView.showEmptyView()
        }
    }

    /**
     * 完成或退出时做的操作
     */
    fun finishIfComplete() {
        //扫描采集界面
        if (pageType == 17) {
            // A new count exits directly only when no row was added. Otherwise the user is asked
            // to confirm.
            if (CommonTools.isListEmpty(mView.adapterItems)) {
                finishInventory()
            } else {
                mView.showExitConfirm()
            }
        }
        //继续盘点界面
        if (pageType == 18) {
            // A resumed count exits directly when the manager's checked items equal the draft
            // size. For example, 10 loaded and 10 checked exits, while 10 loaded and 12 checked
            // asks. Any pageType other than 17 or 18 does nothing here.
            if (savedCount == StockCheckManager.instance.getCheckedItems().size) {
                finishInventory()
            } else {
                mView.showExitConfirm()
            }
        }
    }

    fun finishInventory() {
        // Clearing the manager first means the adapter refresh runs on emptied data before the
        // activity is finished.
        StockCheckManager.instance.clearAll()
        mView.notifyAdapterChanged()
        ActivityManager.getInstance().finishLast()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, which restarts the preview.
        mView.releaseScanPreview()
    }

    fun incrementScanCount() {
        // Adds the carried-in scan to the kind count and updates only the on-sale header, not the
        // other counts.
        skuKindCount ++
        mView.setOnSaleCount(skuKindCount)
    }

    override fun onResume() {
        super.onResume()
        mView.startShotPreview()
    }

    fun openNoCheckList() {
        val bundle = Bundle()
        bundle.putLong("adjustOrderId", adjustOrderId)
        // Same clamped not-checked figure as refreshCounts, passed under key_no_check_good_count.
        val noCheckGoodCount = skuKindCount - mView.adapterItems.size
        bundle.putLong("key_no_check_good_count", if (noCheckGoodCount < 0) 0 else noCheckGoodCount)
        ActivityManager.getInstance().jumpToActivity(InventoryNoCheckActivity::class.java, false, bundle)
    }

    fun openGoodsNew(barCode: String?) {
        val bundle = Bundle()
        // The barcode is added only when it is non-empty. The fixed InventoryCheckActivity entry
        // is added every time.
        if (!TextUtils.isEmpty(barCode)) {
            bundle.putString("searchBarCode", barCode)
        }
        bundle.putString("InventoryCheckActivity", "InventoryCheckActivity")
        ActivityManager.getInstance().jumpToActivity(GoodsNewActivity::class.java, false, bundle)
    }

    fun openDifference() {
        val bundle = Bundle()
        val noCheckGoodCount = skuKindCount - mView.adapterItems.size
        bundle.putLong("key_no_check_good_count", if (noCheckGoodCount < 0) 0 else noCheckGoodCount)
        // Uses the same key_version, adjustOrderId and key_uuid keys that onCreate reads, so the
        // difference screen receives the current order's identity.
        bundle.putLong("key_version", version)
        bundle.putLong("adjustOrderId", adjustOrderId)
        bundle.putString("key_uuid", orderUuid)
        ActivityManager.getInstance().jumpToActivity(CheckDifferenceActivity::class.java, false, bundle)
    }

    fun getElapsedSeconds(): Long {
        // Whole seconds by integer division. For example, 2999 ms gives 2.
        return (System.currentTimeMillis() - startTime) / 1000
    }

    /**
     * This empty companion object is what the InventoryCheckPresenter expression in onStart refers
     * to.
     */
    companion object

}
