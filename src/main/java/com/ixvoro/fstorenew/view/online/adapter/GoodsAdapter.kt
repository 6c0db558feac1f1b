/*
 * RecyclerView adapter for batch-editing the online sale price and, where enabled, the online
 * stock of a list of goods, writing each edit straight back into the backing list. Each view
 * holder registers its text watchers once at creation; they forward to a replaceable listener,
 * which bindHolder clears, refills the row's fields, then replaces with one bound to the current
 * position. Losing focus on the stock field checks the entry and stores a missing-stock flag on
 * the item, which bindData reads to restore the warning when the row is rebound. getGoods returns
 * the same list object that the listeners mutate, so it reflects the user's edits.
 */
package com.ixvoro.fstorenew.view.online.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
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
import com.ixvoro.fstorenew.bean.response.OnlineItemGoodResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.widget.DigitEditText

/**
 * 批量调整售卖价 Adapter
 */
class GoodsAdapter(private var context: Context) : RecyclerView.Adapter<GoodsAdapter.GoodViewHolder>() {

    //=== 全局变量 ================================================================================
    private val goods: MutableList<OnlineItemGoodResponse> = arrayListOf()

    /**
     * Delegates to bindHolder.
     */
    override fun onBindViewHolder(holder: GoodViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * 获取data 原价+ 在售库存
     */
    fun getGoods(): List<OnlineItemGoodResponse> {
        return goods
    }

    //=== 获取 ViewHolder =========================================================================
    fun createHolder(parent: ViewGroup, viewType: Int): GoodViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_online_batch_edit, parent, false)
        return GoodViewHolder(inflate)
    }

    /**
     * 绑定数据
     */
    fun bindHolder(holder: GoodViewHolder, position: Int) {
        // bindData calls setText, which fires the watchers; on a recycled holder the old listener
        // still points at its previous position, so without this the new item's values would be
        // written into a different item.
        holder.setListener(null)  // 避免马上就 有值传过来
        // The bottom spacer is shown only on the last row; every other row hides it, which matters
        // because holders are recycled.
        if (position == goods.size - 1) {
            holder.itemView.findViewById<View>(ViewIds.bottomView).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(ViewIds.bottomView).visibility = View.GONE
        }

        // 设置基础数据
        holder.bindData(goods[position], context)

        // ItemEdit 变化 监听
        holder.setListener(object : GoodViewHolder.ItemEditListener {
            // Stores the raw text, unparsed, so the item keeps exactly what is typed, e.g. "12.5"
            // or "".
            override fun onPriceChanged() {
                // 更新值
                getGoods()[position].salesOnlinePrice = holder.itemView.findViewById<DigitEditText>(ViewIds.etPrice).text.toString()
            }

            override fun onInventoryChanged() {
                // An empty field or a lone "-" becomes null, since toLong would throw on both; any
                // other text is parsed as a Long.
                if (holder.itemView.findViewById<EditText>(ViewIds.etInventory).text.toString().trim().isEmpty() || holder.itemView.findViewById<EditText>(ViewIds.etInventory).text.toString().trim() == "-") {
                    getGoods()[position].onlineStockNum = null
                } else {
                    getGoods()[position].onlineStockNum = holder.itemView.findViewById<EditText>(ViewIds.etInventory).text.toString().toLong()
                }
            }
        })

        // 设置EditText 焦点变化时的监听
        val item = goods[position]
        // The focus-loss check is installed only for items whose stock field is shown.
        if (item.onlineStockAvailable == 1) // 是否显示 库存
        {
            holder.itemView.findViewById<EditText>(ViewIds.etInventory)
                    .onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val stringStock = holder.itemView.findViewById<EditText>(ViewIds.etInventory).text.toString().trim() //输入的库存
                    val textView = holder.itemView.findViewById<TextView>(ViewIds.tvNeedInputInventory)

                    // The warning shows unless the text parses as a Long greater than zero: "0",
                    // "" and "-3" show it, "5" hides it.
                    if (!(isNumeric(stringStock) && stringStock.toLong() > 0)) {
                        textView.visibility = View.VISIBLE
                        // Kept on the item so the warning survives scrolling and rebinding.
                        item.needShowInventory = true    // 缺少库存
                    } else {
                        item.needShowInventory = false
                        textView.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }


    override fun getItemCount(): Int {
        return goods.size
    }

    //=== 设置数据 ================================================================================
    fun setGoods(list: List<OnlineItemGoodResponse>) {
        // Replaces the contents in place, so earlier getGoods results see the new data; one
        // refresh follows through addGoods.
        goods.clear()
        addGoods(list)
    }

    fun addGoods(list: List<OnlineItemGoodResponse>) {
        goods.addAll(list) // 添加数据
        // Refreshes every row, because positions captured by existing listeners may no longer
        // match.
        notifyDataSetChanged()
    }

    //=== 自定义ViewHolder ========================================================================
    class GoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Null while a row is being filled, set to a position-bound listener afterwards.
         */
        private var listener: ItemEditListener? = null

        /**
         * Watchers are added once per holder, not per bind, so they don't pile up on recycled
         * views; they read the listener only when text changes.
         */
        init {
            val priceTextWatcher = object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                }

                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    // Does nothing while the listener is null, which is how bind-time setText is
                    // ignored.
                    getListener()?.onPriceChanged()
                }
            }

            val inventoryTextWatcher = object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                }

                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    getListener()?.onInventoryChanged()
                }
            }

            itemView.findViewById<EditText>(ViewIds.etInventory).addTextChangedListener(inventoryTextWatcher)
            itemView.findViewById<DigitEditText>(ViewIds.etPrice).addTextChangedListener(priceTextWatcher)
        }


        /**
         * 设置 item 数据
         */
        fun bindData(response: OnlineItemGoodResponse, context: Context) {

            //  基础数据
            if (response.imageUrl != null) {
                val categoryId = response.categoryId

                // A null categoryId counts as not -1, so the plain load is used when putawayStatus
                // is 2 and categoryId is null or anything but -1.
                if (response.putawayStatus == 2 && (categoryId == null || categoryId != -1L)) {
                    ImageLoader.loadImage(context, response.imageUrl, itemView.findViewById<ImageView>(ViewIds.ivImage))
                } else {
                    ImageLoader.loadImageWithType(context, 4, response.imageUrl, itemView.findViewById<ImageView>(ViewIds.ivImage))
                }
            } else {
                // Without an image URL the placeholder resource is loaded instead.
                ImageLoader.loadResourceWithType(context, 4, R.mipmap.no_image, itemView.findViewById<ImageView>(ViewIds.ivImage))
            }

            itemView.findViewById<TextView>(ViewIds.tvGoodName).text = response.skuName   // 名字

            // 价格
            val editText = itemView.findViewById<DigitEditText>(ViewIds.etPrice)
            // A null or unparseable price leaves the field empty; otherwise, e.g. "3", it is shown
            // through CommonTools.formatDecimal with 2 places.
            val price = response.salesOnlinePrice?.toDoubleOrNull()
            editText.setText(if (price == null) "" else CommonTools.formatDecimal(price, 2))

            // 在售库存
            if (response.onlineStockAvailable == 1) {
                val linerlayout = itemView.findViewById<LinearLayout>(ViewIds.llInventory)
                linerlayout.visibility = View.VISIBLE

                if (response.onlineStockNum == null) {
                    itemView.findViewById<EditText>(ViewIds.etInventory).setText("")
                } else {
                    itemView.findViewById<EditText>(ViewIds.etInventory).setText(response.onlineStockNum.toString())
                }
            } else {
                val linerlayout = itemView.findViewById<LinearLayout>(ViewIds.llInventory)
                linerlayout.visibility = View.GONE
            }

            // 缺少库存
            val textView = itemView.findViewById<TextView>(ViewIds.tvNeedInputInventory)
            // INVISIBLE rather than GONE keeps the row height the same whether or not the warning
            // shows.
            if (response.needShowInventory) {
                textView.visibility = View.VISIBLE
            } else {
                textView.visibility = View.INVISIBLE
            }
        }

        //=== 回调监听 ============================================================================
        interface ItemEditListener {
            /**
             * Called on every text change, including each keystroke.
             */
            fun onPriceChanged()
            fun onInventoryChanged()
        }

        //=== Get / Set ===========================================================================
        fun getListener(): ItemEditListener? {
            return listener
        }

        fun setListener(listener: ItemEditListener?) {
            this@GoodViewHolder.listener = listener
        }
    }

    //=== Function ============================================================================
    /**
     * 是否可解析为 Long
     */
    fun isNumeric(str: String?): Boolean {
        // Any exception counts as not numeric, including the one from a null str, so null, "", "-"
        // and "1.5" all return false.
        try {
            str!!.toLong()
        } catch (e: Exception) {
            return false
        }

        return true
    }


}
