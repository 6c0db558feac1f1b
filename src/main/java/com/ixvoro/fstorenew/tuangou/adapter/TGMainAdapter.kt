/*
 * Drives a home-screen RecyclerView with a title and statistics header at position 0, an order
 * summary at position 1, and one row per manifest after that. Three setters each fill one part of
 * a shared TGMainResponse and call notifyDataSetChanged, so the parts can arrive in any order and
 * each row reads its data from that object when it is bound. getItemViewType maps a position to a
 * view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder picks a bind
 * routine by holder class. Click handlers on the rows open the order, manifest-list and
 * manifest-detail screens.
 */
package com.ixvoro.fstorenew.tuangou.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.tuangou.TGMainInformationResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGMainResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGManifestListResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderNumberResponse
import com.ixvoro.fstorenew.tuangou.ManifestDetailActivity
import com.ixvoro.fstorenew.tuangou.TGMenifestActivity
import com.ixvoro.fstorenew.tuangou.TGOrderActivity
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.widget.TGManifestLayout

import kotlinx.android.synthetic.main.item_tg_main_title.view.*
import kotlinx.android.synthetic.main.item_tg_need_acceptance.view.*
import kotlinx.android.synthetic.main.item_tg_order.view.*
import kotlinx.android.synthetic.main.item_tg_order.view.lLAllManifest
import kotlinx.android.synthetic.main.item_tg_order.view.tvNoManifest

class TGMainAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View type codes only need to differ from one another, since getItemViewType returns them
         * and onCreateViewHolder switches on them.
         */
        private const val mTitle = 17
        private const val mNeedAcceptance = 18
        private const val mOrder = 19
    }

    /**
     * The only state in the adapter, shared by every row; getMainResponse hands out this same
     * instance.
     */
    private val mainResponse = TGMainResponse()

    /**
     * Passing null leaves just the two fixed rows, because getItemCount counts no manifest rows
     * for a null list.
     */
    fun setManifestListResponse(manifestListResponse: List<TGManifestListResponse>?) {
        mainResponse.manifestListResponse = manifestListResponse
        notifyDataSetChanged()
    }

    fun setOrderNumberResponse(orderNumberResponse: TGOrderNumberResponse?) {
        mainResponse.orderNumberResponse = orderNumberResponse
        notifyDataSetChanged()
    }

    fun setInformationResponse(tgMainInformationResponse: TGMainInformationResponse?) {
        mainResponse.informationResponse = tgMainInformationResponse
        notifyDataSetChanged()
    }

    /**
     * The else branch falls back to the title layout, so a holder is returned for any type value.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder
        when (viewType) {
            mTitle -> {
                val titleView = LayoutInflater.from(mContext).inflate(R.layout.item_tg_main_title, parent, false)
                holder = TitleViewHolder(titleView)
            }

            mNeedAcceptance -> {
                val manifestConfirmView = LayoutInflater.from(mContext).inflate(R.layout.item_tg_need_acceptance, parent, false)
                holder = NeedAcceptanceViewHolder(manifestConfirmView)
            }

            mOrder -> {
                val orderView = LayoutInflater.from(mContext).inflate(R.layout.item_tg_order, parent, false)
                holder = OrderViewHolder(orderView)
            }

            else -> {
                val titleView = LayoutInflater.from(mContext).inflate(R.layout.item_tg_main_title, parent, false)
                holder = TitleViewHolder(titleView)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Each holder matches exactly one of these class checks, so only one bind routine runs per
        // call.
        if (holder is TitleViewHolder) {
            holder.bindInformation()
        }
        if (holder is NeedAcceptanceViewHolder) {
            val manifestList = mainResponse.manifestListResponse
            // A null list yields no manifest positions in getItemCount, so this guard only skips
            // binding and never skips a row that exists.
            if (manifestList != null) {
                // For 3 manifests, getItemCount is 5 and manifest rows sit at positions 2, 3 and
                // 4; only 4 (size + 1) takes the last-row branch.
                when (position) {
                    // last manifest row gets rounded bottom corners and the trailing area
                    manifestList.size + 1 -> {
                        holder.itemView.layoutManifest.findViewById<View>(R.id.line).visibility = View.GONE
                        holder.itemView.area.visibility = View.VISIBLE

                        holder.itemView.layoutManifest.setBackgroundResource(R.drawable.bg_radius_bottom_white_4)

                        holder.itemView.layoutManifest.findViewById<LinearLayout>(R.id.manifest_item).setBackgroundResource(R.drawable.bg_radius_bottom_white_4)
                    }
                    else -> {
                        // Both branches set every styled property because a recycled holder may
                        // still carry the last-row styling.
                        holder.itemView.layoutManifest.findViewById<View>(R.id.line).visibility = View.VISIBLE
                        holder.itemView.area.visibility = View.GONE

                        holder.itemView.layoutManifest.setBackgroundResource(R.color.colorWhite)
                        holder.itemView.layoutManifest.findViewById<LinearLayout>(R.id.manifest_item).setBackgroundResource(R.color.colorWhite)
                    }
                }
                // the first two rows are the title and the order summary
                bindManifest(holder.itemView, manifestList.get(position - 2))
            }
        }
        if (holder is OrderViewHolder) {
            bindOrderNumbers(holder.itemView, mainResponse.orderNumberResponse)
        }
    }

    /**
     * Expects a non-null itemView and sets all listeners again on each bind, which replaces the
     * ones from an earlier binding of a recycled view.
     */
    private fun bindOrderNumbers(itemView: View?, response: TGOrderNumberResponse?) {

        itemView!!.lLAllManifest.setOnClickAction {

            TGMenifestActivity.openManifest(0)
        }

        // Reads the shared manifest list rather than the response argument, so this row changes
        // when setManifestListResponse triggers a rebind.
        if (!CommonTools.isListEmpty(mainResponse.manifestListResponse)) {
            itemView.tvNoManifest.visibility = View.GONE
        } else {
            itemView.tvNoManifest.visibility = View.VISIBLE
        }

        itemView.lLOrderTitle.setOnClickAction {
            TGOrderActivity.startWithTab(0)
        }

        // rlDaiTiHuo opens tab 2 and rlDaiFenjian opens tab 1, so the tab order differs from the
        // view order here.
        itemView.rlDaiTiHuo.setOnClickAction {
            TGOrderActivity.startWithTab(2)
        }

        itemView.rlDaiFenjian.setOnClickAction {
            TGOrderActivity.startWithTab(1)
        }

        // With a null response the two badges are left as they were, including values from a
        // previous binding.
        response?.let {
            setNumberText(itemView.tvNumberLeft, it.payNum)
            setNumberText(itemView.tvNumberRight, it.deliveryNum)
        }
    }

    inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Without information the header keeps its inflated or previously bound text.
         */
        fun bindInformation() {

            if (mainResponse.informationResponse == null) {
                return
            }
            val information = mainResponse.informationResponse!!
            if (!TextUtils.isEmpty(information.remark)) {
                itemView.tvPS.visibility = View.VISIBLE
                itemView.tvPS.text = information.remark
            } else {
                itemView.tvPS.visibility = View.GONE
            }

            // The month line is only written when all three values are present; otherwise
            // tvMonthResult keeps its earlier text.
            bindMonthResult(information.monthOrderSum, information.monthSumPrice, information.monthProfitSum)

            itemView.tvSalePriceTotal.text = CommonTools.formatDecimal(information.todaySumPrice, 2)
            itemView.tvOrderTotal.text = information.todayOrderSum.toString()
            itemView.tvCommissionTotal.text = CommonTools.formatDecimal(information.todayProfitSum, 2)
        }

        private fun bindMonthResult(orderNum: String?, money: Double?, income: Double?) {

            if (orderNum != null && money != null && income != null) {
                itemView.tvMonthResult.text = formatMonthSummary(orderNum, money, income)
            }
        }

        /**
         * Joins a fixed label, the order count and two amounts rounded to 2 decimals, separated by
         * two spaces, for example label, then 订单 12, then 团购额 ¥ with the formatted money.
         */
        fun formatMonthSummary(orderNum: String, money: Double, income: Double): String {

            var ordersInfo = ""
            ordersInfo += "本月数据："
            ordersInfo += "订单 " + orderNum
            ordersInfo += "  团购额 ¥" + CommonTools.formatDecimal(money, 2)
            ordersInfo += "  收入 ¥" + CommonTools.formatDecimal(income, 2)
            return ordersInfo
        }
    }

    /**
     * The click handler reads storeOrderId when the row is tapped and passes it to
     * ManifestDetailActivity in a Bundle under the key from getKey().
     */
    private fun bindManifest(itemView: View, manifestListResponse: TGManifestListResponse?) {

        itemView.setOnClickAction {

            val bundle = Bundle()
            bundle.putLong(ManifestDetailActivity.getKey(), manifestListResponse!!.storeOrderId)
            ActivityManager.getInstance().jumpToActivity(ManifestDetailActivity::class.java, false, bundle)
        }

        if (manifestListResponse != null) {
            // The pending count and SKU figures and the images are set for every status, before
            // the status-specific state is applied.
            itemView.layoutManifest.setPendingSummary(manifestListResponse.count, manifestListResponse.skuNum)
            itemView.layoutManifest.showImages(manifestListResponse.pic)
            // Only status 1 shows the acceptable state; any other value shows the accepted state
            // with the received figures, as ManifestListAdapter does.
            if (manifestListResponse.status == 1) {
                itemView.layoutManifest.showAcceptable()
            } else {
                itemView.layoutManifest.setReceivedSummary(manifestListResponse.countStore, manifestListResponse.skuNumStore)
                itemView.layoutManifest.showAccepted()
            }
        }
    }

    inner class NeedAcceptanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Two fixed rows plus one per manifest, so an empty list also gives 2.
     */
    override fun getItemCount(): Int {
        val manifestList = mainResponse.manifestListResponse
        return if (manifestList == null) 2 else manifestList.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {

            0 -> mTitle
            1 -> mOrder
            else -> mNeedAcceptance
        }
    }

    fun getMainResponse(): TGMainResponse {
        return mainResponse
    }

    /**
     * Caps the badge display: 0 hides it, 1 to 99 shows the number, and any larger value such as
     * 150 shows 99+; a negative value is shown as it is.
     */
    fun setNumberText(textView: TextView, number: Int) {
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

}
