/*
 * Wires AddShelfActivity's views by id. The toolbar and the name field are required, so the lookup
 * fails if either is missing. Clicks on the confirm view go to target.onClick(). unbind() clears
 * these references and the listener, and it may run only once.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class AddShelfActivity_ViewBinding implements Unbinder {
  private AddShelfActivity target;

  private View confirmView;

  public AddShelfActivity_ViewBinding(final AddShelfActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_add_shelf_toolbar, "field 'toolbar'", Toolbar.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.activity_add_shelf_et_name, "field 'etName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_add_shelf_tv_confirm, "method 'onClick'");
    confirmView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not send two add
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddShelfActivity target = this.target;
    // A second unbind() finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.etName = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
