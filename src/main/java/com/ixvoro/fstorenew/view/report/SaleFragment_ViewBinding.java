/*
 * Connects SaleFragment's view fields to the views in its inflated layout, and clears them again
 * on unbind. The constructor looks up each id in source and fails with an exception when a
 * required view is missing or has the wrong type. It also wires the calendar button to
 * onViewClicked. unbind may be called only once, and afterwards the fields and the button's
 * listener are null.
 */
package com.ixvoro.fstorenew.view.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;

public class SaleFragment_ViewBinding implements Unbinder {
  private SaleFragment target;

  /**
   * Kept so that unbind can remove the click listener from the calendar button.
   */
  private View viewBtnCalender;

  public SaleFragment_ViewBinding(final SaleFragment target, View source) {
    this.target = target;

    View view;
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_calender, "field 'btnCalender' and method 'onViewClicked'");
    target.btnCalender = Utils.castView(view, R.id.btn_calender, "field 'btnCalender'", ImageView.class);
    viewBtnCalender = view;
    // The debouncing listener drops clicks that follow too quickly, so a fast double tap does not
    // call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.tvTypes = Utils.findRequiredViewAsType(source, R.id.tv_types, "field 'tvTypes'", TextView.class);
    target.libraryRecyclerview = Utils.findRequiredViewAsType(source, R.id.library_recyclerview, "field 'libraryRecyclerview'", RecyclerView.class);
    target.libraryRefresh = Utils.findRequiredViewAsType(source, R.id.library_refresh, "field 'libraryRefresh'", PullToRefreshLayout.class);
    target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);
    target.llReportEmpty = Utils.findRequiredViewAsType(source, R.id.ll_report_empty, "field 'llReportEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SaleFragment target = this.target;
    // A second unbind throws instead of clearing again. This check holds because target is set to
    // null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.btnCalender = null;
    target.tvTypes = null;
    target.libraryRecyclerview = null;
    target.libraryRefresh = null;
    target.tvNotice = null;
    target.llReportEmpty = null;

    // Removing the listener stops later clicks from reaching the fragment.
    viewBtnCalender.setOnClickListener(null);
    viewBtnCalender = null;
  }
}
