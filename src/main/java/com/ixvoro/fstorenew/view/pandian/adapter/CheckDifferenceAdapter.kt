/*
 * Lets the user correct counted quantities for goods whose count differs from stock, using the
 * models supplied through loadModels. The list has a header row with a "no difference" action at
 * position 0, one editable row per model, and a remark input as the last row. Each edit writes the
 * new count into its model, redraws that row's difference and reports fresh totals through
 * onCountChanged. The caller reads the typed remark from remark and handles the header action
 * through onNoDiffClick.
 */
package com.ixvoro.fstorenew.view.pandian.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.pandian.helper.DiffTextStyler
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager
import com.ixvoro.fstorenew.widget.PlusOrLowerView

class CheckDifferenceAdapter(private val context: Context) : CheckSearchAdapter<RecyclerView.ViewHolder>(context) {

    /**
     * Overwritten on every change in the remark footer; stays null until the user types there.
     */
    var remark: String? = null

    /**
     * Receives the pair (total quantity difference, total amount difference) after each edit of a
     * count.
     */
    var onCountChanged: ((Pair<Long, Double>) -> Unit)? = null

    var onNoDiffClick: (() -> Unit)? = null

    /**
     * Rows are the CheckSearchSingleGoodsModel objects from getDiffItems; edits change
     * currentStock on these objects directly.
     */
    override fun loadModels() = StockCheckManager.instance.getDiffItems()

    fun getModelList(): List<CheckSearchSingleGoodsModel> = models

    /**
     * Sums currentStock - stockbefore over all models, for example 5 vs 3 and 2 vs 4 give 2 + (-2)
     * = 0. For the amount, each row's difference times costprice is multiplied at scale 9, passed
     * through truncateToCents and then added at scale 2.
     */
    fun computeDiffTotals(): Pair<Long, Double> {
        var totalCount = 0L
        var totalAmount = 0.0
        for (model in models) {
            totalCount += (model.currentStock - model.stockbefore)
            totalAmount = CommonTools.addMoney(
                totalAmount,
                CommonTools.truncateToCents(
                    CommonTools.multiplyMoney(
                        (model.currentStock - model.stockbefore).toDouble(),
                        model.costprice, 9
                    )
                ), 2
            )
        }
        return Pair(totalCount, totalAmount)
    }

    init {
        onCountChanged?.invoke(computeDiffTotals())
    }

    /**
     * View types come from getItemViewType: 0 is the header, 1 a difference row, and anything else
     * the remark footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> BottomViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_check_difference_head, parent, false)
        )
        1 -> DiffViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_check_difference, parent, false)
        )
        else -> RemarkViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_check_difference_bottom, parent, false)
        )
    }

    /**
     * Adds two rows for the header and the remark footer, so an empty model list still shows both.
     */
    override fun getItemCount() = models.size + 2

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DiffViewHolder) {
            val currentModel = models[position - 1]
            // Detaches the listener before the views are filled, so text changes made while
            // rebinding do not reach a listener, in particular the one left over from the model
            // this recycled holder showed before.
            holder.listener = null
            holder.itemView.findViewById<TextView>(ViewIds.tvGoodsName).text = currentModel.skuName
            holder.itemView.findViewById<PlusOrLowerView>(ViewIds.viewPlusOrLower).count = currentModel.currentStock.toInt()
            holder.itemView.findViewById<TextView>(ViewIds.tvStock).text =
                "库存：${currentModel.stockbefore}件"
            // The row shows the raw product from multiplyMoney, while computeDiffTotals sums
            // products that went through truncateToCents.
            showDiffNumber(
                holder,
                currentModel.currentStock - currentModel.stockbefore,
                CommonTools.multiplyMoney(
                    (currentModel.currentStock - currentModel.stockbefore).toDouble(),
                    currentModel.costprice, 9
                )
            )
            (holder.itemView.findViewById<PlusOrLowerView>(ViewIds.viewPlusOrLower)).setValueNullToZeroOnFocusLoose()
            // The listener is attached only after the views are filled, so only later edits write
            // into currentModel.
            holder.listener = object : DiffViewHolder.CountChangeListener {
                override fun onTextEdited(editable: Editable?) {
                    // Empty text or text that is not all digits counts as 0.
                    currentModel.currentStock = if (CommonTools.isNonEmptyDigits(editable?.toString())) editable.toString().toLong() else 0L
                    showDiffNumber(
                        holder,
                        currentModel.currentStock - currentModel.stockbefore,
                        CommonTools.multiplyMoney(
                            (currentModel.currentStock - currentModel.stockbefore).toDouble(),
                            currentModel.costprice, 9
                        )
                    )
                    // Recomputes the totals over every model on each text change.
                    onCountChanged?.invoke(computeDiffTotals())
                }
            }

        } else if (holder is BottomViewHolder) {
            // The header click only forwards to onNoDiffClick and has no effect when that callback
            // is null.
            holder.itemView.findViewById<LinearLayout>(ViewIds.llNoDiff).setOnClickAction {
                onNoDiffClick?.invoke()
            }
        }
    }

    /**
     * The TextWatcher is added once, when the holder is created, and forwards to whatever listener
     * the current bind set. This way recycled holders never collect extra watchers.
     */
    class DiffViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var listener: CountChangeListener? = null

        init {

            val textChanger = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    listener?.onTextEdited(s)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            itemView.findViewById<PlusOrLowerView>(ViewIds.viewPlusOrLower).setMinValue(0)
            itemView.findViewById<PlusOrLowerView>(ViewIds.viewPlusOrLower).getCountEditText().addTextChangedListener(textChanger)
        }

        interface CountChangeListener {
            fun onTextEdited(editable: Editable?)
        }
    }

    /**
     * Declared inner so that its watcher can write the outer adapter's remark.
     */
    inner class RemarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val textChanger = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    remark = s?.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }

            itemView.findViewById<EditText>(ViewIds.etRemark)
                    .addTextChangedListener(textChanger)
        }
    }

    class BottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shared by the initial bind and by each edit, so both draw the difference the same way.
     */
    private fun showDiffNumber(holder: DiffViewHolder, diffCount: Long, diffAmount: Double) {
        DiffTextStyler.setDiffText(diffCount, diffAmount, holder.itemView.findViewById<TextView>(
            ViewIds.tvNumber))

    }

    // 0: header, 1: difference row, 2: remark footer
    override fun getItemViewType(position: Int) = when (position) {
        0 -> 0
        // The remark footer comes right after the last model: with 3 models, position 0 is the
        // header, positions 1 to 3 are rows and position 4 is the remark.
        models.size + 1 -> 2
        else -> 1
    }
}
