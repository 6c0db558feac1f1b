/*
 * Binds a list of online goods into RecyclerView rows that show name, image, stock and price.
 * Callers fill the list through replaceItems or addItems, and each call triggers a full refresh.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes the item at that position to
 * GoodViewHolder.bindData. Tapping anywhere on a row opens OnlineGoodDetailActivity through
 * ActivityManager. Tapping the tvAdd view instead reports the item to the optional onItemClick
 * callback.
 */
package com.ixvoro.fstorenew.view.online.adapter

import android.content.Context
import android.os.Bundle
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
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.online.OnlineGoodDetailActivity

class OnlineGoodAdapter2(mContext: Context) : RecyclerView.Adapter<OnlineGoodAdapter2.GoodViewHolder>() {

    private val context: Context = mContext
    /**
     * Backing list for getItemCount and onBindViewHolder. It is public and mutable, so direct
     * changes are not shown until a notify call.
     */
    val items = mutableListOf<OnlineItemGoodResponse>()

    /**
     * When null, taps on tvAdd do nothing.
     */
    var onItemClick: ((OnlineItemGoodResponse) -> Unit)? = null

    /**
     * Clears the list and then delegates to addItems, so one notifyDataSetChanged covers both
     * steps. An empty list leaves the adapter empty.
     */
    fun replaceItems(list: List<OnlineItemGoodResponse>) {
        items.clear()
        addItems(list)
    }

    /**
     * Appends without checking for duplicates. notifyDataSetChanged then rebinds every row, not
     * only the new ones.
     */
    fun addItems(list: List<OnlineItemGoodResponse>) {
        items += list
        notifyDataSetChanged()
    }

    class GoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private class GoodClickListener(private val response: OnlineItemGoodResponse) : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                // The bundle carries only saleSkuId, which the detail screen reads back under
                // goodIdKey.
                bundle.putLong(OnlineGoodDetailActivity.goodIdKey, response.saleSkuId)
                ActivityManager.getInstance().jumpToActivity(
                        OnlineGoodDetailActivity::class.java, false, bundle)
            }
        }

        fun bindData(response: OnlineItemGoodResponse, context: Context) {
            // Rebound on every bind because holders are recycled. The listener carries this row's
            // saleSkuId under the key from OnlineGoodDetailActivity.goodIdKey.
            itemView.setOnClickListener(GoodClickListener(response))
            itemView.findViewById<TextView>(ViewIds.tvSkuName).text = response.skuName

            val imageUrl = response.imageUrl
            // Both branches load into ivImage, so a row without a URL (null or empty) shows the
            // no_image placeholder.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.loadImage(context, 4, imageUrl, itemView.findViewById<ImageView>(ViewIds.ivImage))
            } else {
                ImageLoader.loadImage(context, 4, R.mipmap.no_image, itemView.findViewById<ImageView>(ViewIds.ivImage))
            }

            // Only the value 1 shows the stock count. Any other value sets GONE, which also
            // removes the view's space. Both branches set visibility because holders are recycled.
            if (response.onlineStockAvailable == 1) {
                itemView.findViewById<TextView>(ViewIds.tvInventory).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvInventory).text =
                        "库存：" + response.onlineStockNum.toString()
            } else {
                itemView.findViewById<TextView>(ViewIds.tvInventory).visibility = View.GONE
            }

            // Fall back to the raw price text when it cannot be parsed
            try {
                val formatInventory = CommonTools.formatDecimal(response.salesOnlinePrice.toDouble(), 2)
                itemView.findViewById<TextView>(ViewIds.tvPrice).text = "¥$formatInventory"
            } catch (e: Exception) {
                itemView.findViewById<TextView>(ViewIds.tvPrice).text = response.salesOnlinePrice
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodViewHolder {
        // attachToRoot is false: the parent supplies layout params, and RecyclerView attaches the
        // view itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_online_search_no_category, parent, false)
        return GoodViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: GoodViewHolder, position: Int) {
        holder.bindData(items[position], context)
        // The listener is set here because onItemClick belongs to the adapter. On tap, the lambda
        // looks up items using the position given at bind time.
        holder.itemView.findViewById<TextView>(ViewIds.tvAdd).setOnClickListener {
            onItemClick?.invoke(items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
