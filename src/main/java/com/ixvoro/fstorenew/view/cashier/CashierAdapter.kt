/*
 * Shows the cashier cart's SKUs in a RecyclerView, with each row's name, count and a price that
 * may be discounted for members. setData swaps in a new list and redraws everything, and
 * onBindViewHolder fills a row and wires its delete, count and price-edit actions to write into
 * the CashierCart singleton. A confirmed price edit posts an "edit" payload, so the payload
 * overload redraws only that row's price views. Each holder registers one text watcher that
 * forwards to a swappable lambda, and onBindViewHolder clears that lambda before binding.
 */
package com.ixvoro.fstorenew.view.cashier

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.CartSkuBean
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.analytics.CashierAnalytics
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.CartSkuPriceEditDialog
import com.ixvoro.fstorenew.widget.PlusOrLowerView

class CashierAdapter(val context: Context) : RecyclerView.Adapter<CashierAdapter.CartSkuViewHolder>() {

    /**
     * Null until the first setData, and getItemCount reports 0 until then; the private setter
     * means only setData replaces it, always with a full refresh.
     */
    var skuList: List<CartSkuBean>? = null
        private set

    fun setData(modelList: List<CartSkuBean>) {
        skuList = modelList
        notifyDataSetChanged()
    }

    class CartSkuViewHolder(val view: View, val context: Context) : RecyclerView.ViewHolder(view) {

        /**
         * Reassigned on every bind; the watcher reads it at the moment of each change, so it
         * always sees the lambda for the row currently bound.
         */
        var textChangeListener: ((CharSequence?) -> Unit)? = null
        var priceEditedListener: (() -> Unit)? = null

