/*
 * Shows the goods already recorded in a stock check as editable rows, with the list taken from
 * StockCheckManager's checked items through loadModels. Each bind fills one row and wires its
 * PlusOrLowerView count and its etCount text back into currentStock of the model at that position.
 * Deleting a row asks for confirmation first, then removes the model, hands it to
 * StockCheckManager.addSavedItem and passes it to onDeleteListener. The scan preview is released
 * while the dialog is open and restarted when it closes, so mContext must be an
 * InventoryCheckActivity.
 */
package com.ixvoro.fstorenew.view.pandian.adapter

import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager
import com.ixvoro.fstorenew.view.pandian.view.InventoryCheckActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.PlusOrLowerView

class InventoryCheckAdapter(context: Context) : CheckSearchAdapter<InventoryCheckAdapter.ItemViewHolder>(context) {
    override fun loadModels(): MutableList<CheckSearchSingleGoodsModel> = StockCheckManager.instance.getCheckedItems()
    var onDeleteListener: ((CheckSearchSingleGoodsModel) -> Unit)? = null
    var onCountChanged: (()->Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_inventory_check, parent, false))
    }

    override fun getItemCount(): Int {
        // A null model list gives zero rows rather than failing.
        return models?.count() ?: 0
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Replaced on every bind, so it always writes into the model at the position bound most
         * recently.
         */
        var onTextChangedListener: ((CharSequence) -> Unit)? = null

        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                itemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            (itemView.findViewById(R.id.etCount) as EditText).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                // Forwards each edit of the count field to the current listener; while the
                // listener is null, edits are dropped.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    onTextChangedListener?.invoke(s)
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
        }
    }

    /**
     * Records the item through the manager, then redraws every row, because the recorded state may
     * affect any of them.
     */
    fun setItemChecked(keepNewStock: Boolean, model: CheckSearchSingleGoodsModel) {
        StockCheckManager.instance.recordItem(keepNewStock, model)
        notifyDataSetChanged()
    }

    /**
     * An empty list changes nothing and skips the redraw; otherwise the items are appended after
     * the existing rows.
     */
    fun addItems(list: List<CheckSearchSingleGoodsModel>) {
        if (!CommonTools.isListEmpty(list)) {
            models!!.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Clears before appending, so the rows shown afterwards are exactly the given list.
     */
    fun replaceItems(list: List<CheckSearchSingleGoodsModel>) {
        models!!.clear()
        addItems(list)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        Log.i(InventoryCheckActivity.tag, "onBind")
        // Cleared before the fields are filled, so text set while binding cannot write into the
        // model of an earlier position held by a reused holder.
        holder.onTextChangedListener = null
        holder.itemView?.run {
            (findViewById<View>(ViewIds.tvSkuName) as TextView).text = models!![position].skuName
            (findViewById<View>(ViewIds.tvSinglePrice) as TextView).text = "单价：¥" + CommonTools.formatMoneyTruncated(models!![position].costprice)
            (findViewById<View>(ViewIds.tvNumber) as TextView).text = "数量："
            (findViewById<View>(ViewIds.plusView) as PlusOrLowerView).count = models!![position].currentStock.toInt()
            (findViewById<View>(ViewIds.plusView) as PlusOrLowerView).setCountChangeListener(CountChangeListener(this, this@InventoryCheckAdapter, position))
            (findViewById<View>(ViewIds.plusView) as PlusOrLowerView).setValueNullToZeroOnFocusLoose()

            // Uses the position captured at bind time, which is why later rows are rebound after a
            // removal.
            findViewById<ImageView>(ViewIds.ivDelete).setOnClickListener {
                showDeleteDialog(position)
            }

            //为最后一个item设置bottom view
            if (position == models!!.size - 1) {
                // Only the last row shows the bottom view and hides its divider; with 3 items,
                // position 2 gets this branch.
                findViewById<View>(ViewIds.bottomView).visibility = View.VISIBLE
                findViewById<View>(ViewIds.bottomLine).visibility = View.GONE
            } else {
                findViewById<View>(ViewIds.bottomView).visibility = View.GONE
                findViewById<View>(ViewIds.bottomLine).visibility = View.VISIBLE
            }
        }
        // Digit-only text is stored as the new stock and anything else stores 0; for example "12"
        // gives 12 and "" gives 0.
        holder.onTextChangedListener = {
            if (CommonTools.isNonEmptyDigits(it.toString())) {
                models!![position].currentStock = it.toString().toLong()
            } else {
                models!![position].currentStock = 0
            }
        }
    }

    /**
     * Reads the count back from the row's PlusOrLowerView rather than getting it as a parameter.
     */
    class CountChangeListener(val view: View, val adapter: InventoryCheckAdapter, val position: Int) : PlusOrLowerView.CountChangeListener {
        override fun onCountChanged() {
            super.onCountChanged()
            adapter.models!![position].currentStock = (view.findViewById<View>(ViewIds.plusView) as PlusOrLowerView).count.toLong()
            // Only changes made through the plus/minus control notify onCountChanged; typed text
            // only updates the model.
            adapter.onCountChanged?.invoke()
        }

    }

    private fun showDeleteDialog(position: Int) {
        val dialog = AlertDialog(mContext, "是否从列表中删除该商品？", "取消", "删除", object : AlertDialog.ButtonListener {
            override fun onSure() {
                // removeAt returns the removed model, which is then passed to the manager and the
                // listener.
                val result = models!!.removeAt(position)
                notifyItemRemoved(position)
                // With 5 rows, removing index 3 leaves size 4, so row 3 is rebound; removing index
                // 4 makes position equal to size and skips the rebind.
                if (position != models!!.size) { // 如果移除的是最后一个，忽略，否则，后面的item会补位，导致第5条补到第4条的位置
                    notifyItemRangeChanged(position, models!!.size - position)
                }
                StockCheckManager.instance.addSavedItem(result)
                onDeleteListener?.invoke(result)
            }

            override fun onCancel() {
            }
        })
        dialog.setOnDismissListener(object : AlertDialog.DismissListener {
            override fun onDismiss() {
                (mContext as InventoryCheckActivity).startShotPreview()
            }

        })
        // The scan preview is released once the dialog is shown and restarted by the dismiss
        // listener above.
        dialog.show()
        (mContext as InventoryCheckActivity).releaseScanPreview()
    }
}
