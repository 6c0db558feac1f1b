/*
 * Screen for picking several goods from a paged list and sending one batch request for all of
 * them: put them on sale, take them off sale, or add unclassified goods to a category. The
 * launching bundle sets the mode, the category to list and the target category. handleExtras
 * builds OnlineOperationAdapter for that mode, wires the confirm button, the select-all row and
 * load-more, and may start the first page load. loadGoods fetches pages of 20 into the adapter,
 * and the adapter's selection callback keeps the count label and select-all icon in step.
 * submitPutawayStatus or submitAddCategory sends the adapter's checked goods; on success it marks
 * the goods list stale and closes the screen.
 */
package com.ixvoro.fstorenew.view.online

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.AddNoCategoryRequest
import com.ixvoro.fstorenew.bean.request.OnlineBatchUpdateStatusRequest
import com.ixvoro.fstorenew.bean.request.OnlineGoodListRequest
import com.ixvoro.fstorenew.bean.request.OnlineStatusSkuParamRequest
import com.ixvoro.fstorenew.bean.response.OnlineGoodListResponse
import com.ixvoro.fstorenew.bean.response.OnlineItemGoodResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.online.adapter.OnlineOperationAdapter
import com.ixvoro.fstorenew.widget.ConfirmDialog
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView

/**
 * Views are looked up with findViewById each time they are needed; only the waiting view and the
 * adapter are kept in fields.
 */
