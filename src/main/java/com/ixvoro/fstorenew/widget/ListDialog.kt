/*
 * Shows a dialog with an optional title and a scrolling list of items read from a JSON string
 * stored under the "list" argument. setTitle and setListener should be called before the view is
 * created, because onViewCreated reads the title and row clicks read the listener. onViewCreated
 * parses the JSON with Gson through ItemListToken and hands the list to ItemAdapter, which binds
 * each row through ItemViewHolder. Tapping an enabled row passes its ItemModel to the
 * ItemSelectListener and then dismisses the dialog. Without a "list" argument, neither the title
 * nor the list is filled in.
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
import android.widget.TextView
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.setOnClickAction
import com.google.gson.reflect.TypeToken

class ListDialog : DialogFragment() {

    private var adapter: ItemAdapter? = null
    private var title: String? = null
    private var listener: ItemSelectListener? = null
    private var dismissListener: DismissListener? = null
    private var canceledOnTouchOutside: Boolean = false

    fun setTitle(title: String) {
        this.title = title
    }

    fun setListener(iSelectedListener: ItemSelectListener) {
        this.listener = iSelectedListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.view_list_dialog, container, true)
        // This runs in onCreateView, before the fragment's view becomes the dialog's content,
        // which requestWindowFeature requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the layout's own background visible.
        dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
        // The dialog's outside-touch behaviour follows the canceledOnTouchOutside field, which
        // starts as false.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null && args.containsKey("list")) {
            // A null or empty title hides the whole title row instead of showing a blank one.
            if (!TextUtils.isEmpty(title)) {
                view.findViewById<TextView>(ViewIds.tvTitle).text = title
                view.findViewById<LinearLayout>(ViewIds.llTitle).visibility = View.VISIBLE
            } else {
                view.findViewById<LinearLayout>(ViewIds.llTitle).visibility = View.GONE
            }
            val itemListStr: String? = args.getString("list")
            // The TypeToken subclass carries the full List<ItemModel> type, which a plain class
            // literal would lose to erasure.
            val list: List<ItemModel> = GsonHelper.getGson().fromJson<List<ItemModel>>(
                itemListStr,
                ItemListToken().type
            )
            adapter = ItemAdapter(list)

            view.findViewById<RecyclerView>(ViewIds.rvContent)
                .setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
            view.findViewById<RecyclerView>(ViewIds.rvContent).setAdapter(adapter)

            // With more than five items, the list is fixed at 200dp so it scrolls; for example, 6
            // items give a 200dp list, and 5 keep the layout's height. The cast assumes the
            // RecyclerView sits in a LinearLayout.
            if (list.size > 5) {
                val params = view.findViewById<RecyclerView>(ViewIds.rvContent)
                    .getLayoutParams() as LinearLayout.LayoutParams
                params.height = CommonTools.dpToPx(200f)
                view.findViewById<RecyclerView>(ViewIds.rvContent).setLayoutParams(params)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * After the normal dismiss handling, the optional dismissListener is notified.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (dismissListener != null) {
            dismissListener!!.onDismiss3()
        }
    }

    inner class ItemAdapter(private var items: List<ItemModel>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView: View = LayoutInflater.from(activity)
                .inflate(R.layout.view_list_dialog_item_layout, parent, false)
            return ItemViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ItemViewHolder) {
                holder.bind(items!![position])
            }
        }

        override fun getItemCount(): Int {
            // A null list counts as zero rows, so nothing is bound.
            return if (items == null) 0 else items!!.size
        }
    }

    /**
     * Gson fills the fields by name. A JSON object without "enabled" keeps the default true, and
     * code only appears in toString.
     */
    class ItemModel {
        var name: String? = null
        var id: Long = 0
        val isEnabled: Boolean
            get() = enabled

        private var enabled: Boolean = true
        private var code: String? = null

        override fun toString(): String {
            return "ItemModel{" +
                    "name='" + name + '\'' +
                    ", id=" + id +
                    ", code='" + code + '\'' +
                    '}'
        }
    }

    /**
     * 内部类 ItemViewHolder 表示 RecyclerView 中的子项视图的容器。
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var item: ItemModel? = null

        fun bind(itemModel: ItemModel?) {
            // A null model returns early and leaves the row's views unchanged.
            if (itemModel == null) {
                return
            }
            item = itemModel
            itemView.findViewById<TextView>(ViewIds.tvName).setText(itemModel.name)
            // Here the enabled flag picks the text colour; the click handler below ignores
            // disabled items.
            if (!itemModel.isEnabled) {
                itemView.findViewById<TextView>(ViewIds.tvName)
                    .setTextColor(CommonTools.getColor2(R.color.item_text_gray))
            } else{
                itemView.findViewById<TextView>(ViewIds.tvName)
                    .setTextColor(CommonTools.getColor2(R.color.color275Blue))
            }
            // The handler captures this bind's itemModel, so each recycled row reports the item it
            // currently shows.
            itemView.findViewById<TextView>(ViewIds.tvName).setOnClickAction {
                if (listener != null && itemModel.isEnabled) {
                    listener!!.onItemSelected(itemModel)
                    // The dialog closes only after the listener has handled the selection.
                    // dismissAllowingStateLoss also works after the host's state is saved.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    interface ItemSelectListener {
        fun onItemSelected(itemModel: ItemModel)
    }

    interface DismissListener {
        fun onDismiss3()
    }

    /**
     * Subclassing TypeToken records List<ItemModel> so Gson can rebuild the list's element type.
     */
    class ItemListToken : TypeToken<List<ItemModel>>() {}
}
