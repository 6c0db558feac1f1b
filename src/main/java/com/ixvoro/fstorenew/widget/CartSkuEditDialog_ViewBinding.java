/*
 * Connects CartSkuEditDialog to its inflated layout: the constructor looks up the name, price and
 * count views by id and stores them in the dialog's fields, and routes clicks on the four buttons
 * to the dialog's onClick. findRequiredView and findRequiredViewAsType throw if a view is missing
 * or has the wrong type. unbind drops the listeners and every reference it set.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class CartSkuEditDialog_ViewBinding implements Unbinder {
  private CartSkuEditDialog target;

  /**
   * Button views are kept so unbind can remove their listeners.
   */
  private View viewAdd;

  private View viewSub;

  private View viewOk;

  private View viewCancel;

  public CartSkuEditDialog_ViewBinding(CartSkuEditDialog target, View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_tv_name, "field 'tvName'", TextView.class);
    target.etPrice = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_et_price, "field 'etPrice'", EditText.class);
    target.etCount = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_et_count, "field 'etCount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_add, "method 'onClick'");
    viewAdd = view;
    // DebouncingOnClickListener may drop a click that comes right after another, so rapid taps on
    // plus or minus may not all count.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_sub, "method 'onClick'");
    viewSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_ok, "method 'onClick'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_cancel, "method 'onClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CartSkuEditDialog target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.etPrice = null;
    target.etCount = null;

    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewSub.setOnClickListener(null);
    viewSub = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
