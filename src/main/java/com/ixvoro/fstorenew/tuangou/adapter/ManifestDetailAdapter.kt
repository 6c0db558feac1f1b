/*
 * Renders one manifest as a RecyclerView list: a header row, one row per SKU in skuActivities, and
 * a footer with totals. setData stores the response and redraws everything. getItemViewType then
 * picks each row's kind from its position and from the manifest's status, and onCreateViewHolder
 * and onBindViewHolder build and fill the matching holder. When status is 1, SKU rows carry an
 * edit button whose dialog writes the chosen number back into that SKU's skuNumStore, so
 * countStoredSkus, sumStoredNum and getSummaryText report the edited totals afterwards. Any other
 * status gives read-only rows and a footer that also shows the received totals.
 */
package com.ixvoro.fstorenew.tuangou.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.OrderDetailSkuBean
import com.ixvoro.fstorenew.bean.response.tuangou.TGMenifestDetailResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGMenifestDetailSku
import com.ixvoro.fstorenew.tuangou.TGOrderDetailEditDialog
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.setOnClickAction

class ManifestDetailAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types returned by getItemViewType; TYPE_EDIT and TYPE_CONTENT share one layout and
     * differ only in how they are bound.
     */
    companion object {
        const val TYPE_HEAD = 0
        const val TYPE_EDIT = 1
        const val TYPE_FOOT = 2
        const val TYPE_CONTENT = 3
    }

    /**
     * Null until setData is called; while it is null getItemCount is 0, so binding never reaches
     * the methods that use data!!.
     */
    private var data: TGMenifestDetailResponse? = null

    fun setData(data: TGMenifestDetailResponse) {
        this.data = data
        // The whole list is redrawn because the row count and every row's type depend on the new
        // data.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_HEAD -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_tg_manifest_detail_title, parent, false)
                return TitleViewHolder(view)
            }

            TYPE_EDIT -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_tg_manifest_detail_edit_content, parent, false)
                return EditViewHolder(view)
            }

            TYPE_FOOT -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_tg_manifest_detail_bottom, parent, false)
                return BottomViewHolder(view)
            }

            // Uses the same layout as TYPE_EDIT; bindEditSku later hides its edit button.
            TYPE_CONTENT -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_tg_manifest_detail_edit_content, parent, false)
                return ContentViewHolder(view)
            }
            else -> {
                // getItemViewType only produces the four TYPE_ constants, so any other value ends
                // here with an exception.
                throw KotlinNullPointerException()
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is TitleViewHolder -> {
                bindHeader(viewHolder.itemView)
            }

            is EditViewHolder -> {
                // With n SKUs, position n is the last SKU row, so its divider is hidden. For
                // example, with 3 SKUs rows 1 and 2 keep the line and row 3 drops it just before
                // the footer at 4.
                if (position == getSkuActivityCount()) {
                    viewHolder.itemView.findViewById<View>(R.id.line_detail).visibility = View.GONE
                } else {
                    viewHolder.itemView.findViewById<View>(R.id.line_detail).visibility = View.VISIBLE
                }
                bindPreOrderSku(viewHolder.itemView, getSkuAt(position))
                viewHolder.itemView.findViewById<TextView>(R.id.edit).setOnClickAction {
                    val dialog = TGOrderDetailEditDialog()
                    // The dialog receives the SKU as JSON under "cartSku", with both count and
                    // originCount starting from the current stored number.
                    val cartSku = OrderDetailSkuBean()
                    cartSku.skuName = getSkuAt(position).skuName ?: ""
                    cartSku.count = getSkuAt(position).skuNumStore
                    cartSku.originCount = getSkuAt(position).skuNumStore
                    val bundle = Bundle()
                    bundle.putString("cartSku", GsonHelper.getGson().toJson(cartSku))

                    dialog.arguments = bundle
                    dialog.setListener(object : TGOrderDetailEditDialog.OnEditListener {
                        override fun onCancel() {
                        }

                        // Updates both the visible number and the SKU object inside data, so later
                        // summary calls see the new value without a rebind; the id argument is not
                        // used.
                        override fun onConfirm(id: Long, editSkuNum: Long) {
                            viewHolder.itemView.findViewById<TextView>(R.id.edit_number).text =
                                editSkuNum.toString().trim()
                            getSkuAt(position).skuNumStore = editSkuNum
                        }

                    })
                    // Requires the adapter's context to be an Activity, because the dialog is
                    // added through its fragmentManager; the commit is allowed even after the
                    // state has been saved.
                    val manager = (context as Activity).fragmentManager
                    val transaction = manager.beginTransaction()
                    transaction.add(dialog, "TGOrderEditDialog")
                    transaction.commitAllowingStateLoss()
                }
            }

            is ContentViewHolder -> {
                if (position == getSkuActivityCount()) {
                    viewHolder.itemView.findViewById<View>(R.id.line_detail).visibility = View.GONE
                } else {
                    viewHolder.itemView.findViewById<View>(R.id.line_detail).visibility = View.VISIBLE
                }
                bindEditSku(viewHolder.itemView, getSkuAt(position))
            }
            else -> bindFooter(viewHolder.itemView)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload the call falls through to the base implementation, which does a full
        // bind through the two-argument onBindViewHolder.
        if (CommonTools.isListEmpty(payloads)) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Payload 1 only refreshes the stored number of an editable row
            if (payloads[0] == 1) {
                if (holder is EditViewHolder) {
                    holder.itemView.findViewById<TextView>(R.id.edit_number)
                        .text = getSkuAt(position).skuNumStore.toInt().toString()
                }
            }
        }
    }

    private fun bindPreOrderSku(view: View, sku: TGMenifestDetailSku) {
        view.findViewById<TextView>(R.id.tvSkuName).text = sku.skuName
        view.findViewById<TextView>(R.id.pre_order).text = "${"预定："}${sku.skuNum}${"件"}"
        // Shows skuNumStore as a whole number; the edit dialog's confirm callback overwrites this
        // same view.
        view.findViewById<TextView>(R.id.edit_number).text = sku.skuNumStore.toInt().toString()
    }

    private fun bindFooter(view: View) {
        // The pre-order totals come from the manifest's count and skuNum; for example, 3 and 12
        // give "预定：合计3种商品，共12件". The received line appears only when status is not 1.
        view.findViewById<TextView>(R.id.tvBottomBefore).text = buildPreOrderText(data!!.count, data!!.skuNum)
        if (data!!.status == 1) {
            view.findViewById<TextView>(R.id.tvBottomAfter).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tvBottomAfter).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvBottomAfter).text =
                buildReceivedText(data!!.countStore, data!!.skuNumStore)
        }
    }

    private fun bindEditSku(view: View, sku: TGMenifestDetailSku) {
        view.findViewById<TextView>(R.id.tvSkuName).text = sku.skuName
        view.findViewById<TextView>(R.id.pre_order).text = "${"预定："}${sku.skuNum}"
        // Read-only rows show skuNumStore through toString, and the edit button is hidden because
        // this layout is shared with editable rows.
        view.findViewById<TextView>(R.id.edit_number).text = sku.skuNumStore.toString().trim()
        view.findViewById<TextView>(R.id.edit).visibility = View.GONE
    }

    /**
     * Position 0 is the header and n + 1 is the footer for n SKUs; positions in between are SKU
     * rows, editable only when status is 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> TYPE_HEAD
            position == getSkuActivityCount() + 1 -> TYPE_FOOT
            data!!.status == 1 -> TYPE_EDIT
            else -> TYPE_CONTENT
        }
    }

    /**
     * With an empty SKU list the count is 2. The header is at 0 and the footer at 1, since
     * getSkuActivityCount() is 0.
     */
    override fun getItemCount(): Int {
        if (data == null) {
            return 0
        } else {
            return if (CommonTools.isListEmpty(data!!.skuActivities)) {
                2
            } else {
                2 + data!!.skuActivities.size
            }
        }
    }

    private fun bindHeader(view: View) {
        view.findViewById<TextView>(R.id.tvAddress).text = data!!.storeName
        view.findViewById<TextView>(R.id.tvData).text = data!!.pushTimeStr
        // The acceptance title row, with finishTimeStr, shows only when status is not 1.
        if (data!!.status == 1) {
            view.findViewById<LinearLayout>(R.id.lLYanshouTitle).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.lLYanshouTitle).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvYanshouData).text = data!!.finishTimeStr
        }
    }

    /**
     * Returns 0 both when data is null and when skuActivities is empty, which puts
     * getItemViewType's footer at position 1 in that case.
     */
    fun getSkuActivityCount(): Int {
        if (data == null) {
            return 0
        } else {
            if (CommonTools.isListEmpty(data!!.skuActivities)) return 0
            return data!!.skuActivities.size
        }
    }

    /**
     * Plain concatenation, so a null argument appears as the text "null" in the result.
     */
    fun buildPreOrderText(type: Int?, num: Long?): String {
        return "预定：合计" + type + "种商品，共" + num + "件"
    }

    fun buildReceivedText(type: Long?, num: Long?): String {
        return "实收：合计" + type + "种商品，共" + num + "件"
    }

    /**
     * Counts SKUs whose stored number is nonzero; with stored numbers 0, 5 and 2 the result is 2.
     */
    fun countStoredSkus(): Long {
        if (data == null) return 0L
        if (CommonTools.isListEmpty(data!!.skuActivities)) return 0
        var result = 0L
        for (sku in data!!.skuActivities) {
            if (sku.skuNumStore != 0L) {
                result += 1L
            }
        }
        return result
    }

    /**
     * Adds up every stored number, zeros included; for stored numbers 0, 5 and 2 the sum is 7.
     */
    fun sumStoredNum(): Long {
        if (data == null) return 0L
        if (CommonTools.isListEmpty(data!!.skuActivities)) return 0
        var result = 0L
        for (sku in data!!.skuActivities) {
            result += sku.skuNumStore
        }
        return result
    }

    // Position 0 is the header row, so SKUs start at index position - 1
    fun getSkuAt(position: Int): TGMenifestDetailSku {
        // With no SKUs a new, detached TGMenifestDetailSku is returned, so edits made to it do not
        // reach data; data itself must not be null here.
        if (CommonTools.isListEmpty(data!!.skuActivities)) {
            return TGMenifestDetailSku()
        }
        return data!!.skuActivities[position - 1]
    }

    /**
     * Builds the received line from the current, possibly edited, stored numbers rather than the
     * response's countStore and skuNumStore; stored numbers 0, 5 and 2 give 2 kinds and 7 pieces.
     */
    fun getSummaryText(): String {
        return buildReceivedText(countStoredSkus(), sumStoredNum())
    }

    class TitleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    class BottomViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    class ContentViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    class EditViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
