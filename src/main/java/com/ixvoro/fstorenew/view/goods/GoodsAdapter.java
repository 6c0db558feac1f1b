/*
 * Renders a list of goods in a RecyclerView, one goods_item row per model. The owner passes in a
 * list through setGoods, which keeps that list object and redraws every row. Each row holder fills
 * its text views from a model and, when tapped, sends the model as JSON to GoodsEditActivity.
 */
package com.ixvoro.fstorenew.view.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.GoodsModel;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 商品列表Adapter
 */
public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first setGoods call; getItemCount treats that as zero rows.
     */
    private List<GoodsModel> goods;
    private Context context;

    public GoodsAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list becomes an empty one. Otherwise the caller's list is kept as is, so changes the
     * caller makes to it show at the next redraw.
     */
    public void setGoods(List<GoodsModel> goods) {
        if (goods == null) {
            this.goods = new ArrayList<>();
        } else {
            this.goods = goods;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.goods_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only GoodsViewHolder rows are filled, and onCreateViewHolder creates no other type.
        if (viewHolder instanceof GoodsViewHolder) {
            GoodsViewHolder holder = (GoodsViewHolder) viewHolder;
            holder.bind(goods.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return goods == null ? 0 : goods.size();
    }


    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_barcode)
        TextView tvBarcode;
        @BindView(R.id.ll_base)
        LinearLayout llBase;

        /**
         * The last model bound to this row. The click handler serializes it, so it changes as the
         * holder is recycled.
         */
        GoodsModel goodsModel;
        @BindView(R.id.tvStock)
        TextView tvStock;

        @OnClick(R.id.ll_base)
        public void onViewClicked(View view) {
            Bundle bundle = new Bundle();
            // The model is passed as a JSON string under the key goodsModel.
            bundle.putString("goodsModel", GsonHelper.getGson().toJson(goodsModel));
            ActivityManager.getInstance().jumpToActivity(GoodsEditActivity.class, false, bundle);
        }

        public GoodsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(GoodsModel goodsModel) {
            // A null model leaves the row's views and its stored model unchanged.
            if (goodsModel != null) {
                this.goodsModel = goodsModel;
                // The price is shown with a leading currency character, with "--" passed as the
                // fallback.
                CommonTools.setTextOrDefault(goodsModel.salesPrice, "\u00a5" + goodsModel.salesPrice, "--", tvPrice);
                CommonTools.setTextOrDefault(goodsModel.skuName, goodsModel.skuName, "", tvName);

                // Barcodes separated by | are shown one per line, so A|B|C becomes A, B and C on
                // three lines with no trailing newline. The joined string is written back into the
                // model, so a later bind finds no | and leaves it alone. A single code is not
                // changed.
                String[] barCodeArr = goodsModel.barCode == null ? new String[0] : goodsModel.barCode.split("\\|");

                if (barCodeArr.length > 1) {
                    goodsModel.barCode = "";
                    for (int i = 0; i < barCodeArr.length; i++) {
                        String barCode = i == barCodeArr.length - 1 ? barCodeArr[i] : barCodeArr[i] + "\n";
                        goodsModel.barCode = goodsModel.barCode + barCode;
                    }
                }

                CommonTools.setTextOrDefault(goodsModel.barCode, goodsModel.barCode, "", tvBarcode);
                // Concatenating with an empty string turns stockNum into its text form.
                tvStock.setText(goodsModel.stockNum + "");

            }
        }
    }
}
