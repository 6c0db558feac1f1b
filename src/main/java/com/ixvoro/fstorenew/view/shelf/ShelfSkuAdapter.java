/*
 * Lists a shelf's goods in a RecyclerView, one row per GoodsModel showing a number, the barcode,
 * the name and the sales price. The activity hands over each fetched list through setGoods, which
 * refreshes every row, and the inner holder fills its views in bind.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.GoodsModel;

import java.util.ArrayList;
import java.util.List;

public class ShelfSkuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<GoodsModel> goods;

    public ShelfSkuAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is stored as is, not copied. A null list becomes an empty one, so the adapter
     * shows no rows.
     */
    public void setGoods(List<GoodsModel> data) {
        if (data == null) {
            this.goods = new ArrayList<>();
        } else {
            this.goods = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkuViewHolder(LayoutInflater.from(context).inflate(R.layout.view_shelf_sku_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are numbered downward from the list size: with 5 goods, position 0 shows 5 and
        // position 4 shows 1.
        if (holder instanceof SkuViewHolder) {
            ((SkuViewHolder) holder).bind(goods.get(position), goods.size() - position);
        }
    }

    @Override
    public int getItemCount() {
        // Before the first setGoods the list is null, so the count is 0 and onBindViewHolder is
        // never asked to read it.
        return goods == null ? 0 : goods.size();
    }

    class SkuViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.view_shelf_sku_item_tv_index)
        TextView tvIndex;
        @BindView(R.id.view_shelf_sku_item_tv_barcode)
        TextView tvBarCode;
        @BindView(R.id.view_shelf_sku_item_tv_name)
        TextView tvName;
        @BindView(R.id.view_shelf_sku_item_tv_sales_price)
        TextView tvPrice;

        public SkuViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(GoodsModel model, int index) {
            // A null entry leaves the holder's views as they were.
            if (model != null) {
                tvIndex.setText(String.valueOf(index));
                tvBarCode.setText(model.barCode);
                tvName.setText(model.skuName);
                tvPrice.setText(model.salesPrice);
            }
        }
    }
}
