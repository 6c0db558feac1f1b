/*
 * Fills the eight TextView fields of SaleAdapter.GoodsSaleViewHolder from one sale_item row view,
 * and clears them again in unbind. It is reached from the ButterKnife.bind(this, itemView) call in
 * the holder's constructor, with itemView as the source, so each holder gets its own instance.
 */
package com.ixvoro.fstorenew.view.report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class SaleAdapter$GoodsSaleViewHolder_ViewBinding implements Unbinder {
  private SaleAdapter.GoodsSaleViewHolder target;

  public SaleAdapter$GoodsSaleViewHolder_ViewBinding(SaleAdapter.GoodsSaleViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required. A row layout that lacks one of these ids, or holds a different view
    // type there, fails here while the holder is being created.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvBarcode = Utils.findRequiredViewAsType(source, R.id.tv_barcode, "field 'tvBarcode'", TextView.class);
    target.tvSaleNum = Utils.findRequiredViewAsType(source, R.id.tv_sale_num, "field 'tvSaleNum'", TextView.class);
    target.tvReturn = Utils.findRequiredViewAsType(source, R.id.tv_return, "field 'tvReturn'", TextView.class);
    target.tvSaleMoney = Utils.findRequiredViewAsType(source, R.id.tv_sale_money, "field 'tvSaleMoney'", TextView.class);
    target.tvSaleCost = Utils.findRequiredViewAsType(source, R.id.tv_sale_cost, "field 'tvSaleCost'", TextView.class);
    target.tvMaury = Utils.findRequiredViewAsType(source, R.id.tv_maury, "field 'tvMaury'", TextView.class);
    target.tvMauryRate = Utils.findRequiredViewAsType(source, R.id.tv_maury_rate, "field 'tvMauryRate'", TextView.class);
  }

  @Override
  public void unbind() {
    SaleAdapter.GoodsSaleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target makes any later unbind fail at the check above.
    this.target = null;

    target.tvName = null;
    target.tvBarcode = null;
    target.tvSaleNum = null;
    target.tvReturn = null;
    target.tvSaleMoney = null;
    target.tvSaleCost = null;
    target.tvMaury = null;
    target.tvMauryRate = null;
  }
}
