/*
 * Shows one finished stock-check order as a scrolling list: a summary header row followed by one
 * row per checked item. Callers feed the list and the summary separately through
 * replaceItems/appendItems and setStatistic, in either order, and each of them triggers a full
 * redraw. Position 0 is always the header, and item rows read items at position - 1, so the two
 * indexings must stay in step with getItemCount and getItemViewType.
 */
package com.ixvoro.fstorenew.view.pandian.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.CheckDetailListModel
import com.ixvoro.fstorenew.bean.response.CheckDetailStatisticResponse
import com.ixvoro.fstorenew.util.DateUtils
import com.ixvoro.fstorenew.view.pandian.helper.DiffTextStyler

class CheckDetailAdapter(private val mContext: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for the item rows; the entry at index i is drawn at adapter position i + 1.
     */
    private val items = mutableListOf<CheckDetailListModel>()
    /**
     * Null until setStatistic is called; while null, bindHeader returns without writing any header
     * text.
     */
    private var statistic: CheckDetailStatisticResponse? = null

    /**
     * Clears and then delegates to appendItems, so a replace costs only one notifyDataSetChanged.
     */
    fun replaceItems(listModel : List<CheckDetailListModel>){
        items.clear()
        appendItems(listModel)
    }

    /**
     * Appends to the existing rows, for example a further page, but still redraws the whole list
     * rather than the inserted range.
     */
    fun appendItems(listModel : List<CheckDetailListModel>){
        items.addAll(listModel)
        notifyDataSetChanged()
    }

    fun setStatistic(response: CheckDetailStatisticResponse){
        this.statistic = response
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 is the header, matching what getItemViewType returns for position 0.
        return if (viewType == 1){
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_check_detail_head,parent,false)
            HeaderViewHolder(view)
        }else{
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_check_detail_center,parent,false)
            ItemViewHolder(view)
        }
    }

    /**
     * Dispatches on the holder class created in onCreateViewHolder rather than re-checking the
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) bindHeader(holder)
        else bindItem(holder as ItemViewHolder, position)
    }

    /**
     * One extra row for the header, so an empty item list still shows one row.
     */
    override fun getItemCount(): Int = items.size + 1

    /**
     * For example, with three items position 0 gives 1 (header) and positions 1 to 3 give 2 (item
     * rows).
     */
    override fun getItemViewType(position: Int) = if (position == 0) 1 else 2

    private fun bindHeader(holder: HeaderViewHolder) {
        val stat = statistic ?: return
        // A null adjustOrderCode sets the text to null, which leaves the TextView empty.
        holder.itemView.findViewById<TextView>(ViewIds.tvOrderId).text = stat.adjustOrderCode?.toString()
        holder.itemView.findViewById<TextView>(ViewIds.tvTime).text =
            DateUtils.formatMillis(
                stat.operateTime,
                DateUtils.dateMinuteFormat
            )
        // Combines the kind count and the total counted quantity into one summary line.
        holder.itemView.findViewById<TextView>(ViewIds.tvOverview).text =
            "${stat.skuKindCount}种，${stat.adjustTakingTotalNum}件"
    }

    private fun bindItem(holder: ItemViewHolder, position: Int) {
        // position 0 is the header row
        val model = items[position - 1]
        // A null or empty name shows "--" instead of a blank cell.
        holder.itemView.findViewById<TextView>(ViewIds.tvGoodsName).text =
            if (model.skuName.isNullOrEmpty()) "--" else model.skuName
        // stockafter is shown as the counted quantity and stockbefore as the recorded stock.
        holder.itemView.findViewById<TextView>(ViewIds.tvCheck).text = "盘点：${model.stockafter} 件"
        holder.itemView.findViewById<TextView>(ViewIds.tvStock).text = "库存：${model.stockbefore} 件"
        // DiffTextStyler writes and styles the quantity and amount differences in tvNumber.
        DiffTextStyler.setDiffText(
            model.adjustOrderItemNum,
            model.adjustOrderItemAmount,
            holder.itemView.findViewById(ViewIds.tvNumber)
        )


    }

    /**
     * The holders cache no views, so every bind looks its TextViews up again by id.
     */
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
