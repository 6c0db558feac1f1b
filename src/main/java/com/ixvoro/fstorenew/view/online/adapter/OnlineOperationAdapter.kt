/*
 * Shows goods in a RecyclerView for a batch operation chosen by operationType and lets the user
 * check rows. Each item's isChecked flag drives its check icon, while selectedGoods holds the
 * checked items. A row click flips the flag, calls toggleSelection to update selectedGoods and
 * report through onSelectionChanged, then asks for a partial rebind with payloadCheckKey. Full
 * rebinds go through GoodViewHolder.bind. Items can be unselectable only in MODE_PUT_ON; such
 * items show a grey icon and ignore clicks, while selectAll and clearSelection change flags in
 * bulk and rebind every row.
 */
package com.ixvoro.fstorenew.view.online.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.OnlineItemGoodResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.view.online.BatchOperationActivity

class OnlineOperationAdapter(private val operationType: Int, val mContext: Context) : RecyclerView.Adapter<OnlineOperationAdapter.GoodViewHolder>() {
    /**
     * Rows in display order. setGoods replaces them and addGoods appends to them, and both end in
     * a full refresh.
     */
    val goods = mutableListOf<OnlineItemGoodResponse>()
    /**
     * Items checked by the user, in the order they were added; exposed through checkedGoods.
     */
    val selectedGoods = mutableListOf<OnlineItemGoodResponse>()
    
