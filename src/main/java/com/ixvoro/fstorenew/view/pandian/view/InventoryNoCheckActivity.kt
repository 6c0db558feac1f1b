/*
 * Lists the stocktaking goods that have not been counted yet, in pages fetched from
 * queryUnadjustedSkuForCheck, and lets the user move them into the checked goods kept by
 * StockCheckManager. Each page request sends the adjustment order id, the recorded SKUs and the
 * delete items. The server answers with the goods that are not in those lists. Tapping one row
 * records that item and lowers the count label. The add button, after a confirm dialog, pulls
 * every unchecked good in batches of 3000 until an empty batch arrives. It then passes them all to
 * StockCheckManager and jumps back to InventoryCheckActivity. startOffset drives the visible
 * paging, while loadOffset and addedGoods belong only to the batch loop.
 */
package com.ixvoro.fstorenew.view.pandian.view

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.RequestFactory
import com.ixvoro.fstorenew.bean.request.CheckSubmitDeleteItem
import com.ixvoro.fstorenew.bean.request.QueryNoCheckGoodRequest
import com.ixvoro.fstorenew.bean.request.SkuPutAwayRequest
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.bean.response.NoCheckListResponse
import com.ixvoro.fstorenew.network.ResponseSubscriber
import com.ixvoro.fstorenew.network.ViewObserver
import com.ixvoro.fstorenew.network.http.RetrofitHolder
import com.ixvoro.fstorenew.network.rx.TransformerFactory
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.KeyboardVisibilityWatcher
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.analytics.StocktakeAnalytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.CommonActivity
import com.ixvoro.fstorenew.view.pandian.StockTakingApi
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager
import com.ixvoro.fstorenew.view.pandian.adapter.CheckGoodsSearchAdapter
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import io.reactivex.disposables.Disposable

/**
 * 库存盘点 - 未盘商品
 *
 * 页面功能：
 * 1. 分页展示未盘商品列表。
 * 2. 点击单个商品，加入已盘商品。
 * 3. 点击添加按钮，弹窗二次确认后，循环拉取全部未盘商品，加入已盘商品后返回。
 */
class InventoryNoCheckActivity : CommonActivity() {

    /**
     * Assigned in initRecyclerView; page results and the refresh callbacks write through it, so it
     * must be set before any page response arrives.
     */
    lateinit var mAdapter: CheckGoodsSearchAdapter

    /**
     * Stays null unless the extras carry key_no_check_good_count; addNoCheckGood dereferences it
     * with !!, so single adds depend on that extra.
     */
    private var noCheckCount: Long? = null
    /**
     * Set when the add-all confirm is pressed and read by getElapsedSeconds for the analytics
     * event.
     */
    var startTimeMillis: Long = 0

    // ========== 键盘监听 ==========
    private var keyboardWatcher: KeyboardVisibilityWatcher? = null
    // ========== 分页/请求相关字段 ==========
    var startOffset = 0
    /**
     * startOffset is the start index of the next visible page and grows by each page's size.
     * loadOffset is the start index of the next add-all batch; resetPaging sets it back to 0 when
     * a batch fails.
     */
    var loadOffset = 0

    // ========== 数据容器 ==========
    /**
     * 已加载并展示的未盘商品列表
     */
    private val searchedGoods: MutableList<CheckSearchSingleGoodsModel> = ArrayList()
    /**
     * 待加入的商品列表（累积用于 confirm）
     */
    private val addedGoods: MutableList<CheckSearchSingleGoodsModel> = ArrayList()
    /**
     * 调整单id,接口需要
     */
    private var adjustOrderId: Long = -1
    /**
     * Filled once in onCreate from StockCheckManager and copied into every page request; items
     * recorded later on this screen are not added to it.
     */
    private var skuItems: List<QueryNoCheckGoodRequest.Item> = emptyList()
    /**
     * Sent as deleteList in both the page request and the add-all batch request.
     */
    private var deleteItems: List<CheckSubmitDeleteItem> = emptyList()
    /**
     * Reads the extras: an adjustment order id stores the id and starts a first page load that
     * replaces the list, and a count fills the header label.
     */
    override fun handleExtras(bundle: Bundle?) {
        super.handleExtras(bundle)
        if (bundle == null) {
            return
        }
        // 调整单id
        if (bundle.containsKey("adjustOrderId")) {
            adjustOrderId = bundle.getLong("adjustOrderId")
            loadNoCheckGoods(true)
        }
        if (bundle.containsKey("key_no_check_good_count")) {
            noCheckCount = bundle.getLong("key_no_check_good_count")
            var tvNoCheckCount: TextView = findViewById(ViewIds.tvNoCheckCount)
            tvNoCheckCount.text = "未盘商品(${noCheckCount})"
        }
    }

