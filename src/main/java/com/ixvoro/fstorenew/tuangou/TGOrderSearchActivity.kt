/*
 * Searches orders for the current store by delivery code and lets staff finish picking, close an
 * order as out of stock, or send a reminder. The search title, pull-to-refresh and load-more all
 * call searchOrders. searchOrders posts a signed request and fills the adapter with flattened
 * results. The adapter's submitListener and lackListener check the pick quantities or ask for
 * confirmation, then post requests that change the order. On success these requests post a
 * TGReFreshEvent. The activity receives that event itself and reloads the list from offset 0.
 * initView must run before any of this, because adapter and waitingView are lateinit.
 */
package com.ixvoro.fstorenew.tuangou

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.TGCancelOrderRequest
import com.ixvoro.fstorenew.bean.request.TGPickOrderRequest
import com.ixvoro.fstorenew.bean.request.TGSearchOrderRequest
import com.ixvoro.fstorenew.bean.request.TGSkuItem
import com.ixvoro.fstorenew.bean.request.TGSmsRequest
import com.ixvoro.fstorenew.bean.request.TGUpdataOrderStatusRequest
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderListResponse
import com.ixvoro.fstorenew.cache.LocalCache
import com.ixvoro.fstorenew.event.TGReFreshEvent
import com.ixvoro.fstorenew.tuangou.adapter.TuangouOrderAdapter
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.SearchTitleLayout
import com.ixvoro.fstorenew.widget.WaitingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TGOrderSearchActivity : BaseActivity() {
    /**
     * Set in initView. Its two callbacks drive every order action, and its countTitles supplies
     * the paging offset.
     */
    lateinit var adapter: TuangouOrderAdapter
    /**
     * Shown before each request and dismissed in that request's callbacks.
     */
    lateinit var waitingView: WaitingView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tg_order_search)
        // Paired with unregister in onDestroy, so onEvent only receives refresh events, including
        // the ones this activity posts, while it exists.
        EventBus.getDefault().register(this)
        initView()
    }

    override fun shouldHideKeyboardOnTouch(): Boolean = true

    override fun onResume() {
        super.onResume()
        // Opens the keyboard on the search field each time the activity resumes.
        CommonTools.showSoftInput2(this, findViewById<SearchTitleLayout>(ViewIds.searchTitleLayout).editText)
    }

    /**
     * Only status 13 is checked; other statuses return false, so their submit goes straight to
     * updateOrderStatus. Example: num 3 with pickNum 4 gives true.
     */
    private fun hasOverPicked(items: List<TGSkuItem>, status: Int): Boolean {
        return when (status) {
            13 -> items.any { it.pickNum > it.num }
            else -> false
        }
    }

    // A pick quantity of -1 means it has not been entered yet
    private fun hasUnfilled(items: List<TGSkuItem>, status: Int): Boolean {
        // As with the other two checks, only status 13 is inspected, and a single item still at -1
        // makes this true.
        return when (status) {
            13 -> items.any { it.pickNum == -1L }
            else -> false
        }
    }

    /**
     * all() is true on an empty list, so a status-13 order with no items counts as all zero and is
     * blocked. Example: pickNum 0 and 0 gives true; 0 and 1 gives false.
     */
    private fun allZeroPicked(items: List<TGSkuItem>, status: Int): Boolean {
        return when (status) {
            13 -> items.all { it.pickNum == 0L }
            else -> false
        }
    }

    fun initView() {
        waitingView = WaitingView(this)
        adapter = TuangouOrderAdapter(this)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        // Checks run in order: unfilled, then over-picked, then all-zero, and only the first match
        // shows a dialog. Because unfilled comes first, a -1 quantity never reaches totalPickNum
        // or getUnpickedItems.
        adapter.submitListener = { orderId, orderStatus, skuItems ->
            if (hasUnfilled(skuItems, orderStatus)) {
                AlertDialog(this, "订单中有商品的拣货数量未填写", "", "知道了", PickFillWarningListener()).show()
            } else if (hasOverPicked(skuItems, orderStatus)) {
                AlertDialog(this, "订单中有商品的拣货数量超过了订单数量，请根据红字提醒调整后提交", "", "知道了", OverPickWarningListener()).show()
            } else if (allZeroPicked(skuItems, orderStatus)) {
                AlertDialog(this, "所有商品的拣货数量为0，不能完成拣货。请点击整单缺货", "", "知道了", ZeroPickWarningListener()).show()
            } else {
                updateOrderStatus(orderId, orderStatus, skuItems)
            }
        }
        // Status 13 asks for confirmation and then closes the order. Status 20 sends a reminder at
        // once. Any other status does nothing.
        adapter.lackListener = { orderId, orderStatus ->
            if (orderStatus == 13) {
                AlertDialog(this, "请确认是否整单缺货，若整单缺货订单将关闭，用户将收到关单信息", "取消", "确定", object : AlertDialog.ButtonListener {
                    override fun onSure() {
                        waitingView.show()
                        val request = TGCancelOrderRequest()
                        request.orderId = orderId
                        request.closeWay = 17
                        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.cancelOrderUrl, request, null, object : ResponseCallback<String>() {
                            override fun onSuccess(result: String?, msg: String?) {
                                // isActive keeps UI work from running after the activity is gone.
                                // The posted event makes onEvent reload the list, so the closed
                                // order's new state is shown.
                                if (isActive() && result != null) {
                                    waitingView.dismiss()
                                    CommonTools.showCustomToast("订单已关闭", true)
                                    EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE))
                                }
                            }

                            override fun onFailure(result: String?, msg: String?, errorCode: Int) {
                                if (isActive()) {
                                    waitingView.dismiss()
                                    CommonTools.showToast(msg)
                                }
                            }
                        }, className)
                    }

                    override fun onCancel() {
                    }
                }).show()
            } else if (orderStatus == 20) {
                waitingView.show()
                val request = TGSmsRequest()
                request.orderId = orderId
                // Store id is read from LocalCache, just as searchOrders does.
                request.storeId = LocalCache.getInstance().storeId
                HttpRequestManager.getInstance().postSignedRequest(ApiUrls.smsUrl, request, null, object : ResponseCallback<String>() {
                    override fun onSuccess(result: String?, msg: String?) {
                        // No refresh event is posted here, so the list stays as it is after a
                        // reminder.
                        if (isActive() && result != null) {
                            CommonTools.showSuccessToast("提醒成功")
                            waitingView.dismiss()
                        }
                    }

                    override fun onFailure(result: String?, msg: String?, errorCode: Int) {
                        if (isActive()) {
                            waitingView.dismiss()
                            CommonTools.showToast(msg)
                        }
                    }
                }, className)
            }
        }
        // Submitting a search key always starts a fresh search at offset 0.
        findViewById<SearchTitleLayout>(ViewIds.searchTitleLayout).mListener = {
            searchOrders(it, true)
        }
        // Pull down reloads from 0 and pull up appends, both using the key currently in the search
        // title.
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onRefresh(pullToRefreshLayout: View) {
                searchOrders(findViewById<SearchTitleLayout>(ViewIds.searchTitleLayout).searchKey, true)
            }

            override fun onLoadMore(pullToRefreshLayout: View) {
                searchOrders(findViewById<SearchTitleLayout>(ViewIds.searchTitleLayout).searchKey, false)
            }
        })
    }

    /**
     * refresh true starts again at offset 0 and replaces the list. False continues from
     * adapter.countTitles() and appends. With 40 titles shown, the next request starts at 40 and
     * asks for 20.
     */
    fun searchOrders(searchKey: String?, refresh: Boolean) {
        waitingView.show()
        val request = TGSearchOrderRequest()
        request.deliveryCode = searchKey
        request.storeId = LocalCache.getInstance().storeId
        // Fixed page size, which is also the step by which countTitles grows per full page.
        request.length = 20
        if (refresh) {
            request.start = 0
        } else {
            request.start = adapter.countTitles()
        }
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.purchaseOrderListUrl, request, TGOrderListResponse::class.java, object : ResponseCallback<List<TGOrderListResponse>>() {
            override fun onSuccess(result: List<TGOrderListResponse>?, msg: String?) {
                if (isActive()) {
                    hideLoading()
                    // An empty refresh shows the empty view. An empty load-more leaves the list
                    // unchanged, since hideLoading has already stopped the indicators.
                    if (CommonTools.isListEmpty(result)) {
                        if (refresh) {
                            showEmptyView()
                        }
                    } else {
                        showListView()
                        if (refresh) {
                            // Results are flattened into adapter rows. A refresh replaces the
                            // whole list, and load-more appends to it.
                            adapter.replaceOrders(OrderItemMapper.flattenOrders(result))
                        } else {
                            adapter.appendOrders(OrderItemMapper.flattenOrders(result))
                        }
                    }
                }
            }

            // On failure the current list is kept and only the message is shown.
            override fun onFailure(result: List<TGOrderListResponse>?, msg: String?, errorCode: Int) {
                if (isActive()) {
                    hideLoading()
                    CommonTools.showToast(msg)
                }
            }
        }.setListMode(true), className)
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so searchOrders can touch views even
     * if the event was posted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TGReFreshEvent) {
        // Only TG_ORDER_UPDATE triggers a reload; other tags are ignored.
        if (event.tag == TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE) {
            searchOrders(findViewById<SearchTitleLayout>(ViewIds.searchTitleLayout).searchKey, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sums pickNum over all items. Example: picks 2 and 3 give 5. It runs only after the submit
     * checks, so no -1 values are added on the status-13 path.
     */
    fun totalPickNum(items: List<TGSkuItem>): Long {
        var total = 0L
        for (i in 0 until items.size) {
            total += items[i].pickNum
        }
        return total
    }

    /**
     * Keeps only items picked short of their ordered number. Example: num 5 with pickNum 3 is
     * kept; num 2 with pickNum 2 is dropped.
     */
    fun getUnpickedItems(tgSkuItemList: List<TGSkuItem>): List<TGSkuItem> {
        val resultList = ArrayList<TGSkuItem>()
        for (i in 0 until tgSkuItemList.size) {
            val item = tgSkuItemList[i]
            if (item.num > item.pickNum) {
                resultList.add(item)
            }
        }
        return resultList
    }

    /**
     * Status 13 sends the short items and the total picked to the finish-pick URL. Every other
     * status sends only the id and status to the status-update URL.
     */
    fun updateOrderStatus(orderId: Long, orderStatus: Int, skuItems: List<TGSkuItem>) {
        waitingView.show()
        if (orderStatus == 13) {
            val request = TGPickOrderRequest()
            request.orderStatus = orderStatus
            request.orderId = orderId
            request.skuList = getUnpickedItems(skuItems)
            request.orderDeliverNum = totalPickNum(skuItems)
            HttpRequestManager.getInstance().postSignedRequest(ApiUrls.finishPickSkuUrl, request, null, object : ResponseCallback<String>() {
                override fun onSuccess(result: String?, msg: String?) {
                    if (isActive() && result != null) {
                        waitingView.dismiss()
                        CommonTools.showSuccessToast("分拣成功")
                        EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE))
                    }
                }

                override fun onFailure(result: String?, msg: String?, errorCode: Int) {
                    if (isActive()) {
                        waitingView.dismiss()
                        CommonTools.showToast(msg)
                    }
                }
            }, className)
        } else {
            val request = TGUpdataOrderStatusRequest()
            request.orderStatus = orderStatus
            request.orderId = orderId
            HttpRequestManager.getInstance().postSignedRequest(ApiUrls.updateOrderStatusUrl, request, null, object : ResponseCallback<String>() {
                override fun onSuccess(result: String?, msg: String?) {
                    if (isActive() && result != null) {
                        waitingView.dismiss()
                        CommonTools.showSuccessToast("提货成功")
                        EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE))
                    }
                }

                override fun onFailure(result: String?, msg: String?, errorCode: Int) {
                    if (isActive()) {
                        waitingView.dismiss()
                        CommonTools.showToast(msg)
                    }
                }
            }, className)
        }
    }

    /**
     * This method and showListView toggle the same two views, so exactly one of them is visible
     * after either call.
     */
    fun showEmptyView() {
        findViewById<LinearLayout>(ViewIds.emptyView).visibility = View.VISIBLE
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).visibility = View.GONE
    }

    fun showListView() {
        findViewById<LinearLayout>(ViewIds.emptyView).visibility = View.GONE
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).visibility = View.VISIBLE
    }

    /**
     * Both footer and header indicators are stopped, because callers do not record which gesture
     * started the request.
     */
    fun hideLoading() {
        waitingView.dismiss()
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).finishFooterLoading()
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).finishHeaderRefresh()
    }
}