    companion object {
        // Payload passed to notifyItemChanged so that a click redraws only the check mark, not
        // the whole row.
        val payloadCheckKey = 17
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_online_operation, parent, false)
        return GoodViewHolder(itemView)
    }
    
    override fun getItemCount(): Int = goods.size
    
    override fun onBindViewHolder(holder: GoodViewHolder, position: Int) {
        // Binding is done in the payload overload.
    }
    
    /**
     * When payloadCheckKey is the first payload, only the check icon is redrawn from the item's
     * flag and its selectability. With no payloads, the whole row is bound and bottomView is shown
     * only on the last row. Any other first payload leaves the row unchanged.
     */
    override fun onBindViewHolder(holder: GoodViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isNotEmpty()) {
            when (payloads[0]) {
                payloadCheckKey -> {
                    if (isSelectable(goods[position])) {
                        if (goods[position].isChecked) {
                            holder.itemView.findViewById<ImageView>(ViewIds.ivCheck).setBackgroundResource(R.mipmap.cb_select)
                        } else {
                            holder.itemView.findViewById<ImageView>(ViewIds.ivCheck).setBackgroundResource(R.mipmap.cb_no_select)
                        }
                    } else {
                        holder.itemView.findViewById<ImageView>(ViewIds.ivCheck).setBackgroundResource(R.mipmap.cb_gray_select)
                    }
                }
            }
        } else {
            holder.bind(goods[position])
            if (position == goods.size - 1) {
                holder.itemView.findViewById<View>(ViewIds.bottomView).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<View>(ViewIds.bottomView).visibility = View.GONE
            }
        }
    }
    
    fun setGoods(list: List<OnlineItemGoodResponse>) {
        goods.clear()
        addGoods(list)
    }
    
    fun addGoods(list: List<OnlineItemGoodResponse>) {
        goods.addAll(list)
        notifyDataSetChanged()
    }
    
    /**
     * Receives the number of selected items and whether that number equals the count of selectable
     * goods.
     */
    private var onSelectionChanged: ((Int, Boolean) -> Unit)? = null
    
    fun setOnSelectionChanged(listener: ((Int, Boolean) -> Unit)?) {
        onSelectionChanged = listener
    }
    
    /**
     * Expects item.isChecked to have been flipped already. A checked item not yet in selectedGoods
     * is added, and an item already there is removed. The listener is called only when something
     * changed: with 5 goods of which 1 is unselectable, totalSelectable is 4, so checking the
     * fourth item reports (4, true).
     */
    fun toggleSelection(item: OnlineItemGoodResponse) {
        var hasChanged = false
        if (item.isChecked && !selectedGoods.contains(item)) {
            selectedGoods.add(item)
            hasChanged = true
        } else if (selectedGoods.contains(item)) {
            selectedGoods.remove(item)
            hasChanged = true
        }
        if (hasChanged) {
            val unselectableCount = getUnselectableCount()
            val totalSelectable = goods.size - unselectableCount
            
            val currentSelected = selectedGoods.size
            if (currentSelected == totalSelectable) {
                onSelectionChanged?.invoke(currentSelected, true)
            } else {
                onSelectionChanged?.invoke(currentSelected, false)
            }
        }
    }
    
    /**
     * Rebuilds selectedGoods from the selectable goods in list order and reports true as the
     * all-selected flag, even when no item is selectable.
     */
    fun selectAll() {
        selectedGoods.clear()
        goods.forEach { item ->
            if (isSelectable(item)) {
                item.isChecked = true
                selectedGoods.add(item)
            }
        }
        onSelectionChanged?.invoke(selectedGoods.size, true)
        notifyDataSetChanged()
    }
    
    /**
     * Unchecks every item, selectable or not, and reports a count of 0.
     */
    fun clearSelection() {
        goods.forEach { it.isChecked = false }
        selectedGoods.clear()
        onSelectionChanged?.invoke(selectedGoods.size, false)
        notifyDataSetChanged()
    }
    
    /**
     * Returns selectedGoods itself rather than a copy, typed as a read-only List.
     */
    val checkedGoods: List<OnlineItemGoodResponse>
        get() = selectedGoods
    
    /**
     * Only MODE_PUT_ON restricts selection: an item needs an image and must not have tracked stock
     * of zero or less. Tracked stock with a null count stays selectable.
     */
    fun isSelectable(item: OnlineItemGoodResponse): Boolean {
        return when (operationType) {
            BatchOperationActivity.MODE_PUT_ON -> {
                if (TextUtils.isEmpty(item.imageUrl)) {
                    return false
                }
                !(item.onlineStockAvailable == 1 && item.onlineStockNum != null && item.onlineStockNum!! <= 0)
            }
            else -> true
        }
    }
    
    fun getUnselectableCount(): Int {
        // The two listed modes return 0 without scanning the goods.
        return when (operationType) {
            BatchOperationActivity.MODE_PUT_OFF, BatchOperationActivity.MODE_ADD_NO_CATEGORY -> {
                0
            }
            else -> {
                // isSelectable is true for every mode except MODE_PUT_ON, so this filter counts
                // items only in that mode.
                goods.filter { !isSelectable(it) }.size
            }
        }
    }
    
    /**
     * Binds one good. The click listener captures the item passed to bind, so a recycled holder
     * acts on the item it was last bound to.
     */
    inner class GoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: OnlineItemGoodResponse) {
            // Image source: an empty imageUrl loads the no_image resource; putawayStatus 2 with a
            // categoryId that is null or not -1 goes through loadImage; every other item goes
            // through loadUrlImage.
            if (TextUtils.isEmpty(item.imageUrl)) {
                ImageLoader.loadResourceImage(mContext, 4, R.mipmap.no_image, itemView.findViewById(ViewIds.ivImage))
            } else if (item.putawayStatus == 2 && (item.categoryId == null || item.categoryId != -1L)) {
                ImageLoader.loadImage(mContext, item.imageUrl, itemView.findViewById(ViewIds.ivImage))
            } else {
                ImageLoader.loadUrlImage(mContext, 4, item.imageUrl, itemView.findViewById(ViewIds.ivImage))
            }
            
            if (isSelectable(item)) {
                if (item.isChecked) {
                    itemView.findViewById<ImageView>(ViewIds.ivCheck).setBackgroundResource(R.mipmap.cb_select)
                } else {
                    itemView.findViewById<ImageView>(ViewIds.ivCheck).setBackgroundResource(R.mipmap.cb_no_select)
                }
                // The flag is flipped before toggleSelection reads it. layoutPosition targets the
                // row's current place, so the payload redraws only that row's check icon.
                itemView.setOnClickListener {
                    item.isChecked = !item.isChecked
                    toggleSelection(item)
                    notifyItemChanged(layoutPosition, payloadCheckKey)
                }
            } else {
                itemView.findViewById<ImageView>(ViewIds.ivCheck).setBackgroundResource(R.mipmap.cb_gray_select)
                // Unselectable items keep a listener that does nothing.
                itemView.setOnClickListener { }
            }
            
            itemView.findViewById<TextView>(ViewIds.tvGoodName).text = item.skuName
            
            // salesOnlinePrice is parsed as a Double and formatted by CommonTools.formatDecimal
            // with 2 decimals, after a ¥ sign. If parsing or formatting throws, the raw string is
            // shown instead, so a non-numeric value such as "abc" appears unchanged.
            try {
                itemView.findViewById<TextView>(ViewIds.tvPrice).text = "¥" + CommonTools.formatDecimal(item.salesOnlinePrice.toDouble(), 2)
            } catch (e: Exception) {
                itemView.findViewById<TextView>(ViewIds.tvPrice).text = item.salesOnlinePrice
            }
            
            // Stock is shown only for items with onlineStockAvailable equal to 1, as the count
            // after a label.
            if (item.onlineStockAvailable == 1) {
                itemView.findViewById<TextView>(ViewIds.tvInventory).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvInventory).text = "库存：" + item.onlineStockNum.toString()
            } else {
                itemView.findViewById<TextView>(ViewIds.tvInventory).visibility = View.GONE
            }
        }
    }
}
