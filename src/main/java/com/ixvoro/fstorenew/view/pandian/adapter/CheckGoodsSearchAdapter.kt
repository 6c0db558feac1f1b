/*
 * Shows goods search results as a list in which each row has the name, shelf, unit price, an
 * editable stock count and an add button. setGoodsList and clearGoods replace the backing list.
 * Binding fills a row and attaches a StockInputListener, which writes typed counts back into that
 * row's model. The add button calls addGoodsCallback and marks the model added only when the
 * callback returns true. Goods whose skuStatus is not 1 first go through a confirmation dialog and
 * the host activity's putAwaySku before taking the same add path.
 */
package com.ixvoro.fstorenew.view.pandian.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.pandian.helper.CurrencyConstants
import com.ixvoro.fstorenew.view.pandian.view.CheckGoodsSearchActivity
import com.ixvoro.fstorenew.view.pandian.view.InventoryNoCheckActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.PlusOrLowerView

import java.util.ArrayList

class CheckGoodsSearchAdapter(val context: Context) : RecyclerView.Adapter<CheckGoodsSearchAdapter.GoodsViewHolder>() {
    /**
     * Holds the model objects passed to setGoodsList, not copies, so edits to currentStock and
     * isAdded made here are visible to whoever holds those models.
     */
    private val goods: MutableList<CheckSearchSingleGoodsModel> = ArrayList()
    /**
     * Refers to the same object as context but is nullable. It is used to build the dialog and to
     * pick which activity's putAwaySku to call.
     */
    val viewContext: Context? = context
    /**
     * Gets the model and its bind-time position and returns whether the add succeeded. It must be
     * set before an addable row is tapped, because its result is unwrapped with !!.
     */
    var addGoodsCallback: ((goods: CheckSearchSingleGoodsModel, position: Int) -> Boolean)? = null

