/*
 * Turns a business or member statistics response into a fixed list of titled figures and renders
 * each one as a BusinessAnalysisLayout card. A caller first calls buildBusinessModels or
 * buildMemberModels, which record the chart type and return the list, then passes that list to
 * setData. getView later reads both the recorded type and the row position to choose how each
 * figure is formatted, so the last build call decides how every row is drawn.
 */
package com.ixvoro.fstorenew.view.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.ChartStatisticModel;
import com.ixvoro.fstorenew.bean.response.DataBusinessResponse;
import com.ixvoro.fstorenew.bean.response.DataMemberResponse;
import com.ixvoro.fstorenew.widget.BaseListAdapter;
import com.ixvoro.fstorenew.widget.BusinessAnalysisLayout;

import java.util.ArrayList;
import java.util.List;

public class ChartStatisticAdapter extends BaseListAdapter<ChartStatisticModel> {
    /**
     * Read once per adapter; indexes 0 to 4 must match the field order in buildBusinessModels, so
     * this list needs at least five entries.
     */
    private final List<String> businessTitles = BusinessTrendFragment.Companion.getStatisticTitles();
    private final List<String> memberTitles = MemberAnalysisFragment.Companion.getMemberTypeLabels();
    /**
     * 1 selects the business formatting rules and 2 the member rules in getView; it stays 0 until
     * a build method runs.
     */
    private int chartType;

    public ChartStatisticAdapter(Context context) {
        super(context);
    }

    /**
     * Row order is fixed as sales, profit, profit rate, pct, order count, and getView relies on
     * profit rate at index 2 and order count at index 4.
     */
    public List<ChartStatisticModel> buildBusinessModels(DataBusinessResponse response, int chartType, String day) {
        this.chartType = chartType;
        List<ChartStatisticModel> statisticModelList =  new ArrayList<>();
        statisticModelList.add(new ChartStatisticModel(businessTitles.get(0), response.salesAmount, day,response.salesAmountLinkRelative));
        statisticModelList.add(new ChartStatisticModel(businessTitles.get(1), response.profit,day, response.profitLinkRelative));
        statisticModelList.add(new ChartStatisticModel(businessTitles.get(2), response.profitRate,day, response.profitRateLinkRelative));
        statisticModelList.add(new ChartStatisticModel(businessTitles.get(3), response.pct,day, response.pctLinkRelative));
        statisticModelList.add(new ChartStatisticModel(businessTitles.get(4), response.orderCount,day, response.orderCountLinkRelative));
        return statisticModelList;
    }

    public List<ChartStatisticModel> buildMemberModels(DataMemberResponse response, int chartType, String day) {
        this.chartType = chartType;
        List<ChartStatisticModel> statisticModelList =  new ArrayList<>();
        statisticModelList.add(new ChartStatisticModel(memberTitles.get(0), response.activeMember,day, response.activeMemberLinkRelative));
        statisticModelList.add(new ChartStatisticModel(memberTitles.get(1), response.newMember,day, response.newMemberLinkRelative));
        statisticModelList.add(new ChartStatisticModel(memberTitles.get(2), response.pct,day, response.pctLinkRelative));
        // Only this title gets a fixed prefix; the member list needs at least four titles.
        statisticModelList.add(new ChartStatisticModel("会员"+memberTitles.get(3), response.salesAmount,day, response.salesAmountLinkRelative));
        return statisticModelList;
    }

    /**
     * Replaces rather than appends, so only the latest built list is shown.
     */
    public void setData(List<ChartStatisticModel> list) {
        items.clear();
        items.addAll(list);
        notifyChanged();
    }

    @Override
    public View getView(int position) {
        View convertView = null;
        // Any other chartType, including 0 before a build call, inflates nothing and returns null.
        if (chartType == 1) {
            // A new view is inflated on every call, with no parent and no reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.wrap_business_analysis_layout, null);
            ((BusinessAnalysisLayout)convertView.findViewById(R.id.bl_item)).setTitle(items.get(position).title);

            // Example: position 2 (profit rate) goes to setRate, 4 (order count) to setOrder, and
            // 0, 1, 3 to setMoney.
            if (position == 2) {
                ((BusinessAnalysisLayout)convertView.findViewById(R.id.bl_item)).setRate(items.get(position).number);
            }else if(position == 4){
                ((BusinessAnalysisLayout)convertView.findViewById(R.id.bl_item)).setOrder(items.get(position).number);
            }else{
                ((BusinessAnalysisLayout)convertView.findViewById(R.id.bl_item)).setMoney(items.get(position).number);
            }

            ((BusinessAnalysisLayout)convertView.findViewById(R.id.bl_item)).setBottom(items.get(position).day, items.get(position).rate);
        }else if (chartType == 2) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wrap_business_analysis_layout, null);
            ((BusinessAnalysisLayout)convertView.findViewById(R.id.bl_item)).setTitle(items.get(position).title);
            // Rows 0 and 1 are active and new member counts; 2 and 3, pct and sales amount, use
            // money formatting.
            if (position == 0 || position == 1){
                ((BusinessAnalysisLayout)convertView.findViewById(R.id.bl_item)).setNumber(items.get(position).number);
            } else {
                ((BusinessAnalysisLayout)convertView.findViewById(R.id.bl_item)).setMoney(items.get(position).number);
            }
            ((BusinessAnalysisLayout)convertView.findViewById(R.id.bl_item)).setBottom(items.get(position).day, items.get(position).rate);
        }

        return convertView;
    }
}
