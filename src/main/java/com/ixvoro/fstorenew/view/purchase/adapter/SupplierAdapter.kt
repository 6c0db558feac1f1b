/*
 * Shows suppliers as selectable rows in a RecyclerView and hands the tapped one to the
 * purchase-add screen. The adapter keeps its own list, which setSuppliers replaces as a whole.
 * Each bound row shows the supplier name and a check mark driven by isCheck. Tapping a row stores
 * that supplier as JSON in a Bundle under the companion's key and jumps to PurchaseAddActivity,
 * which can read it back with the same key.
 */
package com.ixvoro.fstorenew.view.purchase.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.SupplierListResponse.Supplier
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.purchase.PurchaseAddActivity

class SupplierAdapter(private val context: Context) : RecyclerView.Adapter<SupplierAdapter.SupplierViewHolder>() {

    inner class SupplierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    val suppliers = mutableListOf<Supplier>()

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list are not
     * seen, then redraws every row.
     */
    fun setSuppliers(suppliers: List<Supplier>) {
        this.suppliers.clear()
        this.suppliers.addAll(suppliers)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SupplierViewHolder, position: Int) {
        val supplier = suppliers[position]
        holder.itemView.findViewById<TextView>(ViewIds.tv_name).text = supplier.supplierName
        holder.itemView.findViewById<LinearLayout>(ViewIds.ll_base).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                // The JSON is built with GsonHelper's shared Gson and stored under
                // getSupplierKey(), so a reader must use the same key to find it.
                bundle.putString(getSupplierKey(), GsonHelper.getGson().toJson(suppliers[position]))
                ActivityManager.getInstance().jumpToActivity(PurchaseAddActivity::class.java, true, bundle)
            }

        })

        // Both branches set the visibility because a recycled row keeps whatever check state it
        // last showed.
        if (supplier.isCheck) {
            holder.itemView.findViewById<ImageView>(ViewIds.img_check).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(ViewIds.img_check).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupplierViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.type_choose_item, parent, false)
        return SupplierViewHolder(view)
    }

    override fun getItemCount(): Int {
        return suppliers.size
    }

    companion object {
        /**
         * The only Bundle key used for the selected supplier; the sender here and any reader must
         * agree on it.
         */
        private var supplierKey = "supplier"
        fun getSupplierKey() = supplierKey
    }

}
