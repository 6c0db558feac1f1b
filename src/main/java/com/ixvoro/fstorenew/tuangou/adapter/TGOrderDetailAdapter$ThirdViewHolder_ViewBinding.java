/*
 * Binds the totals row holder to the inflated row and clears it again on unbind. The holder has
 * two label texts, two amount texts and the two containers around them. The adapter switches the
 * containers' visibility by order status, so the layout must contain all six.
 */
package com.ixvoro.fstorenew.tuangou.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class TGOrderDetailAdapter$ThirdViewHolder_ViewBinding implements Unbinder {
  private TGOrderDetailAdapter.ThirdViewHolder target;

  public TGOrderDetailAdapter$ThirdViewHolder_ViewBinding(TGOrderDetailAdapter.ThirdViewHolder target,
      View source) {
    this.target = target;

    // A missing view, or one of the wrong type, makes this constructor throw with the field's name
    // in the message.
    target.tvPreTextContent = Utils.findRequiredViewAsType(source, R.id.tvPreTextContent, "field 'tvPreTextContent'", TextView.class);
    target.tvRealTextContent = Utils.findRequiredViewAsType(source, R.id.tvRealTextContent, "field 'tvRealTextContent'", TextView.class);
    target.llRealView = Utils.findRequiredViewAsType(source, R.id.llRealView, "field 'llRealView'", LinearLayout.class);
    target.llPreView = Utils.findRequiredViewAsType(source, R.id.llPreView, "field 'llPreView'", LinearLayout.class);
    target.tvRealTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_real_total_price, "field 'tvRealTotalPrice'", TextView.class);
    target.tvPreTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_pre_total_price, "field 'tvPreTotalPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    TGOrderDetailAdapter.ThirdViewHolder target = this.target;
    // Only one unbind is allowed; the target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPreTextContent = null;
    target.tvRealTextContent = null;
    target.llRealView = null;
    target.llPreView = null;
    target.tvRealTotalPrice = null;
    target.tvPreTotalPrice = null;
  }
}
