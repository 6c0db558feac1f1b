package com.ixvoro.fstorenew.view.order

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlineAcceptOrderRequest
import com.ixvoro.fstorenew.bean.request.OnlineConfirmOrderRequest
import com.ixvoro.fstorenew.bean.request.OnlineConsumerRefuseRequest
import com.ixvoro.fstorenew.bean.request.OnlineOrderDetailRequest
import com.ixvoro.fstorenew.bean.request.OnlineRefuseOrderRequest
import com.ixvoro.fstorenew.bean.response.OnlineConfirmResponse
import com.ixvoro.fstorenew.bean.response.OnlineConsumerRefuseResponse
import com.ixvoro.fstorenew.bean.response.OnlineOrderDetailListResponse
import com.ixvoro.fstorenew.bean.response.OnlineRefuseOrderResponse
import com.ixvoro.fstorenew.bean.response.SimpleResponse
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.util.showToast
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.ListChooseDialog
import com.ixvoro.fstorenew.widget.WaitingView

class OnlineOrderDetailActivity : BaseActivity() {

    private var orderId = 0L
    private lateinit var mWaitingView: WaitingView

    private lateinit var mAdapter: OnlineOrderDetailAdapter

    private var orderDetail: OnlineOrderDetailListResponse? = null

    private val TAG = "OnlineOrderDetail"

