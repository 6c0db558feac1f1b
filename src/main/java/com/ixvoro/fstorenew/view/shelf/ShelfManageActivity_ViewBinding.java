/*
 * Connects ShelfManageActivity to its layout: it fills the activity's five view fields from a
 * source view and sends clicks on the scan and search views to the activity's onClick. unbind
 * reverses this by clearing the fields and detaching both click listeners.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;

public class ShelfManageActivity_ViewBinding implements Unbinder {
  private ShelfManageActivity target;

  /**
   * The scan and search views are kept only so unbind can remove their listeners.
   */
  private View scanView;

  private View searchView;

  public ShelfManageActivity_ViewBinding(final ShelfManageActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the exception that is thrown if the view is absent or of
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_shelf_manage_toolbar, "field 'toolbar'", Toolbar.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.activity_shelf_manage_tv_name, "field 'tvName'", TextView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.activity_shelf_manage_et_input, "field 'etInput'", EditText.class);
    target.rvGoods = Utils.findRequiredViewAsType(source, R.id.activity_shelf_manage_rv, "field 'rvGoods'", RecyclerView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.activity_shelf_manage_pull_to_refresh, "field 'pullToRefresh'", PullToRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_shelf_manage_ll_scan, "method 'onClick'");
    scanView = view;
    // The debouncing listener suppresses a click that arrives while an earlier one is still
    // pending, so a double tap does not start two scans or searches.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_shelf_manage_tv_search, "method 'onClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShelfManageActivity target = this.target;
    // target is cleared first, so a second call to unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvName = null;
    target.etInput = null;
    target.rvGoods = null;
    target.pullToRefresh = null;

    scanView.setOnClickListener(null);
    scanView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
