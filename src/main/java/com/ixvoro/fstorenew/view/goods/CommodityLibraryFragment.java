/*
 * Shows a searchable, paged list of goods and lets the user add goods or look one up by scanning.
 * Every load goes through searchGoods, which copies the trimmed search text into the shared
 * GoodsListRequest, and then through loadGoods, which posts that request and either replaces or
 * extends goodsList before handing it to GoodsAdapter. Pull-to-refresh and the search key reset
 * request.start to 0, while load-more sets it to the number of rows already held. A scan result
 * comes back through onActivityResult and is checked with its own query. On a match it is put in
 * the search box and the list is reloaded. The header row and the search bar swap visibility as
 * search mode is entered and left.
 */
package com.ixvoro.fstorenew.view.goods;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.GoodsListRequest;
import com.ixvoro.fstorenew.bean.response.GoodsModel;
import com.ixvoro.fstorenew.bscan.ScanActivity;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.analytics.NavigationAnalytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 商品库
 */
@Deprecated
public class CommodityLibraryFragment extends NetworkFragment {
    /**
     * Kept so the view bindings can be released in onDestroyView().
     */
    Unbinder binder;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.library_recyclerview)
    RecyclerView libraryRecyclerview;
    @BindView(R.id.library_refresh)
    PullToRefreshLayout libraryRefresh;
    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    @BindView(R.id.ll_library_head)
    LinearLayout llLibraryHead;
    @BindView(R.id.ll_goods_empty)
    LinearLayout llGoodsEmpty;
    @BindView(R.id.ll_scan)
    LinearLayout llScan;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.ll_search_empty)
    LinearLayout llSearchEmpty;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_new)
    TextView tvNew;
    @BindView(R.id.tv_notice)
    TextView tvNotice;
    @BindView(R.id.tv_search)
    TextView tvSearch;

    /**
     * After each setGoods call the adapter holds the same list object as goodsList, not a copy.
     */
    private GoodsAdapter goodsAdapter;
    /**
     * One request object is reused by every query. Its start and skuKey fields are overwritten
     * before each call, so they hold the paging offset and key of the latest load.
     */
    private GoodsListRequest request = new GoodsListRequest();
    /**
     * Rows shown so far. Its size is the offset for the next load-more, and it is replaced on
     * refresh or when the first page comes back empty.
     */
    private List<GoodsModel> goodsList = new ArrayList<>();
    private WaitingView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_fragment, container, false);
        binder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadGoods shows this view and both of its callbacks dismiss it; the scan check in
        // onActivityResult does not use it.
        loadingView = new WaitingView(getActivity());
        goodsAdapter = new GoodsAdapter(getActivity());
        libraryRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        libraryRecyclerview.setAdapter(goodsAdapter);
        //下载、下拉刷新监听
        libraryRefresh.setOnRefreshListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onLoadMore(View view) {
                // Next page starts after the rows already held, e.g. 20 rows held gives start =
                // 20; refresh false appends the page.
                request.start = goodsList.size();
                searchGoods(false);
            }

            @Override
            public void onRefresh(View view) {
                // A refresh restarts from the first page and replaces the list instead of
                // appending to it.
                request.start = 0;
                searchGoods(true);
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the unspecified and search actions start a query, and only when a key event
                // comes with them; a null event does nothing here. Returning false leaves the
                // action unconsumed for the editor's default handling.
                if (i == EditorInfo.IME_ACTION_UNSPECIFIED || i == EditorInfo.IME_ACTION_SEARCH) {
                    if (keyEvent != null) {
                        request.start = 0;
                        searchGoods(true);
                    }
                }
                return false;
            }
        });

        // First load: goodsList is still empty, so appending (refresh false) gives the same rows
        // as replacing.
        searchGoods(false);
    }

    /**
     * 过滤空格
     */
    public void searchGoods(boolean refresh) {
        // Leading and trailing spaces are dropped, so a key of only spaces counts as empty and is
        // sent as an empty skuKey.
        String key = edtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            // Text containing emoji shows a toast and returns before any request, and
            // request.skuKey keeps its previous value.
            if (CommonTools.containsEmoji(key)) {
                CommonTools.showToast("\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                return;
            }
            request.skuKey = key;
        } else {
            request.skuKey = "";
        }
        loadGoods(refresh);
    }

    /**
     * Posts the shared request. On success it merges the page into goodsList: refresh true
     * replaces the list with the result, refresh false appends to it. Both callbacks first dismiss
     * the waiting view and stop the header and footer animations.
     */
    public void loadGoods(boolean refresh) {
        loadingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.querySkuUrl, request, GoodsModel.class, new ResponseCallback<List<GoodsModel>>() {
            @Override
            public void onSuccess(List<GoodsModel> result, String message) {
                // Callbacks can arrive after the screen has gone, so returning early keeps them
                // from touching views.
                if (!isActivityAlive()) return;

                loadingView.dismiss();
                libraryRefresh.finishFooterLoading();
                libraryRefresh.finishHeaderRefresh();
                // An empty page changes state only on the first page (start 0). The list is
                // cleared, and the search-empty panel shows if a key was sent, otherwise the
                // goods-empty panel. An empty later page leaves the rows already held as they are.
                if (CommonTools.isListEmpty(result)) {
                    if (request.start == 0) {
                        goodsList = new ArrayList<>();
                        if (!TextUtils.isEmpty(request.skuKey)) {
                            llSearchEmpty.setVisibility(View.VISIBLE);
                            llGoodsEmpty.setVisibility(View.GONE);
                        } else {
                            llGoodsEmpty.setVisibility(View.VISIBLE);
                            llSearchEmpty.setVisibility(View.GONE);
                        }
                    }
                } else {
                    llGoodsEmpty.setVisibility(View.GONE);
                    llSearchEmpty.setVisibility(View.GONE);
                    // With refresh, goodsList becomes the result list object itself, so the next
                    // load-more appends into it. For example, 20 rows plus a 20-row page gives 40
                    // rows, and the next start is 40.
                    if (refresh) {
                        goodsList = result;
                    } else {
                        goodsList.addAll(result);
                    }
                }

                // Runs on every success, including the empty cases, so the adapter also receives
                // the cleared list.
                goodsAdapter.setGoods(goodsList);
            }

            @Override
            public void onFailure(List<GoodsModel> result, String message, int code) {
                if (!isActivityAlive()) return;

                loadingView.dismiss();
                libraryRefresh.finishFooterLoading();
                libraryRefresh.finishHeaderRefresh();

                // A failure keeps the current list and panels and only shows the message.
                CommonTools.showToast(message);
            }
        }.setListMode(true), networkTag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and their click listeners, so those fields are null after
        // this point.
        binder.unbind();
    }

    @OnClick({R.id.ll_scan, R.id.tv_search, R.id.tv_cancel, R.id.ll_add, R.id.tv_new, R.id.edt_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_scan:
                //申请相机权限
                if (CommonTools.isListEmpty(CommonTools.requestFragmentPermissions(this, 33))) {
                    NavigationAnalytics.trackScan("\u5546\u54c1\u7ba1\u7406\u95e8\u5e97\u5546\u54c1");
                    ScanActivity.start(this, "library");
                }
                break;
            case R.id.tv_search:
                // Enters search mode: the header hides, the search bar shows, and the keyboard
                // opens on the search box.
                llLibraryHead.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                CommonTools.showSoftInput2(getActivity(),edtSearch);
                break;
            case R.id.tv_cancel:
                // Cancel has two steps. With text present it only clears the box and hides the
                // keyboard, staying in search mode. With an empty box it leaves search mode and
                // reloads from the first page with an empty key.
                if (edtSearch.getText().toString().isEmpty()) {
                    llLibraryHead.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    CommonTools.hideSoftInput(getActivity(), edtSearch);
                    searchGoods(true);
                } else {
                    edtSearch.setText("");
                    CommonTools.hideSoftInput(getActivity(), edtSearch);
                }
                break;
            case R.id.ll_add:
            case R.id.tv_new:
                // The add row and the new button share this branch and open GoodsNewActivity.
                NavigationAnalytics.trackAdd("\u5546\u54c1\u7ba1\u7406\u95e8\u5e97\u5546\u54c1");
                ActivityManager.getInstance().jumpToActivity(GoodsNewActivity.class, true, null);
                break;
            default:
                break;
        }
    }

    //Fragment 需重写 Fragment的onRequestPermissionsResult方法
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 33 matches the request made for the scan button, and only the first grant result is
        // checked.
        if (33 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 判断是否有权限
                NavigationAnalytics.trackScan("\u5546\u54c1\u7ba1\u7406\u95e8\u5e97\u5546\u54c1");
                ScanActivity.start(this, "library");
            } else {
                CommonTools.showToast("\u8bf7\u6253\u5f00\u76f8\u673a\u6743\u9650");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 19 with a non-empty scan_result extra. It resets paging and
        // uses the scanned code as the key.
        if (requestCode == 19) {
            final String scanResult;
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("scan_result"))) {
                scanResult = data.getStringExtra("scan_result");
                request.start = 0;
                request.skuKey = scanResult;
                // This check query skips the waiting view and acts only on a match. The refresh in
                // loadGoods then posts the same request again, which already holds the scanned key
                // and start 0.
                HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.querySkuUrl, request, GoodsModel.class, new ResponseCallback<List<GoodsModel>>() {
                    @Override
                    public void onSuccess(List<GoodsModel> result, String message) {
                        if (!isActivityAlive()) return;

                        // An empty result changes no views, but request.skuKey still holds the
                        // scanned code.
                        if (!CommonTools.isListEmpty(result)) {
                            llLibraryHead.setVisibility(View.GONE);
                            llSearch.setVisibility(View.VISIBLE);
                            // loadGoods is called directly rather than searchGoods, so the emoji
                            // check is skipped and the key already in request is reused.
                            edtSearch.setText(scanResult);
                            loadGoods(true);
                        }
                    }

                    @Override
                    public void onFailure(List<GoodsModel> result, String message, int code) {
                        if (!isActivityAlive()) return;
                        CommonTools.showToast(message);
                    }
                }.setListMode(true), networkTag);
            }
        }
    }
}
