/*
 * Fragment pager adapter that serves pages from a list of fragments and tab titles from a parallel
 * array at the same positions.
 */
package com.ixvoro.fstorenew.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvoro.fstorenew.view.manager.NetworkFragment;

import java.util.List;

/**
 * Pager的Tab适配器
 */
public class PagerTabAdapter extends FragmentPagerAdapter {
    private List<NetworkFragment> fragments;
    private String[] titles;

    public PagerTabAdapter(android.support.v4.app.FragmentManager fm, List<NetworkFragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Read by the same position as the fragments, so the array needs at least as many entries
        // as the list.
        return titles[position];
    }
}
