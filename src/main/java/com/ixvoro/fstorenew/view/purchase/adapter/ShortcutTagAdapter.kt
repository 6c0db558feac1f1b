/*
 * Shows shortcut tags as a single-selection list. The selected flag lives on each
 * ShortcutListResponse model, and binding styles each row from that flag. A tap clears the flag on
 * every item, sets it on the tapped one, rebinds all rows and then tells the optional listener
 * which item was chosen. setItems keeps whatever selected flags the incoming models already carry.
 */
package com.ixvoro.fstorenew.view.purchase.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.ShortcutListResponse

class ShortcutTagAdapter(val context: Context) : RecyclerView.Adapter<ShortcutTagAdapter.ShortcutTagViewHolder>() {

    interface OnTagSelectListener{
        fun onTagSelected(item: ShortcutListResponse)
    }

    /**
     * Public, so callers can read the models and their selected flags directly.
     */
    val items = mutableListOf<ShortcutListResponse>()

    /**
     * Optional; when null, a tap still changes the selection, but no callback is made.
     */
    var listener : OnTagSelectListener? = null

    fun setItems(newItems: List<ShortcutListResponse>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ShortcutTagViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutTagViewHolder {
        return ShortcutTagViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_tag, parent, false))
    }

    /**
     * Inner so the click handler can reach the adapter's items, listener, context and
     * notifyDataSetChanged.
     */
    inner class ShortcutTagViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        fun bind(model: ShortcutListResponse) {

            if(!TextUtils.isEmpty(model.shortcutName)){
                itemView.findViewById<TextView>(ViewIds.tvTag).text = model.shortcutName
            }else{
                itemView.findViewById<TextView>(ViewIds.tvTag).text = ""
            }


            // Both branches set visibility and colors, since a recycled row may carry the other
            // state. The selected row gets the marker, blue text and a white background; the
            // others get a hidden marker, default text and an off-white background.
            if(model.isSelected){
                itemView.findViewById<View>(ViewIds.viewTag).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvTag).setTextColor(context.resources.getColor(R.color.color275Blue))
                itemView.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            }else{
                itemView.findViewById<View>(ViewIds.viewTag).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvTag).setTextColor(context.resources.getColor(R.color.colorTextDefault))
                itemView.setBackgroundColor(context.resources.getColor(R.color.colorF8White))
            }


            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clearing every flag first keeps at most one item selected. For example, if
                    // tag A is selected and B is tapped, A is reset, B is set, and the full redraw
                    // restyles both.
                    for (i in 0..(items.size - 1)) {
                        items[i].isSelected = false
                    }
                    model.isSelected = true
                    notifyDataSetChanged()
                    // The listener runs after the selection flags are updated, so it sees the new
                    // selection in items.
                    listener?.onTagSelected(model)
                }
            })
        }


    }


    override fun getItemCount(): Int {
        return items.size
    }
}
