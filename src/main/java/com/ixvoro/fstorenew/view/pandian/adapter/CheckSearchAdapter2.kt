/*
 * Lists the goods that StockCheckManager reports as having no difference. Position 0 is a summary
 * header, and positions 1 to n show the inherited models at position minus one. The header's count
 * and stock total are computed from the same models list each time it is bound.
 */
package com.ixvoro.fstorenew.view.pandian.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager

class CheckSearchAdapter2(context: Context) : CheckSearchAdapter<RecyclerView.ViewHolder>(context) {

    override fun loadModels(): MutableList<CheckSearchSingleGoodsModel> {
        // run returns its last expression, so getDiffItems runs only for its side effects and its
        // result is dropped. Only getSameItems' list is returned.
        return StockCheckManager.instance.run { getDiffItems(); getSameItems() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            return SummaryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_check_no_diff_head, parent, false))
        } else {
            return GoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_check_detail_center, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SummaryViewHolder) {
            val view = holder.itemView
            view.findViewById<TextView>(ViewIds.tvTotal).text = "共 " + countGoods() + " 种商品，合计 " + sumStock() + " 件："
        } else {
            // Shifted by one for the header: position 1 shows models[0].
            val model = models[position - 1]
            holder.itemView.findViewById<TextView>(ViewIds.tvGoodsName).text = model.skuName
            holder.itemView.findViewById<TextView>(ViewIds.tvCheck).text = "盘点：" + model.currentStock.toString() + "件"
            holder.itemView.findViewById<TextView>(ViewIds.tvStock).text = "库存：" + model.stockbefore.toString() + "件"
            holder.itemView.findViewById<TextView>(ViewIds.tvNumber).text = "无差异"
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header. It exists even with no models and then reads "共 0 种商品，合计 0
        // 件：".
        return models.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) return 0
        return 1
    }

    fun countGoods(): Int {
        return models.size
    }

    /**
     * Totals stockbefore, the stock before checking, not currentStock. It uses a Long accumulator.
     */
    private fun sumStock(): Long {
        var sum = 0L
        for (item in models) {
            sum += item.stockbefore
        }
        return sum
    }

    /**
     * These holders cache no views, so onBindViewHolder looks up each view on every bind.
     */
    class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class SummaryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
