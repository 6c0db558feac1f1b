/*
 * Looks up the spacer view of a StoreAdapter.TitleHolder by id and releases it on unbind; a second
 * unbind throws IllegalStateException.
 */
package com.ixvoro.fstorenew.view.my;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class StoreAdapter$TitleHolder_ViewBinding implements Unbinder {
  private StoreAdapter.TitleHolder target;

  public StoreAdapter$TitleHolder_ViewBinding(StoreAdapter.TitleHolder target, View source) {
    this.target = target;

    // This is a plain View lookup with no cast, so any widget with this id is accepted, but a
    // missing one throws.
    target.viewSpace = Utils.findRequiredView(source, R.id.viewSpace, "field 'viewSpace'");
  }

  @Override
  public void unbind() {
    StoreAdapter.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSpace = null;
  }
}
