/*
 * Connects the goods-count header holder's count text view to its layout and releases that
 * reference on unbind; unbind may run only once per binding, because a second call throws.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class CartAdapter$GoodsCountViewHolder_ViewBinding implements Unbinder {
  private CartAdapter.GoodsCountViewHolder target;

  public CartAdapter$GoodsCountViewHolder_ViewBinding(CartAdapter.GoodsCountViewHolder target, View source) {
    this.target = target;

    // Throws an exception naming tvCount if the inflated layout has no such view.
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.view_cart_sku_title_tv_count, "field 'tvCount'", TextView.class);
  }

  @Override
  public void unbind() {
    CartAdapter.GoodsCountViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCount = null;
  }
}
