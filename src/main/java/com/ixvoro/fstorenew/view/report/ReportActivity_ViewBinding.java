/*
 * Binds the views of a ReportActivity to its fields and clears them again. The constructor looks
 * up each view by id in source and assigns it to the matching field on target. unbind nulls those
 * same fields and can run only once, since a second call finds target already cleared and throws
 * IllegalStateException.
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

public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  public ReportActivity_ViewBinding(ReportActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from source or the view has another type,
    // and the quoted field name goes into that error message.
    target.mIvScreen = Utils.findRequiredViewAsType(source, R.id.report_fragment_iv_screen, "field 'mIvScreen'", ImageView.class);
    target.mTvScreen = Utils.findRequiredViewAsType(source, R.id.report_fragment_tv_screen, "field 'mTvScreen'", TextView.class);
    target.mLlScreenParent = Utils.findRequiredViewAsType(source, R.id.report_fragment_ll_screen_parent, "field 'mLlScreenParent'", LinearLayout.class);
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.report_fragment_tablayout, "field 'mTablayout'", TabLayout.class);
    target.mLlSearchParent = Utils.findRequiredViewAsType(source, R.id.report_fragment_ll_search_parent, "field 'mLlSearchParent'", LinearLayout.class);
    target.mVerpager = Utils.findRequiredViewAsType(source, R.id.report_fragment_verpager, "field 'mVerpager'", NoScrollViewPager.class);
    target.mLLParent = Utils.findRequiredViewAsType(source, R.id.reprot_actvity_ll_parent, "field 'mLLParent'", LinearLayout.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.activity_report_iv_back, "field 'mIvBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    ReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call hit the check above.
    this.target = null;

    target.mIvScreen = null;
    target.mTvScreen = null;
    target.mLlScreenParent = null;
    target.mTablayout = null;
    target.mLlSearchParent = null;
    target.mVerpager = null;
    target.mLLParent = null;
    target.mIvBack = null;
  }
}
