/*
 * An editable RecyclerView list of purchase lines, where each row shows a name, a unit price, a
 * total and a count. Edits reach a per-row CountPriceWatcher, whose listener updates the model and
 * then posts notifyItemChanged with an Int payload. The three-argument onBindViewHolder turns that
 * payload into a partial field rewrite. The pending flags and focusedPosition are shared between
 * the row listeners, the focus handlers and postPendingNotifications. A PurchaseCounter event goes
 * out on EventBus when a good is added (0), when one is deleted (1), and after each partial rebind
 * (2).
 */
package com.ixvoro.fstorenew.view.purchase.adapter

import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.request.PurchaseGoodSubmitRequest
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.purchase.bean.PurchaseCounter
import com.ixvoro.fstorenew.view.purchase.pricewatch.CountPriceWatcher
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.PlusOrLowerView
import org.greenrobot.eventbus.EventBus

class PurchaseGoodAdapter(val context: Context) : RecyclerView.Adapter<PurchaseGoodAdapter.GoodViewHolder>() {

    /**
     * Payload codes read by the when in onBindViewHolder. Codes 4, 5 and 6 all lead to the same
     * bindAllFields call.
     */
    companion object {
        var PAYLOAD_PRICES = 1
            private set
        var PAYLOAD_TOTAL_COUNT = 2
            private set
        private var PAYLOAD_SINGLE_COUNT = 3
        var PAYLOAD_FULL_REBIND = 4
            private set
        var PAYLOAD_FULL_FOCUS = 5
            private set
        var PAYLOAD_FULL_ALL = 6
            private set
    }

    /**
     * Stays false while a bind is running. The focus-loss handlers check it, so focus changes
     * caused by rebinding (such as requestFocus in bindAllFields) do not schedule another notify.
     */
    var ready = false
        private set
    private val goods = mutableListOf<PurchaseGoodSubmitRequest>()
    /**
     * Set when a count or price edit could not be applied as typed. The row then needs a full
     * rebind on focus loss or in postPendingNotifications.
     */
    var pendingPrice = false
    var pendingTotal = false
    var pendingCount = false
    /**
     * Position of the row whose count or price field last gained focus, captured when that row was
     * bound. It is null until some field gains focus.
     */
    var focusedPosition: Int? = null

    /**
     * Returns the backing mutable list itself, so changes made through it are not notified to the
     * adapter.
     */
    fun getGoods() = goods