    /**
     * This request is used only for the detail load and is reused on every reload. The action
     * handlers declare their own local request, which shadows this one.
     */
    private val request = OnlineOrderDetailRequest()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_order_detail)
        val intent = intent
        val bundle = intent.extras
        bundle?.apply {
            // Bundle.getLong returns 0 when the key is missing. Without the extra, the detail
            // request goes out with orderId 0.
            orderId = getLong("orderId")
        }
        // This must run before loadOrderDetail, which uses the waiting view and adapter. Both are
        // lateinit and would throw if they were not yet assigned.
        initRecyclerView()
        loadOrderDetail()
        initToolbar()
    }

    /**
     * Shows the waiting view, then posts the detail request tagged with className. On success the
     * adapter, orderDetail and the bottom bar are all refreshed from the same response.
     */
    private fun loadOrderDetail() {
        mWaitingView.show()
        request.orderId = orderId
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineOrderDetailUrl,
                request, OnlineOrderDetailListResponse::class.java,
                object : ResponseCallback<OnlineOrderDetailListResponse>() {
                    override fun onSuccess(response: OnlineOrderDetailListResponse?, msg: String?) {
                        // Replies can arrive after the screen has been closed, so views are
                        // updated only while isActive holds. A null response leaves the previous
                        // detail and the waiting view as they are.
                        if (isActive) {
                            response?.apply {
                                orderDetail = response
                                mAdapter.setDetailData(response)
                                updateView(response)
                                mWaitingView.dismiss()
                            }
                        }
                    }

                    // The waiting view is dismissed before the toast. On failure the screen keeps
                    // whatever detail it showed before.
                    override fun onFailure(response: OnlineOrderDetailListResponse?, msg: String?, errorCode: Int) {
                        if (isActive) {
                            mWaitingView.dismiss()
                            CommonTools.showToast(msg)
                        }
                    }
                }, className)
    }

    private fun initRecyclerView() {
        mWaitingView = WaitingView(this)
        mAdapter = OnlineOrderDetailAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@OnlineOrderDetailActivity,
                    LinearLayoutManager.VERTICAL, false)
            adapter = mAdapter
        }
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.tool_bar).setNavigationOnClickListener {
            // Leaving while the adapter reports edits asks for confirmation first. Otherwise the
            // screen closes at once.
            if (mAdapter.edited) {
                AlertDialog(this, "您正在编辑，是否确认退出？",
                        "取消", "退出",
                        object : AlertDialog.ButtonListener {
                            override fun onCancel() {
                            }

                            override fun onSure() {
                                ActivityManager.getInstance().finishLast()
                            }
                        }).show()
            } else {
                ActivityManager.getInstance().finishLast()
            }
        }
    }

    /**
     * Called with each loaded detail. The first block sets the labels and visibility; the second
     * binds the click actions, so the two must agree on which status shows which buttons.
     */
    fun updateView(model: OnlineOrderDetailListResponse) {
        findViewById<TextView>(R.id.tv_state).text = RejectReasonHelper.getOrderStatusText(model.orderStatus)
        // Status 0 offers reject/accept, and status 1 offers consumer refusal/finish. Any other
        // status hides the right-hand button and leaves only the left one.
        when (model.orderStatus) {
            0 -> {
                findViewById<LinearLayout>(R.id.ll_bottom_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_bottom_left).text = "拒单"
                findViewById<TextView>(R.id.tv_bottom_right).text = "接单"
            }
            1 -> {
                findViewById<LinearLayout>(R.id.ll_bottom_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_bottom_left).text = "用户拒收"
                findViewById<TextView>(R.id.tv_bottom_right).text = "完成"
            }
            else -> {
                findViewById<LinearLayout>(R.id.ll_bottom_right).visibility = View.GONE
            }
        }

        // Only statuses 0 and 1 bind click actions here. After a reload, the listeners are
        // replaced to match the new status.
        when (model.orderStatus) {
            0 -> {
                findViewById<TextView>(R.id.tv_bottom_left).setOnClickAction {
                    Analytics.trackKeyValue("点击拒单", "来源", "订单详情")
                    val dialog = RejectReasonHelper().showRejectDialog()
                    dialog.setItemListener(object : ListChooseDialog.ItemSelectListener {
                        override fun onItemSelected(item: ListChooseDialog.ChooseItem?) {
                            // Choosing the item whose id is 3 sends nothing. Every other item
                            // sends a refusal with the item's name as the reason. A null item also
                            // passes this check, and its reason is then null.
                            if (item?.id?.toInt() != 3) {
                                    orderDetail?.apply {
                                        mWaitingView.show()
                                        val request = OnlineRefuseOrderRequest()
                                        val cache = SPConfig.getInstance()
                                        request.cashierName = cache.loginInfo.userName
                                        request.shopRefuseTime = System.currentTimeMillis()
                                        request.refuseReason = item?.name
                                        // Inside orderDetail?.apply, this.orderId is the loaded
                                        // order's id, not the activity's orderId field, although
                                        // both are meant to match.
                                        request.orderId = this.orderId
                                        // A refusal is sent with status 4 and the time of the
                                        // refusal.
                                        request.orderStatus = 4
                                        // The version comes from the last loaded detail. After a
                                        // stale-order reload replaces orderDetail, the next
                                        // attempt sends the new value.
                                        request.version = this.version
                                        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.storeRefuseOrderUrl,
                                                request, OnlineRefuseOrderResponse::class.java,
                                                object : ResponseCallback<OnlineRefuseOrderResponse>() {
                                                    override fun onSuccess(response: OnlineRefuseOrderResponse?, msg: String?) {
                                                        if (isActive) {
                                                            mWaitingView.dismiss()
                                                            refreshAndFinish()
                                                        }
                                                    }

                                                    override fun onFailure(response: OnlineRefuseOrderResponse?, msg: String?, errorCode: Int) {
                                                        if (isActive) {
                                                            mWaitingView.dismiss()
                                                            // A 312 code is handled as the order having changed
                                                            // since it was loaded: the detail is fetched again
                                                            // so the buttons and version match the new state,
                                                            // and the reject flag is set as on success. Any
                                                            // other failure only shows the server's message.
                                                            if (312 == errorCode) {
                                                                showToast(getString(R.string.order_stale_msg))
                                                                loadOrderDetail()
                                                                RejectReasonHelper.rejectFlag = true
                                                            } else {
                                                                CommonTools.showToast(msg)
                                                            }
                                                        }
                                                    }
                                                }, className)
                                    }
                            }
                        }

                        override fun onDismissItems() {
                        }
                    })
                    // commitAllowingStateLoss lets the dialog be added even if a tap lands after
                    // the state was saved, where a plain commit would throw IllegalStateException.
                    fragmentManager.beginTransaction().add(dialog, "reject").commitAllowingStateLoss()

                }
                findViewById<TextView>(R.id.tv_bottom_right).setOnClickAction {
                    Analytics.trackKeyValue("点击接单", "来源", "订单详情")
                    // Nothing happens until the detail has loaded once. The request takes the
                    // cashier name from the saved login and sends status 1 with the current time.
                    orderDetail?.apply {
                        mWaitingView.show()
                        val request = OnlineAcceptOrderRequest()
                        val cache = SPConfig.getInstance()
                        request.cashierName = cache.loginInfo.userName
                        request.orderId = this.orderId
                        request.orderStatus = 1
                        request.progressDeliveringTime = System.currentTimeMillis()
                        request.version = this.version
                        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.storeAcceptOrderUrl,
                                request, SimpleResponse::class.java,
                                object : ResponseCallback<SimpleResponse>() {
                                    override fun onSuccess(response: SimpleResponse?, msg: String?) {
                                        if (isActive) {
                                            mWaitingView.dismiss()
                                            showToast("接单成功")
                                            refreshAndFinish()
                                        }
                                    }

                                    override fun onFailure(response: SimpleResponse?, msg: String?, errorCode: Int) {
                                        if (isActive) {
                                            mWaitingView.dismiss()
                                            if (312 == errorCode) {
                                                showToast(getString(R.string.order_stale_msg))
                                                loadOrderDetail()
                                                RejectReasonHelper.rejectFlag = true
                                            } else {
                                                CommonTools.showToast(msg)
                                            }
                                        }
                                    }
                                }, className)
                    }
                }
            }
            1 -> {
                // A consumer refusal is confirmed in a dialog first, then sent with status 3 and
                // the finish time.
                findViewById<TextView>(R.id.tv_bottom_left).setOnClickAction {
                    AlertDialog(this, "确认用户拒收订单？",
                            "取消", "确认",
                            object : AlertDialog.ButtonListener {
                                override fun onCancel() {
                                }

                                override fun onSure() {
                                    orderDetail?.apply {
                                        mWaitingView.show()
                                        val request = OnlineConsumerRefuseRequest()
                                        val cache = SPConfig.getInstance()
                                        request.cashierName = cache.loginInfo.userName
                                        request.finishTime = System.currentTimeMillis()
                                        request.orderId = this.orderId
                                        request.orderStatus = 3
                                        request.version = this.version
                                        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.consumerRefuseOrderUrl,
                                                request, OnlineConsumerRefuseResponse::class.java,
                                                object : ResponseCallback<OnlineConsumerRefuseResponse>() {
                                                    override fun onSuccess(response: OnlineConsumerRefuseResponse?, msg: String?) {
                                                        if (isActive) {
                                                            mWaitingView.dismiss()
                                                            refreshAndFinish()
                                                        }
                                                    }

                                                    override fun onFailure(response: OnlineConsumerRefuseResponse?, msg: String?, errorCode: Int) {
                                                        if (isActive) {
                                                            mWaitingView.dismiss()
                                                            if (312 == errorCode) {
                                                                showToast(getString(R.string.order_stale_msg))
                                                                loadOrderDetail()
                                                                RejectReasonHelper.rejectFlag = true
                                                            } else {
                                                                CommonTools.showToast(msg)
                                                            }
                                                        }
                                                    }
                                                }, className)
                                    }
                                }
                            }).show()

                }
                findViewById<TextView>(R.id.tv_bottom_right).setOnClickAction {
                    AlertDialog(this, "确认完成订单？",
                            "取消", "确认完成",
                            object : AlertDialog.ButtonListener {
                                override fun onCancel() {
                                }

                                override fun onSure() {
                                    // The finish path reads the adapter's copy of the detail, not
                                    // orderDetail, because the line items and totals are rebuilt
                                    // from what the adapter holds.
                                    val model = mAdapter.detailData
                                    if (null == model) {
                                        showToast("数据有误，请返回刷新列表")
                                    } else {
                                        val request = OnlineConfirmOrderRequest()
                                        val rawPros = model.list
                                        val orderDetailModel = RejectReasonHelper.transformOrderDetails(rawPros)
                                        request.orderDetails = orderDetailModel.list
                                        // Going through toLong() drops any fraction, so the count
                                        // is sent as a whole-number string; a count of 3.0 would
                                        // be sent as "3".
                                        request.orderDeliveringNum = orderDetailModel.actualNumber.toLong().toString()
                                        request.actualAmount = orderDetailModel.actualPrice
                                        // The comparison is exact, so finishing is blocked only
                                        // when the computed total is exactly zero. A tiny nonzero
                                        // total still goes through.
                                        if (0.0 == request.actualAmount) {
                                            showToast("订单总价不能为0")
                                        } else {
                                            val cache = SPConfig.getInstance()
                                            request.cashierName = cache.loginInfo.userName
                                            request.finishTime = System.currentTimeMillis()
                                            request.orderId = model.orderId
                                            // Finishing sends status 5 along with the order's pay
                                            // mode and the totals computed above.
                                            request.orderStatus = 5
                                            request.payMode = model.payMode
                                            request.version = model.version
                                            // The waiting view appears only once validation
                                            // passes, so a zero-total rejection never leaves it on
                                            // screen.
                                            mWaitingView.show()
                                            HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.storeConfirmOrderUrl,
                                                    request, OnlineConfirmResponse::class.java,
                                                    object : ResponseCallback<OnlineConfirmResponse>() {
                                                        override fun onSuccess(response: OnlineConfirmResponse?, msg: String?) {
                                                            if (isActive) {
                                                                mWaitingView.dismiss()
                                                                refreshAndFinish()
                                                            }
                                                        }

                                                        override fun onFailure(response: OnlineConfirmResponse?, msg: String?, errorCode: Int) {
                                                            if (isActive) {
                                                                mWaitingView.dismiss()
                                                                if (312 == errorCode) {
                                                                    showToast(getString(R.string.order_stale_msg))
                                                                    loadOrderDetail()
                                                                    RejectReasonHelper.rejectFlag = true
                                                                } else {
                                                                    CommonTools.showToast(msg)
                                                                }
                                                            }
                                                        }
                                                    }, className)

                                        }
                                    }
                                }

                            }).show()

                }
            }
        }
    }

    /**
     * Every successful action ends here: the reject flag is set, then this activity is closed
     * through ActivityManager rather than finish().
     */
    fun refreshAndFinish(){
        RejectReasonHelper.rejectFlag = true
        ActivityManager.getInstance().finishLast()
    }

}
