/*
 * Shows online goods as cards, one per OnlineItemGoodResponse held in items. The owner fills the
 * list through setItems or addItems and sets the two click callbacks. Each bind fills a recycled
 * card with name, price, stock and image. It decides which of the put-on and take-off buttons show
 * from putawayStatus, imageUrl and categoryId, and wires taps to the detail screen, the edit
 * screen or the callbacks. The mode given at construction, one of the companion's values, changes
 * the card margins and the colour of the last row's bottom view.
 */
package com.ixvoro.fstorenew.view.online.adapter

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.OnlineItemGoodResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.online.OnlineGoodDetailActivity
import com.ixvoro.fstorenew.view.online.OnlineGoodEditActivity
import com.ixvoro.fstorenew.widget.ThrottledClickListener

/**
 * mode is compared against the companion's select and manage values; any other value leaves the
 * margins unchanged and gives the last row's bottom view no colour of its own.
 */
class OnlineGoodAdapter constructor(val context: Context, val mode: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<OnlineItemGoodResponse> = ArrayList()
    private var currentMode = MODE_SELECT

    /**
     * Replaces the whole list; the clear runs before addItems so that only one
     * notifyDataSetChanged fires, and an empty list leaves the adapter with no rows.
     */
    fun setItems(list: List<OnlineItemGoodResponse>) {
        items.clear()
        addItems(list)
    }

    /**
     * Appends to the end but redraws every row, not just the new ones, so each page added through
     * here also rebinds the items already shown.
     */
    fun addItems(list: List<OnlineItemGoodResponse>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            bindGoodViewHolder(holder as GoodViewHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder =
            createGoodViewHolder(parent, viewType)

    fun createGoodViewHolder(parent: ViewGroup, viewType: Int): GoodViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_online_good_right, parent, false)
        // In manage mode the card gets 16dp margins on left and right; the cast requires rlRoot's
        // parent in the layout to be a LinearLayout, otherwise it throws ClassCastException.
        if (mode == GoodAdapterModes.MODE_MANAGE) {
            val rlRoot = view.findViewById<RelativeLayout>(R.id.rlRoot)
            val rlRootParams = rlRoot.layoutParams as LinearLayout.LayoutParams
            rlRootParams.leftMargin = CommonTools.dpToPx(16f)
            rlRootParams.rightMargin = CommonTools.dpToPx(16f)
            rlRoot.layoutParams = rlRootParams
        }
        return GoodViewHolder(view)
    }

    fun bindGoodViewHolder(holder: GoodViewHolder, position: Int) = holder.bind(items[position], position)

    override fun getItemCount(): Int = items.size

    /**
     * Invoked with the tapped item and its bind-time position when the put-on button is tapped; if
     * it is left null, the tap only records the analytics event.
     */
    var onPutawayClick: ((item: OnlineItemGoodResponse, position: Int) -> Unit)? = null

    /**
     * Same contract as onPutawayClick, but fired by the take-off button.
     */
    var onOfflineClick: ((item: OnlineItemGoodResponse, position: Int) -> Unit)? = null

    inner class GoodViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every view state is set on both branches because holders are recycled, and a value left
         * over from another item would otherwise show; later blocks override visibilities set by
         * earlier ones, so their order decides the final state.
         */
        fun bind(item: OnlineItemGoodResponse, position: Int) {
            // The stock count is shown only when onlineStockAvailable is exactly 1; any other
            // value hides it.
            if (item.onlineStockAvailable == 1) {
                itemView.findViewById<TextView>(ViewIds.tvInventory).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvInventory).setText("库存：" + item.onlineStockNum)
            } else {
                itemView.findViewById<TextView>(ViewIds.tvInventory).visibility = View.GONE
            }
            itemView.findViewById<TextView>(ViewIds.tvGoodName).setText(item.skuName)
            try {
                itemView.findViewById<TextView>(ViewIds.tvPrice).setText("¥" + CommonTools.formatDecimal(item.salesOnlinePrice.toDouble(), 2))
            } catch (e: Exception) {
                itemView.findViewById<TextView>(ViewIds.tvPrice).setText(item.salesOnlinePrice)
            }

            // Listeners are set anew on each bind so that they capture the item now in this holder
            // rather than one bound earlier.
            itemView.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick() {
                    val bundle = Bundle()
                    bundle.putInt(OnlineGoodDetailActivity.keyFromKey, OnlineGoodDetailActivity.sourceTypeList)
                    bundle.putLong(OnlineGoodDetailActivity.goodIdKey, item.saleSkuId)
                    ActivityManager.getInstance().jumpToActivity(OnlineGoodDetailActivity::class.java, false, bundle)
                }
            })

            itemView.findViewById<TextView>(ViewIds.tvEdit).setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick() {
                    val bundle = Bundle()
                    bundle.putLong(OnlineGoodEditActivity.getGoodIdKey(), item.saleSkuId)
                    ActivityManager.getInstance().jumpToActivity(OnlineGoodEditActivity::class.java, false, bundle)
                }
            })

            itemView.findViewById<TextView>(ViewIds.tvOnline).setOnClickListener {
                Analytics.trackEvent("点击上架商品")
                onPutawayClick?.invoke(item, position)
            }

            itemView.findViewById<TextView>(ViewIds.tvOffline).setOnClickListener {
                Analytics.trackEvent("点击下架商品")
                onOfflineClick?.invoke(item, position)
            }

            // Status 1 shows the take-off button and any other status shows the put-on button; the
            // image and category blocks below can still hide either one.
            if (item.putawayStatus == 1) {
                itemView.findViewById<TextView>(ViewIds.tvOffline).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvOnline).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(ViewIds.tvOnline).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvOffline).visibility = View.GONE
            }

            if (!TextUtils.isEmpty(item.imageUrl)) {
                // With an image, items of status 2 outside category -1 are drawn through
                // loadOfflineImage; every other item goes through loadImage with 4.
                if (item.putawayStatus == 2 && item.categoryId != -1L) {
                    ImageLoader.loadOfflineImage(context, item.imageUrl, itemView.findViewById<ImageView>(ViewIds.ivImage))
                } else {
                    ImageLoader.loadImage(context, 4, item.imageUrl, itemView.findViewById<ImageView>(ViewIds.ivImage))
                }
                itemView.findViewById<TextView>(ViewIds.tvNoImgTip).visibility = View.GONE
            } else {
                // Without an image the put-on button is always hidden. A status 1 item still gets
                // its take-off button, while any other status shows the no-image tip instead. For
                // example, status 2 with an empty imageUrl shows the tip and hides both buttons.
                ImageLoader.loadImage(context, 4, R.mipmap.no_image, itemView.findViewById<ImageView>(ViewIds.ivImage))
                if (item.putawayStatus == 1) {
                    itemView.findViewById<TextView>(ViewIds.tvNoImgTip).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvOffline).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvNoImgTip).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvOffline).visibility = View.GONE
                }
                itemView.findViewById<TextView>(ViewIds.tvOnline).visibility = View.GONE
            }

            // categoryId -1 hides both buttons, whatever the status and image blocks above
            // decided.
            if (item.categoryId != null) {
                if (item.categoryId == -1L) {
                    itemView.findViewById<TextView>(ViewIds.tvOnline).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvOffline).visibility = View.GONE
                }
            }

            // Only the last row shows the bottom view: white in select mode and light grey in
            // manage mode. Other rows hide it again, since this holder may have been the last row
            // before.
            if (position == items.size - 1) {
                itemView.findViewById<View>(ViewIds.bottomView).visibility = View.VISIBLE
                if (mode == GoodAdapterModes.MODE_SELECT) {
                    itemView.findViewById<View>(ViewIds.bottomView).setBackgroundColor(Color.parseColor("#FFFFFF"))
                } else if (mode == GoodAdapterModes.MODE_MANAGE) {
                    itemView.findViewById<View>(ViewIds.bottomView).setBackgroundColor(Color.parseColor("#FAFAFA"))
                }
            } else {
                itemView.findViewById<View>(ViewIds.bottomView).visibility = View.GONE
            }
        }
    }

    /**
     * The mode values are private vars reached only through the getters, whose results callers
     * pass as the constructor's mode.
     */
    companion object GoodAdapterModes {
        private var MODE_SELECT = 0x11
        private var MODE_MANAGE = 0x12

        fun getModeSelect(): Int {
            return MODE_SELECT
        }

        fun getModeManage(): Int {
            return MODE_MANAGE
        }
    }
}