class BatchOperationActivity : BaseActivity() {
    /**
     * Created in handleExtras only when the bundle is non-null. handleBack is the only place that
     * checks it for null; every other use relies on !! and assumes it exists.
     */
    var adapter: OnlineOperationAdapter? = null
        private set
    /**
     * Category whose goods are listed. It is sent as categoryId in loadGoods and stamped on each
     * loaded item; in put-on or put-off mode a value of -1 means there is nothing to list.
     */
    var operationId: Long? = null // 分类ID
        private set
    private var categoryName: String? = null // 分类名称
    var waitingView: WaitingView? = null
        private set
    /**
     * Target category for MODE_ADD_NO_CATEGORY; submitAddCategory and the search row act only when
     * it is set.
     */
    var addCategoryId: Long? = null // 添加某个分类下的商品
        private set
    /**
     * Stays at put-on when the bundle carries no mode. loadGoods, the submit methods, handleBack
     * and onResume all read it to choose labels, request fields, URLs and analytics names.
     */
    var mode = MODE_PUT_ON
        private set // 操作模式（上架、下架或添加未分类商品）
    /**
     * Endpoint for the list request; loadGoods reassigns it from the mode before every request.
     */
    private var listUrl = ApiUrls.onlineSkuListUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_operation)
        waitingView = WaitingView(this)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        toolbar.setNavigationOnClickListener { handleBack() }
    }

    /**
     * Closes at once when no adapter exists or nothing is checked. Otherwise a ConfirmDialog lets
     * the user submit the checked goods or leave without saving.
     */
    fun handleBack() {
        if (adapter == null) {
            ActivityManager.getInstance().finishLast()
            return
        }
        if (adapter!!.checkedGoods.size == 0) {
            ActivityManager.getInstance().finishLast()
        } else {
            val dialog = ConfirmDialog(this@BatchOperationActivity)
            dialog.setCallback(object : ConfirmDialog.ConfirmDialogCallback {
                // Put-on and put-off submit the status change. In add mode with no addCategoryId,
                // choosing save sends nothing.
                override fun onSave() {
                    if (mode == MODE_PUT_ON || mode == MODE_PUT_OFF) {
                        submitPutawayStatus()
                    } else if (addCategoryId != null) {
                        submitAddCategory()
                    }
                }

                override fun onNoSave() {
                    ActivityManager.getInstance().finishLast()
                }
            })
            dialog.show()
        }
    }

    /**
     * A null bundle returns before the adapter and listeners are created, so adapter stays null.
     */
    override fun handleExtras(bundle: Bundle?) {
        super.handleExtras(bundle)
        if (bundle == null) {
            return
        }
        if (bundle.containsKey(TAG)) {
            mode = bundle.getInt(TAG)
        }
        // The adapter receives the mode known at this point, so the mode must arrive in the bundle
        // under TAG to take effect.
        adapter = OnlineOperationAdapter(mode, this@BatchOperationActivity)
        val rvBatch = findViewById(R.id.rvBatch) as RecyclerView
        rvBatch.layoutManager = LinearLayoutManager(this@BatchOperationActivity)
        rvBatch.adapter = adapter

        if (bundle.containsKey(KEY_CATEGORY_NAME)) {
            categoryName = bundle.getString(KEY_CATEGORY_NAME)
            val toolbar = findViewById(R.id.toolbar) as Toolbar
            toolbar.title = categoryName
        }
        // A list load starts only when both the mode and the category id are supplied.
        if (bundle.containsKey(TAG) && bundle.containsKey(KEY_OPERATION_ID)) {
            mode = bundle.getInt(TAG)
            operationId = bundle.getLong(KEY_OPERATION_ID)
            // In put-on or put-off mode, a category id of -1 shows the empty view and returns
            // before the confirm button, select-all row, load-more listener and selection callback
            // are wired.
            if ((mode == MODE_PUT_ON || mode == MODE_PUT_OFF) && operationId != null && -1L.toLong() == operationId) {
                showEmptyView()
                return
            }
            loadGoods(false)
        }
        if (bundle.containsKey(KEY_ADD_CATEGORY)) {
            addCategoryId = bundle.getLong(KEY_ADD_CATEGORY)
        }

        if (mode == MODE_PUT_ON) {
            setupPutOnMode()
        } else if (mode == MODE_PUT_OFF) {
            setupPutOffMode()
        } else if (mode == MODE_ADD_NO_CATEGORY) {
            setupAddCategoryMode()
        }

        val llSelectAll = findViewById(R.id.llSelectAll) as LinearLayout
        llSelectAll.setOnClickListener {
            // Everything counts as selected when the selected and unselectable counts together
            // equal the list size. For example, with 20 goods, 3 unselectable and 17 selected, 17
            // + 3 = 20, so a tap clears the selection; with 16 selected it selects all.
            if (adapter!!.goods.size == adapter!!.selectedGoods.size + adapter!!.getUnselectableCount()) {
                adapter!!.clearSelection()
                val ivSelect = findViewById(R.id.ivSelect) as ImageView
                ivSelect.isSelected = false
            } else {
                adapter!!.selectAll()
                val ivSelect = findViewById(R.id.ivSelect) as ImageView
                ivSelect.isSelected = true
            }
        }
        // Starts the label at zero before any selection callback fires.
        showSelectedCount("0")

        val pullToRefresh = findViewById(R.id.pullToRefresh) as PullToRefreshLayout
        // Pull-down refresh is disabled and onRefresh does nothing; only load-more at the footer
        // fetches, appending the next page.
        pullToRefresh.setHeaderRefresh(false)
        pullToRefresh.setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onRefresh(rootView: View) {

            }

            override fun onLoadMore(rootView: View) {
                loadGoods(true)
            }
        })
        // The adapter reports the new count and whether all goods are selected, and this updates
        // the icon and label together.
        adapter!!.setOnSelectionChanged { selectedCount, isSelectedAll ->
            if (isSelectedAll) {
                val ivSelect = findViewById(R.id.ivSelect) as ImageView
                ivSelect.isSelected = true
            } else {
                val ivSelect = findViewById(R.id.ivSelect) as ImageView
                ivSelect.isSelected = false
            }
            showSelectedCount(selectedCount.toString())
        }
    }

    /**
     * The search row is made visible only in this mode. Tapping it opens
     * OnlineNoCategorySearchActivity with the target category id.
     */
    private fun setupAddCategoryMode() {
        val searchLayout = findViewById(R.id.searchLayout) as LinearLayout
        searchLayout.visibility = View.VISIBLE
        val tvConfirm = findViewById(R.id.tvConfirm) as TextView
        tvConfirm.text = "确定添加"
        tvConfirm.setOnClickListener {
            if (addCategoryId != null) {
                submitAddCategory()
            }
        }
        val llSearch = findViewById(R.id.searchLayout) as LinearLayout
        llSearch.setOnClickListener {
            if (addCategoryId != null) {
                val bundle = Bundle()
                bundle.putLong(OnlineNoCategorySearchActivity.SEARCH_KEY, addCategoryId!!)
                ActivityManager.getInstance().jumpToActivity(OnlineNoCategorySearchActivity::class.java, false, bundle)
            }
        }
    }

    private fun setupPutOffMode() {
        val tvConfirm = findViewById(R.id.tvConfirm) as TextView
        tvConfirm.text = "确定下架"
        tvConfirm.setOnClickListener { submitPutawayStatus() }
    }

    private fun setupPutOnMode() {
        val tvConfirm = findViewById(R.id.tvConfirm) as TextView
        tvConfirm.text = "确定上架"
        tvConfirm.setOnClickListener { submitPutawayStatus() }
    }

    /**
     * The color span covers the number, which starts after the three-character prefix. For "12",
     * the span runs from index 3 to 5.
     */
    fun showSelectedCount(number: String) {
        val text = SpannableString("已选中" + number + "件商品")
        val spanColor1 = ForegroundColorSpan(Color.parseColor("#FFA100"))
        text.setSpan(spanColor1, 3, 3 + number.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val tvGoodNumber = findViewById(R.id.tvGoodNumber) as TextView
        tvGoodNumber.text = text
    }

    /**
     * Called after each page load, so newly added goods are selected too while the select-all icon
     * is on.
     */
    fun refreshSelectAll() {
        val ivSelect = findViewById(R.id.ivSelect) as ImageView
        if (ivSelect.isSelected) {
            adapter!!.selectAll()
        }
    }

    /**
     * 上下架操作
     */
    fun submitPutawayStatus() {
        // Put-on sends operationType 1 and put-off sends 0. In any other mode, operationType is
        // left at whatever OnlineBatchUpdateStatusRequest sets by default.
        val param = OnlineBatchUpdateStatusRequest()
        if (mode == MODE_PUT_ON) {
            param.operationType = 1
        } else if (mode == MODE_PUT_OFF) {
            param.operationType = 0
        }
        // Each checked good becomes one sku entry carrying its sale id, version and o2o id. With
        // nothing checked, the list is sent empty.
        val selectedGoods = adapter!!.checkedGoods
        val skuParams = ArrayList<OnlineStatusSkuParamRequest>()
        for (goodItem in selectedGoods) {
            val sku = OnlineStatusSkuParamRequest()
            sku.saleSkuId = goodItem.saleSkuId
            sku.version = goodItem.skuVersion
            sku.o2oSkuId = goodItem.o2oSkuId
            skuParams.add(sku)
        }
        param.skuList = skuParams
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.batchUpdateOnlineSkuStatusUrl,
                param, null,
                object : ResponseCallback<String>() {
                    override fun onSuccess(data: String?, message: String?) {
                        // The response can arrive after the screen is gone; returning early skips
                        // all UI and analytics work.
                        if (!isActive) {
                            return
                        }
                        waitingView!!.dismiss()
                        if (mode == MODE_PUT_ON) {
                            Analytics.trackEvent("批量上架成功")
                            CommonTools.showSuccessToast("批量上架成功")
                        } else if (mode == MODE_PUT_OFF) {
                            Analytics.trackEvent("批量下架成功")
                            CommonTools.showSuccessToast("批量下架成功")
                        }
                        // Flags other screens to reload their goods list, then closes this one.
                        AppFlags.setGoodListStale(true)
                        ActivityManager.getInstance().finishLast()
                    }

                    override fun onFailure(data: String?, message: String?, code: Int) {
                        if (!isActive) {
                            return
                        }
                        // A failure keeps the screen open with the selection untouched, so the
                        // user can retry.
                        if (mode == MODE_PUT_ON) {
                            Analytics.trackFailure("批量上架失败", message, code)
                        } else if (mode == MODE_PUT_OFF) {
                            Analytics.trackFailure("批量下架失败", message, code)
                        }
                        waitingView!!.dismiss()
                        CommonTools.showToast(message)
                    }
                }, className)
    }

    /**
     * 添加未分类商品
     */
    fun submitAddCategory() {
        val param = AddNoCategoryRequest()
        param.categoryId = addCategoryId
        val selectedGoods = adapter!!.checkedGoods
        // Collects the basic sku id of every checked good into a fresh list.
        param.basicSkuIds = ArrayList()
        for (goodItem in selectedGoods) {
            param.basicSkuIds.add(goodItem.basicSkuId)
        }
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.addUnclassifiedSkuUrl,
                param, null,
                object : ResponseCallback<String>() {
                    override fun onSuccess(data: String?, message: String?) {
                        if (!isActive) {
                            return
                        }
                        Analytics.trackEvent("添加未分类商品成功")
                        CommonTools.showSuccessToast("添加成功")
                        waitingView!!.dismiss()
                        AppFlags.setGoodListStale(true)
                        ActivityManager.getInstance().finishLast()
                    }

                    override fun onFailure(data: String?, message: String?, code: Int) {
                        if (!isActive) {
                            return
                        }
                        Analytics.trackFailure("添加未分类商品失败", message, code)
                        waitingView!!.dismiss()
                        CommonTools.showToast(message)
                    }
                }, className)
    }

    /**
     * 加载商品，"加载更多"和"刷新"都调用此方法
     *
     * @param isLoadMore false表示刷新，true表示加载更多
     */
    fun loadGoods(isLoadMore: Boolean) {
        // Pages hold 20 goods. A load-more starts at the current list size: with 40 goods shown,
        // it requests start 40 and length 20. A refresh starts at 0.
        val param = OnlineGoodListRequest()
        param.length = 20
        if (isLoadMore) {
            param.start = adapter!!.goods.size
        } else {
            param.start = 0
        }

        param.categoryId = operationId
        // 根据模式加载不同商品
        when {
            // Put-on lists goods whose status is 0 or 2 and clears putawayStatus. Put-off filters
            // on putawayStatus 1, and add mode on -1.
            mode == MODE_PUT_ON -> {
                param.putawayStatus = null
                param.statusList = ArrayList()
                param.statusList.add(0)
                param.statusList.add(2)
            }
            mode == MODE_PUT_OFF -> param.putawayStatus = 1
            mode == MODE_ADD_NO_CATEGORY -> {
                param.putawayStatus = -1
                // Clearing the flag here means onResume reloads only once per time the flag is
                // set.
                AppFlags.setNoCategoryListStale(false)
            }
        }
        waitingView!!.show()

        // 加载商品时，取决接口的字段不一样
        if (mode == MODE_PUT_ON) {
            // Put-on uses its own search endpoint; the other modes use the general online sku
            // list.
            listUrl = ApiUrls.batchPutawaySkuSearchUrl
        } else {
            listUrl = ApiUrls.onlineSkuListUrl
        }

        HttpRequestManager.getInstance().postRequestWithTag(listUrl, param,
                OnlineGoodListResponse::class.java,
                object : ResponseCallback<OnlineGoodListResponse?>() {

                    override fun onSuccess(goodResponse: OnlineGoodListResponse?, message: String?) {
                        if (!isActive) {
                            return
                        }
                        // A null or empty page stops the indicators. Only a refresh shows the
                        // empty view; an empty load-more keeps the goods already shown.
                        if (goodResponse == null || CommonTools.isListEmpty(goodResponse.skuList)) {
                            hideLoading()
                            if (!isLoadMore) {
                                showEmptyView()
                            }
                            return
                        }
                        hideLoading()
                        hideEmptyView()
                        val goods = goodResponse.skuList
                        // Every item receives the page-level stock flag and the listed category id
                        // before it reaches the adapter.
                        for (good in goods) {
                            good.onlineStockAvailable = goodResponse.onlineStockAvailable
                            good.categoryId = operationId
                        }
                        // Load-more appends to the adapter's goods, while a refresh replaces them.
                        if (isLoadMore) { // 加载更多
                            adapter!!.addGoods(goods)
                            refreshSelectAll()
                        } else { // 刷新
                            adapter!!.setGoods(goods)
                            refreshSelectAll()
                        }
                    }

                    // A failed load only stops the indicators; the list and empty view are left as
                    // they were.
                    override fun onFailure(goodItem: OnlineGoodListResponse?, message: String?, code: Int) {
                        if (!isActive) {
                            return
                        }
                        hideLoading()
                    }
                }, className)
    }

    /**
     * Shows the empty message and hides both the bottom action bar and the list.
     */
    fun showEmptyView() {
        val llSearchEmpty = findViewById(R.id.llSearchEmpty) as LinearLayout
        llSearchEmpty.visibility = View.VISIBLE
        val lLBottomLayout = findViewById(R.id.lLBottomLayout) as LinearLayout
        lLBottomLayout.visibility = View.GONE
        val pullToRefresh = findViewById(R.id.pullToRefresh) as PullToRefreshLayout
        pullToRefresh.visibility = View.GONE
    }

    /**
     * The reverse of showEmptyView, called when a page arrives with goods.
     */
    fun hideEmptyView() {
        val llSearchEmpty = findViewById(R.id.llSearchEmpty) as LinearLayout
        llSearchEmpty.visibility = View.GONE
        val lLBottomLayout = findViewById(R.id.lLBottomLayout) as LinearLayout
        lLBottomLayout.visibility = View.VISIBLE
        val pullToRefresh = findViewById(R.id.pullToRefresh) as PullToRefreshLayout
        pullToRefresh.visibility = View.VISIBLE
    }

    /**
     * Ends both the footer and header animations, whichever one started the load.
     */
    fun hideLoading() {
        waitingView!!.dismiss()
        val pullToRefresh = findViewById(R.id.pullToRefresh) as PullToRefreshLayout
        pullToRefresh.finishFooterLoading()
        pullToRefresh.finishHeaderRefresh()
    }

    /**
     * Logs a screen view named by mode on every resume, including returns from the search screen.
     */
    override fun onResume() {
        super.onResume()
        if (mode == MODE_ADD_NO_CATEGORY) {
            Analytics.trackLoaded("添加未分类商品")
        } else if (mode == MODE_PUT_ON) {
            Analytics.trackLoaded("批量上架")
        } else if (mode == MODE_PUT_OFF) {
            Analytics.trackLoaded("批量下架")
        }
        // In add mode, a set no-category stale flag triggers a refresh from the first page;
        // loadGoods then clears the flag.
        if (AppFlags.isNoCategoryListStale() && mode == MODE_ADD_NO_CATEGORY) {
            loadGoods(false)
        }
    }

    companion object {
        /**
         * Also used as the bundle key for the mode value.
         */
        val TAG: String = "BatchOperationActivity"

        // 商品分类ID
        val KEY_OPERATION_ID = "key_batch_operation_id"

        // 操作模式(MODE_PUT_ON、MODE_PUT_OFF 或 MODE_ADD_NO_CATEGORY)
        val MODE_PUT_ON = 0x11
        /**
         * The modes are plain ints compared with ==. A mode value outside these three matches no
         * setup branch in handleExtras, so the confirm button gets no label or click handler.
         */
        val MODE_PUT_OFF = 0x12
        val MODE_ADD_NO_CATEGORY = 0x13

        // 分类ID（添加未分类商品）
        val KEY_ADD_CATEGORY = "key_batch_to_add_category"
        // 分类名称
        val KEY_CATEGORY_NAME = "key_category_name"
    }
}
