/*
 * Shows one order as a RecyclerView list with a header row, one row per SKU in skuList and a final
 * totals row. setOrderDetail swaps in the whole response and redraws. getItemViewType maps
 * positions to the three row kinds, and SKU rows read skuList at position − 1. For order status
 * 19, each SKU row has an editable count. Its text changes write pickNum and isOverNum back into
 * the shared item objects, update that row's subtotal and send a payload change to the totals row.
 * A full bind picks texts and visible sections from orderStatus, while the payload bind only
 * recomputes the picked total.
 */
package com.ixvoro.fstorenew.tuangou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderDetailItem;
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderDetailResponse;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.image.ImageLoader;
import com.ixvoro.fstorenew.widget.PlusOrLowerView;

import java.util.List;

public class TGOrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows and load images; kept for the adapter's lifetime.
     */
    private Context context;
    /**
     * Starts as an empty response, so counting and binding work before setOrderDetail is first
     * called; getSkuCount also guards against null.
     */
    private TGOrderDetailResponse orderDetail = new TGOrderDetailResponse();

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private final int viewTypeFirst = 1;
    private final int viewTypeSecond = 2;
    private final int viewTypeThird = 3;

    public TGOrderDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the passed reference, so count edits in SKU rows change the items of this same
     * response. A full refresh follows because both the row count and the status may change.
     */
    public void setOrderDetail(TGOrderDetailResponse orderDetail) {
        this.orderDetail = orderDetail;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three codes, none of which getItemViewType
        // leaves out.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == viewTypeFirst) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tg_order_detail_first, parent, false);
            viewHolder = new FirstViewHolder(view);
        } else if (viewType == viewTypeSecond) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tg_order_detail_second, parent, false);
            viewHolder = new SecondViewHolder(view);
        } else if (viewType == viewTypeThird) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tg_order_detail_third, parent, false);
            viewHolder = new ThirdViewHolder(view);
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else {
            // A payload that reaches any other holder type is ignored.
            if (viewHolder instanceof ThirdViewHolder) {
                ((ThirdViewHolder) viewHolder).tvRealTotalPrice.setText(CommonTools.formatYuan(calcPickedTotal(orderDetail.skuList), 2));
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof FirstViewHolder) {
            FirstViewHolder holder = (FirstViewHolder) viewHolder;
            // TextUtils.isEmpty covers both null and "", and either one shows "--" in the default
            // color instead of the primary color.
            if (TextUtils.isEmpty(orderDetail.deliveryCode)) {
                holder.tvDeliveryCode.setTextColor(CommonTools.getColor2(R.color.colorTextDefault));
                holder.tvDeliveryCode.setText("--");
            } else {
                holder.tvDeliveryCode.setText(orderDetail.deliveryCode);
                holder.tvDeliveryCode.setTextColor(CommonTools.getColor2(R.color.color_tg_text_primary));
            }
            holder.tvOrderNumber.setText(orderDetail.orderCode);
            // Name and phone are joined with two spaces; string concatenation prints a null part
            // as "null".
            holder.tvDeliveryName.setText(orderDetail.consigneeName + "  " + orderDetail.consigneePhone);
            holder.tvOrderTime.setText(orderDetail.createTimeStr);

        } else if (viewHolder instanceof SecondViewHolder) {
            final SecondViewHolder holder = (SecondViewHolder) viewHolder;
            // Position 0 is the header, so the SKU index is position − 1; for example, position 3
            // shows skuList.get(2).
            final TGOrderDetailItem item = orderDetail.skuList.get(position - 1);
            ImageLoader.loadImage(item.image, context, holder.ivGoodsImage);


            // Status 19 shows the pick section with an editable count, statuses 13 and 20 show the
            // delivery section, and every other status shows the normal section.
            if (orderDetail.orderStatus == 19) {
                // Removing the listener first keeps text changes caused by setCount or clearCount
                // below from reaching a listener left over from an earlier binding of this
                // recycled holder, which would write into another item.
                holder.setCountChangeListener(null);

                holder.llPick.setVisibility(View.VISIBLE);
                holder.llDelivery.setVisibility(View.GONE);
                holder.llNormal.setVisibility(View.GONE);
                holder.tvGoodsNamePick.setText(item.skuName);
                holder.tvSinglePricePick.setText(CommonTools.formatYuan(item.salePrice, 2));
                // calcItemTotal turns a pickNum of −1 into a zero count, so a row with no entered
                // count shows a zero subtotal.
                holder.tvTotalPricePick.setText(CommonTools.formatYuan(calcItemTotal((int) item.pickNum, item.salePrice), 2));//此处num可能为-1

                holder.plusOrLowerView.setMinValue(0);
                holder.plusOrLowerView.setMaxValue((int) item.num);

                // −1 means no count has been entered, so the field is cleared instead of showing a
                // number.
                if (item.pickNum == -1) {
                    holder.plusOrLowerView.clearCount();
                } else {
                    holder.plusOrLowerView.setCount((int) item.pickNum);
                }
                // The over-limit flag lives on the item, so the warning survives scrolling and
                // rebinding.
                if (item.isOverNum) {
                    holder.tvOverNum.setVisibility(View.VISIBLE);
                    holder.tvOverNum.setText("商品最大数量为" + item.num);
                } else {
                    holder.tvOverNum.setVisibility(View.GONE);
                }


                // The new listener captures this item and this holder, and runs on every text
                // change of the count field.
                holder.setCountChangeListener(new CountChangeListener() {
                    @Override
                    public void onCountChanged(CharSequence s) {

                        // When the text fails CommonTools.isNonEmptyDigits, pickNum becomes −1 and
                        // the warning is cleared; calcPickedTotal then leaves the item out.
                        if (!CommonTools.isNonEmptyDigits(s.toString())) {
                            item.pickNum = -1;
                            item.isOverNum = false;
                        } else {
                            // Example: with num 5, the text "7" gives pickNum 7 and isOverNum
                            // true, while "5" is accepted because only counts strictly greater
                            // than num are over.
                            item.pickNum = Integer.parseInt(s.toString());
                            if (item.pickNum > item.num) {
                                item.isOverNum = true;
                            } else {
                                item.isOverNum = false;
                            }
                        }
                        if (item.isOverNum) {
                            holder.tvOverNum.setVisibility(View.VISIBLE);
                            holder.tvOverNum.setText("实提数量最大为" + item.num);
                        } else {
                            holder.tvOverNum.setVisibility(View.GONE);
                        }
                        // The subtotal follows the new pickNum; −1 shows the zero-count total.
                        holder.tvTotalPricePick.setText(CommonTools.formatYuan(calcItemTotal((int) item.pickNum, item.salePrice), 2));

                        // The totals row is at position skuCount + 1 (4 for three SKUs). The
                        // non-empty payload sends it to the partial bind above, which refreshes
                        // only the picked total.
                        notifyItemChanged(getSkuCount() + 1, "playloads");
                    }
                });

            } else if (orderDetail.orderStatus == 13 || orderDetail.orderStatus == 20) {

                holder.llPick.setVisibility(View.GONE);
                holder.llDelivery.setVisibility(View.VISIBLE);
                holder.llNormal.setVisibility(View.GONE);
                holder.tvGoodsNameDelivery.setText(item.skuName);
                holder.tvSinglePriceDelivery.setText(CommonTools.formatYuan(item.salePrice, 2));
                holder.tvTotalPriceDelivery.setText("预定金额：" + CommonTools.formatYuan(item.sum, 2));
                holder.tvActualNumber.setText(String.valueOf(item.pickNum));
                holder.tvPreNumber.setText(String.valueOf(item.num));

            } else {


                holder.llPick.setVisibility(View.GONE);
                holder.llDelivery.setVisibility(View.GONE);
                holder.llNormal.setVisibility(View.VISIBLE);
                holder.tvSkuNameNormal.setText(item.skuName);
                holder.tvSinglePriceNormal.setText(CommonTools.formatYuan(item.salePrice, 2));
                // The count is shown with an "x" prefix, and the total comes from item.sum rather
                // than being computed.
                holder.tvNumNormal.setText("x" + item.num);
                holder.tvTotalPriceNormal.setText(CommonTools.formatYuan(item.sum, 2));
            }

        } else if (viewHolder instanceof ThirdViewHolder) {
            ThirdViewHolder holder = (ThirdViewHolder) viewHolder;

            //最后一条
            if (orderDetail.orderStatus == 13 || orderDetail.orderStatus == 20) {
                holder.llPreView.setVisibility(View.VISIBLE);
                holder.llRealView.setVisibility(View.VISIBLE);
                holder.tvPreTextContent.setText("预定总计：");
                holder.tvRealTextContent.setText("缺货金额：");
                holder.tvRealTotalPrice.setText(CommonTools.formatYuan(Double.valueOf(Double.valueOf(orderDetail.sumPrice) - Double.valueOf(orderDetail.realPrice)), 2));
                holder.tvPreTotalPrice.setText("¥" + orderDetail.sumPrice);
            } else if (orderDetail.orderStatus == 19) {//待实提
                holder.llPreView.setVisibility(View.GONE);

                holder.llRealView.setVisibility(View.VISIBLE);
                holder.tvRealTextContent.setText("总计：");
                // Same computation as the payload path, so full and partial binds show the same
                // amount.
                holder.tvRealTotalPrice.setText(CommonTools.formatYuan(calcPickedTotal(orderDetail.skuList), 2));

            } else {

                // Any other status shows only sumPrice under the total label.
                holder.llPreView.setVisibility(View.VISIBLE);
                holder.tvPreTextContent.setText("总计：");
                holder.llRealView.setVisibility(View.GONE);
                holder.tvPreTotalPrice.setText("¥" + orderDetail.sumPrice);

            }


        }
    }

    /**
     * Returns CommonTools.multiplyMoney of count and price with 2 as the last argument; a count of
     * −1 (nothing entered) is passed as 0.
     */
    public Double calcItemTotal(int num, double price) {
        if (num == -1) {
            return CommonTools.multiplyMoney(0, price, 2);
        } else {
            return CommonTools.multiplyMoney(num, price, 2);
        }
    }

    /**
     * Adds the subtotals of items that have a count and skips those at −1; a null list gives 0.0.
     * Example: pickNum 2 at 3.5 plus pickNum −1 at 10 totals just the first item's subtotal.
     */
    public Double calcPickedTotal(List<TGOrderDetailItem> itemList) {
        double totalPrice = 0.0;
        if (itemList != null) {


            for (TGOrderDetailItem item : itemList) {
                if (item.pickNum == -1) {
                    continue;
                }

                totalPrice += calcItemTotal((int) item.pickNum, item.salePrice);

            }

        }
        return totalPrice;
    }

    @Override
    public int getItemCount() {
        return getSkuCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return viewTypeFirst;
        } else if (position > getSkuCount()) {
            return viewTypeThird;
        } else {
            return viewTypeSecond;
        }
    }

    /**
     * A null response or an empty list counts as zero SKUs.
     */
    private int getSkuCount() {
        return orderDetail == null || CommonTools.isListEmpty(orderDetail.skuList) ? 0 : orderDetail.skuList.size();
    }

    /**
     * Header row holder; ButterKnife.bind fills its views in the constructor.
     */
    class FirstViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_delivery_code)
        TextView tvDeliveryCode;
        @BindView(R.id.tv_order_number)
        TextView tvOrderNumber;
        @BindView(R.id.tv_delivery_name)
        TextView tvDeliveryName;
        @BindView(R.id.tv_order_time)
        TextView tvOrderTime;


        public FirstViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds all three sections of a SKU row; the adapter toggles their visibility by status
     * instead of using separate view types.
     */
    class SecondViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.llPick)
        LinearLayout llPick;
        @BindView(R.id.llDelivery)
        LinearLayout llDelivery;
        @BindView(R.id.llNormal)
        LinearLayout llNormal;

        //俱有
        @BindView(R.id.ivGoodsImage)
        ImageView ivGoodsImage;


        //pick
        @BindView(R.id.tvGoodsNamePick)
        TextView tvGoodsNamePick;
        @BindView(R.id.tvSinglePricePick)
        TextView tvSinglePricePick;
        @BindView(R.id.viewPlusOrLower)
        PlusOrLowerView plusOrLowerView;
        @BindView(R.id.tvTotalPricePick)
        TextView tvTotalPricePick;
        @BindView(R.id.tvOverNum)
        TextView tvOverNum;

        //delivery

        @BindView(R.id.tvGoodsNameDelivery)
        TextView tvGoodsNameDelivery;
        @BindView(R.id.tvSinglePriceDelivery)
        TextView tvSinglePriceDelivery;
        @BindView(R.id.tvActualNumber)
        TextView tvActualNumber;
        @BindView(R.id.tvPreNumber)
        TextView tvPreNumber;
        @BindView(R.id.tvTotalPriceDelivery)
        TextView tvTotalPriceDelivery;

        //normal

        @BindView(R.id.tvSkuNameNormal)
        TextView tvSkuNameNormal;
        @BindView(R.id.tvSinglePriceNormal)
        TextView tvSinglePriceNormal;
        @BindView(R.id.tvNumNormal)
        TextView tvNumNormal;
        @BindView(R.id.tvTotalPriceNormal)
        TextView tvTotalPriceNormal;

        /**
         * Replaced on each bind. The text watcher reads it when a change happens, so null makes
         * count changes do nothing.
         */
        CountChangeListener countChangeListener = null;


        void setCountChangeListener(CountChangeListener countChangeListener) {
            this.countChangeListener = countChangeListener;
        }

        public SecondViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // One watcher is added per holder for its whole life and passes changes to the current
            // listener, so rebinding does not pile up watchers on the field.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (countChangeListener != null) {
                        countChangeListener.onCountChanged(s);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            // Finds the EditText inside the stepper by etCount; this must run after
            // ButterKnife.bind has set plusOrLowerView.
            final EditText editText = plusOrLowerView.findViewById(R.id.etCount);

            editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Totals row holder with a reserved line and a real line, which the adapter shows or hides.
     */
    class ThirdViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.tvPreTextContent)
        TextView tvPreTextContent;
        @BindView(R.id.tvRealTextContent)
        TextView tvRealTextContent;
        @BindView(R.id.llRealView)
        LinearLayout llRealView;
        @BindView(R.id.llPreView)
        LinearLayout llPreView;
        @BindView(R.id.tv_real_total_price)
        TextView tvRealTotalPrice;
        @BindView(R.id.tv_pre_total_price)
        TextView tvPreTotalPrice;


        public ThirdViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the raw text of the count field on every change.
     */
    interface CountChangeListener {
        void onCountChanged(CharSequence s);
    }
}
