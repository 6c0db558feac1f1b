/*
 * Shows the supplier list in a vertical RecyclerView, loaded by a POST to the supplier list
 * endpoint when the screen opens, on pull-down refresh, and when handleMapData gets a map with a
 * "refresh" key. Each load shows the shared WaitingView. The callback then stops the refresh
 * animation and hides the waiting view; on success it also gives the list to the adapter and shows
 * or hides the empty-state panel. Both the empty-state link and the add button open
 * SupplierNewActivity, and back and the toolbar arrow close the screen through ActivityManager.
 */
package com.ixvoro.fstorenew.view.my;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.SupplierItemModel;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.HashMap;
import java.util.List;

/**
 *   类说明：供应商管理
 */

public class SupplierManagementActivity extends BaseActivity {
    /**
     * These view fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.activity_supplier_management_rv_shelves)
    RecyclerView rvShelves;
    @BindView(R.id.activity_supplier_management_pull_to_refresh)
    PullToRefreshLayout pullToRefresh;                   //刷新的布局
    @BindView(R.id.activity_supplier_management_tv_empty_add)
    TextView tvEmptyAdd;
    @BindView(R.id.activity_supplier_management_ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.activity_supplier_management_toolbar)
    Toolbar toolbar;

    /**
     * Created in initView and passed to the adapter, so the screen and the adapter show and
     * dismiss the same dialog.
     */
    private WaitingView waitingView;                    //正在加载的dialog
    private SupplierListAdapter adapter;            //页面适配

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_management);
        // Must come after setContentView so the bound views exist, and before initView, which uses
        // them.
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen the same way as onBackPressed, through ActivityManager.
                ActivityManager.getInstance().finishLast();
            }
        });                   //监听返回键
        waitingView = new WaitingView(this);    //正在加载
        adapter = new SupplierListAdapter(this);
        adapter.setWaitingView(waitingView);
        rvShelves.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvShelves.setAdapter(adapter);

        /**
         * 刷新监听
         */
        pullToRefresh.setOnRefreshListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh(View view) {
                loadSuppliers();
            }

            // Left empty: loadSuppliers sends no paging parameters, and footer loading is turned
            // off below.
            @Override
            public void onLoadMore(View v) {

            }
        });
        pullToRefresh.setFooterRefresh(false);    //只允许下拉刷新
        /**
         * 新增供应商
         */
        StringBuilder sb = new StringBuilder();
        sb.append("暂无供应商信息，点击");
        // The prefix is 10 characters long, so start is 10 and the highlight covers offsets 10 to
        // 15, the "新增供应商" part.
        int start = sb.length();                  //高亮文字的开始
        sb.append("新增供应商");
        SpannableString span = new SpannableString(sb);
        // The span covers the whole "新增供应商" link text.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#0088cc")), start, sb.length(), Spannable
                .SPAN_INCLUSIVE_INCLUSIVE);
        tvEmptyAdd.setText(new SpannableStringBuilder(span));
        // The first load runs last, after the adapter, waitingView and listeners are all set up.
        loadSuppliers();
    }

    /**
     * 加载数据
     */
    private void loadSuppliers() {
        // Shown on every load, including loads started by pull-down refresh.
        waitingView.show();
        // The params are null, so no parameters are sent; the callback is typed for a list and
        // marked with setListMode(true); className is inherited from BaseActivity.
        HttpRequestManager.getInstance().postRequest(ApiUrls.supplierListUrl, null, SupplierItemModel.class, new ResponseCallback<List<SupplierItemModel>>() {
            @Override
            public void onSuccess(List<SupplierItemModel> list, String message) {
                // Skips all UI work if the activity is no longer active, because the reply can
                // arrive after the screen has closed.
                if (isActive()) {
                    pullToRefresh.finishRefresh();                //结束刷新
                    // The list is passed on even when empty, so rows from an earlier load are
                    // replaced.
                    adapter.setSuppliers(list);
                    if (CommonTools.isListEmpty(list)) {
                        llEmpty.setVisibility(View.VISIBLE);               //新增
                    } else {
                        llEmpty.setVisibility(View.GONE);
                    }
                    waitingView.dismiss();
                }
            }

            @Override
            public void onFailure(List<SupplierItemModel> list, String message, int errorCode) {
                if (isActive()) {
                    pullToRefresh.finishRefresh();   //结束刷新
                    waitingView.dismiss();           //正在加载的加载动画效果
                    CommonTools.showToast(message);
                }
            }
        }.setListMode(true), className);
    }

    @OnClick({R.id.activity_supplier_management_tv_empty_add, R.id.activity_supplier_management_ll_add})
    public void onViewClicked(View view) {
        // Both ids fall through to the same jump, so the empty-state link and the add layout act
        // the same.
        switch (view.getId()) {
            /**
             * 新增供应商
             */
            case R.id.activity_supplier_management_tv_empty_add:                 //新增供应商
            case R.id.activity_supplier_management_ll_add:
                ActivityManager.getInstance().jumpToActivity(SupplierNewActivity.class, true, null);            //跳转至新增
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
    }

    @Override
    public void handleMapData(HashMap<String, Object> map) {
        // Only the presence of the "refresh" key matters; its value is ignored, and a null map
        // does nothing.
        if (null != map && map.containsKey("refresh")) {     //表示刷新
            loadSuppliers();
        }
    }
}
