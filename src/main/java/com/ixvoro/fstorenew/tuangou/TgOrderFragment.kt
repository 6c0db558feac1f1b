/*
 * Shows a paged list of group-buy orders for one tab, and lets staff close an order as out of
 * stock, send a pickup reminder, or submit picking and pickup results. onActivityCreated wires
 * pull-to-refresh and the adapter's two callbacks to loadOrders and the request methods. Each
 * successful write posts TG_ORDER_UPDATE on EventBus, which onEvent turns into a reload of the
 * first page. Registration happens in onCreateView and unregistration in onDestroyView, and the
 * shared waitingView is shown before each request.
 */
package com.ixvoro.fstorenew.tuangou

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.TGCancelOrderRequest
import com.ixvoro.fstorenew.bean.request.TGOrderListRequest
import com.ixvoro.fstorenew.bean.request.TGPickOrderRequest
import com.ixvoro.fstorenew.bean.request.TGSkuItem
import com.ixvoro.fstorenew.bean.request.TGSmsRequest
import com.ixvoro.fstorenew.bean.request.TGUpdataOrderStatusRequest
import com.ixvoro.fstorenew.bean.response.TGOrderList
import com.ixvoro.fstorenew.cache.LocalCache
import com.ixvoro.fstorenew.event.TGReFreshEvent
import com.ixvoro.fstorenew.tuangou.adapter.TuangouOrderAdapter
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.fragment_tg_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TgOrderFragment : NetworkFragment() {

    /**
     * Created in onCreateView, so every method that uses it with !! must run after the view has
     * been created.
     */
    var waitingView: WaitingView? = null
        private set
    /**
     * Assigned in onActivityCreated; loadOrders(false) reads its countTitles() to find the next
     * page offset.
     */
    var adapter: TuangouOrderAdapter? = null
        private set

    /**
     * Tab index read from the "TG_ORDER" argument and mapped to a status filter in loadOrders.
     */
    private var orderType: Int? = 0

    /**
     * One request object is reused for every load, so fields not reassigned keep their value from
     * the previous call.
     */
    private val orderRequest = TGOrderListRequest()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        waitingView = WaitingView(getHostContext())
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this)
        return LayoutInflater.from(getHostContext()).inflate(R.layout.fragment_tg_order, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // arguments!! expects the fragment to come from newInstance; getInt returns 0 for a
        // missing key, which loads all orders.
        orderType = arguments!!.getInt("TG_ORDER")

        adapter = TuangouOrderAdapter(getHostContext()!!)
        recyclerView.layoutManager = LinearLayoutManager(getHostContext())
        recyclerView.adapter = adapter

        loadOrders(true)

        pullToRefresh.setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onRefresh(pullToRefreshLayout: View) {
                loadOrders(true)
                // This fragment's onEvent ignores TG_ORDER_REFRESH and reacts only to
                // TG_ORDER_UPDATE, so this post reaches other subscribers without reloading this
                // list a second time.
                EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_REFRESH))
            }

            override fun onLoadMore(pullToRefreshLayout: View) {
                loadOrders(false)
            }
        })

        // Only statuses 13 and 20 are handled; any other status passed to this callback does
        // nothing.
        adapter!!.lackListener = { orderId, orderStatus ->
            // 13: whole order out of stock, 20: send a pickup reminder
            when(orderStatus){
                13 -> {
                    AlertDialog(context!!, "请确认是否整单缺货，若整单缺货订单将关闭，用户将收到关单信息", "取消", "确定", object : AlertDialog.ButtonListener {
                        override fun onSure() {
                            waitingView!!.show()
                            val request = TGCancelOrderRequest()
                            request.orderId = orderId
                            request.closeWay = 17
                            HttpRequestManager.getInstance().postSignedRequest(ApiUrls.cancelOrderUrl, request, null, object : ResponseCallback<String>() {
                                override fun onSuccess(data: String?, message: String?) {
                                    // Each callback checks isActivityAlive first, so no views or
                                    // toasts are touched after the host is gone.
                                    if (!isActivityAlive()) return
                                    if (data != null) {
                                        waitingView!!.dismiss()
                                        CommonTools.showCustomToast("订单已关闭", true)
                                        // Every subscribed order tab reloads its first page,
                                        // including this one through onEvent.
                                        EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE))
                                    }

                                }

                                override fun onFailure(data: String?, message: String?, code: Int) {
                                    if (!isActivityAlive()) return
                                    waitingView!!.dismiss()
                                    CommonTools.showToast(message)
                                }
                            }, networkTag)
                        }

                        override fun onCancel() {

                        }
                    }).show()
                }

                20 -> {
                    waitingView!!.show()
                    val request = TGSmsRequest()
                    request.orderId = orderId
                    // The reminder is scoped to the store saved in LocalCache.
                    request.storeId = LocalCache.getInstance().storeId
                    HttpRequestManager.getInstance().postSignedRequest(ApiUrls.smsUrl, request, null, object : ResponseCallback<String>() {
                        override fun onSuccess(data: String?, message: String?) {
                            if (!isActivityAlive()) return
                            if (data != null) {
                                CommonTools.showSuccessToast("提醒成功")
                                waitingView!!.dismiss()
                            }
                        }

                        override fun onFailure(data: String?, message: String?, code: Int) {
                            if (!isActivityAlive()) return
                            waitingView!!.dismiss()
                            CommonTools.showToast(message)
                        }
                    }, networkTag)

                }
            }
        }

        // The checks run in a fixed order (unset, then over, then all zero) and the first match
        // shows its dialog and stops. All three apply only to status 13, so any other status goes
        // straight to submitPick.
        adapter!!.submitListener = { orderId, orderStatus, tgSkuItemList ->
            if (isUnsetPick(tgSkuItemList, orderStatus)) {
                AlertDialog(context!!, "订单中有商品的拣货数量未填写", "", "知道了", object : AlertDialog.ButtonListener {
                    override fun onSure() {

                    }

                    override fun onCancel() {

                    }
                }).show()
            } else if (isOverPick(tgSkuItemList, orderStatus)) {
                AlertDialog(context!!, "订单中有商品的拣货数量超过了订单数量，请根据红字提醒调整后提交", "", "知道了", object : AlertDialog.ButtonListener {
                    override fun onSure() {

                    }

                    override fun onCancel() {

                    }
                }).show()
            } else if (isZeroPick(tgSkuItemList, orderStatus)) {
                AlertDialog(context!!, "所有商品的拣货数量为0，不能完成拣货。请点击整单缺货", "", "知道了", object : AlertDialog.ButtonListener {
                    override fun onSure() {

                    }

                    override fun onCancel() {

                    }
                }).show()
            } else {
                submitPick(orderId, orderStatus, tgSkuItemList)
            }
        }

    }

    /**
     * True only for status 13 when no item has a nonzero pickNum. An empty list also returns true,
     * because allZero is never cleared. Example: pickNums 0, 0 gives true; 0, 2 gives false.
     */
    private fun isZeroPick(tgSkuItemList: List<TGSkuItem>, orderStatus: Int): Boolean {
        var isZero = false
        if (orderStatus == 13) {
            var allZero = true
            for (item in tgSkuItemList) {
                if (item.pickNum != 0L) {
                    allZero = false
                    break
                }
            }
            if (allZero)
                isZero = true
        }

        return isZero
    }

    /**
     * A pickNum of -1 marks a count that was never entered; one such item is enough to return
     * true.
     */
    private fun isUnsetPick(tgSkuItemList: List<TGSkuItem>, orderStatus: Int): Boolean {
        var isUnset = false
        if (orderStatus == 13) {
            for (item in tgSkuItemList) {
                if (item.pickNum == -1L) {
                    isUnset = true
                    break
                }

            }
        }

        return isUnset
    }

    /**
     * Example: num 3 with pickNum 5 returns true. An unset -1 never counts as over, and
     * submitListener catches unset items first anyway.
     */
    private fun isOverPick(tgSkuItemList: List<TGSkuItem>, orderStatus: Int): Boolean {
        var isOver = false
        if (orderStatus == 13) {
            for (item in tgSkuItemList) {
                if (item.pickNum > item.num) {
                    isOver = true
                    break
                }
            }
        }

        return isOver
    }


    /**
     * Collects the items picked short of their ordered amount. Example: num 5 with pickNum 3 is
     * included, and num 3 with pickNum 3 is not. submitPick sends this list as skuList.
     */
    fun getUnpickedItems(tgSkuItemList: List<TGSkuItem>): List<TGSkuItem> {
        val skuList = mutableListOf<TGSkuItem>()
        for (item in tgSkuItemList) {
            if (item.num > item.pickNum) {
                skuList.add(item)
            }
        }
        return skuList
    }

    /**
     * refresh true starts again from offset 0 and replaces the list; false appends the next page.
     */
    fun loadOrders(refresh: Boolean) {
        if (refresh) {
            orderRequest.start = 0
        } else {
            // The next page starts at whatever countTitles() returns, so that count must match the
            // orders already loaded or pages will repeat or skip.
            orderRequest.start = adapter!!.countTitles()
        }
        // Fixed page size of 20 per request.
        orderRequest.length = 20

        // Tab index to order status filter
        when (orderType) {
            // An orderType outside 0 to 2 leaves orderStatus as it was, because orderRequest is
            // reused.
            2 -> orderRequest.orderStatus = 13
            0 -> orderRequest.orderStatus = null
            1 -> orderRequest.orderStatus = 19
        }
        orderRequest.storeId = LocalCache.getInstance().storeId
        waitingView!!.show()
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.purchaseListUrl, orderRequest, TGOrderList::class.java, object : ResponseCallback<TGOrderList>() {
            override fun onSuccess(t: TGOrderList?, message: String?) {
                if (!isActivityAlive()) return
                // Both header and footer indicators are stopped, whichever gesture started the
                // load.
                finishRefresh()
                waitingView!!.dismiss()
                // An empty result shows the empty view only on refresh; on load more the list
                // stays as it is.
                if (t != null && !CommonTools.isListEmpty(t.orderList)) {
                    emptyView.visibility = View.GONE
                    if (refresh) {
                        adapter!!.replaceOrders(OrderItemMapper.flattenOrders(t.orderList))
                    } else {
                        adapter!!.appendOrders(OrderItemMapper.flattenOrders(t.orderList))
                    }
                } else {
                    if (refresh)
                        emptyView.visibility = View.VISIBLE
                }
            }

            override fun onFailure(t: TGOrderList?, message: String?, code: Int) {
                if (!isActivityAlive()) return
                finishRefresh()
                waitingView!!.dismiss()
                CommonTools.showToast(message)
            }
        }, networkTag)
    }

    /**
     * Adds the picked counts with no filtering. Example: pickNums 2, 0, 3 give 5. Callers have
     * already rejected -1 values for status 13.
     */
    fun sumPickNum(tgSkuItems: List<TGSkuItem>): Long {
        var num = 0L
        for (item in tgSkuItems) {
            num += item.pickNum
        }
        return num
    }

    /**
     * Status 13 finishes picking with the total picked count and the short-picked items. Any other
     * status only sends the order id and new status to the status update URL.
     */
    fun submitPick(orderId: Long, orderStatus: Int, tgSkuItemList: List<TGSkuItem>) {
        waitingView!!.show()

        if (orderStatus == 13) {

            val request = TGPickOrderRequest()
            request.orderStatus = orderStatus
            request.orderId = orderId
            // Example: items with pickNums 2 and 3 send orderDeliverNum 5.
            request.orderDeliverNum = sumPickNum(tgSkuItemList)
            request.skuList = getUnpickedItems(tgSkuItemList)


            HttpRequestManager.getInstance().postSignedRequest(ApiUrls.finishPickSkuUrl, request, null, object : ResponseCallback<String>() {
                override fun onSuccess(data: String?, message: String?) {
                    if (!isActivityAlive()) return
                    if (data != null) {
                        waitingView!!.dismiss()
                        CommonTools.showSuccessToast("分拣成功")
                        EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE))
                    }
                }

                override fun onFailure(data: String?, message: String?, code: Int) {
                    if (!isActivityAlive()) return
                    waitingView!!.dismiss()
                    CommonTools.showToast(message)
                }
            }, networkTag)
        } else {

            val request = TGUpdataOrderStatusRequest()
            request.orderStatus = orderStatus
            request.orderId = orderId
            HttpRequestManager.getInstance().postSignedRequest(ApiUrls.updateOrderStatusUrl, request, null, object : ResponseCallback<String>() {
                override fun onSuccess(data: String?, message: String?) {
                    if (!isActivityAlive()) return
                    if (data != null) {
                        waitingView!!.dismiss()
                        CommonTools.showSuccessToast("提货成功")
                        EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE))
                    }
                }

                override fun onFailure(data: String?, message: String?, code: Int) {
                    if (!isActivityAlive()) return
                    waitingView!!.dismiss()
                    CommonTools.showToast(message)
                }
            }, networkTag)
        }
    }

    /**
     * Stops both the load-more footer and the pull-down header so neither indicator stays visible
     * after a response.
     */
    fun finishRefresh(){
        pullToRefresh.finishFooterLoading()
        pullToRefresh.finishHeaderRefresh()
    }

    /**
     * Delivered on the main thread, so loadOrders can show the waiting view and later touch the
     * list views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TGReFreshEvent) {
        if (event.tag == TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE) {
            loadOrders(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters here to match the registration in onCreateView, so no events reach this
        // fragment once its views are destroyed.
        EventBus.getDefault().unregister(this)
    }

    companion object {

        /**
         * Stores the tab index under "TG_ORDER", the key that onActivityCreated reads. Use 0 for
         * all orders, 1 for status 19 and 2 for status 13.
         */
        fun newInstance(tag: Int): TgOrderFragment {
            val fragment = TgOrderFragment()
            val args = Bundle()
            args.putInt("TG_ORDER", tag)
            fragment.arguments = args

            return fragment
        }
    }

}
