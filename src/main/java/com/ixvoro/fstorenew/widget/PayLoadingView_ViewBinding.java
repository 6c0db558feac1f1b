/*
 * Wires PayLoadingView's three bound fields and its operate(View) handler to views under the
 * inflated root, and undoes that wiring once on unbind. The back control is both a field and a
 * click source; the close control is only a click source.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class PayLoadingView_ViewBinding implements Unbinder {
  private PayLoadingView target;

  private View backView;
  private View closeView;

  public PayLoadingView_ViewBinding(final PayLoadingView target, View source) {
    this.target = target;

    target.llOperate = Utils.findRequiredViewAsType(source, R.id.view_pay_loading_ll_operate, "field 'llOperate'", LinearLayout.class);
    target.ivPay = Utils.findRequiredViewAsType(source, R.id.view_pay_loading_iv_paying, "field 'ivPay'", ImageView.class);
    View view;
    // The back view is looked up once, then cast for tvBack and reused as a click source, so both
    // bindings share one instance.
    view = Utils.findRequiredView(source, R.id.view_pay_loading_tv_back, "field 'tvBack' and method 'operate'");
    target.tvBack = Utils.castView(view, R.id.view_pay_loading_tv_back, "field 'tvBack'", TextView.class);
    backView = view;
    // The debouncing listener drops rapid repeat taps before forwarding to operate, which then
    // tells the two controls apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.operate(clickedView);
      }
    });
    // The close control has no field; it is kept only in closeView so unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.view_pay_loading_tv_close, "method 'operate'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.operate(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PayLoadingView target = this.target;
    // target is cleared first, so a second unbind fails fast with this exception instead of
    // touching nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llOperate = null;
    target.ivPay = null;
    target.tvBack = null;

    backView.setOnClickListener(null);
    backView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
