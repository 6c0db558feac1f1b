/*
 * Shows goods-sales rows in a RecyclerView, one sale_item view per GoodsSaleModel. The owner hands
 * in a whole list through setGoodsSales. The adapter stores that list itself rather than a copy,
 * then redraws every row, so the caller and the adapter share one list. Each row's texts come from
 * GoodsSaleViewHolder.bind, which puts fixed labels in front of counts, money and rate.
 */
package com.ixvoro.fstorenew.view.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.GoodsSaleModel;
import com.ixvoro.fstorenew.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

public class SaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Null until the first setGoodsSales; getItemCount treats that as zero rows, so
     * onBindViewHolder is not reached with a null list.
     */
    private List<GoodsSaleModel> goodsSales;


    public SaleAdapter(Context context) {
        this.context = context;
    }

    public void setGoodsSales(List<GoodsSaleModel> goodsSales) {
        // Null becomes an empty list, so later get and size calls never see null.
        if (null == goodsSales) {
            this.goodsSales = new ArrayList<>();
        } else {
            this.goodsSales = goodsSales;
        }
        // A full refresh is used for both replacement and appends; no per-item change is reported.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsSaleViewHolder(LayoutInflater.from(context).inflate(R.layout.sale_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only GoodsSaleViewHolder, so this check passes for every
        // holder from this adapter.
        if (holder instanceof GoodsSaleViewHolder) {
            ((GoodsSaleViewHolder) holder).bind(goodsSales.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return null == goodsSales ? 0 : goodsSales.size();
    }

    public class GoodsSaleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_barcode)
        TextView tvBarcode;
        @BindView(R.id.tv_sale_num)
        TextView tvSaleNum;
        @BindView(R.id.tv_return)
        TextView tvReturn;
        @BindView(R.id.tv_sale_money)
        TextView tvSaleMoney;
        @BindView(R.id.tv_sale_cost)
        TextView tvSaleCost;
        @BindView(R.id.tv_maury)
        TextView tvMaury;
        @BindView(R.id.tv_maury_rate)
        TextView tvMauryRate;

        public GoodsSaleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(GoodsSaleModel goodsSaleModel) {
            if (null != goodsSaleModel) {
                CommonTools.setTextOrDefault(goodsSaleModel.skuName, goodsSaleModel.skuName, "", tvName);
                CommonTools.setTextOrDefault(goodsSaleModel.barCode, "条码 " + goodsSaleModel.barCode, "条码 ", tvBarcode);
                // With isBulk "0" the counts are shown as sent. Any other non-empty value treats
                // them as grams and shows them in 千克. When isBulk is empty, both count views are
                // cleared.
                if (!TextUtils.isEmpty(goodsSaleModel.isBulk)) {

                    if (goodsSaleModel.isBulk.equals("0")) {
                        CommonTools.setTextOrDefault(goodsSaleModel.saleNum, "销量 " + goodsSaleModel.saleNum, "销量 0", tvSaleNum);
                        CommonTools.setTextOrDefault(goodsSaleModel.backNum, "退货 " + goodsSaleModel.backNum, "退货 0", tvReturn);
                    } else {
                        // Example: saleNum "1500" is divided by 1000.0 at scale 3, passed to
                        // ceilToScale at scale 2, and shown as 销量 1.5千克. An empty saleNum or
                        // backNum stays 0.0, and non-numeric text makes parseDouble throw
                        // NumberFormatException.
                        Double saleNumDouble = 0.0;
                        if (!TextUtils.isEmpty(goodsSaleModel.saleNum)) {
                            saleNumDouble = CommonTools.ceilToScale(CommonTools.divideMoney(Double.parseDouble(goodsSaleModel.saleNum), 1000.0, 3), 2);
                        }
                        Double backNumDouble = 0.0;
                        if (!TextUtils.isEmpty(goodsSaleModel.backNum)) {
                            backNumDouble = CommonTools.ceilToScale(CommonTools.divideMoney(Double.parseDouble(goodsSaleModel.backNum), 1000.0, 3), 2);
                        }
                        CommonTools.setTextOrDefault(String.valueOf(saleNumDouble), "销量 " + saleNumDouble + "千克", "销量 0", tvSaleNum);
                        CommonTools.setTextOrDefault(String.valueOf(backNumDouble), "退货 " + backNumDouble + "千克", "退货 0", tvReturn);
                    }
                } else {
                    tvSaleNum.setText("");
                    tvReturn.setText("");
                }
                // Money and rate strings are not reformatted here; each is shown as received with
                // its label in front.
                CommonTools.setTextOrDefault(goodsSaleModel.totalSales, "销售额 ¥" + goodsSaleModel.totalSales, "销售额 ¥0.00", tvSaleMoney);
                CommonTools.setTextOrDefault(goodsSaleModel.totalCosts, "成本 ¥" + goodsSaleModel.totalCosts, "成本 ¥0.00", tvSaleCost);
                CommonTools.setTextOrDefault(goodsSaleModel.totalProfit, "毛利 ¥" + goodsSaleModel.totalProfit, "毛利 ¥0.00", tvMaury);
                CommonTools.setTextOrDefault(goodsSaleModel.grossProfitRate, "毛利率 " + goodsSaleModel.grossProfitRate, "毛利率 0.00%", tvMauryRate);
            }
        }
    }
}
