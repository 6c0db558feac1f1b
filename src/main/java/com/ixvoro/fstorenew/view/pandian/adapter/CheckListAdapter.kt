/*
 * Backs a list of check records in which some rows are pinned date headers and the rest are record
 * rows, chosen by each record's own type field. updateList replaces the whole list and redraws it.
 * getView reuses recycled rows through holders stored in the view tag, and fills either a
 * year-month header or a record row. A record row shows its minute-precision date, totals and
 * status. The two click callbacks are read only when a click fires, so the caller can assign them
 * at any time.
 */
package com.ixvoro.fstorenew.view.pandian.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.CheckListModel
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.DateUtils
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.pandian.helper.DiffTextStyler
import com.ixvoro.fstorenew.widget.PinnerListView.PinnedViewTypeChecker

/**
 * Lists check records as date header rows (type 0) and record rows (any other type). The date
 * header rows are pinned.
 */
class CheckListAdapter(private val mContext: Context) : BaseAdapter(), PinnedViewTypeChecker {

    /**
     * Backing list that every position-based method indexes into. Only updateList changes it, and
     * always replaces it as a whole.
     */
    private val items = mutableListOf<CheckListModel>()
    /**
     * Fired only by a draft row's delete icon. pos is the position the row had when it was last
     * bound.
     */
    var onAdjustClick: ((orderCode: String, orderId: Long, version: Long, pos: Int) -> Unit)? = null
    var onModelClick: ((CheckListModel) -> Unit)? = null

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not shown until this is called again.
     */
    fun updateList(list: List<CheckListModel>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Pins the date header rows (view type 0).
     */
    override fun isPinnedViewType(viewType: Int): Boolean {
        return viewType == 0
    }

    /**
     * getItemViewType returns the record's type unchanged, and ListView needs each type to lie in
     * 0 until this count. Records must therefore have type 0 or 1.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }


    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(pos: Int): Any {
        return items[pos]
    }

    /**
     * The ID is only the position, so it does not follow a record across updateList.
     */
    override fun getItemId(pos: Int): Long {
        return pos.toLong()
    }

    override fun getItemViewType(pos: Int): Int {
        return items[pos].type
    }

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View? {
        var view = convertView
        val item = items[pos]
        // ListView hands back only a convertView of the same view type, so the tag cast below
        // matches the branch.
        if (getItemViewType(pos) == 0) {
            val headHolder: HeadViewHolder
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_check_list_time_head, parent, false)
                headHolder = HeadViewHolder(view)
                view.tag = headHolder
            } else {
                headHolder = view.tag as HeadViewHolder
            }
            headHolder.dateView!!.text = DateUtils.formatMillis(item.operateTime, DateUtils.chineseYearMonthFormat).toString()
        } else {
            val holder: ItemViewHolder
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_check_list_normal, parent, false)
                holder = ItemViewHolder(view)
                view.tag = holder
            } else {
                holder = view.tag as ItemViewHolder
            }
            // The bottom view is reset on every bind, because a recycled row may have been the
            // last one before.
            if (pos == items.size - 1) {
                holder.bottomView!!.visibility = View.VISIBLE
            } else {
                holder.bottomView!!.visibility = View.GONE
            }
            holder.dateView!!.text = DateUtils.formatMillis(item.operateTime, DateUtils.dateMinuteFormat).toString()
            // For example, skuKindCount 3 and adjustTakingTotalNum 12 give "共3种，12件".
            holder.totalView!!.text = "共" + item.skuKindCount.toString() + "种，" + item.adjustTakingTotalNum.toString() + "件"
            bindStatus(holder, item)
            // Both listeners are replaced on each bind so that a recycled row never acts on the
            // item it showed before.
            holder.deleteIcon!!.setOnClickAction {
                onAdjustClick?.invoke(item.adjustOrderCode, item.adjustOrderId, item.version, pos)
            }
            holder.parentLayout!!.setOnClickAction {
                onModelClick?.invoke(item)
            }
        }
        return view
    }

    private fun bindPriceDiff(holder: ItemViewHolder, model: CheckListModel) {
        DiffTextStyler.setDiffNumberAndAmount(model.adjustNum, holder.numberView!!, model.costDifference, holder.moneyView!!)
    }

    // parse model status and perform UI logic
    private fun bindStatus(holder: ItemViewHolder, model: CheckListModel) {
        if (model.status == 0) {
            holder.draftIcon!!.visibility = View.VISIBLE
            holder.numberView!!.text = "请继续盘点商品"
            holder.numberView!!.setTextColor(CommonTools.getColor2(R.color.colorDefaultGray))
            holder.moneyView!!.text = ""
            holder.deleteIcon!!.visibility = View.VISIBLE
        } else {
            bindPriceDiff(holder, model)
            holder.draftIcon!!.visibility = View.INVISIBLE
            holder.deleteIcon!!.visibility = View.GONE
        }
    }

    /**
     * Each holder looks up its views once per inflated row. A missing ID leaves a field null, and
     * the binding code's `!!` then throws.
     */
    class HeadViewHolder(view: View) {
        val dateView: TextView? = view.findViewById<TextView>(ViewIds.tvHeadDate)
    }

    class ItemViewHolder(view: View) {
        val dateView: TextView? = view.findViewById<TextView>(ViewIds.tvListDate)
        val draftIcon: ImageView? = view.findViewById<ImageView>(ViewIds.ivDraft)
        val deleteIcon: ImageView? = view.findViewById<ImageView>(ViewIds.ivDelete)
        val numberView: TextView? = view.findViewById<TextView>(ViewIds.tvNumber)
        val moneyView: TextView? = view.findViewById<TextView>(ViewIds.tvMoney)
        val totalView: TextView? = view.findViewById<TextView>(ViewIds.tvTotal)
        val parentLayout: LinearLayout? = view.findViewById<LinearLayout>(ViewIds.llParentView)
        val bottomView: View? = view.findViewById<View>(ViewIds.bottomView)
    }
}
