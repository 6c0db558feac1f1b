/*
 * Binds SupplierManagementActivity's view fields and click handler to views found inside a source
 * view, and clears them again in unbind. The constructor looks up each required view by id, casts
 * it to the field's type, and attaches click listeners to the empty-state text and the add layout.
 * Both listeners call onViewClicked. The two clickable views are kept in fields so unbind can
 * detach their listeners.
 */
package com.ixvoro.fstorenew.view.my;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;

public class SupplierManagementActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private SupplierManagementActivity target;

  private View viewEmptyAdd;

  private View viewAdd;

  public SupplierManagementActivity_ViewBinding(final SupplierManagementActivity target,
      View source) {
    this.target = target;

    View view;
    target.rvShelves = Utils.findRequiredViewAsType(source, R.id.activity_supplier_management_rv_shelves, "field 'rvShelves'", RecyclerView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.activity_supplier_management_pull_to_refresh, "field 'pullToRefresh'", PullToRefreshLayout.class);
    // A single lookup serves both the field and the click listener, so the error text names both.
    view = Utils.findRequiredView(source, R.id.activity_supplier_management_tv_empty_add, "field 'tvEmptyAdd' and method 'onViewClicked'");
    target.tvEmptyAdd = Utils.castView(view, R.id.activity_supplier_management_tv_empty_add, "field 'tvEmptyAdd'", TextView.class);
    viewEmptyAdd = view;
    // DebouncingOnClickListener drops repeat clicks that come in quick succession before it calls
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.activity_supplier_management_ll_empty, "field 'llEmpty'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_supplier_management_toolbar, "field 'toolbar'", Toolbar.class);
    // The add layout has no field on the activity, only the click method, so it is referenced only
    // through viewAdd.
    view = Utils.findRequiredView(source, R.id.activity_supplier_management_ll_add, "method 'onViewClicked'");
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SupplierManagementActivity target = this.target;
    // A second unbind throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvShelves = null;
    target.pullToRefresh = null;
    target.tvEmptyAdd = null;
    target.llEmpty = null;
    target.toolbar = null;

    // Removing the listeners drops their references to the activity.
    viewEmptyAdd.setOnClickListener(null);
    viewEmptyAdd = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
  }
}
