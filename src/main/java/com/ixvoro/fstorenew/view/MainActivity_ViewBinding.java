package com.ixvoro.fstorenew.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.BottomBar;

/**
 * Assigns MainActivity's container, bottom bar and checkout button. findRequiredViewAsType fails
 * if an id is missing from the layout or has another view type.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.activity_main_container, "field 'mContainer'", FrameLayout.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.activity_main_bottom_bar, "field 'mBottomBar'", BottomBar.class);
    target.imCash = Utils.findRequiredViewAsType(source, R.id.imCash, "field 'imCash'", Button.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mBottomBar = null;
    target.imCash = null;
  }
}
