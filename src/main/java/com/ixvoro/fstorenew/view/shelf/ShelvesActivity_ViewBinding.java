/*
 * Fills the bound fields of a ShelvesActivity by looking each id up in the source view, and
 * attaches debounced click listeners to two views that call the activity's onClick. It keeps the
 * target and both clickable views so that unbind can null the fields and detach the listeners.
 * unbind can run only once, because it clears the target first and throws if it is already
 * cleared.
 */
package com.ixvoro.fstorenew.view.shelf;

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

public class ShelvesActivity_ViewBinding implements Unbinder {
  private ShelvesActivity target;

  /**
   * Kept only so unbind can remove its click listener later.
   */
  private View emptyAddView;

  private View addView;

  public ShelvesActivity_ViewBinding(final ShelvesActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error raised when the id is missing or has the
    // wrong type.
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.shelf_fragment_pull_to_refresh, "field 'pullToRefresh'", PullToRefreshLayout.class);
    target.rvShelves = Utils.findRequiredViewAsType(source, R.id.shelf_fragment_rv_shelves, "field 'rvShelves'", RecyclerView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.shelf_fragment_ll_empty, "field 'llEmpty'", LinearLayout.class);
    // This view is both a field and a click target, so it is looked up once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.shelf_fragment_tv_empty_add, "field 'tvEmptyAdd' and method 'onClick'");
    target.tvEmptyAdd = Utils.castView(view, R.id.shelf_fragment_tv_empty_add, "field 'tvEmptyAdd'", TextView.class);
    emptyAddView = view;
    // The debouncing listener drops rapid repeat taps before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_shelves_toolbar, "field 'mToolbar'", Toolbar.class);
    // The add row has no field, so only its click listener is attached.
    view = Utils.findRequiredView(source, R.id.shelf_fragment_ll_add, "method 'onClick'");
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
    ShelvesActivity target = this.target;
    // A second unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefresh = null;
    target.rvShelves = null;
    target.llEmpty = null;
    target.tvEmptyAdd = null;
    target.mToolbar = null;

    // Removing the listeners drops their references to the activity along with the fields.
    emptyAddView.setOnClickListener(null);
    emptyAddView = null;
    addView.setOnClickListener(null);
    addView = null;
  }
}