    fun setGoods(list: List<PurchaseGoodSubmitRequest>) {
        goods.clear()
        goods.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A new SKU, including the first good in an empty list, takes the given buynum and an amount
     * built from costprice times buynum, then goes to the top. An existing SKU ignores buynum, is
     * incremented by one and is moved to index 0. For example, costprice "2.50" with buynum 3
     * stores the two-decimal result of 2.5 × 3.0.
     */
    fun addGood(model: PurchaseGoodSubmitRequest, buynum: Int) {
        when {
            goods.size == 0 -> {
                model.buynum = buynum
                model.amount = CommonTools.formatDecimal(CommonTools.multiplyMoney(model.costprice.toDouble(), model.buynum.toDouble(), 2), 2)
                goods.add(0, model)
            }
            // Matched entries are removed through the iterator rather than through goods, which
            // avoids a ConcurrentModificationException. The contains check guarantees a match, so
            // addData is non-null at the !! below.
            goods.map { it.saleSkuId }.contains(model.saleSkuId) -> {
                var addData: PurchaseGoodSubmitRequest? = null
                val each = goods.iterator()
                while (each.hasNext()) {
                    val m = each.next()
                    if (model.saleSkuId == m.saleSkuId) {
                        // At the cap of 99999 the method returns early, with no notify and no
                        // PurchaseCounter event.
                        if (m.buynum == 99999) {
                            CommonTools.showToast("商品数量已经达到上限")
                            return
                        }
                        m.buynum++
                        m.amount = CommonTools.formatDecimal(CommonTools.multiplyMoney(m.costprice.toDouble(), m.buynum.toDouble(), 2), 2)
                        addData = m
                        each.remove()
                    }
                }
                goods.add(0, addData!!)
            }
            else -> {
                model.buynum = buynum
                model.amount = CommonTools.formatDecimal(CommonTools.multiplyMoney(model.costprice.toDouble(), model.buynum.toDouble(), 2), 2)
                goods.add(0, model)
            }
        }

        // Every position can shift after inserting at index 0, so the whole list is rebound.
        notifyDataSetChanged()
        EventBus.getDefault().post(PurchaseCounter(0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodViewHolder {
        return GoodViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_good_list, parent, false))
    }

    override fun onViewRecycled(holder: GoodViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * RecyclerView calls the three-argument overload below, which does all the binding, so this
     * one is left empty.
     */
    override fun onBindViewHolder(holder: GoodViewHolder, position: Int) {
    }

    override fun onBindViewHolder(holder: GoodViewHolder, position: Int, payloads: MutableList<Any>) {
        ready = false
        // Resetting lastCount makes the count fallback capture a fresh previous value for this
        // binding.
        holder.lastCount = -1
        // No payload means a full bind. The last row shows bottomView in place of the divider
        // line.
        if (payloads.size == 0) {
            if (position == goods.size - 1) {
                holder.itemView.findViewById<View>(ViewIds.bottomView).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(ViewIds.bottomLine).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(ViewIds.bottomView).visibility = View.GONE
                holder.itemView.findViewById<View>(ViewIds.bottomLine).visibility = View.VISIBLE
            }
            // 底部分割线使用软件绘制
            holder.itemView.findViewById<View>(ViewIds.bottomLine).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            holder.bind(goods[position], position)
        } else {
            // Only the first payload is read, although RecyclerView may merge payloads from
            // several pending changes into this list. A payload that is not an Int would throw
            // here.
            when (payloads[0] as Int) {
                PAYLOAD_PRICES -> {
                    bindPrices(holder, position)
                }
                PAYLOAD_TOTAL_COUNT -> {
                    bindTotalAndCount(holder, position)
                }
                PAYLOAD_SINGLE_COUNT -> {
                    bindSinglePriceAndCount(holder, position)
                }
                PAYLOAD_FULL_REBIND -> {
                    bindAllFields(holder, position)
                }
                PAYLOAD_FULL_FOCUS -> {
                    bindAllFields(holder, position)
                }
                PAYLOAD_FULL_ALL -> {
                    bindAllFields(holder, position)
                }

            }
            EventBus.getDefault().post(PurchaseCounter(2))
        }
        ready = true
    }

    /**
     * Takes focus onto the item view first, so that no field stays in editing, then writes
     * formatted total, unit price and count. The count is written as etCount text, whereas a full
     * bind sets countView.count.
     */
    fun bindAllFields(holder: GoodViewHolder, position: Int) {
        holder.itemView.requestFocus()
        holder.itemView.findViewById<EditText>(ViewIds.etTotalPrice).setText(CommonTools.formatDecimal(goods[position].amount.toDouble(), 2))
        holder.itemView.findViewById<EditText>(ViewIds.etSinglePrice).setText(CommonTools.formatDecimal(goods[position].costprice.toDouble(), 2))
        holder.itemView.findViewById<EditText>(ViewIds.etCount).setText(goods[position].buynum.toString())
    }

    /**
     * Used after a count change. It writes the stored strings unformatted and leaves the count
     * field that is being typed in untouched.
     */
    fun bindPrices(holder: GoodViewHolder, position: Int) {
        holder.itemView.findViewById<EditText>(ViewIds.etTotalPrice).setText(goods[position].amount)
        holder.itemView.findViewById<EditText>(ViewIds.etSinglePrice).setText(goods[position].costprice)
    }

    /**
     * Used after a unit price change. It rewrites total and count but not the price field the user
     * is typing in.
     */
    fun bindTotalAndCount(holder: GoodViewHolder, position: Int) {
        holder.itemView.findViewById<EditText>(ViewIds.etTotalPrice).setText(goods[position].amount)
        holder.itemView.findViewById<EditText>(ViewIds.etCount).setText(goods[position].buynum.toString())
    }

    fun bindSinglePriceAndCount(holder: GoodViewHolder, position: Int) {
        holder.itemView.findViewById<EditText>(ViewIds.etSinglePrice).setText(goods[position].costprice)
        holder.itemView.findViewById<EditText>(ViewIds.etCount).setText(goods[position].buynum.toString())
    }

    override fun getItemCount() = goods.size

    inner class GoodViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * One watcher is built per item view and kept as a view tag, so every later bind of this
         * holder reuses it.
         */
        init {
            val countView = view.findViewById<PlusOrLowerView>(ViewIds.countView)
            val etSinglePrice = view.findViewById<EditText>(ViewIds.etSinglePrice)
            val etTotalPrice = view.findViewById<EditText>(ViewIds.etTotalPrice)
            view.setTag(R.id.tag_edit, CountPriceWatcher(countView, etSinglePrice, etTotalPrice))
        }

        /**
         * -1 means no fallback count has been captured since the last bind.
         */
        var lastCount = -1

        fun bind(model: PurchaseGoodSubmitRequest, position: Int) {
            // Focus listeners from an earlier binding capture an old position. They are cleared
            // before the fields are rewritten and are reattached below with the current position.
            itemView.findViewById<EditText>(ViewIds.etCount).onFocusChangeListener = null
            itemView.findViewById<EditText>(ViewIds.etSinglePrice).onFocusChangeListener = null
            itemView.findViewById<EditText>(ViewIds.etTotalPrice).onFocusChangeListener = null

            itemView.findViewById<TextView>(ViewIds.tvGoodName).text = model.skuName
            itemView.findViewById<EditText>(ViewIds.etTotalPrice).setText(CommonTools.formatDecimal(model.amount.toDouble(), 2))
            itemView.findViewById<EditText>(ViewIds.etSinglePrice).setText(CommonTools.formatDecimal(model.costprice.toDouble(), 2))
            itemView.findViewById<PlusOrLowerView>(ViewIds.countView).count = model.buynum
            itemView.findViewById<ImageView>(ViewIds.ivDelete).setOnClickListener {
                AlertDialog(context, "是否从列表中删除该商品？", "取消", "删除", object : AlertDialog.ButtonListener {
                    override fun onCancel() {

                    }

                    override fun onSure() {
                        // Uses the position captured at bind time. The rows after it are rebound
                        // so their captured positions are refreshed. For example, removing index 2
                        // of 5 leaves 4 goods and rebinds range (2, 2); removing the last row
                        // needs no range.
                        goods.removeAt(position)
                        this@PurchaseGoodAdapter.notifyItemRemoved(position)
                        if (position != goods.size) {
                            this@PurchaseGoodAdapter.notifyItemRangeChanged(position, goods.size - position)
                        }

                        EventBus.getDefault().post(PurchaseCounter(1))
                    }
                }).show()
            }

            val watcher = itemView.getTag(R.id.tag_edit) as CountPriceWatcher

            watcher.bindCountListener()
            attachFocusListeners(watcher, position)

            watcher.setListener(object : CountPriceWatcher.Listener {
                override fun onValueChanged(count: String, last: String) {
                    // A count of at least 1 updates buynum and amount. The notify is posted to the
                    // field's handler, so it runs after the current text callback rather than
                    // inside it.
                    if (count.isNotEmpty() && (count.toIntOrNull() ?: 0) >= 1) {
                        pendingPrice = false
                        model.buynum = count.toInt()
                        model.amount = CommonTools.formatDecimal(CommonTools.multiplyMoney(model.costprice.toDouble(), count.toDouble(), 2), 2)

                        itemView.findViewById<EditText>(ViewIds.etCount).handler.post { notifyItemChanged(position, PAYLOAD_PRICES) }
                    } else {
                        // An empty, non-integer or below-1 count keeps the first previous value
                        // seen since the bind. For example, typing "5" then clearing it captures
                        // 5, and any further invalid edits keep 5. A full rebind is then left
                        // pending.
                        if (this@GoodViewHolder.lastCount != -1) {
                            model.buynum = this@GoodViewHolder.lastCount
                        } else {
                            this@GoodViewHolder.lastCount = last.toInt()
                            model.buynum = last.toInt()
                        }
                        pendingPrice = true
                    }
                }

                override fun onPriceChanged(singlePrice: String, last: String) {
                    // A valid price containing "." still marks a full rebind as pending, so the
                    // field is rewritten on focus loss.
                    if (!isSinglePriceInvalid()) {
                        if (singlePrice.contains(".")) {
                            pendingTotal = true
                        } else {
                            pendingTotal = false
                        }
                        model.costprice = CommonTools.formatDecimal(singlePrice.toDouble(), 2)
                        model.amount = CommonTools.formatDecimal(CommonTools.multiplyMoney(singlePrice.toDouble(), model.buynum.toDouble(), 2), 2)

                        itemView.findViewById<EditText>(ViewIds.etSinglePrice).handler.post { notifyItemChanged(position, PAYLOAD_TOTAL_COUNT) }
                    } else {
                        // With invalid text, costprice falls back to the previous numeric value
                        // and a rebind is left pending.
                        if (isNumeric(last)) {
                            model.costprice = CommonTools.formatDecimal(last.toDouble(), 2)
                            pendingTotal = true
                        }
                    }
                }
            })
        }

        /**
         * Gaining focus records this row and switches the shared watcher into count or price mode.
         * Losing focus detaches that watcher. If an edit is pending and no bind is running, a full
         * rebind of this row is posted.
         */
        private fun attachFocusListeners(watcher: CountPriceWatcher, position: Int) {
            // 数量输入框焦点监听
            itemView.findViewById<EditText>(ViewIds.etCount).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    focusedPosition = position
                    watcher.enableCountMode()
                } else {
                    watcher.removeCountWatcher()
                    if (pendingPrice && ready) itemView.findViewById<EditText>(ViewIds.etCount).handler.post { notifyItemChanged(position, PAYLOAD_FULL_REBIND) }
                }
            }

            // 单价输入框焦点监听
            itemView.findViewById<EditText>(ViewIds.etSinglePrice).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    focusedPosition = position
                    watcher.enablePriceMode()
                } else {
                    watcher.removePriceWatcher()
                    if (pendingTotal && ready) itemView.findViewById<EditText>(ViewIds.etCount).handler.post { notifyItemChanged(position, PAYLOAD_FULL_FOCUS) }
                }
            }
        }

        /**
         * True when the price field is empty or does not parse as a Double.
         */
        fun isSinglePriceInvalid(): Boolean {
            return itemView.findViewById<EditText>(ViewIds.etSinglePrice).text.toString().isEmpty() ||
                    !isNumeric(itemView.findViewById<EditText>(ViewIds.etSinglePrice).text.toString())
        }

        fun isNumeric(str: String): Boolean {
            return try {
                str.toDouble()
                true
            } catch (e: Exception) {
                false
            }
        }

    }

    /**
     * Flushes each pending flag as a full rebind of focusedPosition and then clears the flag. It
     * does nothing if no field has ever gained focus. Handler() binds to the calling thread's
     * looper, so this must be called on a looper thread.
     */
    fun postPendingNotifications() {
        if (focusedPosition != null) {
            Handler().post(object : Runnable {
                override fun run() {
                    if (pendingPrice) {
                        notifyItemChanged(focusedPosition!!, PAYLOAD_FULL_REBIND)
                        pendingPrice = false
                    }
                    if (pendingTotal) {
                        notifyItemChanged(focusedPosition!!, PAYLOAD_FULL_FOCUS)
                        pendingTotal = false
                    }
                    if (pendingCount) {
                        notifyItemChanged(focusedPosition!!, PAYLOAD_FULL_ALL)
                        pendingCount = false
                    }
                }
            })
        }
    }
}
