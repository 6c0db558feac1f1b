/*
 * Looks up the seven views ReportFragment uses, including its TabLayout and NoScrollViewPager, by
 * id in the fragment's view and assigns them to its fields. unbind sets them back to null.
 */
package com.ixvoro.fstorenew.view.report;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.NoScrollViewPager;

public class ReportFragment_ViewBinding implements Unbinder {
    private ReportFragment target;

    /**
     * Every view is required: findRequiredViewAsType throws if an id is absent or the view is not
     * of the given type. No click listeners are set here, so unbind only has fields to clear.
     */
    public ReportFragment_ViewBinding(ReportFragment target, View source) {
        this.target = target;

        target.mIvScreen = Utils.findRequiredViewAsType(source, R.id.report_fragment_iv_screen, "field 'mIvScreen'", ImageView.class);
        target.mTvScreen = Utils.findRequiredViewAsType(source, R.id.report_fragment_tv_screen, "field 'mTvScreen'", TextView.class);
        target.mLlScreenParent = Utils.findRequiredViewAsType(source, R.id.report_fragment_ll_screen_parent, "field 'mLlScreenParent'", LinearLayout.class);
        target.mTablayout = Utils.findRequiredViewAsType(source, R.id.report_fragment_tablayout, "field 'mTablayout'", TabLayout.class);
        target.mLlSearchParent = Utils.findRequiredViewAsType(source, R.id.report_fragment_ll_search_parent, "field 'mLlSearchParent'", LinearLayout.class);
        target.mVerpager = Utils.findRequiredViewAsType(source, R.id.report_fragment_verpager, "field 'mVerpager'", NoScrollViewPager.class);
        target.mLLParent = Utils.findRequiredViewAsType(source, R.id.reprot_fragment_ll_parent, "field 'mLLParent'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ReportFragment target = this.target;
        // A second unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvScreen = null;
        target.mTvScreen = null;
        target.mLlScreenParent = null;
        target.mTablayout = null;
        target.mLlSearchParent = null;
        target.mVerpager = null;
        target.mLLParent = null;
    }
}
