/*
 * Shows one order fetched by id and lets staff act on it from two bottom buttons. handleExtras
 * reads the order id and calls loadOrderDetail. A successful response replaces orderDetail, goes
 * to the adapter and relabels the buttons through updateBottomButtons. The button handlers branch
 * on orderDetail.orderStatus: at 19 they close the whole order or check the entered pick counts
 * and submit picking, and at 13 they send a pickup reminder or mark the order picked up. Each
 * successful action reloads the detail and posts a TGReFreshEvent on EventBus, while the content
 * layout is swapped with a network-error view as loads fail or succeed.
 */
package com.ixvoro.fstorenew.tuangou

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.TGCancelOrderRequest
import com.ixvoro.fstorenew.bean.request.TGOrderDetailRequest
import com.ixvoro.fstorenew.bean.request.TGPickOrderRequest
import com.ixvoro.fstorenew.bean.request.TGSkuItem
import com.ixvoro.fstorenew.bean.request.TGSmsRequest
import com.ixvoro.fstorenew.bean.request.TGUpdataOrderStatusRequest
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderDetailItem
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderDetailResponse
import com.ixvoro.fstorenew.cache.LocalCache
import com.ixvoro.fstorenew.event.TGReFreshEvent
import com.ixvoro.fstorenew.tuangou.adapter.TGOrderDetailAdapter
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.activity_tg_order_detail.*
import org.greenrobot.eventbus.EventBus

