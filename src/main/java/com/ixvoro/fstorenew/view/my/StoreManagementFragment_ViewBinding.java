/*
 * Connects StoreManagementFragment to its layout: the constructor finds the required RecyclerView
 * by id and assigns it to mRecyclerview, and unbind clears that field. Unbind works once; a second
 * call throws IllegalStateException because target is nulled the first time.
 */
package com.ixvoro.fstorenew.view.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class StoreManagementFragment_ViewBinding implements Unbinder {
  private StoreManagementFragment target;

  @UiThread
  public StoreManagementFragment_ViewBinding(StoreManagementFragment target, View source) {
    this.target = target;

    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.store_management_fragment_recyclerview, "field 'mRecyclerview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreManagementFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerview = null;
  }
}