    override fun shouldHideKeyboardOnTouch(): Boolean {
        return true
    }

    /**
     * The layout must be set before the init helpers, because they look up views by id;
     * initRecyclerView is also where mAdapter gets its value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_no_check)
        initClickListeners()
        initRecyclerView()
        initKeyboardListener()
        skuItems = StockCheckManager.instance.toNoCheckRequestItems()
        deleteItems = StockCheckManager.instance.toDeleteItems()
    }

    private fun initClickListeners() {

        val toolbar: Toolbar = findViewById(ViewIds.toolBar)
        // Toolbar navigation behaves like the back key and returns without adding anything.
        toolbar.setNavigationOnClickListener {
            goToInventoryCheck()
        }
        val tvAdd:TextView= findViewById(ViewIds.tvAdd)
        tvAdd.setOnClickAction {
            // Only the confirm button starts the batch loop; the clock starts first so the elapsed
            // time covers every batch.
            AlertDialog(this,"当前数量不会带入到库存盘点中",null,"确定",object :AlertDialog.ButtonListener{
                override fun onSure() {
                    startTimeMillis = System.currentTimeMillis()
                    loadAllNoCheckGoods()
                }

                override fun onCancel() {
                }

            }).show()
        }
    }

    /**
     * 请求SKU上架接口
     */
    fun putAwaySku(sku: CheckSearchSingleGoodsModel, putAwayListener: CheckGoodsSearchActivity.PutAwayListener) {

        // The result reaches the caller only through putAwayListener: onSuccess reports success
        // and this observer's onResult reports failure.
        val request = SkuPutAwayRequest()
        request.saleSkuId=sku.saleSkuId
        request.storeSkuId=sku.storeSkuId
        request.version=sku.version
        RetrofitHolder.createApi(StockTakingApi::class.java)
                .putAwaySku(RequestFactory.toRequestBody(request))
                .compose(TransformerFactory.create())
                .subscribe(object: ViewObserver<Any>(Any::class.java,this){
                    override fun onSuccess(t: Any?) {
                        super.onSuccess(t)
                        putAwayListener.onPutAwaySuccess()
                    }

                    override fun onResult(t: Any?, status: Int, message: String?) {
                        super.onResult(t, status, message)
                        putAwayListener.onPutAwayFailed()
                    }

                })

    }

    /**
     * 未盘商品分页请求参数
     */
    fun buildNoCheckRequest(): QueryNoCheckGoodRequest {
        val request = QueryNoCheckGoodRequest()
        // Rack names are asked for here because the rows are displayed; the add-all batches ask
        // for none.
        request.needRackName = 1

        // -1 means no adjustment order, so the field is sent as null rather than -1.
        if (adjustOrderId != -1L) {
            request.adjustOrderId = adjustOrderId
        }else{
            request.adjustOrderId = null
        }
        request.start = startOffset
        // Pages hold 20 rows. After two full pages startOffset is 40, so the next load-more asks
        // for rows from 40.
        request.length = 20

        val list: MutableList<QueryNoCheckGoodRequest.Item> = ArrayList()
        list.addAll(skuItems)

        request.skuList = list
        request.deleteList = deleteItems
        return request
    }

    /**
     * 添加全部未盘商品，请求参数
     */
    fun buildAllNoCheckRequest(): QueryNoCheckGoodRequest {
        val request = QueryNoCheckGoodRequest()
        request.needRackName = 0
        // Batches of 3000 start at loadOffset. The first starts at 0; if it returns 3000 goods,
        // the next starts at 3000, and the loop ends on the first empty batch.
        request.length = 3000
        request.start= loadOffset
        if (adjustOrderId != -1L) {
            request.adjustOrderId = adjustOrderId
        }else{
            request.adjustOrderId = null
        }
        val list: MutableList<QueryNoCheckGoodRequest.Item> = ArrayList()
        // Unlike the page request, the SKU filter is rebuilt from StockCheckManager's current
        // checked items on every batch, keeping only saleSkuId and skuCode.
        for (model in StockCheckManager.instance.getCheckedItems()) {
            val item: QueryNoCheckGoodRequest.Item = QueryNoCheckGoodRequest.Item()
            item.saleSkuId = model.saleSkuId
            item.skuCode = model.skuCode
            list.add(item)
        }
        request.skuList= list
        request.deleteList= deleteItems
        return request
    }

    // ===== 状态切换方法 =====
    fun showEmptyView() {
        val emptyView = findViewById<LinearLayout>(ViewIds.llEmptyView)
        emptyView.visibility = View.VISIBLE
        val pullToRefreshLayout = findViewById<PullToRefreshLayout>(ViewIds.pullToRefreshLayout)
        pullToRefreshLayout.visibility = View.GONE
    }

