/*
 * Shows the store management home screen as a vertical four-column grid. The first item is today's
 * sales summary and the rest are feature tiles. initViews fills the list with zeroed placeholder
 * figures and the tiles. loadGroupPurchaseAuthority and loadReportSum then change those same
 * objects in place from network responses and refresh one position each with a payload. The
 * adapter reports two views through its listener, and each callback records that view's rectangle;
 * a newbie guide is built only once both are known. The guide is removed whenever the fragment is
 * hidden or stops being visible to the user.
 */
package com.ixvoro.fstorenew.view.my;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.hubert.guide.model.RelativeGuide;
import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.ReportSumRequest;
import com.ixvoro.fstorenew.bean.response.OnlineShopAuthroityResponse;
import com.ixvoro.fstorenew.bean.response.ReportSumResponse;
import com.ixvoro.fstorenew.bean.response.StoreAndOnlineModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.DateUtils;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.view.report.SaleFragment;
import com.ixvoro.fstorenew.widget.WaitingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends NetworkFragment, whose networkTag tags each request made here and whose isActivityAlive
 * guards every network callback before any view is touched.
 */
public class StoreManagementFragment extends NetworkFragment {

    @BindView(R.id.store_management_fragment_recyclerview)
    RecyclerView mRecyclerview;
    private StoreAdapter adapter;
    /**
     * Handed to the adapter through setItems; the load callbacks edit the objects held here and
     * then notify the adapter, rather than building new items.
     */
    private List<Object> items;
    /**
     * Created in initViews and created again by either load method if it is ever null while an
     * activity is attached.
     */
    private WaitingView loadingView;
    /**
     * Each flag becomes true only after a successful response: a non-null report, or group
     * purchase turned on with a cached store id.
     */
    private boolean reportLoaded, groupPurchaseOpened;

