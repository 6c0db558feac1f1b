/*
 * Shows the list of shelves fetched from the server in a vertical RecyclerView inside a
 * pull-to-refresh layout, with an empty-state panel shown when the list comes back empty. onCreate
 * binds the views and runs setUpViews, which wires the toolbar, adapter, refresh listener and
 * empty hint, then starts the first loadShelves. loadShelves shows the waiting view and posts the
 * rack list request. Its callback stops the refresh, dismisses the waiting view and updates the
 * adapter and empty panel, but only while the activity is still active. A reload also happens on
 * pull-down and when handleMapData receives a map containing "refreshShelf", and both add controls
 * open AddShelfActivity.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.ixvoro.fstorenew.bean.response.ShelfBean;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.HashMap;
import java.util.List;

public class ShelvesActivity extends BaseActivity {

    @BindView(R.id.shelf_fragment_pull_to_refresh)
    PullToRefreshLayout pullToRefresh;
    @BindView(R.id.shelf_fragment_rv_shelves)
    RecyclerView rvShelves;

    @BindView(R.id.shelf_fragment_ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.shelf_fragment_tv_empty_add)
    TextView tvEmptyAdd;

    @BindView(R.id.activity_shelves_toolbar)
    Toolbar mToolbar;

    /**
     * Created in setUpViews and refilled by each successful loadShelves response.
     */
    private ShelfAdapter adapter;
    /**
     * The same instance is handed to the adapter, so the screen and its rows share one waiting
     * view.
     */
    private WaitingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelves);
        // Binding must follow setContentView because it looks views up in that layout, and
        // setUpViews must follow binding because it uses every bound field.
        ButterKnife.bind(this);
        setUpViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on every resume, including returns from AddShelfActivity, not only on first
        // creation.
        Analytics.trackEvent("货架管理加载完成");
    }

    private void setUpViews() {
        // The toolbar arrow goes through ActivityManager.finishLast, the same path onBackPressed
        // uses.
        mToolbar.setNavigationOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                ActivityManager.getInstance().finishLast();
            }
        });
        // Must exist before the loadShelves call at the end of this method, which calls show on
        // it.
        waitingView = new WaitingView(this);
        adapter = new ShelfAdapter(this);
        adapter.setWaitingView(waitingView);
        rvShelves.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvShelves.setAdapter(adapter);
        // Only pull-down refresh is used, so the footer is disabled and onLoadMore does nothing.
        pullToRefresh.setFooterRefresh(false);
        pullToRefresh.setOnRefreshListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onLoadMore(View view) {

            }

            @Override
            public void onRefresh(View view) {
                loadShelves();
            }
        });

        // Colour the "add shelf" part of the empty hint
        SpannableString spannableString = new SpannableString("暂无货架，点击" + "新增货架");
        // The span starts at the prefix length and runs to the end of the string, so only the
        // appended text gets the colour.
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#576B95")),
                "暂无货架，点击".length(),
                spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvEmptyAdd.setText(spannableString);

        // Runs last so every view and listener is in place before a response can arrive.
        loadShelves();
    }

    public void loadShelves() {
        // Dismissed in both callbacks, so it never stays up after a response.
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.rackListUrl, null,
                ShelfBean.class, new ResponseCallback<List<ShelfBean>>() {
                    @Override
                    public void onSuccess(List<ShelfBean> shelves, String msg) {
                        // The response can arrive after the activity has finished, so the view
                        // updates are skipped when it is no longer active.
                        if (isActive()) {
                            pullToRefresh.finishRefresh();
                            waitingView.dismiss();
                            // The adapter gets the list even when it is empty, so old rows are
                            // replaced. For example, 0 shelves makes the empty panel VISIBLE and 3
                            // shelves makes it GONE.
                            adapter.setShelves(shelves);
                            if (CommonTools.isListEmpty(shelves)) {
                                llEmpty.setVisibility(View.VISIBLE);
                            } else {
                                llEmpty.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(List<ShelfBean> shelves, String msg, int errorType) {
                        if (isActive()) {
                            pullToRefresh.finishRefresh();
                            waitingView.dismiss();
                            CommonTools.showToast(msg);
                        }
                    }
                }.setListMode(true), className);
    }

    /**
     * The empty-state text and the add row both lead to the same add screen.
     */
    @OnClick({R.id.shelf_fragment_tv_empty_add, R.id.shelf_fragment_ll_add})
    public void onClick() {
        ActivityManager.getInstance().jumpToActivity(AddShelfActivity.class, true, null);
    }

    @Override
    public void handleExtras(Bundle extras) {
    }

    @Override
    public void handleMapData(HashMap<String, Object> hashMap) {
        // Only the presence of the "refreshShelf" key matters, its value is never read, and a null
        // map is ignored.
        if (hashMap != null && hashMap.containsKey("refreshShelf")) {
            loadShelves();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with ActivityManager.finishLast, matching the
        // toolbar arrow.
        ActivityManager.getInstance().finishLast();
    }
}
