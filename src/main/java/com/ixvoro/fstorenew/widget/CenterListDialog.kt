/*
 * Shows a centred dialog listing items that arrive as a JSON string under the "list" argument,
 * with an optional title. onViewCreated decodes the JSON into ItemModel objects and hands them to
 * ItemAdapter. Each ItemViewHolder renders an item's name, with a colour that depends on whether
 * the item is enabled. Tapping an enabled item calls OnItemSelectedListener and closes the dialog.
 * The cancel button calls onCancel, and closing fires OnDismissListener.
 */
package com.ixvoro.fstorenew.widget

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.setOnClickAction
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.view_center_list_dialog.*
import kotlinx.android.synthetic.main.view_center_list_dialog_item_layout.view.*

class CenterListDialog : DialogFragment() {

    private var listener: OnItemSelectedListener? = null
    private var dismissListener: OnDismissListener? = null
    private var title: String? = null

    private var adapter: ItemAdapter? = null

    // This is read once in onCreateView, so it must be set before the view is created. By default,
    // outside taps do not cancel the dialog.
    private var canceledOnTouchOutside: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.view_center_list_dialog, container, true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the layout's own background and shape show.
        dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // Without a "list" argument nothing gets bound: the title and list stay as inflated, and
        // the cancel button has no action.
        if(args != null && args.containsKey("list")){

            if(!TextUtils.isEmpty(title)){
                tvTitle!!.text = title
                llTitle!!.visibility = View.VISIBLE
            }else{
                llTitle!!.visibility = View.GONE
            }

            // Decodes a JSON array into ItemModel objects; Gson writes fields directly, so the
            // private enabled flag can come from the JSON.
            val list = GsonHelper.getGson().fromJson<List<ItemModel>>(args.getString("list"), object : TypeToken<List<ItemModel>>(){}.type)
            adapter =  ItemAdapter(list)
            rvContent!!.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
            rvContent!!.adapter = adapter
            // cap the list height when there are many items
            if(list.size > 5){
                val layoutParams = rvContent!!.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = CommonTools.dpToPx(200f)
                rvContent!!.layoutParams = layoutParams
            }
            // This only notifies the listener; closing the dialog is left to the listener.
            cancel.setOnClickAction {
                listener?.onCancel()
            }
        }
    }

    // This must be called before the view is created, because onViewCreated reads it once.
    fun setTitle(title: String){
        this.title = title
    }

    // Allowing state loss avoids the exception dismiss would throw once the activity's state has
    // been saved.
    fun dismissSafely(){
        this.dismissAllowingStateLoss()
    }

    fun setListener(listener: OnItemSelectedListener){
        this.listener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismissed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnItemSelectedListener{
        fun onItemSelected(item: ItemModel)
        fun onCancel()
    }

    interface OnDismissListener{
        fun onDismissed()
    }

    class ItemModel{
        var name: String?= null
        var itemId: Long = 0
        var code: String?= null
        /**
         * Defaults to true, so items whose JSON omits the flag can be selected.
         */
        private var enabled: Boolean = true

        fun isEnabled(): Boolean {
            return enabled
        }

        override fun toString(): String {
            return "ItemModel{" +
                    "name='" + name + '\'' +
                    ", id=" + itemId +
                    ", code='" + code + '\'' +
                    '}'
        }
    }

    // The items!! in onBindViewHolder holds because getItemCount returns 0 for a null list, so
    // bind is never reached.
    inner class ItemAdapter(private var items: List<ItemModel>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@CenterListDialog.activity).inflate(R.layout.view_center_list_dialog_item_layout, parent, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if(holder is ItemViewHolder){
                holder.bind(items!![position])
            }
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private var item: ItemModel? = null
        /**
         * The click action is replaced on every bind and captures the current item, so a recycled
         * row reports the item it now shows.
         */
        fun bind(item: ItemModel?){
            if(item != null){
                this.item = item
                itemView.tvName!!.text = item.name
                // Enabled state sets the text color. The click handler below ignores disabled
                // items.
                if(!item.isEnabled()){
                    itemView.tvName!!.setTextColor(CommonTools.getColor2(R.color.item_text_gray))
                }else{
                    itemView.tvName!!.setTextColor(CommonTools.getColor2(R.color.color275Blue))
                }
                itemView.tvName.setOnClickAction {
                    // Disabled items ignore taps and leave the dialog open; a selection closes it
                    // while allowing state loss.
                    if (listener != null && item.isEnabled()) {
                        listener!!.onItemSelected(item)
                        this@CenterListDialog.dismissAllowingStateLoss()
                    }
                }
            }
        }
    }
}
