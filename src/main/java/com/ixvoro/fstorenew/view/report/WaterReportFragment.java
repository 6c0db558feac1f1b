/*
 * Shows a sales report for a date range: a block of totals and a paged list of report entries
 * under a pull-to-refresh layout. Two request objects, sumRequest and listRequest, hold the shared
 * query state (time range, pay modes, list offset); loadSummary posts the first and writes the
 * totals into text views, while loadReports posts the second and replaces or extends reportList
 * before handing it to ReportAdapter. Both start with today's range when the view is created.
 * Pull-to-refresh, load-more and reloadWithSelectedRange set the request fields and then call both
 * loaders; clampDateRange does so only when the stored range has passed. Every network callback
 * checks isActivityAlive before touching views.
 */
package com.ixvoro.fstorenew.view.report;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.ReportListRequest;
import com.ixvoro.fstorenew.bean.request.ReportSumRequest;
import com.ixvoro.fstorenew.bean.response.ReportModel;
import com.ixvoro.fstorenew.bean.response.ReportSumResponse;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.DateUtils;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.List;

public class WaterReportFragment extends NetworkFragment {

    public WaterReportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_water_report, container, false);
        // Released in onDestroyView(). The view fields below must stay non-private because the binding class
        // assigns them directly.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.btn_calender)
    ImageView btnCalender;
    @BindView(R.id.tv_orders)
    TextView tvOrders;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.tv_sale_money)
    TextView tvSaleMoney;
    @BindView(R.id.tvMemberDiscount)
    TextView tvMemberDiscount;
    @BindView(R.id.tvPromotions)
    TextView tvPromotions;
    @BindView(R.id.tv_mofen)
    TextView tvMofen;
    @BindView(R.id.tv_maury)
    TextView tvMaury;
    @BindView(R.id.library_recyclerview)
    RecyclerView libraryRecyclerview;
    @BindView(R.id.library_refresh)
    PullToRefreshLayout libraryRefresh;
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    @BindView(R.id.ll_report_empty)
    LinearLayout llReportEmpty;

    private WaitingView waitingView;
    private ReportAdapter reportAdapter;
    /**
     * Backing list for the adapter; replaced on refresh and on an empty first page, appended to on
     * load more, so its size is also the offset for the next page.
     */
    private List<ReportModel> reportList = new ArrayList<>();

    /**
     * Mutable query state read when each load is sent; changing a field affects the next
     * loadSummary or loadReports call.
     */
    public ReportSumRequest sumRequest = new ReportSumRequest();
    public ReportListRequest listRequest = new ReportListRequest();
    Unbinder unbinder;
    /**
     * A user-chosen range; while either is null the fragment keeps its default today range, which
     * clampDateRange may move forward.
     */
    public Long selectedStartTime;
    public Long selectedEndTime;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        waitingView = new WaitingView(getActivity());
        reportAdapter = new ReportAdapter(getActivity());
        libraryRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        libraryRecyclerview.setAdapter(reportAdapter);

        libraryRefresh.setOnRefreshListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onLoadMore(View pullToRefreshView) {
                // Offset paging: with 20 entries loaded the next page is requested from start 20,
                // and loadReports(false) appends it.
                listRequest.start = reportList.size();
                // Totals are refetched on every pull as well, not only the list.
                loadSummary();
                loadReports(false);
            }

            @Override
            public void onRefresh(View pullToRefreshView) {
                // Offset 0 together with isSwipeDown true makes the response replace reportList
                // instead of being appended.
                listRequest.start = 0;
                loadSummary();
                loadReports(true);
            }
        });

        // An empty cashier list and pay mode "0" form the starting filter, over today's range from
        // SaleFragment.
        sumRequest.cashiers = new ArrayList<>();
        sumRequest.startTime = SaleFragment.getTodayStart();
        sumRequest.endTime = SaleFragment.getTodayEnd();
        sumRequest.payModes = new ArrayList<>();
        sumRequest.payModes.add("0");
        loadSummary();

        listRequest.payModes = new ArrayList<>();
        listRequest.payModes.add("0");
        listRequest.startTime = SaleFragment.getTodayStart();
        listRequest.endTime = SaleFragment.getTodayEnd();
        // false is harmless here because reportList starts empty, so appending the first page
        // gives the same list as replacing it.
        loadReports(false);
    }

    public void loadSummary() {
        // Shown before posting and dismissed in both callbacks, but only while isActivityAlive()
        // is true.
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.statementReportStatisUrl, sumRequest, ReportSumResponse.class, new ResponseCallback<ReportSumResponse>() {
            @Override
            public void onSuccess(ReportSumResponse bean, String message) {
                if (isActivityAlive()) {
                    waitingView.dismiss();
                    // A null body leaves the previous totals on screen.
                    if (bean != null) {
                        // A null or empty totalCount shows as 0, since TextUtils.isEmpty covers
                        // both; the span start 4 is the label's length with its trailing space, so
                        // the range passed on is the count itself.
                        String orderSum = !TextUtils.isEmpty(bean.totalCount) ? "订单数 " + bean.totalCount : "订单数 " + "0";
                        tvOrders.setText(CommonTools.createColorSpan(orderSum, 4, orderSum.length(), R.color.colorTextDefault));
                        // Money values go through parseMoney and then formatDecimal to two places;
                        // the span start 4 skips label and space, so the range passed begins at
                        // the currency sign.
                        String priceStr = "客单价 ¥" + CommonTools.formatDecimal(CommonTools.parseMoney(bean.avgSales).doubleValue(), 2);
                        tvUnit.setText(CommonTools.createColorSpan(priceStr, 4, priceStr.length(), R.color.colorTextDefault));
                        String xsStr = "销售额 ¥" + CommonTools.formatDecimal(CommonTools.parseMoney(bean.totalSales).doubleValue(), 2);
                        tvSaleMoney.setText(CommonTools.createColorSpan(xsStr, 4, xsStr.length(), R.color.colorTextDefault));
                        String maoliStr = "毛利 ¥" + CommonTools.formatDecimal(CommonTools.parseMoney(bean.totalProfit).doubleValue(), 2);
                        // This label is one character shorter, hence span start 3 instead of 4.
                        tvMaury.setText(CommonTools.createColorSpan(maoliStr, 3, maoliStr.length(), R.color.colorTextDefault));

                        // These three labels plus a space are five characters, so the span starts
                        // at 5; formatYuanOrZero gets two decimal places.
                        String pengStr = "整单抹分 " + CommonTools.formatYuanOrZero(bean.totalFreePenny,2);
                        tvMofen.setText(CommonTools.createColorSpan(pengStr, 5, pengStr.length(), R.color.colorTextDefault));
                        String huiyuanStr = "会员折扣 " + CommonTools.formatYuanOrZero(bean.totalMemberDiscount,2);
                        tvMemberDiscount.setText(CommonTools.createColorSpan(huiyuanStr, 5, huiyuanStr.length(), R.color.colorTextDefault));
                        String cuxiaoStr = "促销优惠 " + CommonTools.formatYuanOrZero(bean.totalPromotions,2);
                        tvPromotions.setText(CommonTools.createColorSpan(cuxiaoStr, 5, cuxiaoStr.length(), R.color.colorTextDefault));
                    }
                }
            }

            @Override
            public void onFailure(ReportSumResponse bean, String message, int failCode) {
                if (isActivityAlive()) {
                    waitingView.dismiss();
                    // Only the server message is shown; the totals keep their previous text.
                    CommonTools.showToast(message);
                }
            }
        }, networkTag);
    }

    public void loadReports(final boolean isSwipeDown) {
        waitingView.show();
        // The callback is switched to list mode and ReportModel.class is passed to the request as
        // the item class, matching the List<ReportModel> the callback is typed for.
        ResponseCallback callback = new ResponseCallback<List<ReportModel>>() {
            @Override
            public void onSuccess(List<ReportModel> bean, String message) {
                if (isActivityAlive()) {
                    waitingView.dismiss();
                    // Both footer and header indicators are stopped whichever gesture started the
                    // load, including the first load.
                    libraryRefresh.finishFooterLoading();
                    libraryRefresh.finishHeaderRefresh();
                    // Traces: an empty response at start 0 clears the list and shows the empty
                    // panel; an empty response at start 20 keeps the 20 loaded entries, since it
                    // only means there is no further page.
                    if (CommonTools.isListEmpty(bean)) {
                        if (listRequest.start == 0) {
                            reportList = new ArrayList<>();
                            llReportEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llReportEmpty.setVisibility(View.GONE);
                        if (isSwipeDown) {
                            // The response list itself becomes the backing list, so a later load
                            // more appends to that object.
                            reportList = bean;
                        } else {
                            // The page was fetched from start = reportList.size(), so 20 loaded
                            // plus 10 returned gives 30.
                            reportList.addAll(bean);
                        }
                    }
                    // Runs in every success branch, so an unchanged list is resubmitted as well.
                    reportAdapter.setReports(reportList);
                }
            }

            @Override
            public void onFailure(List<ReportModel> bean, String message, int failCode) {
                if (isActivityAlive()) {
                    waitingView.dismiss();
                    libraryRefresh.finishFooterLoading();
                    libraryRefresh.finishHeaderRefresh();
                    // reportList and the empty panel stay as they were after a failure.
                    CommonTools.showToast(message);
                }
            }
        }.setListMode(true);
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.cashierReportListUrl, listRequest, ReportModel.class, callback, networkTag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view field; calling unbind() a second time throws.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_calender)
    public void onViewClicked() {
        Bundle bundle = new Bundle();
        // Only opens the range picker, tagged with SOURCE_HOME_DATE under the "source" key; the
        // range takes effect once selectedStartTime and selectedEndTime are set and
        // reloadWithSelectedRange runs.
        bundle.putInt("source", TimeselectorActivity.SOURCE_HOME_DATE);
        ActivityManager.getInstance().jumpToActivity(TimeselectorActivity.class, true, bundle);
    }

    public void reloadWithSelectedRange() {
        // Both ends must be set; with either null the current range is kept and the data is simply
        // reloaded.
        if (selectedStartTime != null && selectedEndTime != null) {
            sumRequest.startTime = selectedStartTime;
            sumRequest.endTime = selectedEndTime;
            listRequest.startTime = selectedStartTime;
            listRequest.endTime = selectedEndTime;
            // Both ends are formatted with DATE_FORMAT and joined by the separator into tvDate.
            String startDateString = DateUtils.formatMillis(selectedStartTime, DateUtils.DATE_FORMAT);
            String endDateString = DateUtils.formatMillis(selectedEndTime, DateUtils.DATE_FORMAT);
            tvDate.setText(startDateString + " 至 " + endDateString);
        }
        // Runs even without a new range: goes back to the first page and replaces both totals and
        // list.
        listRequest.start = 0;
        loadSummary();
        loadReports(true);
    }

    // Moves the default range to today once the stored range ends before today's start.
    public void clampDateRange() {
        // A user-chosen range is never moved.
        if (selectedStartTime != null) return;
        if (selectedEndTime != null) return;
        if (sumRequest != null) {
            Long newStart = SaleFragment.getTodayStart();
            long oldStart = sumRequest.startTime;
            long oldEnd = sumRequest.endTime;
            // Example: a range from yesterday's start to yesterday's end; after midnight
            // getTodayStart exceeds that end, so the request switches to today and reloads. A
            // range that still reaches into today is left alone.
            if (newStart > oldEnd) {
                sumRequest.startTime = newStart;
                sumRequest.endTime = SaleFragment.getTodayEnd();
                loadSummary();
            }
        }
        if (listRequest != null) {
            Long newStart = SaleFragment.getTodayStart();
            long oldStart = listRequest.startTime;
            long oldEnd = listRequest.endTime;
            // Checked apart from sumRequest, so each request only moves if its own end has passed.
            if (newStart > oldEnd) {
                listRequest.startTime = newStart;
                listRequest.endTime = SaleFragment.getTodayEnd();
                // Paging is reset before the list is replaced with the new day's first page.
                listRequest.start = 0;
                loadReports(true);
            }
        }
    }
}
