/*
 * Shows the same shelf list as a fragment, with pull-to-refresh, an empty-state panel and the add
 * controls. onCreateView binds the views and keeps the unbinder, and onDestroyView releases them,
 * so the bound fields exist only while the view does. onViewCreated wires the adapter, refresh
 * listener and empty hint and then starts loadShelves. Its callbacks check isActivityAlive and
 * also getView, because a response can arrive after the view is destroyed, when the bound fields
 * are null.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixvoro.fstorenew.bean.response.ShelfBean;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.List;

public class ShelvesFragment extends NetworkFragment {

    @BindView(R.id.shelf_fragment_pull_to_refresh)
    PullToRefreshLayout pullToRefresh;
    @BindView(R.id.shelf_fragment_rv_shelves)
    RecyclerView rvShelves;
    @BindView(R.id.shelf_fragment_ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.shelf_fragment_tv_empty_add)
    TextView tvEmptyAdd;

    private ShelfAdapter adapter;
    private WaitingView waitingView;
    /**
     * Held from onCreateView to onDestroyView and cleared afterwards.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shelves_fragment, container, false);
        // Binds against the inflated root because a fragment has no content view of its own.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a repeated onDestroyView harmless, since a second unbind
        // throws.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the hosting activity as the context for the waiting view, adapter and layout
        // manager.
        waitingView = new WaitingView(getActivity());
        adapter = new ShelfAdapter(getActivity());
        adapter.setWaitingView(waitingView);
        rvShelves.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvShelves.setAdapter(adapter);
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
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#576B95")),
                "暂无货架，点击".length(),
                spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvEmptyAdd.setText(spannableString);

        // The first load runs once the views are bound and configured, and again each time the
        // view is recreated.
        loadShelves();
    }

    public void loadShelves() {
        waitingView.show();
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.rackListUrl, null,
                ShelfBean.class, new ResponseCallback<List<ShelfBean>>() {
                    @Override
                    public void onSuccess(List<ShelfBean> shelves, String msg) {
                        if (isActivityAlive()) {
                            // Dismissed before the view check so the waiting view closes even when
                            // the fragment's view is already gone.
                            waitingView.dismiss();
                            // After onDestroyView the bound fields are null, so the method returns
                            // before touching any of them.
                            if (getView() == null) {
                                return;
                            }
                            pullToRefresh.finishRefresh();
                            // An empty result still reaches the adapter and shows the empty panel,
                            // and a non-empty one hides it.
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
                        if (isActivityAlive()) {
                            waitingView.dismiss();
                            // Only the refresh stop needs the view. The toast below is shown even
                            // when the view is gone.
                            if (getView() != null) {
                                pullToRefresh.finishRefresh();
                            }
                            CommonTools.showToast(msg);
                        }
                    }
                }.setListMode(true), networkTag);
    }

    /**
     * Here the second trigger is the add text view, not the add row the activity uses.
     */
    @OnClick({R.id.shelf_fragment_tv_empty_add, R.id.shelf_fragment_tv_add})
    public void onClick() {
        ActivityManager.getInstance().jumpToActivity(AddShelfActivity.class, true, null);
    }
}
