/*
 * Feeds a pinned-header ListView with one flat list that mixes month header rows and purchase
 * order rows, told apart by each item's viewType: 1 is an order row, and any other value is drawn
 * with the header layout, with type 2 being the one the list pins. Callers fill the list with
 * setItems, which replaces the contents and redraws. showTitle and clearTitle only change how
 * headers label themselves and take effect the next time headers are bound. Tapping an order row
 * opens its detail screen with the order id.
 */
package com.ixvoro.fstorenew.view.purchase.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.PurchaseGoodResponse
import com.ixvoro.fstorenew.bean.response.PurchaseGoodResponseList
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.DateUtils
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.purchase.PurchaseDetailActivity
import com.ixvoro.fstorenew.widget.PinnerListView
import com.ixvoro.fstorenew.widget.ThrottledClickListener

import java.util.Date

class PurchaseListAdapter(private val context: Context) : BaseAdapter(), PinnerListView.PinnedViewTypeChecker {
    /**
     * Every adapter callback reads this list, and it is public and mutable; direct edits are not
     * shown until notifyDataSetChanged runs, which setItems does.
     */
    val items: MutableList<PurchaseGoodResponse> = mutableListOf()
    /**
     * When true, every header shows title in place of its computed month label, with a different
     * amount caption.
     */
    private var titleShown = false
    private var title = ""
    private var summary: PurchaseGoodResponseList = PurchaseGoodResponseList()

    fun showTitle(title:String){
        titleShown = true
        this.title = title
    }

    fun clearTitle(){
        title = ""
        titleShown = false
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun isPinnedViewType(viewType: Int): Boolean {
        // Only type-2 rows stick to the top while scrolling; other non-1 types use the header
        // layout but scroll away.
        return viewType == 2
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so they do not stay with an item across setItems.
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // Must exceed every viewType value because ListView recycles views per type; with 3, the
        // types 0, 1 and 2 are allowed.
        return 3
    }

    override fun getCount(): Int {
        return items.size
    }

    fun setItems(newItems: List<PurchaseGoodResponse>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is recycled from the same view type, so a reused view already has the
        // matching layout.
        if (getItemViewType(position) == 1) {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_purchase_list, parent, false)
            }
            val date = Date()
            // lastUpdateTime is epoch milliseconds, shown with the dotted date pattern.
            date.time = items[position].lastUpdateTime
            view!!.findViewById<TextView>(ViewIds.tvData).text = DateUtils.formatDate(date, DateUtils.dotDateFormat)
            view.findViewById<TextView>(ViewIds.tvCompanyName).text = items[position].supplier
            view.findViewById<TextView>(ViewIds.tvCode).text = "单号：${items[position].orderCode}"
            // If the amount cannot be converted or formatted, the raw value is shown instead of
            // failing the row.
            try {
                var price = items[position].totalAmount
                view.findViewById<TextView>(ViewIds.tvPrice).text = "￥${CommonTools.formatDecimal(price.toDouble(), 2)}"
            } catch (e: Exception) {

                view.findViewById<TextView>(ViewIds.tvPrice).text = "￥${items[position].totalAmount}"
            }

            // The else branch is needed because a recycled view may still show the badge from an
            // earlier WAIT_CHECK row.
            if ("WAIT_CHECK" == items[position].status) {
                view.findViewById<ImageView>(ViewIds.ivDraft).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(ViewIds.ivDraft).visibility = View.GONE
            }

            // A new listener is set on every bind, replacing the one from the view's earlier
            // position. It reads items[position] at click time and passes the order id under
            // purchaseId.
            view.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick() {
                    var bundle = Bundle()
                    bundle.putLong("purchaseId", items[position].id)
                    ActivityManager.getInstance().jumpToActivity(PurchaseDetailActivity::class.java,false,bundle)
                }
            })
            return view
        } else {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_purchase_list_my_head, parent, false)
            }

            // With a title set, all headers share it; otherwise each header derives its label from
            // its own month timestamp.
            if(titleShown){
                view!!.findViewById<TextView>(ViewIds.tvHeadDate).text = title
                view!!.findViewById<TextView>(ViewIds.tvHeadTitleAmount).text = "进货总额："

            }else{
                val nowDate = Date()
                val nowMonth = DateUtils.formatDate(nowDate, DateUtils.chineseYearMonthFormat)
                val date = Date()
                date.time = items[position].month
                val itemMonth = DateUtils.formatDate(date, DateUtils.chineseYearMonthFormat)
                // Both dates use the same year-month pattern, so equal strings mean the same
                // calendar month. A header whose month is the current one gets the fixed
                // current-month label, and any other header shows its formatted year and month.
                if (nowMonth == itemMonth) {
                    view!!.findViewById<TextView>(ViewIds.tvHeadDate).text = "本月"
                } else {
                    view!!.findViewById<TextView>(ViewIds.tvHeadDate).text = itemMonth
                }
                view!!.findViewById<TextView>(ViewIds.tvHeadTitleAmount).text = "当月进货总额："
            }

            try {
                var price = items[position].finishTotalAmount
                view!!.findViewById<TextView>(ViewIds.tvHeadPrice).text = "￥${CommonTools.formatDecimal(price.toDouble(), 2)}"
            } catch (e: Exception) {
                view!!.findViewById<TextView>(ViewIds.tvHeadPrice).text = "￥${items[position].finishTotalAmount}"
            }

            // Count of finished orders; drafts are reported separately below.
            view!!.findViewById<TextView>(ViewIds.tvHeadOrder).text = "${items[position].finishRecordsTotal}"


            // For example, a count of 3 shows the draft note with (3) in it, while 0 hides the
            // whole block, which also clears a state left on a recycled view.
            if (items[position].waitCheckRecordsTotal != 0L) {
                view!!.findViewById<TextView>(ViewIds.tvDraft).text = "草稿进货单(${items[position].waitCheckRecordsTotal})不计入单数和进货总额"
                view!!.findViewById<LinearLayout>(ViewIds.llDraft).visibility = View.VISIBLE
            } else {
                view!!.findViewById<LinearLayout>(ViewIds.llDraft).visibility = View.GONE
            }
            return view
        }

    }

    /**
     * Counts only order rows (viewType 1), leaving out headers; an empty list gives 0.
     */
    fun countGoodItems(): Int {
        var count = 0;
        items.asSequence().forEach {
            if (it.viewType == 1) {
                count++
            }
        }
        return count
    }

}
