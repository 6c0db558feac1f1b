/*
 * Drives a RecyclerView screen made of a title row at position 0, one row per manifest, then an
 * order-count row and a shop-info row at the end. The four setters each replace one part of a
 * single shared TGMainResponse and call notifyDataSetChanged, so they can be called in any order
 * as data arrives. Row count and view types are worked out from the current manifest list size.
 * Binding fills views from that shared response and wires click actions that open other
 * activities. The customer-service click hands a phone number to the registered CallPhoneListener.
 */
package com.ixvoro.fstorenew.tuangou.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.tuangou.TGMainInformationResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGMainResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGManifestListResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderNumberResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGStoreInfoResponse
import com.ixvoro.fstorenew.tuangou.ManifestDetailActivity
import com.ixvoro.fstorenew.tuangou.TGEditShopInfoActivity
import com.ixvoro.fstorenew.tuangou.TGMenifestActivity
import com.ixvoro.fstorenew.tuangou.TGOrderActivity
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.widget.TGManifestLayout

class TuangouMainAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Implemented by the host so that the adapter never dials itself; it only passes on the text
     * it reads.
     */
    interface CallPhoneListener{
        fun onCallPhone(phone:String)
    }

    /**
     * Stays null until setCallPhoneListener is called, and while null the customer-service click
     * has no effect.
     */
    var callListener:CallPhoneListener? = null
        private set

    fun setCallPhoneListener(callPhoneListener: CallPhoneListener) {
        callListener = callPhoneListener
    }

    /**
     * View types only need to be distinct from each other; getItemViewType returns them and
     * onCreateViewHolder switches on them.
     */
    companion object {
        private val MANIFEST_LIST = 18 // "待接单"
        private val TITLE_TYPE = 17
        private val ORDER_TYPE = 19
        private val SHOP_INFO = 20
    }

    /**
     * Shared by every bind method, getItemCount and getItemViewType, so each field change must be
     * followed by a notify call to keep positions consistent.
     */
    private var mainResponse = TGMainResponse()

    /**
     * A null list counts as zero manifest rows in getItemCount and getItemViewType.
     */
    fun setManifestList(manifestListResponse: List<TGManifestListResponse>?) {
        mainResponse.manifestListResponse = manifestListResponse
        notifyDataSetChanged()
    }

    fun setStoreInfo(storeInfoResponse: TGStoreInfoResponse?) {
        mainResponse.storeInfoResponse = storeInfoResponse
        notifyDataSetChanged()
    }

    fun setOrderNumber(orderNumberResponse: TGOrderNumberResponse?) {
        mainResponse.orderNumberResponse = orderNumberResponse
        notifyDataSetChanged()
    }

    fun setInformation(informationResponse: TGMainInformationResponse?) {
        mainResponse.informationResponse = informationResponse
        notifyDataSetChanged()
    }

    /**
     * Returns the same instance the adapter binds from, so changes made through it show up only
     * after the next notify call.
     */
    fun getMainResponse(): TGMainResponse {
        return mainResponse
    }

    /**
     * Any view type not listed falls back to the title layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TITLE_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_tg_main_title, parent, false)
                TitleViewHolder(view)
            }

            MANIFEST_LIST -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_tg_need_acceptance, parent, false)
                NeedAcceptanceViewHolder(view)
            }

            ORDER_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_tg_order, parent, false)
                OrderViewHolder(view)
            }
            SHOP_INFO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_tg_shop_info, parent, false)
                ShopInfoViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_tg_main_title, parent, false)
                TitleViewHolder(view)
            }
        }
    }

    /**
     * Exactly one holder check matches for a given holder, and the holder class decides which part
     * of mainResponse is bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleViewHolder) {
            holder.bindTitle()
        }
        if (holder is NeedAcceptanceViewHolder) {
            if (mainResponse.manifestListResponse != null) {
                // Position 0 is the title row, so manifests start at position 1; with three
                // manifests, positions 1 to 3 read list indexes 0 to 2.
                bindManifest(holder.itemView, mainResponse.manifestListResponse[position - 1])
            }
        }
        if (holder is OrderViewHolder) {
            bindOrderNumber(holder.itemView, mainResponse.orderNumberResponse)
        }
        if (holder is ShopInfoViewHolder) {
            bindStoreInfo(holder.itemView, mainResponse.storeInfoResponse)
        }
    }

    /**
     * Each area opens TGOrderActivity on a fixed tab: the title opens tab 0, rlDaiFenjian opens
     * tab 1 and rlDaiTiHuo opens tab 2.
     */
    private fun bindOrderNumber(view: View, orderNumberResponse: TGOrderNumberResponse?) {
        view.findViewById<LinearLayout>(R.id.lLOrderTitle).setOnClickAction{
            TGOrderActivity.startWithTab(0)
        }
        view.findViewById<RelativeLayout>(R.id.rlDaiTiHuo).setOnClickAction{
            TGOrderActivity.startWithTab(2)
        }
        view.findViewById<RelativeLayout>(R.id.rlDaiFenjian).setOnClickAction{
            TGOrderActivity.startWithTab(1)

        }
        // With a null response the badge views are left untouched, so a recycled row keeps
        // whatever it showed before.
        if (orderNumberResponse != null) {
            setBadgeNumber(view.findViewById<TextView>(R.id.tvNumberLeft), orderNumberResponse.payNum)
            setBadgeNumber(view.findViewById<TextView>(R.id.tvNumberRight), orderNumberResponse.deliveryNum)
        }
    }

    private fun bindStoreInfo(view: View, storeInfoResponse: TGStoreInfoResponse?) {
        view.findViewById<ImageView>(R.id.ivEdit).setOnClickAction{
            ActivityManager.getInstance().jumpToActivity(TGEditShopInfoActivity::class.java, false, null)
        }
        if (storeInfoResponse != null) {
            ImageLoader.loadImage(storeInfoResponse.imageUrl,context,view.findViewById<ImageView>(R.id.ivShop))
            view.findViewById<TextView>(R.id.tvShopName).text = storeInfoResponse.storeName
            view.findViewById<TextView>(R.id.tvPhoneNumber).text = storeInfoResponse.phone
            // The address parts are joined with no separator, and any null part adds nothing.
            val address = CommonTools.nullToEmpty(storeInfoResponse.province) + CommonTools.nullToEmpty(storeInfoResponse.city) + CommonTools.nullToEmpty(storeInfoResponse.district) + CommonTools.nullToEmpty(storeInfoResponse.street) + CommonTools.nullToEmpty(storeInfoResponse.detailAddress)
            view.findViewById<TextView>(R.id.tvAddress).text = address
        }
        view.findViewById<LinearLayout>(R.id.llCustomerService).setOnClickAction{
            // The number is read from the view's text at click time, not from storeInfoResponse;
            // this method never sets tvCSPhoneNumber.
            val phone = view.findViewById<TextView>(R.id.tvCSPhoneNumber).text.toString().trim()
            callListener?.onCallPhone(phone)

        }
    }

    private fun bindManifest(view: View, manifest: TGManifestListResponse?) {
        view.setOnClickAction{
            val bundle = Bundle()
            // storeOrderId is passed under the key supplied by ManifestDetailActivity.getKey() so
            // the detail screen can find the order.
            bundle.putLong(ManifestDetailActivity.getKey(), manifest!!.storeOrderId)
            ActivityManager.getInstance().jumpToActivity(ManifestDetailActivity::class.java, false, bundle)
        }
        // Summary, pictures and accept state are drawn only for a non-null manifest. Status 1
        // shows it as acceptable, and any other value shows it as accepted with the received
        // figures.
        if (manifest != null) {
            view.findViewById<TGManifestLayout>(R.id.layoutManifest).setPendingSummary(manifest.count, manifest.skuNum)
            view.findViewById<TGManifestLayout>(R.id.layoutManifest).showImages(manifest.pic)
            if (manifest.status == 1) {
                view.findViewById<TGManifestLayout>(R.id.layoutManifest).showAcceptable()
            } else {
                view.findViewById<TGManifestLayout>(R.id.layoutManifest).setReceivedSummary(manifest.countStore, manifest.skuNumStore)
                view.findViewById<TGManifestLayout>(R.id.layoutManifest).showAccepted()
            }
        }
    }

    /**
     * The title, order and shop rows are always present, so two manifests give five rows and a
     * null list gives three.
     */
    override fun getItemCount(): Int {
        if (mainResponse.manifestListResponse == null) {
            return 3
        } else {
            return 3 + mainResponse.manifestListResponse.size
        }
    }

    /**
     * With two manifests, position 0 is the title, positions 1 and 2 are manifests, position 3 is
     * orders and position 4 is shop info.
     */
    override fun getItemViewType(position: Int): Int {

        val manifestCount: Int
        if (mainResponse.manifestListResponse == null) {
            manifestCount = 0
        } else {
            manifestCount = mainResponse.manifestListResponse.size
        }

        if (position == 0) {
            return TITLE_TYPE
        } else if (position == manifestCount + 1) {
            return ORDER_TYPE
        } else if (position == manifestCount + 2) {
            return SHOP_INFO
        } else {
            return MANIFEST_LIST
        }

    }

    /**
     * A count of 0 hides the badge, anything above 99 shows "99+" (150 gives "99+"), and any other
     * value is shown as it is, negatives included.
     */
    fun setBadgeNumber(textView: TextView, number: Int) {
        if (number == 0) {
            textView.visibility = View.GONE
        } else if (number > 99) {
            textView.visibility = View.VISIBLE
            textView.text = "99+"
        } else {
            textView.visibility = View.VISIBLE
            textView.text = number.toString()
        }
    }

    /**
     * As an inner class it reads the adapter's mainResponse directly, so it has no data of its
     * own.
     */
    internal inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindTitle() {
            itemView.findViewById<LinearLayout>(R.id.lLAllManifest).setOnClickAction {
                TGMenifestActivity.openManifest(0)
            }
            // The empty-manifest hint is shown both for a null list and for an empty one.
            if (!CommonTools.isListEmpty(mainResponse.manifestListResponse)) {
                itemView.findViewById<TextView>(R.id.tvNoManifest).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvNoManifest).visibility = View.VISIBLE
            }
            // When informationResponse is null, the sales and order totals keep their previous
            // text.
            if (mainResponse.informationResponse != null) {
                val information = mainResponse.informationResponse
                if (information != null) {
                    showMonthResult(information.monthOrderSum, information.monthSumPrice)
                    itemView.findViewById<TextView>(R.id.tvSalePriceTotal).text = CommonTools.formatDecimal(information.todaySumPrice, 2)
                    itemView.findViewById<TextView>(R.id.tvOrderTotal).text = information.todayOrderSum.toString()
                }
            }
        }

        /**
         * The month line is only written when both values are present; otherwise the earlier text
         * stays.
         */
        private fun showMonthResult(orderNum: String?, monthSumPrice: Double?) {
            if (orderNum != null && monthSumPrice != null) {
                itemView.findViewById<TextView>(R.id.tvMonthResult).text = buildMonthSummary(orderNum, monthSumPrice)
            }
        }

        /**
         * Joins a fixed label, the order count as given and the month total formatted to two
         * decimals by CommonTools.formatDecimal.
         */
        fun buildMonthSummary(orderNum: String, monthSumPrice: Double): String {
            val content = StringBuilder()
            content.append("本月数据：")
                    .append("完成订单")
                    .append(orderNum)
                    .append("  ")
                    .append("团购额¥")
                    .append(CommonTools.formatDecimal(monthSumPrice, 2))
            return content.toString()
        }


    }

    /**
     * This holder and the two below carry no state; binding is done by the adapter's bind methods
     * working on itemView.
     */
    internal inner class NeedAcceptanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    internal inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    internal inner class ShopInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
