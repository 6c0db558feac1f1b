/*
 * Binds PayLoadingWindow's two view fields and routes both the back and close controls to its
 * onClick(View). Unlike the PayLoadingView binding, the back control here is only a click source
 * and not a field. unbind clears the fields and detaches both listeners; it can run only once.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class PayLoadingWindow_ViewBinding implements Unbinder {
  private PayLoadingWindow target;

  private View backView;
  private View closeView;

  public PayLoadingWindow_ViewBinding(final PayLoadingWindow target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type fails during construction
    // instead of leaving a null field.
    target.llOperation = Utils.findRequiredViewAsType(source, R.id.view_pay_loading_ll_operate, "field 'llOperation'", LinearLayout.class);
    target.ivPay = Utils.findRequiredViewAsType(source, R.id.view_pay_loading_iv_paying, "field 'ivPay'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.view_pay_loading_tv_back, "method 'onClick'");
    backView = view;
    // Both controls forward to the same onClick, which tells them apart by view id, so both
    // listeners pass the clicked view through unchanged.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_pay_loading_tv_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PayLoadingWindow target = this.target;
    // The target reference is dropped before the cleanup, so a repeated unbind throws here instead
    // of reaching backView and closeView after they are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llOperation = null;
    target.ivPay = null;

    backView.setOnClickListener(null);
    backView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
