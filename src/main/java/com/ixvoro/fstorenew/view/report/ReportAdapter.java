/*
 * Shows a list of sales report rows in a RecyclerView and opens a detail screen when a row is
 * tapped. setReports stores the list and refreshes. onCreateViewHolder inflates report_item into a
 * ReportViewHolder, and onBindViewHolder hands each ReportModel to bindReport, which formats
 * serial number, sales amount, payment or refund status, promotion and member discount, profit,
 * penny rounding and trade time into the bound views. The holder keeps the last bound model so its
 * click handler can pass that model, as JSON, to ReportDetailsActivity.
 */
package com.ixvoro.fstorenew.view.report;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.ReportModel;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.DateUtils;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售报表Adapter
 */
public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ReportModel> reports;
    private Context         context;

    public ReportAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is replaced with an empty one so later bind and count calls see no null; a
     * non-null list is kept by reference, not copied.
     */
    public void setReports(List<ReportModel> reports) {
        if (reports == null) {
            this.reports = new ArrayList<>();
        } else {
            this.reports = reports;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(context).inflate(R.layout.report_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ReportViewHolder rows are filled, and onCreateViewHolder creates no other kind.
        if (holder instanceof ReportViewHolder) {
            ((ReportViewHolder) holder).bindReport(reports.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // reports stays null until setReports is first called, so the count is zero then.
        return reports == null ? 0 : reports.size();
    }


    public class ReportViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_serial_number)
        TextView     tvSerialNumber;
        @BindView(R.id.tv_price)
        TextView     tvPrice;
        @BindView(R.id.tv_pay_type)
        TextView     tvPayType;
        @BindView(R.id.tvMemberDiscount)
        TextView     tvMemberDiscount;
        @BindView(R.id.tvPromotions)
        TextView     tvPromotions;
        @BindView(R.id.llMember)
        LinearLayout llMember;
        @BindView(R.id.tv_maury)
        TextView     tvMaury;
        @BindView(R.id.tvMauryTitle)
        TextView     tvMauryTitle;
        @BindView(R.id.tv_date)
        TextView     tvDate;
        @BindView(R.id.ll_base)
        LinearLayout llBase;
        @BindView(R.id.tv_mofen)
        TextView    tvMofen;
        @BindView(R.id.llmofen)
        LinearLayout llmofen;

        /**
         * Last non-null model passed to bindReport and read by onViewClicked; a null argument
         * leaves it unchanged, so a reused holder keeps its earlier model.
         */
        ReportModel report;

        public ReportViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindReport(ReportModel report) {

            if (report != null) {
                this.report = report;
                CommonTools.setTextOrDefault(report.tradeSequenceId, "流水号 " + report.tradeSequenceId, "流水号 ", tvSerialNumber);
                // parseMoney turns the salesprice text into a number and formatDecimal renders it
                // to two decimals after the sales label.
                String price = "销售额：¥" + CommonTools.formatDecimal(CommonTools.parseMoney(report.salesprice).doubleValue(), 2);
                // Index 4 is where ¥ sits in the label, so the coloured range covers the currency
                // sign and the amount.
                tvPrice.setText(CommonTools.createColorSpan(price,4,price.length(),R.color.colorTextDefault));
                //付款方式或退款状态
                if (!TextUtils.isEmpty(report.originalTradeSequenceId)) {//退款
                    // A row that names an original trade is a refund, and both its text and colour
                    // come from the ReturnType picked by refundStatus.
                    tvPayType.setText(ReportModel.ReturnType.valueOf(report.refundStatus).strName());
                    tvPayType.setTextColor(context.getResources().getColor(ReportModel.ReturnType.valueOf(report.refundStatus).color()));
                } else {
                    // Without an original trade, a negative amount in cents still marks the row as
                    // a completed refund, shown in green.
                    if (CommonTools.parseCents(report.amount) < 0) {//负数金额订单显示 退款成功
                        tvPayType.setText("退款成功");
                        tvPayType.setTextColor(context.getResources().getColor(R.color.color09BB07Green));
                    } else {//正常显示付款方式
                        tvPayType.setTextColor(context.getResources().getColor(R.color.colorTextDefault));
                        if (report.payStatus!= null) {
                            // payStatus 5, -1 or 2 maps to type 2, 1 maps to type 1, and any other
                            // value stays 0; the type picks the status name and colour from
                            // typeInfo.
                            int type = 0;//按支付状态选择显示类型
                            if (5 == report.payStatus || -1 == report.payStatus || 2 == report.payStatus) {
                                type = 2;
                            } else if (1 == report.payStatus) {
                                type = 1;
                            }
                            if (TextUtils.isEmpty(report.payMethodCN)) {
                                // An empty or null payMethodCN is set to an empty string on the
                                // model so the concatenation below holds no null text and its
                                // length can be taken.
                                report.payMethodCN = "";
                            }
                            String resultStr = report.payMethodCN + "(" + ReportModel.typeInfo.valueOf(type).strName() + ")";
                            SpannableString span = new SpannableString(resultStr);
                            // The colour runs from just after the opening bracket to just before
                            // the closing one: for payMethodCN Cash and status name Paid,
                            // resultStr is Cash(Paid), so indices 5 to 9 cover Paid only.
                            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(ReportModel.typeInfo.valueOf(type).color())), report.payMethodCN.length() + 1, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvPayType.setText(span);
                        } else {
                            // With no payStatus the plain payment method is shown, with an empty
                            // string as the fallback.
                            CommonTools.setTextOrDefault(report.payMethodCN, report.payMethodCN, "", tvPayType);
                        }
                    }
                }

                // The promotion and member-discount row shows only when both values are present;
                // index 5 skips each five-character label so only the amounts are coloured.
                if (!(report.promotions == null || report.memberDiscount == null)) {
                    String promotion = "促销优惠：" + CommonTools.formatYuanOrZero(report.promotions, 2);
                    tvPromotions.setText(CommonTools.createColorSpan(promotion,5,promotion.length(),R.color.colorTextDefault));
                    String memberDiscount = "会员折扣：" + CommonTools.formatYuanOrZero(report.memberDiscount, 2);
                    tvMemberDiscount.setText(CommonTools.createColorSpan(memberDiscount,5,memberDiscount.length(),R.color.colorTextDefault));
                    llMember.setVisibility(View.VISIBLE);
                } else {
                    llMember.setVisibility(View.GONE);
                }
                // Profit is parsed and formatted like salesprice; its colour is set further down
                // once its sign is checked.
                tvMaury.setText("¥" + CommonTools.formatDecimal(CommonTools.parseMoney(report.profit).doubleValue(), 2));
               //整单抹分
                if (TextUtils.isEmpty(report.freePenny) ||
                        0 == CommonTools.compareMoney(Double.valueOf(report.freePenny), 0)){
                    // The penny-rounding row hides when freePenny is empty or compareMoney finds
                    // it equal to zero; Double.valueOf throws NumberFormatException for
                    // non-numeric text.
                    llmofen.setVisibility(View.GONE);
                }else{
                    llmofen.setVisibility(View.VISIBLE);
                    // Index 5 is the ¥ after the label, so sign and amount are coloured.
                    String freePenny = "整单抹分：¥" + CommonTools.formatDecimal(Double.valueOf(report.freePenny), 2);
                    tvMofen.setText(CommonTools.createColorSpan(freePenny,5,freePenny.length(),R.color.colorTextDefault));
                }

                // Only a compareMoney result of exactly -1 turns the profit red; any other result
                // resets it to the default colour, which a reused row needs.
                if (CommonTools.compareMoney(CommonTools.parseMoney(report.profit).doubleValue(), 0) == -1) {
                    tvMaury.setTextColor(CommonTools.getColor2(R.color.colorF43530Red));
                } else {
                    tvMaury.setTextColor(CommonTools.getColor2(R.color.colorTextDefault));
                }

                // A tradeTime of zero or less counts as missing and clears the date, so a reused
                // row shows no stale value.
                if (report.tradeTime > 0) {
                    tvDate.setText(DateUtils.formatMillis(report.tradeTime, DateUtils.shortDateTimeFormat));
                } else {
                    tvDate.setText("");
                }
            }
        }

        @OnClick(R.id.ll_base)
        public void onViewClicked(View view) {
            Bundle bundle = new Bundle();
            // report is set only in bindReport, so a tap on a row that was never bound with a
            // non-null model serializes null.
            bundle.putString("reportModel", GsonHelper.getGson().toJson(report));
            ActivityManager.getInstance().jumpToActivity(ReportDetailsActivity.class, true, bundle);
        }
    }
}
