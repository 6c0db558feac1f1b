/*
 * Wires one supplier row's views into SupplierViewHolder. The constructor fills the three text
 * fields and the row container from the item view, then routes taps on the container to
 * onViewClicked through a debouncing listener. unbind may run only once: it nulls the fields and
 * detaches the listener, and a repeat call throws.
 */
package com.ixvoro.fstorenew.view.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class SupplierListAdapter$SupplierViewHolder_ViewBinding implements Unbinder {
  private SupplierListAdapter.SupplierViewHolder target;

  private View baseView;

  @UiThread
  public SupplierListAdapter$SupplierViewHolder_ViewBinding(final SupplierListAdapter.SupplierViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.supplier_management_tv_company_name, "field 'tvCompanyName'", TextView.class);
    target.tvLinkName = Utils.findRequiredViewAsType(source, R.id.supplier_management_tv_link_name, "field 'tvLinkName'", TextView.class);
    target.tvLinkPhone = Utils.findRequiredViewAsType(source, R.id.supplier_management_tv_link_phone, "field 'tvLinkPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_base, "field 'llBase' and method 'onViewClicked'");
    target.llBase = Utils.castView(view, R.id.ll_base, "field 'llBase'", LinearLayout.class);
    // Kept so unbind can still reach the view and remove its click listener after llBase has been
    // cleared.
    baseView = view;
    // A debouncing listener drops a tap that arrives while the previous one is still pending, so
    // the detail screen is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SupplierListAdapter.SupplierViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCompanyName = null;
    target.tvLinkName = null;
    target.tvLinkPhone = null;
    target.llBase = null;

    baseView.setOnClickListener(null);
    baseView = null;
  }
}
