/*
 * Adapter for the grid of online entry tabs, each with an icon, a title and a count badge. A full
 * bind goes through convert to bindTabItem, which picks the icon by position, fills in the title
 * and badge and sets the click handler. updateOrderCount changes the number of the item at index 1
 * and notifies it with a payload, and bindWithPayloads turns that into a badge-only update. Both
 * paths apply the same badge rules, so they must change together.
 */
package com.ixvoro.fstorenew.view.online.adapter;

import android.support.v7.widget.RecyclerView;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.OnlineMainTabResponse;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class OnlineMainAdapter extends BaseQuickAdapter<OnlineMainTabResponse, BaseViewHolder> {
    /**
     * Shares the list reference given to the constructor, so changing an item here changes the
     * adapter's data.
     */
    public List<OnlineMainTabResponse> tabs = null;

    public OnlineMainAdapter(int layoutResId, List<OnlineMainTabResponse> data) {
        super(layoutResId, data);
        tabs = data;
    }

    /**
     * Needs at least two items; index 1 is the entry that bindTabItem gives the order icon.
     */
    public void updateOrderCount(int orderCount) {
        tabs.get(1).number = orderCount;
        notifyItemChanged(1, "count");
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List payloads) {
        bindWithPayloads((BaseViewHolder) holder, position, payloads);
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindWithPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload takes this path, and the value "count" itself is not inspected.
        // The item is read by raw adapter position, which matches tabs only while the adapter has
        // no header views.
        if (payloads.size() != 0) {
            //notify中有带payloads时
            OnlineMainTabResponse tab = tabs.get(position);
            if (tab.number <= 0) {
                // setGone shows the badge when its flag is true: a number of 0 or less hides it, 1
                // to 99 shows the number, and for example 150 shows "99+".
                holder.setGone(R.id.ivNumber, false);
            } else {
                holder.setGone(R.id.ivNumber, true);
                if (tab.number <= 99) {
                    holder.setText(R.id.ivNumber, String.valueOf(tab.number));
                } else {
                    holder.setText(R.id.ivNumber, "99+");
                }
            }
            return;
        }
        // Without payloads the base full bind runs, which ends in convert.
        super.onBindViewHolder(holder, position);
    }

    /**
     * 绑定条目的图标、标题和数量
     */
    protected void bindTabItem(BaseViewHolder holder, OnlineMainTabResponse tab) {
        //先设置图标
        switch (holder.getAdapterPosition()) {
            case 0: {
                // 商品管理
                holder.setImageDrawable(R.id.store_item_iv_icon, mContext.getResources().getDrawable(R.mipmap.online_good));
                break;
            }
            case 1: {
                // 门店订单
                holder.setImageDrawable(R.id.store_item_iv_icon, mContext.getResources().getDrawable(R.mipmap.online_order));
                break;
            }
            case 2: {
                // 门店资料
                holder.setImageDrawable(R.id.store_item_iv_icon, mContext.getResources().getDrawable(R.mipmap.online_shop_info));
                break;
            }
            // Positions past 2 set no icon, so the view keeps whatever drawable it already had.
            default:
                break;

        }
        //设置title标题
        holder.setText(R.id.store_item_tv_name, tab.title);


        //设置数据
        if (tab.number <= 0) {
            holder.setGone(R.id.ivNumber, false);
        } else {
            holder.setGone(R.id.ivNumber, true);
            if (tab.number <= 99) {
                holder.setText(R.id.ivNumber, String.valueOf(tab.number));
            } else {
                holder.setText(R.id.ivNumber, "99+");
            }
        }
        // A new listener is set on each bind; it reads the layout position at click time, so it
        // reports where the item sits when it is tapped.
        holder.itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(tab.title, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, OnlineMainTabResponse item) {
        bindTabItem(helper, item);
    }

    public interface ItemClickListener {
        void onItemClick(String title, int position);
    }
}
