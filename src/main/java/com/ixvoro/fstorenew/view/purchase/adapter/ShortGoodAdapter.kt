/*
 * Shows shortcut goods by name and hands the tapped good to the add-purchase screen. The tapped
 * model is serialized to JSON with Gson and put in a Bundle under searchKey before the screen
 * opens, so it travels as a string.
 */
package com.ixvoro.fstorenew.view.purchase.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.ShortcutSkuListResponse
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.purchase.PurchaseAddActivity

/**
 * 快捷商品列表适配器
 */
class ShortGoodAdapter(private val context: Context) : RecyclerView.Adapter<ShortGoodAdapter.ShortGoodViewHolder>() {


    private val items = mutableListOf<ShortcutSkuListResponse>()


    /**
     * The adapter keeps its own list and copies the entries into it, so later changes to newItems
     * itself are not shown.
     */
    fun setItems(newItems: List<ShortcutSkuListResponse>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ShortGoodViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortGoodViewHolder {
        return ShortGoodViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_short_good, parent, false))
    }

    class ShortGoodViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        fun bind(model: ShortcutSkuListResponse) {

            // A null or empty name sets an empty text explicitly, so a recycled row does not keep
            // the previous good's name.
            if(!TextUtils.isEmpty(model.skuName)){
                itemView.findViewById<TextView>(ViewIds.titleTv).text = model.skuName
            }else{
                itemView.findViewById<TextView>(ViewIds.titleTv).text = ""
            }

            // Each bind installs a listener tied to the current model, replacing the one from the
            // row's earlier use.
            itemView.setOnClickListener(ShortGoodClickListener(model))
        }

        class ShortGoodClickListener(private val response: ShortcutSkuListResponse) : View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                val json = GsonHelper.getGson().toJson(response)
                bundle.putString(searchKey,json)
                ActivityManager.getInstance().jumpToActivity(PurchaseAddActivity::class.java,true,bundle)
            }
        }


    }


    override fun getItemCount(): Int {
        return items.size
    }

    companion object {
        /**
         * Bundle key for the JSON of the tapped good; it differs from
         * PurchaseNoCodeSearchAdapter's key, so the two origins use separate keys.
         */
        val searchKey = "shortGood"
    }
}
