/*
 * Binds the four text views of the order header holder to views found in its inflated row, and
 * detaches them again. The constructor fills the holder's fields once. unbind nulls those fields
 * and the stored target, so each instance can be unbound only once.
 */
package com.ixvoro.fstorenew.tuangou.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class TGOrderDetailAdapter$FirstViewHolder_ViewBinding implements Unbinder {
  private TGOrderDetailAdapter.FirstViewHolder target;

  public TGOrderDetailAdapter$FirstViewHolder_ViewBinding(TGOrderDetailAdapter.FirstViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the layout lacks the ID or the view is not a
    // TextView, so a broken layout shows up when the holder is created.
    target.tvDeliveryCode = Utils.findRequiredViewAsType(source, R.id.tv_delivery_code, "field 'tvDeliveryCode'", TextView.class);
    target.tvOrderNumber = Utils.findRequiredViewAsType(source, R.id.tv_order_number, "field 'tvOrderNumber'", TextView.class);
    target.tvDeliveryName = Utils.findRequiredViewAsType(source, R.id.tv_delivery_name, "field 'tvDeliveryName'", TextView.class);
    target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tv_order_time, "field 'tvOrderTime'", TextView.class);
  }

  @Override
  public void unbind() {
    TGOrderDetailAdapter.FirstViewHolder target = this.target;
    // A second unbind call ends here, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeliveryCode = null;
    target.tvOrderNumber = null;
    target.tvDeliveryName = null;
    target.tvOrderTime = null;
  }
}
