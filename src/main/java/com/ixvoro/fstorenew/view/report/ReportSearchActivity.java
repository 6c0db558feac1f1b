/*
 * Runs one of two searches over the keyword typed into edtSearch. The order search sends the
 * digits prefixed with "D". The goods-sales search is paged and also carries a time window,
 * skuStatus and optional category codes. handleExtras picks the mode and filters from the
 * launching Bundle, then calls updateSearchView to attach the matching adapter. After that, search
 * is driven by the keyboard action and by pull-to-refresh or load-more. Both request objects are
 * fields reused across searches, and saleListRequest.start carries the paging offset from one call
 * to the next. Results land in reportList or saleList and are pushed into the adapter after every
 * successful reply.
 */
package com.ixvoro.fstorenew.view.report;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.ReportSearchRequest;
import com.ixvoro.fstorenew.bean.request.SaleListRequest;
import com.ixvoro.fstorenew.bean.response.GoodsSaleModel;
import com.ixvoro.fstorenew.bean.response.ReportModel;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表搜索：按订单流水号或商品搜索
 */
public class ReportSearchActivity extends BaseActivity {

    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.search_recycler)
    RecyclerView searchRecycler;
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    @BindView(R.id.ll_search_empty)
    LinearLayout llSearchEmpty;
    @BindView(R.id.library_refresh)
    PullToRefreshLayout libraryRefresh;
    private WaitingView waitingView;

    /**
     * 搜索类型，true:订单流水号搜索，false:商品销售搜索
     */
    private boolean isFromReport = true;
    /**
     * Both adapters are created up front, but only the one that updateSearchView attaches is ever
     * shown.
     */
    private ReportAdapter reportAdapter;
    private SaleAdapter saleAdapter;
    /**
     * These are reused for every search. Each goods search overwrites skuKey, the time window and
     * skuStatus. categoryCodes is set only from extras, and start only by the refresh, load-more
     * and keyboard handlers.
     */
    private ReportSearchRequest reportSearchRequest = new ReportSearchRequest();
    private SaleListRequest saleListRequest = new SaleListRequest();
    /**
     * Replaced wholesale by each successful order search; the order path never appends.
     */
    private List<ReportModel> reportList = new ArrayList<>();
    /**
     * Grows by appending on load-more and is replaced on refresh; its size is the offset sent as
     * the next start.
     */
    private List<GoodsSaleModel> saleList = new ArrayList<>();

    /**
     * Copied into saleListRequest on each goods search; the "skuStatus" extra may replace it.
     */
    private String skuStatus = "-1";
    /**
     * Both bounds are fixed when the activity object is built, so endTime is the moment of
     * creation unless the "end" extra overrides it.
     */
    private Long startTime = SaleFragment.getTodayStart();
    private Long endTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_search);
        ButterKnife.bind(this);
        waitingView = new WaitingView(ReportSearchActivity.this);
        reportAdapter = new ReportAdapter(ReportSearchActivity.this);
        saleAdapter = new SaleAdapter(ReportSearchActivity.this);
        searchRecycler.setLayoutManager(new LinearLayoutManager(ReportSearchActivity.this, LinearLayoutManager.VERTICAL, false));

        // In goods mode, load-more asks for the page after what is already shown: with 20 rows,
        // start becomes 20 and search(false) appends the reply. Order results are not paged, so
        // both gestures just rerun the lookup and replace the list.
        libraryRefresh.setOnRefreshListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onLoadMore(View view) {
                if (isFromReport) {
                    search(true);
                } else {
                    saleListRequest.start = saleList.size();
                    search(false);
                }
            }

            @Override
            public void onRefresh(View view) {
                if (isFromReport) {
                    search(true);
                } else {
                    // Resetting start to 0 makes the reply replace saleList, and lets an empty
                    // reply show the no-results notice.
                    saleListRequest.start = 0;
                    search(true);
                }
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //输入法动作为未指定或搜索，且有按键事件时触发搜索
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Search runs only when a KeyEvent accompanies the action. Returning false
                    // leaves the action unconsumed, so the editor still applies its default
                    // handling.
                    if (event != null) {
                        //处理事件
                        if (isFromReport) {
                            search(true);
                        } else {
                            saleListRequest.start = 0;
                            search(true);
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected boolean shouldHideKeyboardOnTouch() {
        return true;
    }

    /**
     * Reads isFromReport, so it has to follow any change to it. It attaches the adapter that
     * search later fills, and limits input to digits only in order mode.
     */
    public void updateSearchView() {
        if (isFromReport) {
            searchRecycler.setAdapter(reportAdapter);
            edtSearch.setHint("请输入订单流水号数字部分");
            edtSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            searchRecycler.setAdapter(saleAdapter);
            edtSearch.setHint("请输入商品条码、编码、名称");
        }
    }


    /**
     * isRefresh only matters for goods results, where true replaces saleList and false appends;
     * order results always replace the list. An empty keyword, or one containing emoji, sends no
     * request but still ends both refresh indicators so neither is left running.
     */
    public void search(final boolean isRefresh) {
        String keyword = edtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            if (CommonTools.containsEmoji(keyword)) {
                CommonTools.showToast("搜索内容不能包含特殊字符");
                libraryRefresh.finishFooterLoading();
                libraryRefresh.finishHeaderRefresh();
            } else {
                // Every callback branch, success or failure, dismisses the waiting view shown
                // here, but only while isActive() is true.
                waitingView.show();
                if (isFromReport) {
                    // The hint asks for the numeric part only, so keyword 1024 is sent as D1024.
                    reportSearchRequest.tradeSequenceId = "D" + keyword;
                    HttpRequestManager
                            .getInstance()
                            .postRequestWithTag(ApiUrls.cashierReportByTradeSequenceIdUrl, reportSearchRequest, ReportModel.class, new ResponseCallback<List<ReportModel>>() {
                                @Override
                                public void onSuccess(List<ReportModel> responseObject, String message) {
                                    // Views are touched only while isActive() returns true;
                                    // otherwise the reply is dropped and the waiting view is left
                                    // as it is.
                                    if (isActive()) {
                                        waitingView.dismiss();
                                        libraryRefresh.finishFooterLoading();
                                        libraryRefresh.finishHeaderRefresh();
                                        // An empty reply swaps in a fresh empty list rather than
                                        // clearing the old one, and shows the notice. The adapter
                                        // is updated in both branches.
                                        if (CommonTools.isListEmpty(responseObject)) {
                                            reportList = new ArrayList<>();
                                            tvNotice.setText("暂无相关订单");
                                            llSearchEmpty.setVisibility(View.VISIBLE);
                                        } else {
                                            llSearchEmpty.setVisibility(View.GONE);
                                            reportList = responseObject;
                                        }
                                        reportAdapter.setReports(reportList);
                                    }

                                }

                                @Override
                                public void onFailure(List<ReportModel> responseObject, String message, int code) {
                                    if (isActive()) {
                                        waitingView.dismiss();
                                        libraryRefresh.finishFooterLoading();
                                        libraryRefresh.finishHeaderRefresh();
                                        // A failure leaves reportList and the adapter as they
                                        // were; only the server message is shown.
                                        CommonTools.showToast(message);
                                    }
                                }
                            }.setListMode(true), className);
                } else {
                    // Keyword, time window and skuStatus are copied in on every call, while start
                    // and categoryCodes keep whatever was last set.
                    saleListRequest.skuKey = keyword;
                    saleListRequest.startTime = startTime;
                    saleListRequest.endTime = endTime;
                    saleListRequest.skuStatus = skuStatus;
                    HttpRequestManager
                            .getInstance()
                            .postRequestWithTag(ApiUrls.skuReportListUrl, saleListRequest, GoodsSaleModel.class, new ResponseCallback<List<GoodsSaleModel>>() {
                                @Override
                                public void onSuccess(List<GoodsSaleModel> responseObject, String message) {
                                    if (isActive()) {
                                        waitingView.dismiss();
                                        libraryRefresh.finishFooterLoading();
                                        libraryRefresh.finishHeaderRefresh();
                                        if (CommonTools.isListEmpty(responseObject)) {
                                            // An empty page after the first (start above 0) keeps
                                            // the rows already shown; only an empty first page
                                            // clears them and shows the notice. For example, start
                                            // 40 with no rows left leaves the 40 rows on screen.
                                            if (saleListRequest.start == 0) {
                                                saleList = new ArrayList<>();
                                                tvNotice.setText("暂无相关信息");
                                                llSearchEmpty.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            llSearchEmpty.setVisibility(View.GONE);
                                            // Refresh takes the reply list itself as saleList, so
                                            // later load-more pages are appended into that same
                                            // list object.
                                            if (isRefresh) {
                                                saleList = responseObject;
                                            } else {
                                                saleList.addAll(responseObject);
                                            }
                                        }
                                        // Runs on every success, even when nothing changed, so the
                                        // adapter always holds the current saleList reference.
                                        saleAdapter.setGoodsSales(saleList);
                                    }

                                }

                                @Override
                                public void onFailure(List<GoodsSaleModel> responseObject, String message, int code) {
                                    if (isActive()) {
                                        waitingView.dismiss();
                                        libraryRefresh.finishFooterLoading();
                                        libraryRefresh.finishHeaderRefresh();
                                        CommonTools.showToast(message);
                                    }
                                }
                            }.setListMode(true), className);
                }
            }
        } else {
            libraryRefresh.finishFooterLoading();
            libraryRefresh.finishHeaderRefresh();
        }
    }

    /**
     * Each key is applied only when present, so absent extras keep the field defaults.
     * updateSearchView runs only when a Bundle is given, and it is the call that attaches an
     * adapter to the list.
     */
    @Override
    public void handleExtras(Bundle extras) {
        if (null != extras) {
            // isFromReport starts as true, so a Bundle without this key opens the order search.
            if (extras.containsKey("isFromReport")) {
                isFromReport = extras.getBoolean("isFromReport");
            }
            if (extras.containsKey("start")) {
                startTime = extras.getLong("start");
            }
            if (extras.containsKey("end")) {
                endTime = extras.getLong("end");
            }
            if (extras.containsKey("skuStatus")) {
                skuStatus = extras.getString("skuStatus");
            }
            // Category codes go only into the goods request; the order search never reads them.
            if (extras.containsKey("categoryCodes")) {
                String categoryCodesStr = extras.getString("categoryCodes");
                if (!TextUtils.isEmpty(categoryCodesStr)) {
                    // categoryCodes arrives as a JSON array of code strings, e.g. ["101","102"].
                    // Text that is not such an array makes Gson throw. An empty string
                    // leaves the request's codes unchanged.
                    List<String> categoryCodes = GsonHelper.getGson().fromJson(categoryCodesStr, new com.google.gson.reflect.TypeToken<List<String>>() {
                    }.getType());
                    saleListRequest.categoryCodes = categoryCodes;
                }
            }
            updateSearchView();
        }
    }

    /**
     * The first tap with text clears the field; with the field empty, the tap closes the screen
     * through ActivityManager.
     */
    @OnClick(R.id.tv_cancel)
    public void onViewClicked() {
        if (edtSearch.getText().toString().isEmpty()) {
            ActivityManager.getInstance().finishLast();
        } else {
            edtSearch.setText("");
        }
    }

    /**
     * Skips super.onBackPressed and leaves closing to ActivityManager.getInstance().finishLast(),
     * the same call the cancel view makes on an empty field.
     */
    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
    }
}
