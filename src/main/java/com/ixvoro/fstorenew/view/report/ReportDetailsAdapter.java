/*
 * Shows a report's line items in a RecyclerView, one row per ReportDetailsItemModel. setItems
 * swaps in the whole list and redraws it. Each row is inflated from report_details_item and filled
 * by its holder's bindItem, which formats the name, barcode, prices, quantity and profit.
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
import com.ixvoro.fstorenew.bean.response.ReportDetailsItemModel;
import com.ixvoro.fstorenew.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first setItems call, and getItemCount treats that as zero rows. setItems
     * stores the caller's list itself, not a copy.
     */
    private List<ReportDetailsItemModel> items;
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context context;

    public ReportDetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list becomes an empty one, so later getItemCount and get calls stay valid. Every call
     * redraws all rows through notifyDataSetChanged.
     */
    public void setItems(List<ReportDetailsItemModel> data) {
        if (null == data){
            items = new ArrayList<>();
        }else {
            items = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so RecyclerView attaches the row itself while layout
        // params still come from parent.
        return new ReportDetailsViewHolder(LayoutInflater.from(context).inflate(R.layout.report_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row uses this one holder type, so the check only guards the cast.
        if(holder instanceof ReportDetailsViewHolder){
            ((ReportDetailsViewHolder)holder).bindItem(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Non-static inner class. Its fields are bound by ButterKnife in the constructor.
     */
    public class ReportDetailsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_barcode)
        TextView tvBarcode;
        @BindView(R.id.tv_purchase_price)
        TextView tvPurchasePrice;
        @BindView(R.id.tv_sale_price)
        TextView tvSalePrice;
        @BindView(R.id.tv_sale_num)
        TextView tvSaleNum;
        @BindView(R.id.tv_maury)
        TextView tvMaury;

        public ReportDetailsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A null model writes nothing, so a recycled row keeps its previous text.
         */
        public void bindItem(ReportDetailsItemModel model) {
            if(model != null){
                CommonTools.setTextOrDefault(model.skuName,
                        model.skuName,
                        "",
                        tvName);

                // Empty values still show their caption, with ¥0.00 for the money fields.
                CommonTools.setTextOrDefault(model.barCode,
                        "条码 " + model.barCode,
                        "条码 ",
                        tvBarcode);

                CommonTools.setTextOrDefault(model.costprice,
                        "进价 : ¥" + CommonTools.formatDecimal(Double.valueOf(CommonTools.parseMoney(model.costprice)), 2),
                        "进价 : ¥0.00",
                        tvPurchasePrice);

                CommonTools.setTextOrDefault(model.saleprice,
                        "售价 : ¥" + CommonTools.formatDecimal(Double.valueOf(CommonTools.parseMoney(model.saleprice)), 2),
                        "售价 : ¥0.00",
                        tvSalePrice);

                // When isBulk is empty or "0", count is shown as sent. Any other value treats
                // count as grams and shows it in kilograms.
                if (!TextUtils.isEmpty(model.isBulk)) {
                    if (model.isBulk.equals("0")) {
                        CommonTools.setTextOrDefault(model.count,
                                "数量 : " + model.count,
                                "数量 : 0",
                                tvSaleNum);
                    } else {
                        // bulk items are counted in grams; shown in kilograms
                        Double b_value = 0.0;
                        // For example, count "1234" gives 1234 / 1000 = 1.234 at scale 3, which
                        // ceilToScale then takes to 2 places before the unit is added. An empty
                        // count leaves b_value at 0.0.
                        if(!TextUtils.isEmpty(model.count)){
                            Double value = Double.parseDouble(model.count);
                            b_value = CommonTools.divideMoney(value, 1000, 3);
                            b_value = CommonTools.ceilToScale(b_value, 2);
                        }
                        CommonTools.setTextOrDefault(String.valueOf(b_value),
                                "数量 : " + b_value + "千克",
                                "数量 : 0",
                                tvSaleNum);
                    }
                } else {
                    CommonTools.setTextOrDefault(model.count,
                            "数量 : " + model.count,
                            "数量 : 0",
                            tvSaleNum);
                }

                CommonTools.setTextOrDefault(model.profit,
                        "毛利 : ¥" + CommonTools.formatDecimal(Double.valueOf(CommonTools.parseMoney(model.profit)), 2),
                        "毛利 : ¥0.00",
                        tvMaury);
            }
        }
    }
}
