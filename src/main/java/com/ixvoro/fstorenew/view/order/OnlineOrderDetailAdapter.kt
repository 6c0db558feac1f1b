/*
 * Shows one online order's detail as a RecyclerView list with a header row (consignee, phone, pay
 * way, address, remark), one row per goods item, and a footer row with the order total. Rows are
 * chosen by position: 0 is the header, size + 1 is the footer, and everything between maps to list
 * index position - 1. When the order status is 1, each goods row shows an edit button that opens
 * OrderDetailEditDialog. Confirming the dialog changes that item's price and count in place,
 * recomputes the order total, sets the edited flag and redraws only the footer.
 */
package com.ixvoro.fstorenew.view.order

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.OnlineOrderDetailListResponse
import com.ixvoro.fstorenew.bean.response.OnlineOrderDetailResponse
import com.ixvoro.fstorenew.bean.response.OrderDetailSkuBean
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.widget.OrderDetailEditDialog

class OnlineOrderDetailAdapter(val mContext: Context) : RecyclerView.Adapter<OnlineOrderViewHolder>() {
    /**
     * Order being shown; replaced only through setDetailData, which also redraws every row.
     */
    var detailData : OnlineOrderDetailListResponse? = null
        private set
    /**
     * Becomes true once any item edit is confirmed, so callers can tell the data was changed
     * locally.
     */
    var edited : Boolean = false
        private set

    fun setDetailData(data : OnlineOrderDetailListResponse){
        detailData = data
        notifyDataSetChanged()
    }

