/*
 * Shows a sales report for a date range: a summary line with the number of goods types, and a
 * paged, pull-to-refresh list of per-goods sales rows. Two request objects hold the shared filter
 * state. Both start on today's range, and every reload sends them through HttpRequestManager; the
 * callbacks update views only while the activity is alive. Pulling down resets the list offset and
 * replaces the rows, while pulling up uses the current row count as the offset and appends.
 * applyDateRange and checkDateRange change the range in both requests and then reload both.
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

import com.ixvoro.fstorenew.MPChart.TimeselectorActivity;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.SaleListRequest;
import com.ixvoro.fstorenew.bean.request.SaleSumRequest;
import com.ixvoro.fstorenew.bean.response.GoodsSaleModel;
import com.ixvoro.fstorenew.bean.response.GoodsSaleSumResponse;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.DateUtils;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaleFragment extends NetworkFragment {

    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.btn_calender)
    ImageView btnCalender;
    @BindView(R.id.tv_types)
    TextView tvTypes;
    @BindView(R.id.library_recyclerview)
    RecyclerView libraryRecyclerview;
    @BindView(R.id.library_refresh)
    PullToRefreshLayout libraryRefresh;
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    @BindView(R.id.ll_report_empty)
    LinearLayout llReportEmpty;
    Unbinder unbinder;
    private SaleAdapter adapter;
    private WaitingView waitingView;
    /**
     * Rows shown in the list. Its size is the offset for the next page, and a refresh replaces it
     * with the response list itself, so later appends go into that same list.
     */
    private List<GoodsSaleModel> goodsList = new ArrayList<>();
    /**
     * Filter for the summary call. Each method that sets a range here also sets the same range in
     * listRequest.
     */
    public SaleSumRequest sumRequest = new SaleSumRequest();
    public SaleListRequest listRequest = new SaleListRequest();
    /**
     * applyDateRange uses these only when both are non-null. While either one is non-null,
     * checkDateRange leaves the range alone.
     */
    public Long customStartTime;
    public Long customEndTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        waitingView = new WaitingView(getActivity());
        adapter = new SaleAdapter(getActivity());
        libraryRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        libraryRecyclerview.setAdapter(adapter);
        libraryRefresh.setOnRefreshListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onLoadMore(View view) {
                // Example: with 20 rows shown, the next page is requested from offset 20, and the
                // summary is reloaded as well.
                listRequest.start = goodsList.size();
                loadSaleSum();
                loadSaleList(false);
            }

            @Override
            public void onRefresh(View view) {
                // Offset 0 makes an empty response clear the rows and show the empty layout.
                listRequest.start = 0;
                loadSaleSum();
                loadSaleList(true);
            }
        });
        // Both requests start on today's range, with an empty sku key, skuStatus "-1" and an empty
        // category list.
        sumRequest.startTime = getTodayStart();
        sumRequest.endTime = getTodayEnd();
        sumRequest.skuKey = "";
        sumRequest.skuStatus = "-1";
        sumRequest.categoryCodes = new ArrayList<>();
        loadSaleSum();

        listRequest.skuKey = "";
        listRequest.startTime = getTodayStart();
        listRequest.endTime = getTodayEnd();
        listRequest.skuStatus = "-1";
        listRequest.categoryCodes = new ArrayList<>();
        loadSaleList(false);
    }

    public void loadSaleSum() {
        // The waiting view is shown for each call and dismissed in either callback.
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.skuReportStatisUrl, sumRequest, GoodsSaleSumResponse.class, new ResponseCallback<GoodsSaleSumResponse>() {
            @Override
            public void onSuccess(GoodsSaleSumResponse data, String msg) {
                // Returning early when the activity is gone keeps the callback away from views
                // that may already have been unbound.
                if (!isActivityAlive())
                    return;
                waitingView.dismiss();
                // A null response or an empty totalCount leaves the previous label text in place.
                if (data != null && !TextUtils.isEmpty(data.totalCount)) {
                    tvTypes.setText("售卖商品种类  " + data.totalCount);
                }
            }

            @Override
            public void onFailure(GoodsSaleSumResponse data, String msg, int code) {
                if (!isActivityAlive())
                    return;
                waitingView.dismiss();
                CommonTools.showToast(msg);
            }
        }, networkTag);
    }

    public void loadSaleList(final boolean isRefresh) {
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.skuReportListUrl, listRequest, GoodsSaleModel.class, new ResponseCallback<List<GoodsSaleModel>>() {
            @Override
            public void onSuccess(List<GoodsSaleModel> data, String msg) {
                if (!isActivityAlive())
                    return;
                waitingView.dismiss();
                // Both the footer and the header indicators are stopped, because this one method
                // serves both load-more and refresh.
                libraryRefresh.finishFooterLoading();
                libraryRefresh.finishHeaderRefresh();
                // An empty page at offset 0 clears the rows and shows the empty layout. An empty
                // page past offset 0 leaves the list as it is.
                if (CommonTools.isListEmpty(data)) {
                    if (listRequest.start == 0) {
                        goodsList = new ArrayList<>();
                        llReportEmpty.setVisibility(View.VISIBLE);
                    }
                } else {
                    llReportEmpty.setVisibility(View.GONE);
                    // A refresh replaces the rows. Otherwise the page is appended, and that
                    // includes the first load at offset 0 into the empty list.
                    if (isRefresh)
                        goodsList = data;
                    else
                        goodsList.addAll(data);
                }
                // The adapter gets the current list on every success, even when the list has not
                // changed.
                adapter.setGoodsSales(goodsList);
            }

            @Override
            public void onFailure(List<GoodsSaleModel> data, String msg, int code) {
                if (!isActivityAlive())
                    return;
                waitingView.dismiss();
                libraryRefresh.finishFooterLoading();
                libraryRefresh.finishHeaderRefresh();
                // On failure the rows stay as they were, and only the indicators stop and the
                // message is shown.
                CommonTools.showToast(msg);
            }
        }.setListMode(true), networkTag);
    }

    /**
     * Returns midnight at the start of the current day in the device time zone, in epoch
     * milliseconds.
     */
    public static Long  getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns 23:59:59.999 of the current day, so a range from getTodayStart to this value covers
     * the whole day.
     */
    public static Long  getTodayEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Releases the view bindings after super.onDestroyView(). The bound view fields are null from here on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_calender)
    public void onViewClicked() {
        Bundle bundle = new Bundle();
        bundle.putInt("source", TimeselectorActivity.SOURCE_CHART_DATE);
        ActivityManager.getInstance().jumpToActivity(TimeselectorActivity.class, true, bundle);
    }

    public void applyDateRange() {
        // Only a complete custom range replaces both request ranges and the date label. If either
        // time is null, the reload below keeps the current range.
        if (customStartTime != null && customEndTime != null) {
            sumRequest.startTime = customStartTime;
            sumRequest.endTime = customEndTime;
            listRequest.startTime = customStartTime;
            listRequest.endTime = customEndTime;
            String startDateString = DateUtils.formatMillis(customStartTime, DateUtils.dateFormat);
            String endDateString = DateUtils.formatMillis(customEndTime, DateUtils.dateFormat);
            tvDate.setText(startDateString + " 至 " + endDateString);
        }
        // Resetting the offset and passing isRefresh true makes the new rows replace the rows of
        // the old range instead of being appended to them.
        listRequest.start = 0;
        loadSaleSum();
        loadSaleList(true);
    }

    public void checkDateRange() {
        // A custom range is never moved. Only the default today range is kept current.
        if (customStartTime != null || customEndTime != null)
            return;
        if (sumRequest != null) {
            Long todayStart = getTodayStart();
            // Example: a range set yesterday ends at yesterday 23:59:59.999, which is below
            // today's start, so the request moves to today and reloads. On the same day nothing
            // happens. Each request is checked separately.
            if (todayStart > sumRequest.endTime) {
                sumRequest.startTime = todayStart;
                sumRequest.endTime = getTodayEnd();
                loadSaleSum();
            }
        }
        if (listRequest != null) {
            Long todayStart = getTodayStart();
            if (todayStart > listRequest.endTime) {
                listRequest.startTime = todayStart;
                listRequest.endTime = getTodayEnd();
                listRequest.start = 0;
                loadSaleList(true);
            }
        }
    }
}
