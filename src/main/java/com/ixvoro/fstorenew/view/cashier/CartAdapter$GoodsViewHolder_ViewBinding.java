/*
 * Connects a cart product row holder to its layout: the constructor looks up seven display views
 * and assigns them to the holder's fields, then sends taps on the edit view to the holder's edit
 * method. The edit view is also kept here so that unbind can detach its listener after clearing
 * the holder's fields. Calling unbind again on a cleared binding throws.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class CartAdapter$GoodsViewHolder_ViewBinding implements Unbinder {
  private CartAdapter.GoodsViewHolder target;

  /**
   * Holds the edit view only so that unbind can remove its click listener; it is null after
   * unbind.
   */
  private View view2131230893;

  public CartAdapter$GoodsViewHolder_ViewBinding(final CartAdapter.GoodsViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_name, "field 'tvName'", TextView.class);
    target.tvSalePrice = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_sale_price, "field 'tvSalePrice'", TextView.class);
    target.tvOriginalPrice = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_original_price, "field 'tvOriginalPrice'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_count, "field 'tvCount'", TextView.class);
    target.tvOriginalAmount = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_original_amount, "field 'tvOriginalAmount'", TextView.class);
    target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_total_amount, "field 'tvTotalAmount'", TextView.class);
    target.llSku = Utils.findRequiredViewAsType(source, R.id.cart_item_ll_sku, "field 'llSku'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cart_item_tv_edit, "method 'edit'");
    view2131230893 = view;
    // The debouncing listener ignores a repeat tap that arrives before the previous tap has been
    // dispatched, so a fast double tap does not call edit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit();
      }
    });
  }

  @Override
  public void unbind() {
    CartAdapter.GoodsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvSalePrice = null;
    target.tvOriginalPrice = null;
    target.tvCount = null;
    target.tvOriginalAmount = null;
    target.tvTotalAmount = null;
    target.llSku = null;

    // Detaching the listener drops the anonymous listener's reference to the holder, which would
    // otherwise stay reachable through the view.
    view2131230893.setOnClickListener(null);
    view2131230893 = null;
  }
}
