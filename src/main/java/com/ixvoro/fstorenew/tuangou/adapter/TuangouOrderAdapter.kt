/*
 * Shows group-buy orders as one flat RecyclerView list in which each order is a title row, then a
 * run of SKU rows, then a footer row, with the row kind taken from each entry's itemType.
 * onBindViewHolder fills each row from orders[position]. In status 19, the EditText watcher in
 * SkuViewHolder passes typed quantities through countListener, which writes pickNum and isOverNum
 * back into orders. The footer buttons then call collectSkuItems, which walks back over the SKU
 * rows just before the footer and hands their quantities to submitListener. Data must be loaded
 * through replaceOrders or appendOrders, both of which redraw the whole list.
 */
package com.ixvoro.fstorenew.tuangou.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.request.TGSkuItem
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderListResponse
import com.ixvoro.fstorenew.tuangou.TGOrderDetailActivity
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.widget.PlusOrLowerView

class TuangouOrderAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds rows, not orders: the title, SKU and footer rows of one order sit next to each other,
     * and collectSkuItems depends on an order's SKU rows directly preceding its footer.
     */
    val orders = mutableListOf<TGOrderListResponse>()
    /**
     * Invoked by the footer's first button with the status value chosen in bindOrderButtons (20
     * when the order is in 13, 13 when it is in 19) and the SKU quantities gathered by
     * collectSkuItems.
     */
    var submitListener: ((orderId: Long, orderStatus: Int, items: List<TGSkuItem>) -> Unit)? = null
    /**
     * Invoked by the footer's second button with the same status value as submit, but with no SKU
     * items.
     */
    var lackListener: ((orderId: Long, orderStatus: Int) -> Unit)? = null
    private var grayColor = CommonTools.getColor2(R.color.colorSix6Gray)
    private var primaryTextColor = CommonTools.getColor2(R.color.color_tg_text_primary)

    init {
        grayColor = CommonTools.getColor2(R.color.colorSix6Gray)
        primaryTextColor = CommonTools.getColor2(R.color.color_tg_text_primary)
    }

    companion object

    /**
     * Clears first so only the new list remains; appendOrders then calls notifyDataSetChanged,
     * which rebinds every row.
     */
    fun replaceOrders(list: List<TGOrderListResponse>) {
        orders.clear()
        appendOrders(list)
    }

    fun appendOrders(list: List<TGOrderListResponse>) {
        orders.addAll(list)
        notifyDataSetChanged()
    }


    /**
     * viewType comes from getItemViewType: 0 is an SKU row, 1 a title row, 2 a footer row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> return SkuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tg_order_sku, parent, false))
            1 -> return TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tg_order_title, parent, false))
            2 -> return FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tg_order_buttom, parent, false))
        }
        throw NullPointerException()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every row kind gets this click action, so it opens the detail screen with whatever
        // orderId the clicked row carries; SKU and footer rows need orderId filled in as well as
        // title rows.
        val item = orders[position]
        //进入订单详情
        holder.itemView.setOnClickAction {
            val bundle = Bundle()
            bundle.putLong("tgOrderDetailId", item.orderId)
            ActivityManager.getInstance().jumpToActivity(TGOrderDetailActivity::class.java, false, bundle)
        }

        when {
            holder is TitleViewHolder -> {
                // A null or empty deliveryCode shows the "--" placeholder instead of an empty
                // code.
                if (TextUtils.isEmpty(item.deliveryCode)) {
                    holder.itemView.findViewById<TextView>(R.id.tvPickCode).text = "提货码：--"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvPickCode).text = "提货码：${item.deliveryCode}"
                }
                setStatusText(holder.itemView,item.orderStatus)
            }
            holder is SkuViewHolder -> {
                // Status 19, which setStatusText labels 待分拣, is the only state with an editable
                // picked quantity.
                if (item.orderStatus == 19) {
                    // Detaching the listener before the stepper is reset below means that, if the
                    // reset changes etCount's text, the change does not reach the listener of a
                    // row this holder was bound to earlier.
                    holder.countListener = null
                    //分拣状态
                    holder.itemView.findViewById<LinearLayout>(R.id.llTwoLine).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.llOneLine).visibility = View.GONE

                    holder.itemView.findViewById<LinearLayout>(R.id.llPick).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.llDelivery).visibility = View.GONE

                    holder.itemView.findViewById<TextView>(R.id.tvSkuName).text = item.skuName.trim()
                    // Restores the over-limit warning from the stored isOverNum, because a
                    // recycled view may still show another row's warning state.
                    if (orders[position].isOverNum) {
                        holder.itemView.findViewById<TextView>(R.id.tvTgOrderListOverNum).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tvTgOrderListOverNum).text = "数量最大为${orders[position].num}"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvTgOrderListOverNum).visibility = View.GONE
                    }
                    //加减按钮:当前实发数量,可增加的最大数量
                    val plusView = holder.itemView.findViewById<PlusOrLowerView>(R.id.viewPlusOrLower)
                    plusView.setMinValue(0)
                    // The limit is the ordered quantity num, converted from Long to Int for the
                    // stepper.
                    plusView.setMaxValue(item.num.toInt())

                    // -1 is the marker the listener below stores for empty or non-digit input, so
                    // the stepper is cleared instead of showing -1.
                    if (item.pickNum == -1L) {
                        plusView.clearCount()
                    } else {
                        plusView.count = item.pickNum.toInt()
                    }

                    // Attached only after the count has been restored, so only later edits update
                    // orders.
                    holder.countListener = object : OnCountChangedListener {
                        override fun onCountChanged(sequence: CharSequence?) {
                            // Empty or non-digit text stores -1 and clears the warning. For
                            // example, typing "5" when num is 3 stores pickNum 5, sets isOverNum
                            // to true and shows "数量最大为3".
                            if (!CommonTools.isNonEmptyDigits(sequence.toString())) {
                                //如果输入为空
                                orders[position].pickNum = -1L
                                orders[position].isOverNum = false
                            } else {
                                orders[position].pickNum = sequence.toString().toLong()
                                orders[position].isOverNum = orders[position].pickNum > orders[position].num
                            }
                            if (orders[position].isOverNum) {
                                holder.itemView.findViewById<TextView>(R.id.tvTgOrderListOverNum).visibility = View.VISIBLE
                                holder.itemView.findViewById<TextView>(R.id.tvTgOrderListOverNum).text = "数量最大为${orders[position].num}"
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvTgOrderListOverNum).visibility = View.GONE
                            }
                        }
                    }
                } else if (item.orderStatus == 13 || item.orderStatus == 20) {
                    //待提货，已完成的产品展现形式
                    holder.itemView.findViewById<LinearLayout>(R.id.llTwoLine).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.llOneLine).visibility = View.GONE

                    // In statuses 13 and 20 the row is read-only and shows the picked quantity
                    // next to the ordered quantity.
                    holder.itemView.findViewById<LinearLayout>(R.id.llPick).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.llDelivery).visibility = View.VISIBLE

                    holder.itemView.findViewById<TextView>(R.id.tvSkuName).text = item.skuName.trim()
                    // pickNum is printed as it is, so a stored -1 appears as "-1".
                    holder.itemView.findViewById<TextView>(R.id.tvActualNumber).text = item.pickNum.toString().trim()
                    holder.itemView.findViewById<TextView>(R.id.tvPreNumber).text = item.num.toString().trim()

                } else {
                    // Every other status uses the compact single-line form, showing the name and
                    // "x" followed by the ordered quantity.
                    holder.itemView.findViewById<LinearLayout>(R.id.llTwoLine).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.llOneLine).visibility = View.VISIBLE

                    holder.itemView.findViewById<TextView>(R.id.tvSkuNameOneLine).text = item.skuName.trim()
                    holder.itemView.findViewById<TextView>(R.id.tvNumOneLine).text = "x${item.num.toString().trim()}"
                }
                //订单最后一项显示/隐藏横线,
                if (item.isEnd) {
                    // isEnd takes precedence. Otherwise the divider is shown for every status
                    // except 19, where it stays hidden.
                    holder.itemView.findViewById<View>(R.id.line).visibility = View.GONE     //当前项是订单项时：隐藏显示
                } else if (item.orderStatus != 19) {
                    holder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE     //待提货，已完成的产品展现形式
                } else {
                    holder.itemView.findViewById<View>(R.id.line).visibility = View.GONE     //当前项待分拣列表时：隐藏显示
                }
            }
            holder is FooterViewHolder -> {
                // Buttons are bound first, then the text line is chosen by status.
                bindOrderButtons(item.orderId, holder.itemView, item.orderStatus, position)
                when (item.orderStatus) {
                    // Statuses 14–18, which setStatusText labels 已关闭, show the close time. Status
                    // 20 shows the finish time, and all others show the consignee's name and
                    // phone.
                    14, 15, 16, 17, 18 -> holder.itemView.findViewById<TextView>(R.id.tvNameAndTelephone).text = "已于 ${item.closeTimeStr} 关闭订单"
                    20 -> holder.itemView.findViewById<TextView>(R.id.tvNameAndTelephone).text = "已于 ${item.finishTimeStr} 完成提货"
                    else -> holder.itemView.findViewById<TextView>(R.id.tvNameAndTelephone).text = "${item.consigneeName} ${item.consigneePhone}"
                }
            }
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * The text watcher is added once per holder in init. Rebinding replaces countListener rather
     * than stacking more watchers on etCount.
     */
    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var countListener: OnCountChangedListener? = null
        init {
            itemView.findViewById<EditText>(R.id.etCount).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {}

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // A null countListener, as on rows outside status 19, means edits are not
                    // recorded.
                    if (countListener != null) countListener?.onCountChanged(sequence)
                }
            })
        }
    }
    interface OnCountChangedListener {
        fun onCountChanged(sequence: CharSequence?)
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    /**
     * Any itemType outside 0–2 is drawn as an SKU row.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            orders[position].itemType == 0 -> 0
            orders[position].itemType == 1 -> 1
            orders[position].itemType == 2 -> 2
            else -> 0
        }
    }


    /**
     * Sets button visibility and labels by status. Click handlers are attached only for 13 and 19,
     * the two statuses where the buttons are visible.
     */
    private fun bindOrderButtons(orderId: Long, itemView: View, status: Int, position: Int) {

        when (status) {
            0, 12, 14, 15, 16, 17, 18, 20 ->{
                itemView.findViewById<TextView>(R.id.btnSubmit).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.btnLack).visibility = View.GONE
                itemView.findViewById<View>(R.id.vvLine).visibility = View.GONE
            }
            13 -> {
                itemView.findViewById<View>(R.id.vvLine).visibility = View.VISIBLE
                //待提货
                itemView.findViewById<TextView>(R.id.btnSubmit).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.btnSubmit).text = "完成提货"

                itemView.findViewById<TextView>(R.id.btnLack).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.btnLack).text = "提醒取货"

                itemView.findViewById<TextView>(R.id.btnLack).setOnClickAction { lackListener?.invoke(orderId, 20) }
                // The footer's position at bind time is what collectSkuItems walks back from.
                itemView.findViewById<TextView>(R.id.btnSubmit).setOnClickAction { submitListener?.invoke(orderId, 20, collectSkuItems(position)) }
            }
            19 -> {
                itemView.findViewById<View>(R.id.vvLine).visibility = View.VISIBLE

                //待分拣
                itemView.findViewById<TextView>(R.id.btnSubmit).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.btnSubmit).text = "完成分拣"

                itemView.findViewById<TextView>(R.id.btnLack).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.btnLack).text = "整单缺货"

                itemView.findViewById<TextView>(R.id.btnLack).setOnClickAction { lackListener?.invoke(orderId, 13) }
                itemView.findViewById<TextView>(R.id.btnSubmit).setOnClickAction { submitListener?.invoke(orderId, 13, collectSkuItems(position)) }
            }
            else -> {
                itemView.findViewById<TextView>(R.id.tvOrderStatus).text = ""
                itemView.findViewById<TextView>(R.id.btnSubmit).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.btnLack).visibility = View.GONE
                itemView.findViewById<View>(R.id.vvLine).visibility = View.GONE
            }
        }
    }

    /**
     * Walks backward from the footer and stops at the first row that is not an SKU row. For
     * example, with rows [title, A, B, footer] and a footer at 3, i=2 adds B, i=1 adds A, and i=0
     * hits the title and stops, giving [B, A]. A footer at position 0 yields an empty list.
     */
    private fun collectSkuItems(position: Int): List<TGSkuItem> {
        val list = mutableListOf<TGSkuItem>()

        for (i in position - 1 downTo 0) {

            if (orders[i].itemType == 0) {
                val item = TGSkuItem()
                item.num = orders[i].num         //商品原数量
                item.pickNum = orders[i].pickNum //商品实际提货数量
                item.skuActivityId = orders[i].skuActivityId
                list.add(item)
            } else {
                break
            }
        }
        // The backward walk collected the items in reverse, so this restores their display order.
        list.reverse()
        return list
    }

    /**
     * A null or unknown status only clears the text and leaves the color from the previous binding
     * unchanged.
     */
    fun setStatusText(itemView: View,status : Int?) {
        when {
            status == null -> itemView.findViewById<TextView>(R.id.tvOrderStatus).text = ""

            status == 0 -> {
                itemView.findViewById<TextView>(R.id.tvOrderStatus).apply {
                    text = "待付款"
                    setTextColor(grayColor)
                }
            }
            status == 12 -> {
                itemView.findViewById<TextView>(R.id.tvOrderStatus).apply {
                    text = "已支付"
                    setTextColor(grayColor)
                }
            }
            status == 14 || status == 15 || status == 16 || status == 17 || status == 18 -> {
                itemView.findViewById<TextView>(R.id.tvOrderStatus).apply {
                    text = "已关闭"
                    setTextColor(grayColor)
                }
            }
            status == 19 -> {
                itemView.findViewById<TextView>(R.id.tvOrderStatus).apply {
                    text = "待分拣"
                    setTextColor(primaryTextColor)
                }
            }
            status == 13 -> {
                itemView.findViewById<TextView>(R.id.tvOrderStatus).apply {
                    text = "待提货"
                    setTextColor(primaryTextColor)
                }
            }
            status == 20 -> {
                itemView.findViewById<TextView>(R.id.tvOrderStatus).apply {
                    text = "已完成"
                    setTextColor(grayColor)
                }
            }
            else -> itemView.findViewById<TextView>(R.id.tvOrderStatus).text = ""
        }
    }

    /**
     * Counts rows whose itemType is 1. An empty orders list returns 0 without looping.
     */
    fun countTitles(): Int {
        var tempCount = 0
        if (!CommonTools.isListEmpty(orders)) {
            for (order in orders) {
                tempCount = if (order.itemType == 1) tempCount + 1 else tempCount
            }
        }
        return tempCount
    }
}