    /**
     * Positions of the two adapter-reported views, relative to the activity's content view;
     * showGuide needs both, so each callback starts it only when the other is already set.
     */
    private Rect headRect, secondRect;
    /**
     * Null until showGuide has run; it gates the two adapter callbacks and is what hideGuide
     * removes.
     */
    private com.app.hubert.guide.core.Controller guideController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_management_fragment, container, false);
        // Binding here assigns mRecyclerview before initViews reads it in onActivityCreated.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view and activity both exist, because it needs getActivity() and the bound
        // RecyclerView.
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // The framework passes true when the fragment becomes hidden, so the guide overlay is
        // taken down as the fragment leaves view.
        if (isVisibleToUser) {
            hideGuide();
        }
    }

    private void initViews() {
        loadingView = new WaitingView(getActivity());
        adapter = new StoreAdapter(getActivity());
        adapter.setListener(new StoreAdapter.StoreClickListener() {
            @Override
            public void onStoreManagerView(final View view) {
                // Skipped while a guide controller exists and its isShowing() returns false.
                if (guideController == null || guideController.isShowing()) {
                    // Deferred with post so the view's location is read on a later pass of the
                    // main loop, after the grid has laid it out.
                    mRecyclerview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                headRect = com.app.hubert.guide.util.ViewUtils.getLocationInView((ViewGroup) getActivity().findViewById(android.R.id.content), view);
                            } catch (Throwable throwable) {
                                // Any failure, such as a missing content view, is sent to the
                                // analytics error log and this callback does not try to show the
                                // guide.
                                MobclickAgent.reportError(BaseApplication.getAppContext(), "引导页异常" + throwable.toString());
                                return;
                            }
                            // Whichever of the two callbacks finishes second is the one that
                            // triggers showGuide.
                            if (secondRect != null) showGuide();
                        }
                    });
                }
            }

            @Override
            public void onSpaceView(final View view) {
                // Same gate as the callback above, applied to the second reported view.
                if (guideController == null || guideController.isShowing()) {
                    mRecyclerview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Measured against android.R.id.content so both rectangles and the
                                // bottom bar share one coordinate space.
                                secondRect = com.app.hubert.guide.util.ViewUtils.getLocationInView((ViewGroup) getActivity().findViewById(android.R.id.content), view);
                            } catch (Throwable throwable) {
                                MobclickAgent.reportError(BaseApplication.getAppContext(), "引导页异常" + throwable.toString());
                                return;
                            }
                            if (headRect != null) showGuide();
                        }
                    });
                }
            }
        });
        items = new ArrayList<>();

        // Placeholder summary shown until loadReportSum fills it; its date is today's start
        // formatted with DateUtils.dateFormat, and the report callback looks for exactly this
        // object by type.
        ReportSumResponse summary = new ReportSumResponse();
        summary.totalSales = "¥0.00";
        summary.totalProfit = "¥0.00";
        summary.totalPointDeductAmount = "¥0.00";
        summary.avgSales = "¥0.00";
        summary.totalCount = "0";
        summary.totalPointDeductAmount = "¥0.00";
        summary.dateStr = DateUtils.formatMillis(SaleFragment.getTodayStart(), DateUtils.dateFormat);  //得到开始时间字符串
        items.add(summary);
        // Tiles are added in display order, each with a label and an icon resource, after the
        // summary at position 0.
        StoreAndOnlineModel tile = new StoreAndOnlineModel();
        tile.name = "商品管理";
        tile.imagId = R.mipmap.online_good;
        items.add(tile);
        tile = new StoreAndOnlineModel();
        tile.name = "货架管理";
        tile.imagId = R.mipmap.shelve_management_icon;
        items.add(tile);
        tile = new StoreAndOnlineModel();
        tile.name = "入库管理";
        tile.imagId = R.mipmap.library_management_icon;
        items.add(tile);
        tile = new StoreAndOnlineModel();
        tile.name = "库存盘点";
        tile.imagId = R.mipmap.pandian_icon;
        items.add(tile);
        tile = new StoreAndOnlineModel();
        tile.name = "经营分析";
        tile.imagId = R.mipmap.business_analyize;
        items.add(tile);
        tile = new StoreAndOnlineModel();
        tile.name = "商品分析";
        tile.imagId = R.mipmap.goods_analyize;
        items.add(tile);
        tile = new StoreAndOnlineModel();
        tile.name = "店铺流水";
        tile.imagId = R.mipmap.sale_report_form_icon;
        items.add(tile);

        tile = new StoreAndOnlineModel();
        tile.name = "商品销售";
        tile.imagId = R.mipmap.goods_sale_icon;
        items.add(tile);

        tile = new StoreAndOnlineModel();
        tile.name = "会员管理";
        tile.imagId = R.mipmap.member_analyize;
        items.add(tile);

        tile = new StoreAndOnlineModel();
        tile.name = "同城热销";
        tile.imagId = R.mipmap.recommend;
        items.add(tile);

        tile = new StoreAndOnlineModel();
        tile.name = "惠选匠";
        tile.imagId = R.mipmap.group_by_icon;
        items.add(tile);


        // Group purchase starts at 0; this same object stays on the adapter and the authority
        // callback writes the server's value into it.
        OnlineShopAuthroityResponse auth = new OnlineShopAuthroityResponse();
        auth.openGroupPurchase = 0;
        adapter.authority = auth;

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        // The value 1 is the vertical orientation constant, so the four spans run across and rows
        // stack downward.
        manager.setOrientation(1);
        mRecyclerview.setLayoutManager(manager);
        // Positions 0 and 5 go to GridSpacingDecoration with 4 columns, 17dp spacing and 15dp;
        // what it does with them is up to that class.
        List<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(5);

        mRecyclerview.addItemDecoration(new GridSpacingDecoration(4, CommonTools.dpToPx(17.0F), true, list, CommonTools.dpToPx(15.0F)));
        mRecyclerview.setAdapter(adapter);
        adapter.setItems(items);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item of view type 2 takes 1 of the 4 spans, so four such tiles fill a row; an
                // item of any other type takes all 4 and sits alone on its row.
                return adapter.getItemViewType(position) != 2 ? 4 : 1;
            }
        });

        // Only the group purchase authority is requested from here; loadReportSum is public and
        // left to other callers.
        loadGroupPurchaseAuthority();

    }

    private Rect getHeadRect() {
        return headRect;
    }

    private Rect getSecondRect() {
        return secondRect;
    }

    private Rect getBottomBarRect() {
        // Requires the host activity to be MainActivity; its mBottomBar supplies the lower edge of
        // the highlighted band.
        return com.app.hubert.guide.util.ViewUtils.getLocationInView((ViewGroup) getActivity().findViewById(android.R.id.content), ((MainActivity) getActivity()).mBottomBar);
    }

    private void showGuide() {
        // Posted so the bottom bar is measured after layout; it relies on headRect and secondRect
        // both being set, which the adapter callbacks check before calling.
        mRecyclerview.post(new Runnable() {
            @Override
            public void run() {
                RectF topRect = new RectF();
                topRect.top = getHeadRect().top;
                topRect.bottom = getSecondRect().top;
                topRect.left = getHeadRect().left;
                topRect.right = getHeadRect().right;

                //高亮第二项与底部导航栏之间的区域
                RectF bottomRect = new RectF();
                // Example: a second rect with bottom 600 and a bottom bar with top 1700 give a
                // band from y=600 to y=1700, as wide as the second view.
                bottomRect.top = getSecondRect().bottom;
                bottomRect.bottom = getBottomBarRect().top;
                bottomRect.left = getSecondRect().left;
                bottomRect.right = getSecondRect().right;

                // With alwaysShow(false) the library may skip a label it has already shown, so the
                // page can fail to appear again; the returned controller is kept for hideGuide.
                guideController = com.app.hubert.guide.NewbieGuide.with(StoreManagementFragment.this).setLabel("3.9.2")
                        .alwaysShow(false)
                        .addGuidePage(com.app.hubert.guide.model.GuidePage
                                .newInstance()
                                .addHighLight(bottomRect, new RelativeGuide(R.layout.view_dataanalyize_guide_mask, Gravity.TOP, 10)))
                        .show();
            }
        });
    }

    private void loadGroupPurchaseAuthority() {
        // The spinner is recreated only if it is missing and the fragment is attached; with no
        // activity the request still goes out but nothing is shown.
        if (null == loadingView && null != getActivity()) {
            loadingView = new WaitingView(getActivity());
        }
        if (null != loadingView) loadingView.show();

        // Posts with no request body and tags the call with networkTag from NetworkFragment.
        HttpRequestManager.getInstance().postRequestWithTag(
                ApiUrls.openGroupPurchaseUrl, null, OnlineShopAuthroityResponse.class,
                new ResponseCallback<OnlineShopAuthroityResponse>() {

                    @Override
                    public void onSuccess(OnlineShopAuthroityResponse response, String message) {
                        // Returns before touching any view once the activity is gone; the spinner
                        // is not dismissed on that path.
                        if (!isActivityAlive()) {
                            return;
                        }
                        if (null != loadingView) {
                            loadingView.dismiss();
                        }
                        if (null != response) {
                            // Needs both a non-zero flag and a cached store id; otherwise the
                            // adapter keeps 0 and nothing is refreshed.
                            if (response.openGroupPurchase != 0 && LocalCache.getInstance().getStoreId() != null) {
                                groupPurchaseOpened = true;
                                adapter.authority.openGroupPurchase = response.openGroupPurchase;
                                // The "Authority" payload lets the adapter rebind just that item
                                // instead of redrawing the whole grid.
                                adapter.notifyItemChanged(12, "Authority");

                            }
                        }
                    }

                    @Override
                    public void onFailure(OnlineShopAuthroityResponse response, String message, int errorCode) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        if (null != loadingView) {
                            loadingView.dismiss();
                        }
                    }
                },
                networkTag);


    }

    public void loadReportSum() {
        // Requests today's totals: start and end come from SaleFragment's day bounds, cashiers is
        // empty and payModes holds the single value "0".
        ReportSumRequest param = new ReportSumRequest();
        param.cashiers = new ArrayList<>();
        param.startTime = SaleFragment.getTodayStart();
        param.endTime = SaleFragment.getTodayEnd();
        param.payModes = new ArrayList<>();
        param.payModes.add("0");

        if (null == loadingView && null != getActivity()) {
            loadingView = new WaitingView(getActivity());
        }
        if (null != loadingView) loadingView.show();

        HttpRequestManager.getInstance().postRequestWithTag(
                ApiUrls.statementReportStatisUrl, param, ReportSumResponse.class,
                new ResponseCallback<ReportSumResponse>() {

                    @Override
                    public void onSuccess(ReportSumResponse response, String message) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        if (null != loadingView) {
                            loadingView.dismiss();
                        }
                        // A null response leaves the placeholder untouched and reportLoaded false.
                        if (null != response) {
                            reportLoaded = true;
                            if (items != null) {
                                // Stops at the first ReportSumResponse found. Sales, profit and
                                // average get thousands grouping and a ¥ prefix; the point
                                // deduction gets only the prefix, and the count is copied as
                                // received.
                                for (Object object : items) {
                                    if (object instanceof ReportSumResponse) {
                                        ReportSumResponse model = (ReportSumResponse) object;
                                        model.totalCount = response.totalCount;
                                        model.avgSales = "¥" + CommonTools.addThousandsSeparator(response.avgSales);
                                        model.totalSales = "¥" + CommonTools.addThousandsSeparator(response.totalSales);
                                        model.totalProfit = "¥" + CommonTools.addThousandsSeparator(response.totalProfit);
                                        model.totalPointDeductAmount = "¥" + response.totalPointDeductAmount;
                                        // Position 0 is where initViews put the summary; the
                                        // "head" payload limits the rebind to that one item.
                                        adapter.notifyItemChanged(0, "head");
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(ReportSumResponse response, String message, int errorCode) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        if (null != loadingView) {
                            loadingView.dismiss();
                        }
                        // Unlike the authority request, a failed report shows the server's message
                        // as a toast.
                        CommonTools.showToast(message);
                    }
                },
                networkTag);
    }


    @Override
    public void setUserVisibleHint(boolean hidden) {
        // The framework passes true here when the fragment becomes visible to the user, which
        // fires the analytics event; false removes the guide.
        super.setUserVisibleHint(hidden);
        if (hidden) {
            Analytics.trackEvent("点击门店管理");
        } else {
            hideGuide();
        }
    }

    /**
     * Package-private so other classes in this package can dismiss the guide; it does nothing
     * before showGuide has created a controller.
     */
    void hideGuide() {
        if (guideController != null) {
            guideController.remove();
        }
    }
}
