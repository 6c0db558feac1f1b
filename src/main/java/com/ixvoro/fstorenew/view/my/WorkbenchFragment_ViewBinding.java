/*
 * Binds WorkbenchFragment's tab strip and pager fields. The constructor looks up both required
 * views in the inflated root and casts them to their types. unbind clears the fields and the
 * stored target, so calling it a second time throws IllegalStateException.
 */
package com.ixvoro.fstorenew.view.my;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.NoScrollViewPager;

public class WorkbenchFragment_ViewBinding implements Unbinder {
    private WorkbenchFragment target;

    public WorkbenchFragment_ViewBinding(WorkbenchFragment target, View source) {
        this.target = target;

        target.mTablayout = Utils.findRequiredViewAsType(source, R.id.work_bench_fragment_tablayout, "field 'mTablayout'", TabLayout.class);
        target.mViewpager = Utils.findRequiredViewAsType(source, R.id.work_bench_fragment_viewpager, "field 'mViewpager'", NoScrollViewPager.class);
    }

    @Override
    public void unbind() {
        WorkbenchFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTablayout = null;
        target.mViewpager = null;
    }
}
