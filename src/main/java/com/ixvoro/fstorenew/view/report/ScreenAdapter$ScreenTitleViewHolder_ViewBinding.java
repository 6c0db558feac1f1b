/*
 * Looks up the single name TextView of a section-title row, assigns it to the
 * ScreenTitleViewHolder, and clears it in unbind(), which throws if called a second time.
 */
package com.ixvoro.fstorenew.view.report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ScreenAdapter$ScreenTitleViewHolder_ViewBinding implements Unbinder {
  private ScreenAdapter.ScreenTitleViewHolder target;

  public ScreenAdapter$ScreenTitleViewHolder_ViewBinding(
      ScreenAdapter.ScreenTitleViewHolder target, View source) {
    this.target = target;

    // Binding fails at construction if the inflated title row has no TextView with this id.
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.screen_title_item_tv_name, "field 'mTvName'", TextView.class);
  }

  @Override
  public void unbind() {
    ScreenAdapter.ScreenTitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
  }
}
