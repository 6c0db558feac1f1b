/*
 * Lists search results for goods without a code, each row showing the name and the cost price.
 * Tapping a row serializes that item to JSON with Gson and opens the add-purchase screen with the
 * JSON in a Bundle under searchKey, so the item passes between screens as a string.
 */
package com.ixvoro.fstorenew.view.purchase.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.PurchaseQueryNoCodeItem
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.purchase.PurchaseAddActivity

class PurchaseNoCodeSearchAdapter(private val context: Context) : RecyclerView.Adapter<PurchaseNoCodeSearchAdapter.NoCodeViewHolder>() {
    private val items = mutableListOf<PurchaseQueryNoCodeItem>()

    /**
     * Replaces the whole list and redraws every row; an empty list clears the results.
     */
    fun setItems(newItems: List<PurchaseQueryNoCodeItem>){
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: NoCodeViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoCodeViewHolder {
        return NoCodeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_no_code_search, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }



    class NoCodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: PurchaseQueryNoCodeItem) {
            itemView.findViewById<TextView>(ViewIds.skuName).text = item.skuName
            itemView.findViewById<TextView>(ViewIds.skuPrice).text = "¥"+item.costPrice
            // A fresh listener holding this row's item is set on each bind, so a recycled row
            // opens the item it currently shows.
            itemView.setOnClickListener(NoCodeItemClickListener(item))
        }

        class NoCodeItemClickListener(private val item: PurchaseQueryNoCodeItem): View.OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                val json = GsonHelper.getGson().toJson(item)
                bundle.putString(searchKey,json)
                ActivityManager.getInstance().jumpToActivity(PurchaseAddActivity::class.java,true,bundle)
            }
        }
    }

    companion object {
        /**
         * Bundle key for the serialized item. It differs from ShortGoodAdapter's key, so the two
         * sources store their JSON under different names.
         */
        val searchKey = "noCodeSearch"
    }
}
