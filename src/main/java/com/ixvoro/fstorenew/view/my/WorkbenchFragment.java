/*
 * Shows two child pages behind a tab strip with custom tab views, and starts an app upgrade check
 * through ApkHelper. onCreateView binds the views, and onActivityCreated then builds the pages and
 * tabs and creates the upgrade helper, so both must run before other callbacks touch mTablayout,
 * mViewpager or fragmentLoader. onResume reloads the report sum on the store management page, and
 * refreshOnlineFragments asks a loaded online page for its order count. onHiddenChanged repeats
 * the upgrade check when the fragment is shown and passes the hidden state down to the store
 * management page.
 */
package com.ixvoro.fstorenew.view.my;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.upgrade.ApkHelper;
import com.ixvoro.fstorenew.view.manager.LoadingFragment;
import com.ixvoro.fstorenew.view.report.ReportPagerAdapter;
import com.ixvoro.fstorenew.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class WorkbenchFragment extends LoadingFragment {

    @BindView(R.id.work_bench_fragment_tablayout)
    TabLayout mTablayout;
    @BindView(R.id.work_bench_fragment_viewpager)
    NoScrollViewPager mViewpager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //创建布局并绑定控件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.work_bench_fragment, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }
    /**
     * One title per page, in the same order as the fragments added in initTabs; the tab loop below
     * runs over this array, so both must keep the same length.
     */
    private String[] tabTitles = {"\u95e8\u5e97\u7ba1\u7406", "\u7ebf\u4e0a\u5546\u57ce"};
    private List<Fragment> fragments;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTabs();
        fragmentLoader = new ApkHelper(this, true);
        fragmentLoader.checkUpgrade();
    }

    private void initTabs() {

        fragments = new ArrayList<>();
        fragments.add(new StoreManagementFragment());
        fragments.add(new OnlineFragment());

        ReportPagerAdapter pagerAdapter = new ReportPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        mViewpager.setAdapter(pagerAdapter);
        mViewpager.setOffscreenPageLimit(0);
        mViewpager.setNoScroll(true);
        // setupWithViewPager creates one tab per adapter page, so it has to run before the loop
        // below calls getTabAt.
        mTablayout.setupWithViewPager(mViewpager);

        //为每个tab设置自定义视图，第一个tab默认选中
        for (int i = 0; i < tabTitles.length; i++) {
            // Inflated without a parent because the view is attached to its tab through
            // setCustomView.
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.view_tab_layout, null);
            TextView tv = customView.findViewById(R.id.tab_item_text);
            View view = customView.findViewById(R.id.tab_item_indicator);
            // The selection listener is registered after the tabs already exist, so it does not
            // fire for the tab selected at the start, and the first tab is styled as selected here
            // by hand.
            if (i == 0) {
                view.setVisibility(View.VISIBLE);
                tv.setTextColor(getResources().getColor(R.color.color275Blue));
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            tv.setText(tabTitles[i]);
            mTablayout.getTabAt(i).setCustomView(customView);
        }
        // These handlers look up views inside getCustomView, which works because every tab got a
        // custom view in the loop above.
        mTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
                TextView tv=tab.getCustomView().findViewById(R.id.tab_item_text);
                tv.setTextColor(getResources().getColor(R.color.color275Blue));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_item_indicator).setVisibility(View.INVISIBLE);
                TextView tv=tab.getCustomView().findViewById(R.id.tab_item_text);
                tv.setTextColor(getResources().getColor(R.color.colorSix6Gray));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!userVisible) {
        }
        // The report sum is reloaded on every resume, not just the first one.
        if (!CommonTools.isListEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof StoreManagementFragment) {
                    ((StoreManagementFragment) fragment).loadReportSum();
                }
            }
        }
    }

    public void refreshOnlineFragments(){
        if(fragments==null||fragments.size()==0){
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof OnlineFragment) {
                OnlineFragment onlineFragment = (OnlineFragment) fragment;
                // Pages whose isLoaded is false are skipped, so the order count is only requested
                // from a page that has already loaded.
                if(onlineFragment.isLoaded()){
                    onlineFragment.requestOrderCount();
                }
            }
        }
    }
    /**
     * Holds the last flag passed to onHiddenChanged, which Android passes as true when the
     * fragment becomes hidden.
     */
    private boolean userVisible = false;
    private ApkHelper fragmentLoader;
    //可见状态变化时同步给门店管理页
    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        userVisible = isVisibleToUser;
        // The upgrade check runs again every time this fragment is shown again.
        if (!isVisibleToUser) {
            // fragmentLoader is created in onActivityCreated, so this relies on that callback
            // having run first.
            fragmentLoader.checkUpgrade();
        }

        if(fragments==null||fragments.size()==0){
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof StoreManagementFragment) {
                // The store management page is given the same hidden flag directly, keeping its
                // state in step with this fragment.
                fragment.onHiddenChanged(isVisibleToUser);
            }
        }
    }
}
