/*
 * Shows goods filters as a list whose first row is a sort header and whose other rows are
 * selectable filter types, keeping selection state on the shared GoodsFilterModel objects.
 * setItems fills the list, and getItemViewType picks the header holder for position 0 and the type
 * holder elsewhere. A click flips isSeleted on the model, first calling saveInitialCheck, then
 * clears any choice that conflicts with it. It then asks for a rebind, which redraws the row from
 * the models.
 */
package com.ixvoro.fstorenew.view.goods

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.GoodsFilterModel
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction

class GoodsFilterAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the same model objects the caller passed in, so selection changes made here show up on
     * the caller's models.
     */
    private val items = ArrayList<GoodsFilterModel>()

    /**
     * Replaces the whole list and redraws every row; items[0] must carry resOrderModel and
     * orderModel because position 0 is always bound as the header.
     */
    fun setItems(list: List<GoodsFilterModel>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods_filter_head, parent, false))
        } else {
            TypeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods_filter_type, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload, the call goes on to the two-argument bind, which also attaches the
        // click listeners. A "click" payload comes from notifyItemChanged below and only redraws
        // state, so no listeners are added again.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (holder is HeadViewHolder) {
                holder.bindModels(items[position].resOrderModel, items[position].orderModel)
            } else if (holder is TypeViewHolder) {
                holder.bindModel(items[position])
                // Only the last row shows viewEmpty. With 5 items, position 4 shows it and
                // positions 1 to 3 hide it.
                if (position == items.size - 1) {
                    holder.itemView.findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<View>(R.id.viewEmpty).visibility = View.GONE
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeadViewHolder) {
            holder.bindModels(items[position].resOrderModel, items[position].orderModel)
            // Reverse order and order exclude each other. Selecting one clears the other, and
            // deselecting one leaves both cleared.
            holder.itemView.findViewById<TextView>(R.id.tvReverseOrder).setOnClickAction {
                items[position].resOrderModel.saveInitialCheck()
                items[position].resOrderModel.isSeleted = !items[position].resOrderModel.isSeleted
                if (items[position].resOrderModel.isSeleted) {
                    items[position].orderModel.saveInitialCheck()
                    items[position].orderModel.isSeleted = false
                }
                // The non-empty payload sends the rebind through the partial path above.
                notifyItemChanged(position, "click")
            }

            holder.itemView.findViewById<TextView>(R.id.tvOrder).setOnClickAction {
                items[position].orderModel.saveInitialCheck()
                items[position].orderModel.isSeleted = !items[position].orderModel.isSeleted
                if (items[position].orderModel.isSeleted) {
                    items[position].resOrderModel.saveInitialCheck()
                    items[position].resOrderModel.isSeleted = false
                }
                notifyItemChanged(position, "click")
            }
        } else if (holder is TypeViewHolder) {
            holder.bindModel(items[position])
            if (position == items.size - 1) {
                holder.itemView.findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<View>(R.id.viewEmpty).visibility = View.GONE
            }
            // A type row sits at position 1 or later, so items[1] always exists here. Example with
            // 4 items: tapping 1 clears 2 and 3; tapping 3 while 1 is selected clears 1.
            holder.itemView.setOnClickAction {
                items[position].saveInitialCheck()
                items[position].isSeleted = !items[position].isSeleted
                // the entry at position 1 excludes all later entries, and any later entry deselects it
                if (position == 1 && items[position].isSeleted) {
                    items.forEachIndexed { index, goodsFilterModel ->
                        if (index > 1) {
                            goodsFilterModel.saveInitialCheck()
                            goodsFilterModel.isSeleted = false
                        }
                    }
                } else if (items[position].isSeleted && items[1].isSeleted) {
                    items[1].saveInitialCheck()
                    items[1].isSeleted = false
                }
                // A full refresh is used because a click here can change rows other than the one
                // tapped.
                notifyDataSetChanged()
            }
        }
    }

    // 1: header row at position 0, 2: type rows
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            1
        } else {
            2
        }
    }

    class HeadViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        fun getItemView(): View {
            return itemView
        }

        /**
         * reverseOrderModel drives the reverse-order label and orderModel the order label; a
         * selected label turns blue and shows its hook.
         */
        fun bindModels(reverseOrderModel: GoodsFilterModel, orderModel: GoodsFilterModel) {
            itemView.findViewById<TextView>(R.id.tvReverseOrder).text = reverseOrderModel.name
            itemView.findViewById<TextView>(R.id.tvReverseOrder).isSelected = reverseOrderModel.isSeleted
            if (reverseOrderModel.isSeleted) {
                itemView.findViewById<TextView>(R.id.tvReverseOrder).setTextColor(CommonTools.getColor2(R.color.color275Blue))
                itemView.findViewById<ImageView>(R.id.imResHook).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvReverseOrder).setTextColor(CommonTools.getColor2(R.color.colorTextDefault))
                itemView.findViewById<ImageView>(R.id.imResHook).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.tvOrder).text = orderModel.name
            itemView.findViewById<TextView>(R.id.tvOrder).isSelected = orderModel.isSeleted
            if (orderModel.isSeleted) {
                itemView.findViewById<TextView>(R.id.tvOrder).setTextColor(CommonTools.getColor2(R.color.color275Blue))
                itemView.findViewById<ImageView>(R.id.imOrdHook).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvOrder).setTextColor(CommonTools.getColor2(R.color.colorTextDefault))
                itemView.findViewById<ImageView>(R.id.imOrdHook).visibility = View.GONE
            }
        }
    }

    class TypeViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        fun getItemView(): View {
            return itemView
        }

        /**
         * Shows the model's name and turns the label blue with its hook visible when the model is
         * selected, otherwise default colour with no hook.
         */
        fun bindModel(model: GoodsFilterModel) {
            itemView.findViewById<TextView>(R.id.tvType).text = model.name
            itemView.findViewById<TextView>(R.id.tvType).isSelected = model.isSeleted
            if (model.isSeleted) {
                itemView.findViewById<TextView>(R.id.tvType).setTextColor(CommonTools.getColor2(R.color.color275Blue))
                itemView.findViewById<ImageView>(R.id.imHook).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvType).setTextColor(CommonTools.getColor2(R.color.colorTextDefault))
                itemView.findViewById<ImageView>(R.id.imHook).visibility = View.GONE
            }
        }
    }
}