    fun hideEmptyView() {
        val emptyView = findViewById<LinearLayout>(ViewIds.llEmptyView)
        emptyView.visibility = View.GONE
        val pullToRefreshLayout = findViewById<PullToRefreshLayout>(ViewIds.pullToRefreshLayout)
        pullToRefreshLayout.visibility = View.VISIBLE
    }

    /**
     * Loads one page at startOffset. With clearExisting true (first load or pull-to-refresh), the
     * new page replaces the shown goods; with false (load more), it is appended.
     */
    fun loadNoCheckGoods(clearExisting: Boolean) {
        val request = buildNoCheckRequest()
        RetrofitHolder.createApi(StockTakingApi::class.java)
                .queryUnadjustedSkuForCheck(RequestFactory.toRequestBody(request))
                .compose(TransformerFactory.create())
                .subscribe(object : ViewObserver<NoCheckListResponse>(NoCheckListResponse::class.java,this) {
                    override fun onResult(t: NoCheckListResponse?, status: Int, message: String?) {
                        super.onResult(t, status, message)
                        finishRefresh()
                    }

                    override fun onSuccess(t: NoCheckListResponse?) {
                        // Loading and the refresh indicators are stopped before any early return,
                        // so a null body does not leave them spinning.
                        finishRefresh()
                        if (t == null) {
                            return
                        }

                        val list = t.list
                        // A missing or empty further page leaves the shown list and startOffset
                        // unchanged; an empty first page or refresh clears the list and shows the
                        // empty view.
                        if (CommonTools.isListEmpty(list)) {
                            if (clearExisting) {
                                searchedGoods.clear()
                                mAdapter.setGoodsList(searchedGoods)
                                showEmptyView()
                            }
                            return
                        }
                        if (clearExisting) {
                            searchedGoods.clear()
                        }
                        if (list != null) {
                            for (item in list) {
                                // Each fetched row gets skuStatus 1 before it reaches the adapter.
                                item.skuStatus = 1
                            }
                        }
                        searchedGoods.addAll(list)
                        mAdapter.setGoodsList(searchedGoods)
                        // The offset moves only after a non-empty page. A page of 20 at offset 0
                        // makes the next load-more start at 20.
                        startOffset += list.size
                        if (searchedGoods.size==0){
                            showEmptyView()
                        }else{
                            hideEmptyView()
                        }
                    }

                })
    }

    /**
     * 循环拉取全部未盘商品，拉取完成后加入已盘商品并返回
     */
    fun loadAllNoCheckGoods() {
        // Calls itself from onSuccess after each non-empty batch, so the chain is one request at a
        // time and the loading indicator stays up until the final empty batch or an error.
        showLoading()
        val request = buildAllNoCheckRequest()

        RetrofitHolder.createApi(StockTakingApi::class.java)
                .queryUnadjustedSkuForCheck(RequestFactory.toRequestBody(request))
                .compose(
                        TransformerFactory.create())
                .subscribe(object : ResponseSubscriber<NoCheckListResponse>(NoCheckListResponse::class.java){
                    override fun onSuccess(responseData: NoCheckListResponse) {
                            val list = responseData.list
                            if (!CommonTools.isListEmpty(list)) {
                                addedGoods.addAll(list)
                                // Goods accumulate in addedGoods across batches; loadOffset
                                // advances by the batch size, for example 0 to 3000 to 6000.
                                loadOffset += list.size
                                loadAllNoCheckGoods()
                            } else {
                                // On the empty batch, the accumulated goods are handed over and
                                // the screen navigates away; addedGoods is not cleared here, so
                                // the tracked count is the total gathered.
                                CommonTools.showToast("加载完成")
                                hideLoading()
                                returnWithAddedGoods()
                                StocktakeAnalytics.trackAddAllUnchecked(addedGoods.size, getElapsedSeconds())
                            }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The subscription is registered so that the screen's destroy disposes the
                        // batch loop.
                        addDisposable(d)
                    }

                    // On this callback, the server message is shown and resetPaging clears
                    // loadOffset and addedGoods, so a later confirm starts again from 0 without
                    // goods from the failed run.
                    override fun onResult(t: NoCheckListResponse?, status: Int, message: String?) {
                        CommonTools.showToast(message)
                        hideLoading()
                        resetPaging()
                    }

                })

    }


