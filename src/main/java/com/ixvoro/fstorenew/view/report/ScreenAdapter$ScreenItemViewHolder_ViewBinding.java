/*
 * Assigns the four views of a grid item row to a ScreenAdapter.ScreenItemViewHolder by resource id
 * and clears them again in unbind(), so the holder's fields are only usable between construction
 * and unbind().
 */
package com.ixvoro.fstorenew.view.report;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ScreenAdapter$ScreenItemViewHolder_ViewBinding implements Unbinder {
  private ScreenAdapter.ScreenItemViewHolder target;

  public ScreenAdapter$ScreenItemViewHolder_ViewBinding(ScreenAdapter.ScreenItemViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the inflated row or the view has
    // another type, so the layout and these field types must stay in step.
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.screen_lab_item_tv_name, "field 'mTvName'", TextView.class);
    target.mIvSelect = Utils.findRequiredViewAsType(source, R.id.screen_lab_item_iv_select, "field 'mIvSelect'", ImageView.class);
    target.mLLParent = Utils.findRequiredViewAsType(source, R.id.screen_lab_item_ll_parent, "field 'mLLParent'", LinearLayout.class);
    target.mFlParent = Utils.findRequiredViewAsType(source, R.id.screen_lab_item_fl_parent, "field 'mFlParent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ScreenAdapter.ScreenItemViewHolder target = this.target;
    // A second unbind() fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mIvSelect = null;
    target.mLLParent = null;
    target.mFlParent = null;
  }
}
