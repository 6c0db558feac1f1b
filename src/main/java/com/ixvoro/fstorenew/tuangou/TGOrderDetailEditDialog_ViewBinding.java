/*
 * ButterKnife binding for TGOrderDetailEditDialog. The constructor looks up the name and count
 * views into the dialog's fields and gives each of the four buttons a debouncing click listener
 * that calls the dialog's onClick. The button views are kept so unbind can detach their listeners
 * and clear every reference. unbind works once; a second call throws IllegalStateException.
 */
package com.ixvoro.fstorenew.tuangou;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class TGOrderDetailEditDialog_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; null marks the bindings as already released.
   */
  private TGOrderDetailEditDialog target;

  private View viewAdd;
  private View viewSub;
  private View viewOk;
  private View viewCancel;

  public TGOrderDetailEditDialog_ViewBinding(final TGOrderDetailEditDialog target, View source) {
    this.target = target;

    View view;
    // Required lookups throw an exception naming the field or method if the layout lacks the id.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_tv_name, "field 'tvName'", TextView.class);
    target.etCount = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_et_count, "field 'etCount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_add, "method 'onClick'");
    viewAdd = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // quick double tap on add or subtract steps only once.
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
    TGOrderDetailEditDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.etCount = null;

    // Listeners are removed so the button views no longer reach the dialog through the anonymous
    // classes.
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