    /**
     * Returns true only when StockCheckManager.recordItem accepts the model. The count is then
     * lowered by one: 5 becomes 4 and shows 未盘商品(4), while 0 becomes -1 and the label shows 0.
     */
    fun addNoCheckGood(model: CheckSearchSingleGoodsModel): Boolean {
        var result = false
        Analytics.trackEvent("点击单个添加未盘商品")
        if (StockCheckManager.instance.recordItem(true, model)) {
            var count = noCheckCount!!.minus(1)
            noCheckCount = count
            if (count < 0) {
                var tvNoCheckCount: TextView = findViewById(ViewIds.tvNoCheckCount)
                tvNoCheckCount.text = "未盘商品(0)"
            } else {
                var tvNoCheckCount: TextView = findViewById(ViewIds.tvNoCheckCount)
                tvNoCheckCount.text = "未盘商品(${noCheckCount})"
            }
            result = true
        }
        return result
    }

    /**
     * Rows report taps through addGoodsCallback. Pull-up continues from startOffset, while
     * pull-down resets it to 0 and reloads with clearing.
     */
    fun initRecyclerView() {
        val recyclerView: RecyclerView = findViewById(ViewIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = CheckGoodsSearchAdapter(this)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = mAdapter
        mAdapter.addGoodsCallback = { model, position ->
            addNoCheckGood(model)
        }
        val pullToRefreshLayout: PullToRefreshLayout =
                findViewById(ViewIds.pullToRefreshLayout)
        pullToRefreshLayout.setOnRefreshListener(object : PullToRefreshLayout.RefreshListener{
            override fun onLoadMore(pullView: View) {
                loadNoCheckGoods(false)
            }

            override fun onRefresh(pullView: View) {
                startOffset = 0
                loadNoCheckGoods(true)
            }
        })
    }

    // ===== 重复条码提示部分=====
    override fun onResume() {
        super.onResume()
        // The removed-SKU callback is installed only while this screen is resumed and cleared in
        // onPause, so the duplicate barcode dialog opens only in the foreground.
        StockCheckManager.instance.onSkuRemoved = {
            showDuplicateBarcodeDialog(it.skuName)
        }
    }

    override fun onPause() {
        super.onPause()
        StockCheckManager.instance.onSkuRemoved = null
    }


    /**
     * Tells the user a good with the same barcode already exists and must be deleted before
     * scanning again.
     */
    private fun showDuplicateBarcodeDialog(skuName: String) {
        val message = ("相同条码商品【" + skuName
                + "】已存在，无法添加到盘点单。请删除已存在商品后，重新扫码")
        AlertDialog(this, message, "", "知道了", KnownDuplicateDialogListener()).show()
    }


    /**
     * Both buttons do nothing beyond what AlertDialog itself does on a press.
     */
    private class KnownDuplicateDialogListener : AlertDialog.ButtonListener {
        override fun onSure() {
        }

        override fun onCancel() {
        }
    }
    // ===== 重复条码提示部分 END =====

    fun finishRefresh() {
        // Ends both the footer load-more and the header refresh, because one handler serves both
        // directions.
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefreshLayout).finishFooterLoading()
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefreshLayout).finishHeaderRefresh()
        hideLoading()
    }

    /**
     * Clears only the add-all batch state; startOffset and the shown list are left as they are.
     */
    fun resetPaging() {
        loadOffset = 0
        addedGoods.clear()
    }

    /**
     * 收集 addedGoods 后返回主页面
     */
    fun returnWithAddedGoods() {
        // All goods gathered by the batch loop go to StockCheckManager in one call before
        // navigating back with key_Refresh.
        StockCheckManager.instance.addCheckedItems(addedGoods)

        val bundle = Bundle()
        bundle.putString("key_Refresh", "")
        ActivityManager.getInstance().jumpToActivity(InventoryCheckActivity::class.java, true, bundle)
    }

    fun goToInventoryCheck() {
        // Same navigation as returnWithAddedGoods but adds nothing.
        val bundle = Bundle()
        bundle.putString("key_Refresh", "")
        ActivityManager.getInstance().jumpToActivity(InventoryCheckActivity::class.java, true, bundle)
    }

    override fun onBackPressed() {
        goToInventoryCheck()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The watcher registered in initKeyboardListener is released here; the listener leaves it
        // null until then, hence the safe call.
        keyboardWatcher?.unregister()
    }

    fun initKeyboardListener() {
        keyboardWatcher = KeyboardVisibilityWatcher(this)
        keyboardWatcher?.register(this)
        keyboardWatcher?.setOnHideListener {
            // When the soft keyboard hides, focus moves to the list.
            findViewById<RecyclerView>(ViewIds.recyclerView).requestFocus()
        }
    }

    /**
     * 获取从确认添加全部未盘商品到现在的秒数
     */
    fun getElapsedSeconds(): Long {
        // Integer division drops the remainder: 4500 ms gives 4 seconds. It assumes
        // startTimeMillis was set by the confirm dialog.
        return (System.currentTimeMillis() - startTimeMillis) / 1000
    }

    override fun shouldSaveData(): Boolean {
        return true
    }

    companion object

}
