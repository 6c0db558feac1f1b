/*
 * Feeds a list of hot-selling goods grouped under pinned category headers. Every batch given to
 * setItems or appendItems goes through insertHeaders. It compares first_category_code with the
 * previous goods row, including the last row already held when appending, and adds a header model
 * before each change of category. getItemViewType tells headers from goods by a null name, and
 * getView inflates and binds the matching layout and holder, reusing recycled views through their
 * tag.
 */
package com.ixvoro.fstorenew.view.recommend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.HotSaleSkuModel
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.DisplayConstants
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.widget.PinnerListView

class HotSaleAdapter(val context: Context) : BaseAdapter(), PinnerListView.PinnedViewTypeChecker {
    private val items: MutableList<HotSaleSkuModel> = mutableListOf()
    /**
     * Emptying the list first makes getLastCategoryCode return -1, so the batch opens with a
     * header unless its first code is -1.
     */
    fun setItems(data: List<HotSaleSkuModel>) {
        items.clear()
        items.addAll(insertHeaders(data))
        notifyDataSetChanged()
    }

    /**
     * A header is added where the new rows join the old ones only when the first code in the batch
     * differs from the last goods row held, so a category split across pages keeps a single
     * header.
     */
    fun appendItems(data: List<HotSaleSkuModel>) {
        items.addAll(insertHeaders(data))
        notifyDataSetChanged()
    }

    // Puts a category header in front of every item whose first category differs from the one before it
    private fun insertHeaders(data: List<HotSaleSkuModel>): List<HotSaleSkuModel> {
        // Example: codes 5, 5, 7 added to an empty list give header, 5, 5, header, 7, which is
        // five rows.
        val inserted = mutableListOf<HotSaleSkuModel>()
        var index = 0
        for (model in data) {
            if (index++ == 0) {
                if (model.first_category_code != getLastCategoryCode()) {
                    inserted.add(HotSaleSkuModel(model.categoryName, 1))
                }
                inserted.add(model)
            } else {
                // index already points past the current item, so the previous one is at index - 2
                if (model.first_category_code != data[index - 2].first_category_code) {
                    inserted.add(HotSaleSkuModel(model.categoryName, 1))
                }
                inserted.add(model)
            }
        }

        return inserted
    }

    /**
     * The last row is always a goods row, because insertHeaders puts a header only in front of a
     * goods row, so the code returned is a real category code; -1 marks an empty list.
     */
    private fun getLastCategoryCode(): Long {
        return if (items.isEmpty()) {
            -1
        } else {
            items[items.size - 1].first_category_code
        }
    }

    /**
     * Takes a view type, not a position; header rows (type 1) are the pinned ones.
     */
    override fun isPinnedViewType(i: Int): Boolean {
        return i == 1
    }

    /**
     * View type 1 is a header row, 0 a goods row (see getItemViewType).
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(i: Int): Any {
        return items[i]
    }

    override fun getItemId(i: Int): Long {
        // The position is used as the id, so an id does not stay with a row when items shift.
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        val model = items[i]
        var convertView = view
        // Each branch reads convertView only through its own holder class. The cast holds because
        // the list recycles views per type, and getViewTypeCount declares two types.
        if (getItemViewType(i) == 1) {
            val holder: HeadViewHolder
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_sale_head, viewGroup, false)
                holder = HeadViewHolder(convertView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as HeadViewHolder
            }
            holder.bind(model)
        } else {
            val holder: ItemViewHolder
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_sale_goods, viewGroup, false)
                holder = ItemViewHolder(convertView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ItemViewHolder
            }
            holder.bind(model)
        }
        // Never null here: it is either the recycled view or the one just inflated.
        return convertView!!
    }

    override fun getItemViewType(position: Int): Int {
        val model = items[position]
        // Goods rows carry their own type (1/2/3, see HotSaleSkuModel), so only the header rows
        // built in insertHeaders, which have no name, are view type 1.
        return if (model.name == null) 1 else 0
    }

    inner class ItemViewHolder(private val view: View) {
        fun bind(model: HotSaleSkuModel) {
            ImageLoader.loadImage(context, model.imgUrl, view.findViewById(ViewIds.ivGoods))
            val tvName = view.findViewById<TextView>(ViewIds.tvSKuName)
            tvName.text = model.name
            val tvCode = view.findViewById<TextView>(ViewIds.tvCode)
            tvCode.text = "条码：" + model.barCode
            val tvPrice = view.findViewById<TextView>(ViewIds.tvPrice)
            // The price is shown to two decimal places after the currency symbol.
            tvPrice.text = "建议售价：" + DisplayConstants.CURRENCY_SYMBOL + CommonTools.formatDecimal(model.price.toDouble(), 2)
            val tvspec = view.findViewById<TextView>(ViewIds.tvspec)
            tvspec.text = "规格：" + model.spec
        }
    }

    class HeadViewHolder(private val view: View) {
        fun bind(model: HotSaleSkuModel) {
            val tvName = view.findViewById<TextView>(ViewIds.tvName)
            // A header carries only the category name copied from the goods row that opens its
            // group.
            tvName.text = model.categoryName
        }
    }
}