    fun setEdited(edited : Boolean){
        this.edited = edited
    }

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : OnlineOrderViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder : OnlineOrderViewHolder, position : Int) {
        bindItemView(holder, position)
    }

    // One header row and one footer row around the goods list
    override fun getItemCount() = (detailData?.list?.size ?: 0) + 2

    /**
     * Maps a view type from getItemViewType to its layout; any type other than header or footer
     * inflates the goods item layout.
     */
    fun createItemViewHolder(parent : ViewGroup, type : Int) : OnlineOrderViewHolder {
        return when (type) {
            ItemType.HEADER.type -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_header, parent, false)
                OnlineOrderViewHolder(view)
            }
            ItemType.FOOTER.type -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_footer, parent, false)
                OnlineOrderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail, parent, false)
                OnlineOrderViewHolder(view)
            }
        }
    }

    /**
     * Binds by position rather than by view type, using the same header, footer and goods rules as
     * getItemViewType.
     */
    fun bindItemView(holder : OnlineOrderViewHolder, position : Int) {
        when (position) {
            0 -> {
                detailData?.apply {
                    // Null strings from the order are shown as blank text.
                    holder.itemView.findViewById<TextView>(ViewIds.tv_name).text = consigneeName ?: ""
                    holder.itemView.findViewById<TextView>(ViewIds.tv_phone).text = consigneePhone ?: ""
                    holder.itemView.findViewById<TextView>(ViewIds.tv_pay_way).text = RejectReasonHelper.getPayTypeText(payMode)
                    holder.itemView.findViewById<TextView>(ViewIds.tv_address).text = address ?: ""
                    holder.itemView.findViewById<TextView>(ViewIds.tv_remark).text = remark ?: ""
                }
            }
            (detailData?.list?.size ?: 0) + 1 -> {
                detailData?.apply {
                    // A null order total is formatted as 0.0 with two decimals.
                    holder.itemView.findViewById<TextView>(ViewIds.tv_total).text =
                            "¥" + CommonTools.formatDecimal(totalSalesPrice?.toDouble() ?: 0.0, 2)
                }
            }
            else -> {
                // Row 1 is list index 0, because row 0 is the header.
                val model = detailData?.list?.get(position - 1)
                model?.apply {
                    holder.itemView.apply {
                        findViewById<TextView>(ViewIds.tv_goods_name).text = skuName ?: ""
                        findViewById<TextView>(ViewIds.tv_single_price).text =
                                "¥" + CommonTools.formatDecimal(salesPrice?.toDouble() ?: 0.0, 2)
                        findViewById<TextView>(ViewIds.tv_amount).text =
                                "x" + "${actualDeliveringNum}"
                        findViewById<TextView>(ViewIds.tv_total_price).text =
                                "¥" + CommonTools.formatDecimal(totalSalesPrice?.toDouble() ?: 0.0, 2)
                        // While isFirst is false the item has not been edited, so each bind
                        // records the current count as originCount. After an edit sets isFirst to
                        // true, originCount keeps the count from before the edit, and that value
                        // is passed to the dialog.
                        if (!isFirst) {
                            originCount = actualDeliveringNum
                        }
                    }
                }
                //编辑功能
                holder.itemView.findViewById<TextView>(ViewIds.tv_edit)?.apply {
                    // Editing is offered only when the order status is 1. The safe call allows for
                    // a goods layout without this button.
                    visibility = if(detailData?.orderStatus == 1){
                        View.VISIBLE
                    }else{
                        View.GONE
                    }
                    setOnClickAction {
                        // The dialog gets a copy of the item's name, price and counts, sent as
                        // JSON under the "cartSku" argument.
                        val bean = OrderDetailSkuBean()
                        bean.skuName = model?.skuName ?: ""
                        bean.salesPrice = model?.salesPrice ?: ""
                        bean.count = model?.actualDeliveringNum ?: 0
                        bean.originCount = model?.originCount
                        val fragment = OrderDetailEditDialog()
                        val bundle = Bundle()
                        bundle.putString("cartSku", GsonHelper.gson.toJson(bean))
                        fragment.apply {
                            arguments = bundle
                            setListener(object : OrderDetailEditDialog.EditListener {
                                override fun onConfirm(saleSkuId : Long, unitPrice : String, count : Long) {
                                    setEdited(true)
                                    // isFirst is set so that later binds no longer overwrite
                                    // originCount with the edited count.
                                    model?.isFirst = true
                                    model?.salesPrice = unitPrice
                                    model?.actualDeliveringNum = count
                                    // The line total is unit price times count to two decimals;
                                    // for example "12.50" and 3 give 37.50.
                                    model?.totalSalesPrice = CommonTools.formatDecimal(
                                        CommonTools.multiplyMoney(unitPrice.toDouble(), count.toDouble(), 2), 2
                                    )
                                    // This row's views are updated directly, so only the footer
                                    // needs a notify call.
                                    holder.itemView.findViewById<TextView>(ViewIds.tv_amount).text = "x" + "$count"
                                    holder.itemView.findViewById<TextView>(ViewIds.tv_single_price).text =
                                            "¥" + CommonTools.formatDecimal(unitPrice.toDouble(), 2)
                                    holder.itemView.findViewById<TextView>(ViewIds.tv_total_price).text =
                                            "¥" + CommonTools.formatDecimal(
                                        CommonTools.multiplyMoney(unitPrice.toDouble(), count.toDouble(), 2), 2
                                    )
                                    // The order total is the sum of every item's line total
                                    // string, stored as a Double string such as "37.5". The footer
                                    // formats it again to two decimals.
                                    var allPrice = 0.0
                                    detailData?.list?.forEach {
                                        allPrice += it.totalSalesPrice.toDouble()
                                    }
                                    detailData?.totalSalesPrice = allPrice.toString()
                                    val allSize = detailData?.list?.size ?: 0
                                    // The footer is at position list size + 1; for example, with 3
                                    // items it is row 4.
                                    notifyItemChanged(allSize + 1)
                                }

                                override fun onCancel() {

                                }
                            })
                        }
                        // mContext must be an Activity, since the dialog is added through its
                        // framework fragment manager. commitAllowingStateLoss lets the dialog open
                        // even after the activity's state has been saved.
                        val manager = (mContext as Activity).fragmentManager
                        manager.beginTransaction().apply {
                            add(fragment, "onlineOrderEditDialog")
                            commitAllowingStateLoss()
                        }
                    }
                }
            }
        }
    }

    enum class ItemType(val type : Int) {
        HEADER(0),
        NORMAL(1),
        FOOTER(2)
    }

    /**
     * With 3 items, row 0 is the header, rows 1 to 3 are normal and row 4 is the footer. With no
     * items, row 1 is the footer.
     */
    override fun getItemViewType(position : Int) : Int {
        return when (position) {
            0 -> {
                ItemType.HEADER.type
            }
            (detailData?.list?.size ?: 0) + 1 -> {
                ItemType.FOOTER.type
            }
            else -> {
                ItemType.NORMAL.type
            }
        }
    }
}
