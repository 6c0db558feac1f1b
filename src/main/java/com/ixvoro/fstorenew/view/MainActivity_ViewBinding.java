/*
 * Assigns MainActivity's three view fields from a root view and sets them back to null on unbind,
 * which may run only once per binding.
 */
package com.ixvoro.fstorenew.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.BottomBar;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or has another view type; the quoted field name
    // appears in that error.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.activity_main_container, "field 'mContainer'", FrameLayout.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.activity_main_bottom_bar, "field 'mBottomBar'", BottomBar.class);
    target.imCash = Utils.findRequiredViewAsType(source, R.id.imCash, "field 'imCash'", Button.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mBottomBar = null;
    target.imCash = null;
  }
}