        init {
            val tw = object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    textChangeListener?.invoke(p0)
                }

            }
            // Added once per holder here rather than in bind, so a recycled holder does not pile
            // up watchers.
            view.findViewById<PlusOrLowerView>(ViewIds.plusView).findViewById<EditText>(ViewIds.etCount).addTextChangedListener(tw)
        }

        fun bind(model: CartSkuBean) {
            view.findViewById<TextView>(ViewIds.tvSkuName).text = model.skuName

            view.findViewById<PlusOrLowerView>(ViewIds.plusView).count = model.count.toInt()

            val instance = CashierCart.getInstance()
            // Leaves the block once the discounted member price has been handled
            run showPrice@{
                // The member price is tried only when a point-pay code is set and the SKU's flag
                // equals 1.
                if (!TextUtils.isEmpty(instance.pointPayCode) && model.isSupportMemberBenefit == 1) {
                    val memberPrice = CommonTools.multiplyAndRound(model.salesPrice.toDouble(), CashierCart.getInstance().memberDiscount, 2)
                    // Example: a salesPrice of 10 with memberDiscount 0.8 gives 8, which is below
                    // 10, so 8 shows in yellow and 10 is struck through; a discount that does not
                    // lower the price falls through to the plain display.
                    if (CommonTools.compareMoney(memberPrice, model.salesPrice.toDouble()) < 0) {
                        try {
                            view.findViewById<TextView>(ViewIds.tvMemberPrice)!!.text = "¥" + CommonTools.formatDecimal(CommonTools.multiplyAndRound(
                                    model.salesPrice.toDouble(), CashierCart.getInstance().memberDiscount, 2), 2)
                            view.findViewById<TextView>(ViewIds.tvMemberPrice)!!.setTextColor(CommonTools.getColor2(R.color.colorFFA100Yellow))
                            view.findViewById<TextView>(ViewIds.tvSalePrice)!!.visibility = View.VISIBLE
                            view.findViewById<TextView>(ViewIds.tvSalePrice)!!.text = "¥" + CommonTools.formatDecimal(model.salesPrice.toDouble(), 2)
                            // The strike-through flag is never cleared; the plain path hides this
                            // view instead.
                            view.findViewById<TextView>(ViewIds.tvSalePrice)!!.paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Also reached after a caught exception, so the plain-price fallback below
                        // is skipped in that case too.
                        return@showPrice
                    }
                }
                // Plain display: the sale-price view is hidden and the sales price shows in gray,
                // or "¥0.00" if formatting throws.
                view.findViewById<TextView>(ViewIds.tvSalePrice)!!.visibility = View.GONE
                try {
                    view.findViewById<TextView>(ViewIds.tvMemberPrice)!!.text = "¥" + CommonTools.formatDecimal(model.salesPrice.toDouble(), 2)
                } catch (e: Exception) {
                    view.findViewById<TextView>(ViewIds.tvMemberPrice).text = "¥0.00"
                }
                view.findViewById<TextView>(ViewIds.tvMemberPrice)!!.setTextColor(CommonTools.getColor2(R.color.colorSix6Gray))
            }

            // Re-registered on each bind so the click handler captures the bean now bound to this
            // holder.
            showPriceEditDialog(model)
            view.findViewById<PlusOrLowerView>(ViewIds.plusView).setValueNullToOneOnFocusLoose()
        }

        private fun showPriceEditDialog(bean: CartSkuBean) {
            view.findViewById<LinearLayout>(ViewIds.llEditPrice).setOnClickAction {
                Analytics.trackEvent("点击编辑收银商品")
                val dialog = CartSkuPriceEditDialog()
                val bundle = Bundle()
                // The dialog gets the SKU as JSON under the "cartSku" key.
                bundle.putString("cartSku", GsonHelper.getGson().toJson(bean))
                dialog.arguments = bundle
                dialog.setListener(object : CartSkuPriceEditDialog.PriceEditListener {

                    override fun onCancel() {
                        CashierAnalytics.trackEditSuccess()
                    }

                    // Writes the new price with a null count, then lets the adapter redraw just
                    // this row's price.
                    override fun onConfirm(saleSkuId: Long, price: String) {
                        val cart = CashierCart.getInstance()
                        cart.updateSku(saleSkuId, price, null)
                        priceEditedListener?.invoke()
                    }
                })
                // Needs the context to be an Activity. commitAllowingStateLoss lets the dialog be
                // added even after the Activity has saved its state.
                val ft = (context as Activity).fragmentManager.beginTransaction()
                ft.add(dialog, "cartEditDialog")
                ft.commitAllowingStateLoss()
            }
        }
    }

    override fun onBindViewHolder(holder: CartSkuViewHolder, position: Int) {
        // Cleared before bind so any text change made while bind sets the count is not written
        // back to the cart.
        holder.textChangeListener = null
        holder.bind(skuList!![position])
        // The confirm action removes the item found at the position that was captured when this
        // row was bound.
        holder.view.findViewById<ImageView>(ViewIds.ivDelete).setOnClickAction {
            AlertDialog(context, "确定删除商品\"${skuList!![position].skuName}\"吗？", "取消", "确认", object : AlertDialog.ButtonListener {
                override fun onSure() {
                    CashierCart.getInstance().removeSku(skuList!![position])
                }

                override fun onCancel() {
                }

            }).show()
        }
        // A digits-only count such as "12" updates the cart with 12; empty or non-digit text such
        // as "" updates it with 0, and the price passed is the current salesPrice.
        holder.textChangeListener = {
            if (CommonTools.isNonEmptyDigits(it?.toString())) {
                CashierCart.getInstance().updateSku(skuList!![position].saleSkuId, skuList!![position].salesPrice, it.toString().toLong())
            } else {
                CashierCart.getInstance().updateSku(skuList!![position].saleSkuId, skuList!![position].salesPrice, 0)
            }
        }
        // The "edit" payload routes the redraw to the partial overload below.
        holder.priceEditedListener = {
            notifyItemChanged(position, "edit")
        }
    }

    /**
     * An empty payload list means a full bind; any payload redraws only the price views. Here the
     * member price is gated on memberDiscount being non-null rather than on the point-pay code.
     */
    override fun onBindViewHolder(holder: CartSkuViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val bean = skuList!![position]
            val instance = CashierCart.getInstance()
            if (instance.memberDiscount != null && bean.isSupportMemberBenefit == 1) {
                val memberPrice = CommonTools.multiplyAndRound(bean.salesPrice.toDouble(), CashierCart.getInstance().memberDiscount, 2)
                if (CommonTools.compareMoney(memberPrice, bean.salesPrice.toDouble()) < 0) {
                    try {
                        holder.view.findViewById<TextView>(ViewIds.tvMemberPrice)!!.text = "¥" + CommonTools.formatDecimal(CommonTools.multiplyAndRound(
                                bean.salesPrice.toDouble(), CashierCart.getInstance().memberDiscount, 2), 2)
                        holder.view.findViewById<TextView>(ViewIds.tvMemberPrice)!!.setTextColor(CommonTools.getColor2(R.color.colorFFA100Yellow))
                        holder.view.findViewById<TextView>(ViewIds.tvSalePrice)!!.visibility = View.VISIBLE
                        holder.view.findViewById<TextView>(ViewIds.tvSalePrice)!!.text = "¥" + CommonTools.formatDecimal(bean.salesPrice.toDouble(), 2)
                        holder.view.findViewById<TextView>(ViewIds.tvSalePrice)!!.paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
                        // Both the try and the catch return, so the plain-price lines below run
                        // only when no member price applies.
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                }
            }
            holder.view.findViewById<TextView>(ViewIds.tvSalePrice)!!.visibility = View.GONE
            holder.view.findViewById<TextView>(ViewIds.tvMemberPrice)!!.text = "¥" + CommonTools.formatDecimal(bean.salesPrice.toDouble(), 2)
            // The partial path colors the plain price with colorTextDefault, while the full bind
            // uses gray.
            holder.view.findViewById<TextView>(ViewIds.tvMemberPrice)!!.setTextColor(CommonTools.getColor2(R.color.colorTextDefault))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartSkuViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CartSkuViewHolder {
        // Inflated with attachToRoot false because the RecyclerView attaches item views itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_cashier_main, parent, false)
        return CartSkuViewHolder(view, context)
    }

    override fun getItemCount() = skuList?.size ?: 0
}