    override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) {
        bindGoodsItem(holder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
       return createItemViewHolder(parent,viewType)
    }

    inner class GoodsViewHolder: RecyclerView.ViewHolder {
        /**
         * Replaced on every bind. The single watcher added in the constructor forwards to whatever
         * listener is current, so a recycled holder writes into the model of the row it now shows.
         */
        var countListener: OnCountChangeListener? = null

        constructor(itemView: View): super(itemView) {
            itemView.findViewById<PlusOrLowerView>(ViewIds.viewPlusOrLower).setMinValue(0)
            // The watcher is registered once per holder, not on every bind, so recycling never
            // stacks several watchers on one field.
            itemView.findViewById<PlusOrLowerView>(ViewIds.viewPlusOrLower).findViewById<EditText>(ViewIds.etCount).addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Forwards the field's whole current text, not just the changed part, on every
                // edit.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    countListener?.let {
                        it.onCountChanged(s)
                    }
                }

            })
        }
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    /**
     * Clears the list before adding, so a duplicate call replaces rather than appends. It then
     * redraws all rows.
     */
    fun setGoodsList(list: List<CheckSearchSingleGoodsModel>){
        goods.clear()
        goods.addAll(list)
        notifyDataSetChanged()
    }

    fun clearGoods(){
        goods.clear()
        notifyDataSetChanged()
    }
    private fun createItemViewHolder(parent: ViewGroup, viewType: Int):GoodsViewHolder{
        val view = LayoutInflater.from(context).inflate(R.layout.item_check_goods_search, parent, false)
        return GoodsViewHolder(view)
    }

    private fun bindGoodsItem(holder: GoodsViewHolder, position: Int) {
        val model = goods[position]
        // The listener is detached before the stock count is written below, so any text change
        // that write causes reaches no model. It is attached again only after the new count is in
        // place.
        holder.countListener = null
        //商品名称
        holder.itemView.findViewById<TextView>(ViewIds.tvGoodsName).text = model.skuName
        //商品货架
        if (TextUtils.isEmpty(model.rackName)){
            holder.itemView.findViewById<TextView>(ViewIds.tvGoodsShelves).text = "货架：--"
        }else{
            holder.itemView.findViewById<TextView>(ViewIds.tvGoodsShelves).text = "货架："+model.rackName
        }
        //单价
        holder.itemView.findViewById<TextView>(ViewIds.tvSinglePrice).text = "单价："+ CurrencyConstants.symbol+ CommonTools.formatMoneyTruncated(model.costprice)
        //当前库存
        holder.itemView.findViewById<PlusOrLowerView>(ViewIds.viewPlusOrLower).count = model.currentStock.toInt()
        holder.itemView.findViewById<PlusOrLowerView>(ViewIds.viewPlusOrLower).setValueNullToZeroOnFocusLoose()
        //实时监听数量变化
        holder.countListener = StockInputListener(model)
        // Added rows get gray text on a white background. Other rows get purple text, a rounded
        // background and 10dp of horizontal padding.
        if (model.isAdded){
            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).text = "已添加"
            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).setTextColor(CommonTools.getColor(R.color.colorDefaultGray))
            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).background = context.resources.getDrawable(
                R.color.colorWhite)

        }else{
            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).text = "添加到盘点单"
            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).setTextColor(CommonTools.getColor(R.color.color576B95Purple))
            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).background = context.resources.getDrawable(
                R.drawable.bg_purple_white_raduis2)
            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).setPadding(
                CommonTools.dpToPx(
                    10f
                ), 0, CommonTools.dpToPx(10f), 0)
        }

        //添加到盘点单，已添加时不可点击
        holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).setOnClickAction {
            // Rows already marked added ignore taps, including taps on a row marked added by an
            // earlier tap.
            if (!model.isAdded){//没添加的时候才可以添加
                // A status of 1 is added straight away. Any other status goes through the dialog
                // and put-away first.
                if (model.skuStatus == 1){
                    val result = addGoodsCallback?.invoke(model,position)
                    // If the callback returns false, the row keeps its unadded look and can be
                    // tapped again.
                    if(result!!){
                        model.isAdded = true
                        holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).text = "已添加"
                        holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).setTextColor(
                            CommonTools.getColor(
                                R.color.colorDefaultGray
                            ))
                        holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).background = context.resources.getDrawable(R.color.colorWhite)
                    }
                }else{//商品下架不能添加到盘点单
                    val msg = "该商品还未上架，是否上架并加入盘点单"
                    // Confirming starts the put-away. Cancelling leaves the row as it was.
                    AlertDialog(viewContext!!, msg, "取消", "上架并添加", object : AlertDialog.ButtonListener {
                        override fun onSure() {
                            // Only these two activity types handle the confirm. With any other
                            // context, confirming does nothing.
                            if (viewContext is CheckGoodsSearchActivity) {
                                viewContext.putAwaySku(model, object : CheckGoodsSearchActivity.PutAwayListener {
                                    override fun onPutAwaySuccess() {
                                        // The position passed here is the one captured when the
                                        // row was bound.
                                        val result = addGoodsCallback?.invoke(model,position)
                                        if(result!!){
                                            model.isAdded = true
                                            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).text = "已添加"
                                            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).setTextColor(
                                                CommonTools.getColor(
                                                    R.color.colorDefaultGray
                                                ))
                                            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).background = context.resources.getDrawable(R.color.colorWhite)
                                        }
                                    }

                                    // When the put-away fails, the row stays unadded and can be
                                    // tried again.
                                    override fun onPutAwayFailed() {

                                    }

                                })
                            } else if (viewContext is InventoryNoCheckActivity) {
                                // This branch passes the same listener type and follows the same
                                // add steps as the branch above.
                                viewContext.putAwaySku(model, object : CheckGoodsSearchActivity.PutAwayListener {
                                    override fun onPutAwaySuccess() {
                                        val result = addGoodsCallback?.invoke(model,position)
                                        if(result!!){
                                            model.isAdded = true
                                            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).text = "已添加"
                                            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).setTextColor(
                                                CommonTools.getColor(
                                                    R.color.colorDefaultGray
                                                ))
                                            holder.itemView.findViewById<TextView>(ViewIds.tvAddGoods).background = context.resources.getDrawable(R.color.colorWhite)
                                        }
                                    }

                                    override fun onPutAwayFailed() {

                                    }

                                })
                            }
                        }

                        override fun onCancel() {

                        }

                    }).show()
                }

            }

        }
    }

    interface OnCountChangeListener {
        fun onCountChanged(count: CharSequence?)
    }

    /**
     * Bound to one model for the life of one bind. The holder replaces it when the row shows a
     * different item.
     */
    class StockInputListener(private val model: CheckSearchSingleGoodsModel) : OnCountChangeListener {
        override fun onCountChanged(count: CharSequence?) {
            // If the text "12" passes the check, currentStock becomes 12. Any text that fails the
            // check, such as an empty field, sets it to 0, so clearing the field records zero
            // stock.
            if(CommonTools.isNonEmptyDigits(count.toString())){
                model.currentStock = count.toString().toLong()
            }else{
                model.currentStock = 0
            }
        }
    }

}
