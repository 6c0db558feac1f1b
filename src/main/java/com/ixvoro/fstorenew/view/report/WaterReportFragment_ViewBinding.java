/*
 * Connects WaterReportFragment to its layout: the constructor looks up each annotated view by id,
 * assigns it to the fragment's package-visible fields, and attaches a click handler on the
 * calendar button that calls onViewClicked. unbind() reverses both steps and can run only once;
 * the fragment calls it from onDestroyView.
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

public class WaterReportFragment_ViewBinding implements Unbinder {
  private WaterReportFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's own field has been cleared.
   */
  private View btnCalenderView;

  public WaterReportFragment_ViewBinding(final WaterReportFragment target, View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    // Looked up untyped first so the same View can both take the listener and be cast for the
    // btnCalender field; a missing id or wrong type throws.
    View view = Utils.findRequiredView(source, R.id.btn_calender, "field 'btnCalender' and method 'onViewClicked'");
    target.btnCalender = Utils.castView(view, R.id.btn_calender, "field 'btnCalender'", ImageView.class);
    btnCalenderView = view;
    // DebouncingOnClickListener ignores clicks that follow too soon after one it has just passed
    // on, which shields onViewClicked from repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.tvOrders = Utils.findRequiredViewAsType(source, R.id.tv_orders, "field 'tvOrders'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
    target.tvSaleMoney = Utils.findRequiredViewAsType(source, R.id.tv_sale_money, "field 'tvSaleMoney'", TextView.class);
    target.tvMemberDiscount = Utils.findRequiredViewAsType(source, R.id.tvMemberDiscount, "field 'tvMemberDiscount'", TextView.class);
    target.tvPromotions = Utils.findRequiredViewAsType(source, R.id.tvPromotions, "field 'tvPromotions'", TextView.class);
    target.tvMofen = Utils.findRequiredViewAsType(source, R.id.tv_mofen, "field 'tvMofen'", TextView.class);
    target.tvMaury = Utils.findRequiredViewAsType(source, R.id.tv_maury, "field 'tvMaury'", TextView.class);
    target.libraryRecyclerview = Utils.findRequiredViewAsType(source, R.id.library_recyclerview, "field 'libraryRecyclerview'", RecyclerView.class);
    target.libraryRefresh = Utils.findRequiredViewAsType(source, R.id.library_refresh, "field 'libraryRefresh'", PullToRefreshLayout.class);
    target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);
    target.llReportEmpty = Utils.findRequiredViewAsType(source, R.id.ll_report_empty, "field 'llReportEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WaterReportFragment target = this.target;
    // A second unbind() throws IllegalStateException because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.btnCalender = null;
    target.tvOrders = null;
    target.tvUnit = null;
    target.tvSaleMoney = null;
    target.tvMemberDiscount = null;
    target.tvPromotions = null;
    target.tvMofen = null;
    target.tvMaury = null;
    target.libraryRecyclerview = null;
    target.libraryRefresh = null;
    target.tvNotice = null;
    target.llReportEmpty = null;

    // Detaching the listener stops a late click from reaching a fragment whose view fields are now
    // null.
    btnCalenderView.setOnClickListener(null);
    btnCalenderView = null;
  }
}