class TGOrderDetailActivity : BaseActivity() {
    /**
     * Stays 0 until handleExtras reads the "tgOrderDetailId" extra; every request in this class
     * sends this field rather than an id taken from the loaded response.
     */
    private var orderId: Long = 0
    /**
     * Starts as an empty response so the button handlers can read orderStatus before any load
     * completes; it is replaced wholesale on each successful detail response.
     */
    private var orderDetail = TGOrderDetailResponse()
    private lateinit var adapter: TGOrderDetailAdapter
    private lateinit var loadingView: WaitingView
    /**
     * Holds the ViewStub looked up on first use and stays null until showNetError runs.
     */
    private var netErrorView: View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tg_order_detail)
        // Must run before any load, because loadOrderDetail and the button handlers use the
        // lateinit loadingView and adapter set here.
        initRecyclerView()
        initBottomButtons()
        // The content stays hidden behind the error view until a successful detail response calls
        // hideNetError.
        showNetError()
    }

    private fun initRecyclerView(){
        loadingView = WaitingView(this)
        adapter = TGOrderDetailAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        recyclerView.adapter = adapter
    }
    /**
     * Fetches the order by orderId and makes a non-null response the new orderDetail, then passes
     * it to the adapter and relabels the bottom buttons; a null success body is handled like a
     * failure and shows the error view.
     */
    private fun loadOrderDetail() {
        loadingView.show()
        val request = TGOrderDetailRequest()
        request.orderId = orderId
          HttpRequestManager.getInstance().postSignedRequest(
               ApiUrls.shandianPurchaseOrderDetailUrl,
                  request,
                  TGOrderDetailResponse::class.java,
                  object : ResponseCallback<TGOrderDetailResponse>() {
                     override fun onSuccess(
                             response: TGOrderDetailResponse?,
                             message: String?
                     ) {
                         // Callbacks may arrive after the activity stops being active, so views
                         // are touched only while isActive holds.
                         if (isActive) {
                             loadingView.dismiss()
                                if (response == null) {
                                     showNetError()
                              } else {
                                    hideNetError()
                                     // while awaiting picking, every pick count starts at the ordered count
                                     if (response.orderStatus == 19) {
                                             val skuList: List<TGOrderDetailItem> =
                                                  response.skuList
                                           for (item: TGOrderDetailItem in skuList) {
                                                 item.pickNum = item.num
                                             }
                                      }
                                      // Stored only after the prefill, so the adapter and the
                                      // later pick checks both start from the adjusted counts.
                                      orderDetail = response
                                     adapter.setOrderDetail(orderDetail)
                                      updateBottomButtons(orderDetail)
                                  }
                           }
                      }

                      override fun onFailure(
                              response: TGOrderDetailResponse?,
                              message: String?,
                              code: Int
                      ) {
                          if (isActive){
                             // The error view replaces the content even when an earlier load had
                             // succeeded.
                             showNetError()
                              loadingView.dismiss()
                              CommonTools.showToast(message)
                          }
                       }
                   }, className)
    }
    /**
     * Wires the toolbar back arrow and both bottom buttons; each click reads orderDetail at click
     * time, so the action follows the most recently loaded status.
     */
    private fun initBottomButtons() {
        tool_bar.setNavigationOnClickListener(NavigationBackListener)
        tv_bottom_left.setOnClickAction{
            // At status 19 the left button asks for confirmation before closing the whole order as
            // out of stock; at 13 it sends a pickup reminder for the order's member; any other
            // status does nothing.
            if (orderDetail.orderStatus==19){
                AlertDialog(
                        this,
                        "请确认是否整单缺货，若整单缺货订单将关闭，用户将收到关单信息",
                        "取消",
                        "确定",
                        object : AlertDialog.ButtonListener {
                            override fun onSure() {
                                cancelOrder()
                            }

                            override fun onCancel() {}
                        }).show()
            }else if (orderDetail.orderStatus==13){
                loadingView.show()
                // memberName comes from the loaded detail, while storeId comes from LocalCache
                // rather than from the order.
                val request = TGSmsRequest()
                request.orderId = orderId
                request.memberName = orderDetail.memberName
                request.storeId = LocalCache.getInstance().storeId
                HttpRequestManager.getInstance().postSignedRequest(ApiUrls.smsUrl,
                        request,
                        null,
                        object : ResponseCallback<String>() {
                            override fun onSuccess(
                                    result: String?,
                                    message: String?
                            ) {
                                if (isActive){
                                    if (result != null) {
                                        CommonTools.showSuccessToast("提醒成功")
                                        loadingView.dismiss()
                                    }
                                }
                            }

                            override fun onFailure(
                                    result: String?,
                                    message: String?,
                                    code: Int
                            ) {
                                if (isActive){
                                    loadingView.dismiss()
                                    CommonTools.showToast(message)
                                }
                            }
                        }, className)

            }

        }
        // At status 19 the right button completes picking after three checks, run in order so the
        // first failing check chooses the message; at 13 it marks the order picked up.
        tv_bottom_right.setOnClickAction{
            loadingView.show()
            if (orderDetail.orderStatus == 19) {
                // With ordered counts 3 and 2: picks 3 and -1 stop here as unfilled, picks 4 and 2
                // stop at the over-pick check, picks 0 and 0 stop at the all-zero check, and picks
                // 3 and 1 pass. The unfilled check comes first because a -1 would otherwise pass
                // as a shortfall item and lower the total.
                if (hasUnfilledPick(orderDetail)){
                    AlertDialog(
                            this,
                            "订单中有商品的拣货数量未填写",
                            "",
                            "知道了",
                            UnfilledPickDialogListener()).show()
                    // Each check branch dismisses the loading view itself, since no request is
                    // sent.
                    loadingView.dismiss()
                }else if (hasOverPick(orderDetail)){
                    AlertDialog(
                            this,
                            "商品拣货数量不能大于预定数量，请重新输入",
                            "",
                            "知道了",
                            OverPickDialogListener()).show()
                    loadingView.dismiss()
                }else if (allPickNumZero(orderDetail)){
                    AlertDialog(
                            this,
                            "所有商品的拣货数量为0，不能完成拣货。请点击整单缺货",
                            "",
                            "知道了",
                            ZeroPickDialogListener()).show()
                    loadingView.dismiss()
                }else{
                    // For picks 3 and 1 against ordered 3 and 2, the request carries status 13,
                    // only the second item in skuList, and a deliver total of 4.
                    val request = TGPickOrderRequest()
                    request.orderStatus = 13
                    request.orderDeliverNum = sumPickNumForRequest(orderDetail)
                    request.orderId = orderId
                    request.skuList = buildPickSkuList(orderDetail)
                    // orderDeliverNum ends as the plain sum of every pickNum, counting full and
                    // short items alike.
                    request.orderDeliverNum = sumPickNum(orderDetail)
                    HttpRequestManager.getInstance().postSignedRequest(
                            ApiUrls.finishPickSkuUrl,
                            request,
                            null,
                            object : ResponseCallback<String>() {
                                override fun onSuccess(
                                        result: String?,
                                        message: String?
                                ) {
                                    if (isActive) {
                                        if (result != null) {
                                            loadingView.dismiss()
                                            CommonTools.showSuccessToast("分拣成功")
                                            // Reloading fetches the new status, which relabels the
                                            // buttons and the status text.
                                            loadOrderDetail()
                                            // Posted so EventBus subscribers listening for
                                            // TG_ORDER_UPDATE can refresh their own data.
                                            EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE))
                                        }
                                    }

                                }

                                override fun onFailure(
                                        result: String?,
                                        message: String?,
                                        code: Int
                                ) {
                                    if (isActive){
                                        loadingView.dismiss()
                                        CommonTools.showToast(message)
                                    }
                                }
                            }, className)
                }

            } else if (orderDetail.orderStatus == 13) {
                // Pickup completion sends status 20, which updateStatusText shows as completed.
                val request = TGUpdataOrderStatusRequest()
                request.orderId = orderId
                request.orderStatus = 20
                HttpRequestManager.getInstance().postSignedRequest(ApiUrls.updateOrderStatusUrl,
                        request,
                        null,
                        object : ResponseCallback<String>() {
                            override fun onSuccess(
                                    result: String?,
                                    message: String?
                            ) {
                                if (isActive){
                                    if (result != null) {
                                        loadingView.dismiss()
                                        if (request.orderStatus == 20) {
                                            CommonTools.showSuccessToast("提货成功")
                                        }
                                        loadOrderDetail()
                                        EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE))
                                    }
                                }
                            }

                            override fun onFailure(
                                    result: String?,
                                    message: String?,
                                    code: Int
                            ) {
                                if (isActive){
                                    loadingView.dismiss()
                                    CommonTools.showToast(message)
                                }
                            }
                        }, className)
            }
        }
    }
    /**
     * Adds every pickNum, including any -1 markers, so the total is only meaningful once
     * hasUnfilledPick has returned false; an empty skuList gives 0.
     */
    fun sumPickNum(detail: TGOrderDetailResponse): Long{
        var sum:Long  = 0
          val skuList: List<TGOrderDetailItem> = detail.skuList
        for (item: TGOrderDetailItem in skuList) {
            sum += item.pickNum
        }
          return sum
    }
    /**
     * Also returns true for an empty skuList, since no item breaks the check.
     */
    fun allPickNumZero(detail: TGOrderDetailResponse): Boolean{

          val skuList: List<TGOrderDetailItem> = detail.skuList
        for (item: TGOrderDetailItem in skuList) {
            if (item.pickNum!= 0L){
                  return false
            }
        }
        return true
    }
    // only items picked short of the ordered count are sent
    fun buildPickSkuList(detail: TGOrderDetailResponse): List<TGSkuItem> {
        val list: MutableList<TGSkuItem> = ArrayList()
          val skuList: List<TGOrderDetailItem> = detail.skuList
        for (it: TGOrderDetailItem in skuList) {
            val skuItem = TGSkuItem()
            skuItem.skuActivityId = it.skuActivityId
            skuItem.pickNum = it.pickNum
            skuItem.num = it.num
            // Full picks are dropped here; a pick larger than the order never reaches this point,
            // because hasOverPick blocks the request first.
            if (skuItem.num > skuItem.pickNum) {
                list.add(skuItem)
            }
        }
          return list
    }

    /**
     * Stops at the first item whose pickNum exceeds num; for example num 2 with pickNum 3 returns
     * true.
     */
    fun hasOverPick(detail: TGOrderDetailResponse): Boolean {
          val skuList: List<TGOrderDetailItem> = detail.skuList
        for (it: TGOrderDetailItem in skuList) {
            if (it.pickNum > it.num) {
                return true
            }
        }
          return false
    }
    // a pick count of -1 marks an item whose count has not been entered
    fun hasUnfilledPick(detail: TGOrderDetailResponse): Boolean {

          val skuList: List<TGOrderDetailItem> = detail.skuList
        for (it: TGOrderDetailItem in skuList) {
            if (it.pickNum ==-1L) {
                return true
            }
        }
          return false
    }
    /**
     * Totals every pickNum over skuList in a single pass; for picks 3 and 1 it returns 4.
     */
    fun sumPickNumForRequest(detail: TGOrderDetailResponse): Long{
        var totalPickNum:Long = 0
          val skuList: List<TGOrderDetailItem> = detail.skuList
        for (it: TGOrderDetailItem in skuList) {
            totalPickNum += it.pickNum
        }
          return totalPickNum
    }

    /**
     * Reads the order id from the extras and starts the first load; with null extras no load is
     * started and orderId stays 0.
     */
    override fun handleExtras(extras: Bundle?) {
        extras?.let {
            orderId = it.getLong("tgOrderDetailId")
            loadOrderDetail()
        }
    }

    /**
     * Labels both buttons for the two statuses that have actions, 19 and 13, and hides the right
     * button's container otherwise; for other statuses the left button keeps whatever text it
     * already had.
     */
    fun updateBottomButtons(model: TGOrderDetailResponse){
        updateStatusText(model.orderStatus)
          when(model.orderStatus){
            19 -> {
                ll_bottom_right.visibility = View.VISIBLE
                tv_bottom_left.text = "整单缺货"
                tv_bottom_right.text = "完成分拣"
            }
            13 -> {
                ll_bottom_right.visibility = View.VISIBLE
                tv_bottom_left.text = "提醒取货"
                tv_bottom_right.text = "完成提货"
            }
            else -> ll_bottom_right.visibility = View.GONE
        }
    }
    fun updateStatusText(orderStatus: Int){
          // Statuses 13 and 19, the ones with actions, use the theme color; every other status,
          // including unrecognised codes, uses the default text color.
          val THEME = CommonTools.getColor2(R.color.color_tg_text_primary)
          val BLACK = CommonTools.getColor2(R.color.colorTextDefault)
          val text: String
          text = when (orderStatus) {
            0 -> {
                tv_state.setTextColor(BLACK)
                "待付款"
            }
            13 -> {
                tv_state.setTextColor(THEME)
                "待提货"
            }
            19 -> {
                tv_state.setTextColor(THEME)
                "待分拣"
            }
            20 -> {
                tv_state.setTextColor(BLACK)
                "已完成"
            }
            in 14..18 -> {
                tv_state.setTextColor(BLACK)
                "已关闭"
            }
            12 -> {
                tv_state.setTextColor(BLACK)
                "已支付"
            }
            else -> {
                tv_state.setTextColor(BLACK)
                "未知"
            }
        }
        tv_state.text = text
    }
    /**
     * Setting a ViewStub visible inflates its layout the first time; later calls reuse the same
     * reference.
     */
    fun showNetError() {
        if (netErrorView == null) {
            netErrorView = findViewById<ViewStub>(R.id.viewNetError)
        }
        lLContent.visibility = View.GONE
        netErrorView!!.visibility = View.VISIBLE
    }

    /**
     * Leaves the error view alone if it was never looked up.
     */
    fun hideNetError() {
        if (netErrorView != null) {
            netErrorView!!.visibility = View.GONE
        }
        lLContent.visibility = View.VISIBLE
    }
    /**
     * Runs only after the user confirms the left-button dialog at status 19; it closes the order
     * with closeWay 17, then reloads so the status text shows the new state.
     */
    fun cancelOrder() {
        loadingView.show()
        val request = TGCancelOrderRequest()
        request.orderId = orderId
        request.closeWay = 17
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.cancelOrderUrl,
                request,
                null,
                object : ResponseCallback<String>() {
                    override fun onSuccess(
                            result: String?,
                            message: String?
                    ) {
                        if (isActive){
                            if (result != null) {
                                loadingView.dismiss()
                                CommonTools.showCustomToast("订单已关闭", true)
                                loadOrderDetail()
                                EventBus.getDefault().post(TGReFreshEvent(TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE))
                            }
                        }
                    }

                    override fun onFailure(
                            result: String?,
                            message: String?,
                            code: Int
                    ) {
                        if (isActive){
                            loadingView.dismiss()
                            CommonTools.showToast(message)
                        }
                    }
                }, className)
    }

    companion object {
        /**
         * A single shared object is enough because it keeps no state; back navigation finishes the
         * last activity tracked by ActivityManager.
         */
        private object NavigationBackListener : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityManager.getInstance().finishLast()
           }
       }
      /**
       * The three dialog listeners have empty callbacks, so the check notices only inform, and
       * neither button starts any further action from this activity.
       */
      private class UnfilledPickDialogListener : AlertDialog.ButtonListener {
              override fun onSure() {
          }
    
              override fun onCancel() {
          }
       }
      private class OverPickDialogListener : AlertDialog.ButtonListener {
              override fun onSure() {
          }
    
              override fun onCancel() {
          }
       }
      private class ZeroPickDialogListener : AlertDialog.ButtonListener {
              override fun onSure() {
          }
    
              override fun onCancel() {
          }
       }
    }
}
