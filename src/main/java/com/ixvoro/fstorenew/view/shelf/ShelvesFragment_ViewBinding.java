/*
 * Fills the bound fields of a ShelvesFragment from the fragment's inflated root and attaches
 * debounced click listeners to the empty-state text and the add text. It keeps the target and both
 * clickable views so unbind can null the fields and detach the listeners. unbind throws on a
 * second call, which is why the fragment clears its unbinder after use.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;

public class ShelvesFragment_ViewBinding implements Unbinder {
  private ShelvesFragment target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View emptyAddView;

  private View addView;

  public ShelvesFragment_ViewBinding(final ShelvesFragment target, View source) {
    this.target = target;

    View view;
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.shelf_fragment_pull_to_refresh, "field 'pullToRefresh'", PullToRefreshLayout.class);
    target.rvShelves = Utils.findRequiredViewAsType(source, R.id.shelf_fragment_rv_shelves, "field 'rvShelves'", RecyclerView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.shelf_fragment_ll_empty, "field 'llEmpty'", LinearLayout.class);
    // One lookup serves as both a field and a click target.
    view = Utils.findRequiredView(source, R.id.shelf_fragment_tv_empty_add, "field 'tvEmptyAdd' and method 'onClick'");
    target.tvEmptyAdd = Utils.castView(view, R.id.shelf_fragment_tv_empty_add, "field 'tvEmptyAdd'", TextView.class);
    emptyAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    // The add text has no field, so only its click listener is attached.
    view = Utils.findRequiredView(source, R.id.shelf_fragment_tv_add, "method 'onClick'");
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ShelvesFragment target = this.target;
    // Clearing the target right after this check makes any later unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefresh = null;
    target.rvShelves = null;
    target.llEmpty = null;
    target.tvEmptyAdd = null;

    // Detaching the listeners drops their references to the fragment once its view is destroyed.
    emptyAddView.setOnClickListener(null);
    emptyAddView = null;
    addView.setOnClickListener(null);
    addView = null;
  }
}
