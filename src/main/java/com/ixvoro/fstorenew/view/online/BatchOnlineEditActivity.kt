/*
 * Lets the user edit the online price and stock of a category's goods in one list and send only
 * the changed ones in a single batch request. The category id and name arrive as extras. The id
 * triggers paged loading into the adapter, and a clone of each loaded item is kept in
 * selectedItems, keyed by saleSkuId, as the baseline. On confirm or exit, each displayed item is
 * compared with its baseline, and the differing items are checked and posted. A full success
 * closes the screen, while a partial failure hands the returned items to
 * BatchOnlineSupplementActivity.
 */
package com.ixvoro.fstorenew.view.online

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlineBatchEditRequest
import com.ixvoro.fstorenew.bean.request.OnlineBatchItemRequest
import com.ixvoro.fstorenew.bean.request.OnlineGoodListRequest
import com.ixvoro.fstorenew.bean.response.OnlineGoodListResponse
import com.ixvoro.fstorenew.bean.response.OnlineItemGoodResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.online.adapter.GoodsAdapter
import com.ixvoro.fstorenew.widget.ConfirmDialog
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView

class BatchOnlineEditActivity : BaseActivity() {

    /**
     * Created in initViews and filled only by loadGoodsList, so every method that force-unwraps it
     * assumes onCreate has already run.
     */
    private var adapter: GoodsAdapter? = null
    private var categoryId: Long? = null
    private var waitingView: WaitingView? = null

    /**
     * Holds the loaded baseline per saleSkuId, not user picks. A later page or reload with the
     * same saleSkuId overwrites the earlier entry.
     */
    private val selectedItems = mutableMapOf<Long, OnlineItemGoodResponse>()

    /**
     * Overwritten in saveEdits with each item's onlineStockAvailable, so after a save it holds the
     * last item's value. That value is then passed to the supplement screen.
     */
    private var stockAvailable: Int = 1
    private var pageTitle: String? = ""

    companion object {
        /**
         * Callers launching this screen put the category id and name into the extras under these
         * keys, read back through the getters below.
         */
        private var KEY_CATEGORY_ID = "batch_edit_category_id"
        private var KEY_CATEGORY_NAME = "batch_edit_category_name"

        fun getCategoryIdKey() = KEY_CATEGORY_ID
        fun getCategoryNameKey() = KEY_CATEGORY_NAME
    }

