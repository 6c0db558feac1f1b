/*
 * Supplies the order pages of a ViewPager from a caller-given list of OnlineOrderBaseFragment,
 * with titles[i] used as the page title of fragments.get(i).
 */
package com.ixvoro.fstorenew.view.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class OrderFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<OnlineOrderBaseFragment> fragments;
    private String[] titles ;

    public OrderFragmentPagerAdapter(FragmentManager supportFragmentManager, List<OnlineOrderBaseFragment> fragments, String[] titles) {
        super(supportFragmentManager);
        this.fragments = fragments;
        this.titles =titles;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager shows nothing instead of failing.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getCount counts only the list, so titles needs an entry for every fragment or this
        // lookup throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
