/*
 * Shows a pageable list of goods with keyword search, barcode lookup and a right-side filter
 * drawer for stock ordering and categories. Each load goes through searchGoods, which copies the
 * search text, the chosen order and the selected category codes into the one shared listRequest.
 * loadGoods then posts that request and either replaces goodsList or appends to it. filterModels
 * is shared state with a fixed layout: index 0 holds the two stock-order options, index 1 is the
 * "全部" category entry, and later entries come from the first-level category request. The drawer
 * must be set up before the first search, because building the request reads indices 0 and 1.
 */
package com.ixvoro.fstorenew.view.goods;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.GoodsFilterModel;
import com.ixvoro.fstorenew.bean.request.GoodsListRequest;
import com.ixvoro.fstorenew.bean.response.GoodsModel;
import com.ixvoro.fstorenew.bean.response.GoodsTypeResponse;
import com.ixvoro.fstorenew.bscan.ScanActivity;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.util.analytics.NavigationAnalytics;
import com.ixvoro.fstorenew.util.analytics.SearchAnalytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.view.my.GridSpacingDecoration;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommodityLibraryActivity extends BaseActivity {

    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.library_recyclerview)
    RecyclerView libraryRecyclerview;
    @BindView(R.id.drawerRecycler)
    RecyclerView drawerRecycler;
    @BindView(R.id.library_refresh)
    PullToRefreshLayout libraryRefresh;
    @BindView(R.id.ll_scan)
    LinearLayout llScan;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.ll_library_head)
    LinearLayout llLibraryHead;
    @BindView(R.id.activity_commodity_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.ll_goods_empty)
    LinearLayout llGoodsEmpty;
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    @BindView(R.id.ll_search_empty)
    LinearLayout llSearchEmpty;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.llFliter)
    LinearLayout llFliter;
    @BindView(R.id.tvClose)
    TextView tvClose;
    @BindView(R.id.tvConfirm)
    TextView tvConfirm;
    @BindView(R.id.tvReset)
    TextView tvReset;
    @BindView(R.id.tvFilter)
    TextView tvFilter;
    @BindView(R.id.imFilter)
    ImageView imFilter;
    @BindView(R.id.tv_search)
    TextView tvSearch;

    private GoodsAdapter goodsAdapter;
    /**
     * Rows now shown. A refresh replaces it and load-more appends to it, and its size is the
     * offset for the next page.
     */
    private List<GoodsModel> goodsList;
    /**
     * One request object reused by every load; start, skuKey, orderType, orderField and
     * categoryCodes are overwritten in place before each post.
     */
    private GoodsListRequest listRequest;
    private WaitingView waitingView;

    private GoodsFilterAdapter filterAdapter;

    /**
     * Index 0 is the sort entry and index 1 is the "全部" entry; fetched categories are only ever
     * appended after them, so those two indices stay fixed.
     */
    private List<GoodsFilterModel> filterModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_library);
        // Binding must come before initViews, because the @BindView fields stay null until it
        // runs.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {

        // Leaves through ActivityManager.finishLast, the same path onBackPressed uses.
        mToolbar.setNavigationOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                ActivityManager.getInstance().finishLast();
            }
        });
        goodsList = new ArrayList<>();
        listRequest = new GoodsListRequest();
        waitingView = new WaitingView(this);

        goodsAdapter = new GoodsAdapter(this);
        libraryRecyclerview.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        libraryRecyclerview.setAdapter(goodsAdapter);

        // 分类drawerRecycler
        filterAdapter = new GoodsFilterAdapter(this);
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        // The drawer grid has three columns. Position 0, the sort row, returns span 3 and fills a
        // whole line; every category returns 1, so they sit three to a line.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0)
                    return 3;

                return 1;
            }
        });
        drawerRecycler.setLayoutManager(manager);
        drawerRecycler.addItemDecoration(new GridSpacingDecoration(3, CommonTools.dpToPx(10.0F), false, 1));
        drawerRecycler.setAdapter(filterAdapter);

        libraryRefresh.setOnRefreshListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh(View headerView) {
                // Pull-down always restarts at offset 0 and replaces the list.
                listRequest.start = 0;
                searchGoods(true);
            }

            @Override
            public void onLoadMore(View footerView) {
                // Load-more asks for the page after the rows already held: with 20 rows shown,
                // start becomes 20 and the results are appended. searchGoods rereads the text box,
                // so text typed but not yet submitted also applies to this page.
                listRequest.start = goodsList.size();
                searchGoods(false);
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs only when a KeyEvent comes with the action. Returning false leaves the
                // action unconsumed, so the default editor handling still follows.
                if ((actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_SEARCH) && event != null) {
                    listRequest.start = 0;
                    searchGoods(true);
                }
                return false;
            }
        });

        // initDrawer has to run first: searchGoods calls getOrderType and getCategoryCodes, which
        // read filterModels indices 0 and 1, and those indices exist only after initDrawer adds
        // them.
        initDrawer();
        // The first load passes false, so its results are appended to the still-empty goodsList.
        searchGoods(false);

    }

    /**
     * 将商品类目转换为筛选项
     */
    private List<GoodsFilterModel> convertFilterModels(List<GoodsTypeResponse> list) {
        // Builds one filter entry per category, in the order received, keeping its name, checked
        // flag and code. An empty input gives an empty list.
        List<GoodsFilterModel> models = new ArrayList<>();
        for (GoodsTypeResponse typeResponse : list) {
            models.add(new GoodsFilterModel(typeResponse.categoryName, typeResponse.checked, typeResponse.categoryCode));
        }
        return models;
    }

    private void loadFilterTypes() {
        // Before any category arrives the list holds only the two fixed entries, so a size above 2
        // means categories were loaded and the network is skipped. If the request returned
        // nothing, the size stays 2 and the next drawer opening asks again.
        if (filterModels.size() > 2) {
            filterAdapter.setItems(filterModels);
            return;
        }
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.firstCategoryListUrl, null,
                GoodsTypeResponse.class, new ResponseCallback<List<GoodsTypeResponse>>() {
                    @Override
                    public void onSuccess(List<GoodsTypeResponse> data, String message) {
                        // Stops the callback from touching views once the activity is no longer
                        // active.
                        if (!isActive()) {
                            return;
                        }
                        waitingView.dismiss();

                        if (!CommonTools.isListEmpty(data)) {
                            // Appends after the two fixed entries, so indices 0 and 1 keep their
                            // meaning.
                            filterModels.addAll(convertFilterModels(data));
                        }
                        filterAdapter.setItems(filterModels);
                    }

                    @Override
                    public void onFailure(List<GoodsTypeResponse> data, String message, int code) {
                        if (!isActive()) {
                            return;
                        }
                        waitingView.dismiss();
                        CommonTools.showToast(message);
                    }
                }.setListMode(true), className);
    }

    private boolean isCategorySelected() {
        boolean isSelect = false;
        // Starts at 1 so the sort entry is ignored; the "全部" entry at index 1 counts as a category
        // choice.
        for (int i = 1; i < filterModels.size(); i++) {
            if (filterModels.get(i).isSeleted) {
                isSelect = true;
                break;
            }
        }
        return isSelect;
    }

    private boolean isFilterActive() {
        // 首先看有没有排序
        boolean isFilterActive = true;
        // The filter counts as active when either stock order is chosen. Otherwise it is active
        // only when some category other than "全部" at index 1 is selected. Example: no order and
        // only "全部" selected gives false, so the icon turns grey.
        if (!filterModels.get(0).orderModel.isSeleted && !filterModels.get(0).resOrderModel.isSeleted) {
            isFilterActive = false;

            // 再看是否有类目不为全部
            for (int i = 1; i < filterModels.size(); i++) {
                if (filterModels.get(i).isSeleted && i != 1) {
                    isFilterActive = true;
                    break;
                }
            }
        }
        return isFilterActive;
    }

    private void initDrawer() {
        //设置内容区域不可手动滑出
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The onDrawerClosed body below puts back each model's saved state, then colours the filter icon
        // and label from isFilterActive().
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                //drawer关闭后在打开用户再次修改过的数据将被恢复
                for (GoodsFilterModel model : filterModels) {
                    model.restoreData();
                }
                // Runs after the restore, so the icon shows the state that is kept, not any
                // unconfirmed edits.
                if (isFilterActive()) {
                    imFilter.setBackground(CommonTools.getDrawable2(R.mipmap.screen_select));
                    tvFilter.setTextColor(CommonTools.getColor2(R.color.color275Blue));
                } else {
                    imFilter.setBackground(CommonTools.getDrawable2(R.mipmap.screen_unselect));
                    tvFilter.setTextColor(CommonTools.getColor2(R.color.colorSix6Gray));
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        //一级菜单排列规则 + 添加
        GoodsFilterModel sort = new GoodsFilterModel("库存由小到大", false, "");
        GoodsFilterModel resort = new GoodsFilterModel("库存由大到小", false, "");
        // Must be the first entry added; every index-0 lookup expects this combined sort model.
        filterModels.add(new GoodsFilterModel(sort, resort));
        //一级菜单分类 + 添加
        filterModels.add(new GoodsFilterModel("全部", true, ""));

        // Starts the category request at setup so the drawer is usually filled before its first
        // opening.
        loadFilterTypes();

        llFliter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Calling again on each opening is cheap once categories are loaded, and it
                // retries after an earlier empty or failed request.
                loadFilterTypes();
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        tvClose.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
        tvConfirm.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                // Confirm refuses an empty category choice; "全部" at index 1 satisfies this check.
                if (!isCategorySelected()) {
                    CommonTools.showConfirmDialog(CommodityLibraryActivity.this, "请选择类目");
                    return;
                }
                // Runs before closeDrawer, because closing fires onDrawerClosed, which calls
                // restoreData on every model.
                for (GoodsFilterModel model : filterModels) {
                    model.clearSaveData();
                }
                drawerLayout.closeDrawer(Gravity.RIGHT);
                // Called right after the close request, so the search reads the selections as they
                // stand at the moment of confirming.
                searchGoods(true);
            }
        });
        tvReset.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                //重置按钮 将选中的置为初始状态
                for (GoodsFilterModel model : filterModels) {
                    model.saveInitialCheck();
                    model.isSeleted = false;
                }
                filterModels.get(0).resOrderModel.isSeleted = false;
                filterModels.get(0).orderModel.isSeleted = false;
                //商品类目只保留全部为选中状态
                filterModels.get(1).isSeleted = true;
                filterAdapter.notifyDataSetChanged();
            }
        });
    }

    private String getOrderType() {
        // orderModel wins when both are selected. Neither selected gives null, which searchGoods
        // uses to clear orderField as well.
        return filterModels.get(0).orderModel.isSeleted ? "ASC"
                : filterModels.get(0).resOrderModel.isSeleted ? "DESC" : null;
    }

    private List<String> getCategoryCodes() {
        List<String> list = new ArrayList<>();
        // When "全部" is selected the result is empty, which means no category limit. Otherwise it
        // lists the code of every selected model.
        if (!filterModels.get(1).isSeleted) {
            for (GoodsFilterModel model : filterModels) {
                if (model.isSeleted) {
                    list.add(model.categoryCode);
                }
            }
        }
        return list;
    }

    /**
     * Copies the key, order and categories into listRequest and loads. refresh = true means a
     * fresh first page that replaces the list.
     */
    public void searchGoods(final boolean refresh) {
        // The key is trimmed, so whitespace-only input counts as empty.
        String key = edtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            // Text with emoji shows a toast and returns before any field of listRequest changes,
            // so no request is sent.
            if (CommonTools.containsEmoji(key)) {
                CommonTools.showToast("搜索内容不能包含特殊字符");
                return;
            }
            listRequest.skuKey = key;
        } else
            listRequest.skuKey = "";
        listRequest.orderType = getOrderType();
        // Stock ordering needs both fields: orderField is "stockNum" only when an order type
        // exists, and null otherwise.
        if (getOrderType() != null)
            listRequest.orderField = "stockNum";
        else
            listRequest.orderField = null;
        // Without refresh the caller's start is kept; that is how load-more keeps its offset.
        if (refresh)
            listRequest.start = 0;

        listRequest.categoryCodes = getCategoryCodes();
        loadGoods(refresh);
    }

    /**
     * refresh picks replace (true) or append (false) for the result. The waiting view is shown
     * either way.
     */
    public void loadGoods(final boolean refresh) {
        // The waiting view is dismissed in both callbacks. A response arriving after the activity
        // is no longer active returns first and skips the dismiss.
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.querySkuUrl, listRequest,
                GoodsModel.class, new ResponseCallback<List<GoodsModel>>() {
                    @Override
                    public void onSuccess(List<GoodsModel> data, String message) {
                        if (!isActive()) {
                            return;
                        }
                        waitingView.dismiss();
                        // Both indicators are finished because the callback cannot tell whether a
                        // pull-down or a load-more started it.
                        libraryRefresh.finishFooterLoading();
                        libraryRefresh.finishHeaderRefresh();

                        if (CommonTools.isListEmpty(data)) {
                            // Empty results are tracked with a count of 0 even when no key was
                            // sent.
                            SearchAnalytics.trackSearch(listRequest.skuKey, "商品库搜索", 0);
                            // Only an empty first page clears the list and shows an empty view. An
                            // empty later page keeps the rows already shown.
                            if (listRequest.start == 0) {
                                goodsList = new ArrayList<>();
                                // The empty view shown depends on whether a category limit or a
                                // search key was sent.
                                if (listRequest.categoryCodes.isEmpty() && TextUtils.isEmpty(listRequest.skuKey)) {
                                    llSearchEmpty.setVisibility(View.GONE);
                                    llGoodsEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    llGoodsEmpty.setVisibility(View.GONE);
                                    llSearchEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // Non-empty results are tracked only when a key was sent.
                            if (!TextUtils.isEmpty(listRequest.skuKey) ) {
                                SearchAnalytics.trackSearch(listRequest.skuKey, "商品库搜索", data.size());
                            }
                            llGoodsEmpty.setVisibility(View.GONE);
                            llSearchEmpty.setVisibility(View.GONE);
                            if (refresh) {
                                // A refresh adopts the response list itself as goodsList, so later
                                // load-more pages are added to that list.
                                goodsList = data;
                            } else {
                                goodsList.addAll(data);
                            }
                        }
                        // The adapter gets the current list on every success, including an
                        // unchanged one after an empty later page.
                        goodsAdapter.setGoods(goodsList);
                    }

                    @Override
                    public void onFailure(List<GoodsModel> data, String message, int code) {
                        if (!isActive()) {
                            return;
                        }
                        waitingView.dismiss();
                        libraryRefresh.finishFooterLoading();
                        libraryRefresh.finishHeaderRefresh();
                        CommonTools.showToast(message);
                    }
                }.setListMode(true), className);
    }

    @OnClick({R.id.ll_scan, R.id.tv_search, R.id.ll_add, R.id.tv_cancel, R.id.edt_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_add:
                NavigationAnalytics.trackAdd("商品管理门店商品");
                ActivityManager.getInstance().jumpToActivity(GoodsNewActivity.class, true, null);
                break;
            case R.id.tv_cancel:
                //显示搜索和分类按钮 隐藏搜索框 关闭软键盘 更新页面
                edtSearch.setText("");
                llLibraryHead.setVisibility(View.VISIBLE);
                llSearch.setVisibility(View.GONE);
                CommonTools.hideSoftInput(CommodityLibraryActivity.this, edtSearch);
                searchGoods(true);
                break;
            case R.id.tv_search:
                //隐藏搜索和分类按钮 显示搜索框 搜索框获取焦点 打开软键盘
                llLibraryHead.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                CommonTools.showSoftInput2(CommodityLibraryActivity.this, edtSearch);
                break;
            case R.id.ll_scan:
                // Request code 33 links to onRequestPermissionsResult. When the permission is
                // already granted the scan opens here; otherwise it opens from that callback once
                // permission is granted.
                if (CommonTools.isGranted(CommonTools.requestPermissions(this, 33))) {
                    NavigationAnalytics.trackScan("商品管理门店商品");
                    ScanActivity.start(this, "library");
                }
                break;
        }
    }

    //清空搜索和筛选
    public void resetSearchAndFilter() {
        //清空搜索
        edtSearch.setText("");
        llLibraryHead.setVisibility(View.VISIBLE);
        llSearch.setVisibility(View.GONE);
        CommonTools.hideSoftInput(CommodityLibraryActivity.this, edtSearch);
        //清空筛选
        for (GoodsFilterModel model : filterModels) {
            model.clearSaveData();
            model.isSeleted = false;
        }
        filterModels.get(0).resOrderModel.isSeleted = false;
        filterModels.get(0).orderModel.isSeleted = false;
        //商品类目只保留全部为选中状态
        filterModels.get(1).isSeleted = true;

        // The icon is reset here directly because no drawer closes, so onDrawerClosed does not
        // run.
        imFilter.setBackground(CommonTools.getDrawable2(R.mipmap.screen_unselect));
        tvFilter.setTextColor(CommonTools.getColor2(R.color.colorSix6Gray));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result entry is checked for the camera request made with code 33.
        if (33 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                NavigationAnalytics.trackScan("商品管理门店商品");
                ScanActivity.start(this, "library");
            } else {
                CommonTools.showToast("请打开相机权限");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for request code 19 with a non-empty "scan_result" extra.
        if (requestCode == 19 && data != null) {
            if (!TextUtils.isEmpty(data.getStringExtra("scan_result"))) {
                final String scanResult = data.getStringExtra("scan_result");
                // The first query sends the scanned code with whatever order and category fields
                // listRequest still holds. Its returned rows are not used: on success the code
                // goes into the search box and searchGoods(true) runs the query that fills the
                // list.
                listRequest.start = 0;
                listRequest.skuKey = scanResult;
                HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.querySkuUrl, listRequest,
                        GoodsModel.class, new ResponseCallback<List<GoodsModel>>() {
                            @Override
                            public void onSuccess(List<GoodsModel> data, String message) {
                                if (!isActive()) {
                                    return;
                                }
                                llLibraryHead.setVisibility(View.GONE);
                                llSearch.setVisibility(View.VISIBLE);
                                edtSearch.setText(scanResult);
                                searchGoods(true);
                            }

                            @Override
                            public void onFailure(List<GoodsModel> data, String message, int code) {
                                if (!isActive()) {
                                    return;
                                }
                                CommonTools.showToast(message);
                            }
                        }.setListMode(true), className);
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
    }

    @Override
    public void handleExtras(Bundle bundle) {

    }

    @Override
    public void handleMapData(HashMap<String, Object> dataMap) {
        if (dataMap != null) {
            // "refreshGoods" clears search and filters before reloading. "refreshGoodsInFilter"
            // reloads with the current search and filters and scrolls back to the top.
            if (dataMap.containsKey("refreshGoods")) {
                resetSearchAndFilter();
                searchGoods(true);
            } else if (dataMap.containsKey("refreshGoodsInFilter")) {
                searchGoods(true);
                libraryRecyclerview.scrollToPosition(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, not only the first display.
        Analytics.trackEvent("商品管理加载完成");
    }
}
