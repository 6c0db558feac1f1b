/*
 * Binds one tab's online orders into rows showing code, status text, time, address and total, with
 * an accept button only for status 0. Tapping accept posts an accept request through
 * HttpRequestManager with the tab's desc as its last argument. On success, or on error 312, the
 * host's callback runs, which is how the host knows to reload; other failures only show the server
 * message. setOrders replaces the whole list and redraws every row.
 */
package com.ixvoro.fstorenew.view.order

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlineAcceptOrderRequest
import com.ixvoro.fstorenew.bean.response.OnlineOrderResponse
import com.ixvoro.fstorenew.bean.response.SimpleResponse
import com.ixvoro.fstorenew.cache.LocalCache
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.util.showToast
import com.ixvoro.fstorenew.view.manager.ActivityManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One row per online order of a tab. A tap opens the order detail with its "orderId"; a waiting
 * order (status 0) can also be accepted from its row, after which the callback lets the host
 * reload every tab.
 */
class OnlineOrderAdapter(private val mContext: Context?, private val type: OnlineOrderType) : RecyclerView.Adapter<OnlineOrderViewHolder>() {
    /**
     * The list passed to setOrders is kept without copying; empty until then.
     */
    private var orders: List<OnlineOrderResponse> = ArrayList()
    /**
     * Stays null until the host sets it, and then accept results only show a toast.
     */
    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun setOrders(orders: MutableList<OnlineOrderResponse>) {
        this.orders = orders
        notifyDataSetChanged()
    }

    override fun getItemCount() = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineOrderViewHolder {
        return OnlineOrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_online_order, parent, false))
    }

    override fun onBindViewHolder(holder: OnlineOrderViewHolder, position: Int) {
        val order = orders[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_order_code).text = order.orderCode ?: ""
            // The status text is derived from the raw orderStatus value.
            findViewById<TextView>(R.id.tv_order_status).text = RejectReasonHelper.getOrderStatusText(order.orderStatus)
            // orderTime is read as epoch milliseconds and shown as yyyy-MM-dd HH:mm; a null time
            // shows an empty text.
            findViewById<TextView>(R.id.tv_order_time).text =
                    order.orderTime?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(it)) } ?: ""
            findViewById<TextView>(R.id.tv_address).text = order.address ?: ""
            // A null price is formatted as 0.0 to two decimals, so the row shows ¥ followed by
            // zero.
            findViewById<TextView>(R.id.tv_total_price).text =
                    "¥" + CommonTools.formatDecimal(order.totalSalesPrice?.toDouble() ?: 0.0, 2)
            findViewById<TextView>(R.id.tv_accept).apply {
                // Every other status hides the button with GONE, so it takes no space; its click
                // action is still set.
                visibility = if (order.orderStatus == 0) View.VISIBLE else View.GONE
                setOnClickAction { acceptOrder(order) }
            }
            setOnClickAction {
                val bundle = Bundle()
                // A null orderId is sent as 0.
                bundle.putLong("orderId", order.orderId ?: 0L)
                // false opens the detail without the window transition.
                ActivityManager.getInstance().jumpToActivity(OnlineOrderDetailActivity::class.java, false, bundle)
            }
        }
    }

    /**
     * Sends the same accept request as the detail screen (status 1, the saved cashier, the
     * order's version).
     */
    private fun acceptOrder(order: OnlineOrderResponse) {
        val request = OnlineAcceptOrderRequest()
        // The login info is read at tap time, and its userName becomes the cashier name.
        request.cashierName = LocalCache.getInstance().loginInfo.userName
        request.orderId = order.orderId
        request.orderStatus = 1
        // The device's current time in milliseconds is sent as the delivering time.
        request.progressDeliveringTime = System.currentTimeMillis()
        // The version loaded with the list is sent back; the 312 branch below handles an order
        // that changed since then.
        request.version = order.version
        // type.desc goes in the final argument of postRequestWithTag.
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.storeAcceptOrderUrl,
                request, SimpleResponse::class.java,
                object : ResponseCallback<SimpleResponse>() {
                    override fun onSuccess(response: SimpleResponse?, message: String?) {
                        showToast("接单成功")
                        // The row itself is not changed here; only the host's reload through the
                        // callback updates it.
                        callback?.invoke()
                    }

                    override fun onFailure(response: SimpleResponse?, message: String?, errorCode: Int) {
                        // 312: the order changed since the list was loaded, so the lists reload.
                        if (312 == errorCode) {
                            CommonTools.showToast(mContext?.getString(R.string.order_stale_msg))
                            callback?.invoke()
                        } else {
                            // Any other code only shows the server message, and the list stays as
                            // it is.
                            CommonTools.showToast(message)
                        }
                    }
                }, type.desc)
    }
}
