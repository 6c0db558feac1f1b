/*
 * Connects StreetPicker to its inflated layout. The constructor looks up the wheel and four
 * buttons by id and routes each button's clicks to the matching picker method, and unbind undoes
 * all of it. The Utils lookups fail with a message naming the field or method when an id is
 * missing.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.eruntech.addresspicker.wheelview.WheelView;

public class StreetPicker_ViewBinding implements Unbinder {
  private StreetPicker target;

  private View viewConfirm;

  private View viewCancel;

  private View viewStreetUp;

  private View viewStreetDown;

  public StreetPicker_ViewBinding(final StreetPicker target, View source) {
    this.target = target;

    View view;
    target.mWheelviewStreet = Utils.findRequiredViewAsType(source, R.id.wheelview_street, "field 'mWheelviewStreet'", WheelView.class);
    view = Utils.findRequiredView(source, R.id.btnConfirm, "method 'onConfirm'");
    viewConfirm = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStreetUp, "method 'streetUp'");
    viewStreetUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.streetUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStreetDown, "method 'streetDown'");
    viewStreetDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.streetDown();
      }
    });
  }

  @Override
  public void unbind() {
    StreetPicker target = this.target;
    // Clearing target marks the binding spent, so a second unbind throws IllegalStateException;
    // the button listeners are then removed so the buttons no longer hold the picker.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWheelviewStreet = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewStreetUp.setOnClickListener(null);
    viewStreetUp = null;
    viewStreetDown.setOnClickListener(null);
    viewStreetDown = null;
  }
}
