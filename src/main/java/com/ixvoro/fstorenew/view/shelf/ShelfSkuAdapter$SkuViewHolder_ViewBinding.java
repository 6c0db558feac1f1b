/*
 * Fills a shelf row holder's four TextViews (index, barcode, name, sales price) from its item view
 * and clears them on unbind. Because target is nulled first, a second unbind throws
 * IllegalStateException.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ShelfSkuAdapter$SkuViewHolder_ViewBinding implements Unbinder {
  private ShelfSkuAdapter.SkuViewHolder target;

  public ShelfSkuAdapter$SkuViewHolder_ViewBinding(ShelfSkuAdapter.SkuViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the row layout lacks that view or it has another
    // type.
    target.tvIndex = Utils.findRequiredViewAsType(source, R.id.view_shelf_sku_item_tv_index, "field 'tvIndex'", TextView.class);
    target.tvBarCode = Utils.findRequiredViewAsType(source, R.id.view_shelf_sku_item_tv_barcode, "field 'tvBarCode'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.view_shelf_sku_item_tv_name, "field 'tvName'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.view_shelf_sku_item_tv_sales_price, "field 'tvPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    ShelfSkuAdapter.SkuViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvIndex = null;
    target.tvBarCode = null;
    target.tvName = null;
    target.tvPrice = null;
  }
}