    override fun shouldHideKeyboardOnTouch() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_online_edit)

        waitingView = WaitingView(this)

        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            confirmExit()
        }

        initViews()
    }

    /**
     * With pending edits, the dialog's save path reuses submitChanges, which closes the screen
     * only after a successful save. Without edits, or when the user chooses not to save, the
     * screen closes through ActivityManager.finishLast.
     */
    fun confirmExit() {
        if (hasUnsavedChanges()) {
            ConfirmDialog(this).setCallback(object : ConfirmDialog.ConfirmDialogCallback {
                override fun onSave() {
                    submitChanges()
                }

                override fun onNoSave() {
                    ActivityManager.getInstance().finishLast()
                }
            }).show()
        } else {
            ActivityManager.getInstance().finishLast()
        }
    }

    fun initViews() {
        adapter = GoodsAdapter(this)
        findViewById<RecyclerView>(ViewIds.rvBatchEdit).run {
            layoutManager = LinearLayoutManager(this@BatchOnlineEditActivity)
            adapter = this@BatchOnlineEditActivity.adapter
        }

        findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
            // An empty map means nothing has loaded yet, so there is nothing to compare.
            if (selectedItems.isEmpty()) return@setOnClickListener
            submitChanges()
        }

        // Header pull-to-refresh is turned off, so only the footer's load-more gesture fetches
        // data, appending the next page.
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).setHeaderRefresh(false)
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onRefresh(pullToRefreshLayout: View?) {
                // down refresh not used
            }

            override fun onLoadMore(pullToRefreshLayout: View?) {
                loadGoodsList(true)
            }
        })
    }

    override fun handleExtras(intentExtras: Bundle?) {
        super.handleExtras(intentExtras)
        intentExtras?.let {
            // Only the presence of the id starts the first page load. Without it, categoryId stays
            // null and loadGoodsList does nothing.
            if (it.containsKey(KEY_CATEGORY_ID)) {
                categoryId = it.getLong(KEY_CATEGORY_ID)
                loadGoodsList(false)
            }
            if (it.containsKey(KEY_CATEGORY_NAME)) {
                pageTitle = it.getString(KEY_CATEGORY_NAME)
                findViewById<Toolbar>(ViewIds.toolbar).title = it.getString(KEY_CATEGORY_NAME)
            }
        }
    }

    /**
     * Pages hold 20 items and are offset by how many goods the adapter already has. For example,
     * after two full pages (40 items), load-more asks for start 40, while a first load always asks
     * for start 0.
     */
    fun loadGoodsList(loadMore: Boolean) {
        categoryId?.let {
            val request = OnlineGoodListRequest().apply {
                length = 20
                start = if (loadMore) adapter!!.getGoods().size else 0
                categoryId = it
                putawayStatus = -1
            }

            waitingView!!.show()

            HttpRequestManager.getInstance().postRequestWithTag(
                    ApiUrls.onlineSkuListUrl,
                    request,
                    OnlineGoodListResponse::class.java,
                    object : ResponseCallback<OnlineGoodListResponse>() {
                        override fun onSuccess(model: OnlineGoodListResponse?, msg: String?) {
                            // Returns early when the screen is no longer active, so a late
                            // response never touches views.
                            if (!isActive()) return

                            // A null or empty page shows the empty state only on a first load. On
                            // load-more, the existing list stays, and only the loading indicators
                            // are cleared.
                            if (model == null || CommonTools.isListEmpty(model.skuList)) {
                                if (!loadMore) showEmptyState()
                                hideLoading()
                                return
                            }

                            hideLoading()
                            showContent()

                            // Each item gets the response-level stock flag and the category before
                            // cloning. This way the baseline and the displayed item start with the
                            // same values.
                            model.skuList.forEach { item ->
                                item.onlineStockAvailable = model.onlineStockAvailable
                                item.categoryId = getCategoryId()
                                // hasUnsavedChanges and submitChanges compare against this clone,
                                // so they rely on it keeping the loaded values apart from the
                                // instance the adapter shows and edits.
                                val originItem = (item.clone() as OnlineItemGoodResponse)
                                selectedItems[originItem.saleSkuId] = originItem
                            }

                            if (loadMore) {
                                getAdapter()!!.addGoods(model.skuList)
                            } else {
                                getAdapter()!!.setGoods(model.skuList)
                            }
                        }

                        override fun onFailure(obj: OnlineGoodListResponse?, msg: String?, code: Int) {
                            if (!isActive()) return
                            hideLoading()
                            CommonTools.showToast(msg)
                        }
                    },
                    className
            )
        }
    }

    fun showEmptyState() {
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.VISIBLE
        findViewById<FrameLayout>(ViewIds.flBottom).visibility = View.GONE
    }

    fun showContent() {
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.flBottom).visibility = View.VISIBLE
    }

    /**
     * Clears the dialog and both refresh indicators together, so every response path needs just
     * this one call.
     */
    fun hideLoading() {
        waitingView!!.dismiss()
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).finishFooterLoading()
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).finishHeaderRefresh()
    }

    /**
     * An item counts as changed when its stock differs from the baseline or its price is not equal
     * to the baseline's. For example, stock loaded as 5 and edited to 8 returns true at once. Any
     * exception during the scan is swallowed, and the method then reports no changes.
     */
    fun hasUnsavedChanges(): Boolean {
        try {
            if (adapter == null || selectedItems.isEmpty()) return false

            val currentList = adapter!!.getGoods()

            for (item in currentList) {
                if (selectedItems.containsKey(item.saleSkuId)) {
                    val originalItem = selectedItems[item.saleSkuId]!!
                    if (originalItem.onlineStockNum != item.onlineStockNum
                            || !originalItem.salesOnlinePrice.equals(item.salesOnlinePrice)) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }

        return false
    }

    /**
     * Uses the same stock/price test as hasUnsavedChanges to collect the changed items in adapter
     * order. If nothing changed, it shows a toast and sends no request.
     */
    fun submitChanges() {
        val changedList = mutableListOf<OnlineItemGoodResponse>()
        for (item in adapter!!.getGoods()) {
            if (selectedItems.containsKey(item.saleSkuId)) {
                val originalItem = selectedItems[item.saleSkuId]!!
                val isUpdated = originalItem.onlineStockNum != item.onlineStockNum
                        || !originalItem.salesOnlinePrice.equals(item.salesOnlinePrice)
                if (isUpdated) {
                    changedList.add(item)
                }
            }
        }

        if (changedList.size == 0) {
            CommonTools.showToast("请选择需要操作的数据")
        } else {
            saveEdits(changedList)
        }
    }

    fun saveEdits(list: List<OnlineItemGoodResponse>) {
        val updateRequest = OnlineBatchEditRequest()
        val skuList = mutableListOf<OnlineBatchItemRequest>()

        for (item in list) {
            // Validation stops the whole batch at the first stock-tracked item whose stock is null
            // or at most 0. In that case, no item is sent.
            if (item.onlineStockAvailable == 1) {
                if (item.onlineStockNum == null || item.onlineStockNum <= 0) {
                    CommonTools.showToast("${item.skuName}商品的库存，不能小于等于0")
                    return
                }
            }

            val itemData = OnlineBatchItemRequest().apply {
                o2oSkuId = item.o2oSkuId
                saleSkuId = item.saleSkuId
                salesOnlinePrice = item.salesOnlinePrice
                this@BatchOnlineEditActivity.stockAvailable = item.onlineStockAvailable
                // Stock is sent only for items whose stock flag is 1. All other items send null,
                // and a missing o2oSkuVersion is sent as 0.
                onlineStockNum = if (item.onlineStockAvailable == 1) item.onlineStockNum else null
                version = item.o2oSkuVersion ?: 0
            }

            skuList.add(itemData)
        }

        updateRequest.skuList = skuList

        waitingView!!.show()

        // The callback is put in list mode and typed as a list, so both success and failure
        // receive a list of OnlineItemGoodResponse.
        HttpRequestManager.getInstance().postRequestWithTag(
                ApiUrls.batchUpdateOnlineSkuUrl,
                updateRequest,
                OnlineItemGoodResponse::class.java,
                object : ResponseCallback<List<OnlineItemGoodResponse>>() {
                    override fun onSuccess(obj: List<OnlineItemGoodResponse>?, msg: String?) {
                        if (!isActive()) return
                        getWaitingView()!!.dismiss()
                        CommonTools.showSuccessToast("保存成功")
                        // Marks the goods list as stale through AppFlags before this screen
                        // closes.
                        AppFlags.setGoodListStale(true)
                        ActivityManager.getInstance().finishLast()
                    }

                    override fun onFailure(obj: List<OnlineItemGoodResponse>?, msg: String?, code: Int) {
                        if (!isActive()) return
                        getWaitingView()!!.dismiss()

                        // Code 1702 with no body is shown like any other error. With a body, the
                        // returned items are serialized to JSON for the supplement screen.
                        if (code == 1702) {
                            if (obj == null) {
                                CommonTools.showToast(msg)
                                return
                            }

                            // partial success error
                            CommonTools.showToast("部分商品编辑失败，请您继续处理未成功的部分")
                            val data = GsonHelper.getGson().toJson(obj)

                            val bundle = Bundle().apply {
                                putString(BatchOnlineSupplementActivity.getSupplementKey(), data)
                                putInt(BatchOnlineSupplementActivity.getStockAvailableKey(), getStockAvailable())
                                putString(BatchOnlineSupplementActivity.getCategoryNameKey(), getPageTitle())
                                // Not null here, because reaching a save requires loaded items,
                                // and loading only runs once categoryId is set.
                                putLong(BatchOnlineSupplementActivity.getCategoryIdKey(), getCategoryId()!!)
                            }

                            ActivityManager.getInstance().jumpToActivity(BatchOnlineSupplementActivity::class.java, false, bundle)
                            // This screen is closed after the supplement screen is started, so
                            // unfinished items are handled there rather than here.
                            finish()
                        } else {
                            CommonTools.showToast(msg)
                        }
                    }
                }.setListMode(true),
                className)
    }

    /**
     * These accessors let the anonymous callbacks read the activity's state.
     */
    fun getAdapter() = adapter
    fun getCategoryId() = categoryId
    fun getWaitingView() = waitingView
    fun getSelectedItems() = selectedItems
    fun getStockAvailable() = stockAvailable
    fun getPageTitle() = pageTitle
}
