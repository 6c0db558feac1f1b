package com.ixvoro.fstorenew.view.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Paging adapter over a fixed list of order fragments, each paired with a title at the same index.
 */
public class OrderFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<OnlineOrderBaseFragment> orders;
    private String[] titles ;

    public OrderFragmentPagerAdapter(FragmentManager supportFragmentManager, List<OnlineOrderBaseFragment> orders, String[] titles) {
        super(supportFragmentManager);
        this.orders = orders;
        this.titles =titles;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Fragment getItem(int position) {
        return orders.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
