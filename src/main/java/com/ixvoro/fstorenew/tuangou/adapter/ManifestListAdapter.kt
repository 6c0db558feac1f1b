/*
 * Shows a list of manifests, one card per TGManifestListResponse, each styled by its status and
 * opening ManifestDetailActivity with its storeOrderId when tapped. The list lives in items:
 * setItems replaces it, addItems appends to it and clearItems empties it, each followed by a full
 * redraw, and getItems hands out that same list. Binding fills the title strip and the
 * TGManifestLayout with either the pending or the received totals, then adds the push time and
 * pictures.
 */
package com.ixvoro.fstorenew.tuangou.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.tuangou.TGManifestListResponse
import com.ixvoro.fstorenew.tuangou.ManifestDetailActivity
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.widget.TGManifestLayout

class ManifestListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every row; it changes only through setItems, addItems and clearItems, each
     * of which notifies the view.
     */
    private val items: MutableList<TGManifestListResponse> = mutableListOf()

    class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemViewHolder is the only holder factory, and it ignores
        // viewType.
        bindItemViewHolder(holder as ItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItems(): List<TGManifestListResponse> {
        return items
    }

    fun setItems(list: List<TGManifestListResponse>) {
        // Clearing first and then adding means the single notifyDataSetChanged inside addItems
        // covers both steps.
        items.clear()
        addItems(list)
    }

    fun addItems(list: List<TGManifestListResponse>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tg_manifest, parent, false)
        return ItemViewHolder(view)
    }

    fun bindItemViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.setOnClickAction {
            val bundle = Bundle()
            // The order id is passed under the key from ManifestDetailActivity.getKey; the click
            // captures item rather than position.
            bundle.putLong(ManifestDetailActivity.getKey(), item.storeOrderId)
            ActivityManager.getInstance().jumpToActivity(ManifestDetailActivity::class.java, false, bundle)
        }
        val view = holder.itemView
        if (view != null) {
            // Status 1 gets the pending style with the ordered totals count and skuNum; every
            // other status gets the received style with countStore and skuNumStore.
            if (item.status == 1) {
                bindPendingState(view)
                view.findViewById<TGManifestLayout>(R.id.viewManifest)!!.setPendingSummary(item.count, item.skuNum)
            } else {
                bindReceivedState(view)
                view.findViewById<TGManifestLayout>(R.id.viewManifest)!!
                    .setReceivedSummary(item.countStore, item.skuNumStore)
            }
            view.findViewById<TGManifestLayout>(R.id.viewManifest).showData(item.pushTimeStr)
            view.findViewById<TGManifestLayout>(R.id.viewManifest).showImages(item.pic)
        }

    }

    fun bindPendingState(view: View) {
        view.findViewById<TextView>(R.id.tvManifestTitle).text = "待验收"
        // Text color and background are set on every bind, because a recycled view may still carry
        // the received style.
        view.findViewById<TextView>(R.id.tvManifestTitle).setTextColor(CommonTools.getColor2(R.color.color_tg_text_primary))
        view.findViewById<View>(R.id.viewTitle).setBackgroundResource(R.drawable.bg_radius_right_yellow_2)
        view.findViewById<TGManifestLayout>(R.id.viewManifest).showAcceptable()
    }

    fun bindReceivedState(view: View) {
        view.findViewById<TextView>(R.id.tvManifestTitle).text = "已验收"
        view.findViewById<View>(R.id.viewTitle).setBackgroundResource(R.drawable.bg_radius_right_gray_2)
        view.findViewById<TextView>(R.id.tvManifestTitle).setTextColor(CommonTools.getColor2(R.color.colorSix6Gray))
        view.findViewById<TGManifestLayout>(R.id.viewManifest).showAccepted()
    }
}
