/*
 * Connects the SKU row holder to the eighteen views of its row layout and releases them again. The
 * row contains three alternative sections (pick, delivery and normal) plus a shared image. All
 * views stay bound so the adapter can switch a section's visibility without another lookup. The
 * constructor does every lookup up front. unbind clears the same fields and drops the target, so a
 * repeated call is rejected.
 */
package com.ixvoro.fstorenew.tuangou.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.PlusOrLowerView;

public class TGOrderDetailAdapter$SecondViewHolder_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; null afterwards marks the binding as released.
   */
  private TGOrderDetailAdapter.SecondViewHolder target;

  public TGOrderDetailAdapter$SecondViewHolder_ViewBinding(
      TGOrderDetailAdapter.SecondViewHolder target, View source) {
    this.target = target;

    // These assignments finish inside ButterKnife.bind in the holder's constructor, so
    // plusOrLowerView is already set when that constructor then searches inside it for the count
    // field.
    target.llPick = Utils.findRequiredViewAsType(source, R.id.llPick, "field 'llPick'", LinearLayout.class);
    target.llDelivery = Utils.findRequiredViewAsType(source, R.id.llDelivery, "field 'llDelivery'", LinearLayout.class);
    target.llNormal = Utils.findRequiredViewAsType(source, R.id.llNormal, "field 'llNormal'", LinearLayout.class);
    target.ivGoodsImage = Utils.findRequiredViewAsType(source, R.id.ivGoodsImage, "field 'ivGoodsImage'", ImageView.class);
    target.tvGoodsNamePick = Utils.findRequiredViewAsType(source, R.id.tvGoodsNamePick, "field 'tvGoodsNamePick'", TextView.class);
    target.tvGoodsNameDelivery = Utils.findRequiredViewAsType(source, R.id.tvGoodsNameDelivery, "field 'tvGoodsNameDelivery'", TextView.class);
    target.tvSinglePricePick = Utils.findRequiredViewAsType(source, R.id.tvSinglePricePick, "field 'tvSinglePricePick'", TextView.class);
    target.tvSinglePriceDelivery = Utils.findRequiredViewAsType(source, R.id.tvSinglePriceDelivery, "field 'tvSinglePriceDelivery'", TextView.class);
    // Looked up as a PlusOrLowerView, so the layout must place that custom widget under this ID;
    // any other view type makes the lookup throw.
    target.plusOrLowerView = Utils.findRequiredViewAsType(source, R.id.viewPlusOrLower, "field 'plusOrLowerView'", PlusOrLowerView.class);
    target.tvActualNumber = Utils.findRequiredViewAsType(source, R.id.tvActualNumber, "field 'tvActualNumber'", TextView.class);
    target.tvPreNumber = Utils.findRequiredViewAsType(source, R.id.tvPreNumber, "field 'tvPreNumber'", TextView.class);
    target.tvTotalPricePick = Utils.findRequiredViewAsType(source, R.id.tvTotalPricePick, "field 'tvTotalPricePick'", TextView.class);
    target.tvTotalPriceDelivery = Utils.findRequiredViewAsType(source, R.id.tvTotalPriceDelivery, "field 'tvTotalPriceDelivery'", TextView.class);
    target.tvOverNum = Utils.findRequiredViewAsType(source, R.id.tvOverNum, "field 'tvOverNum'", TextView.class);
    target.tvSkuNameNormal = Utils.findRequiredViewAsType(source, R.id.tvSkuNameNormal, "field 'tvSkuNameNormal'", TextView.class);
    target.tvSinglePriceNormal = Utils.findRequiredViewAsType(source, R.id.tvSinglePriceNormal, "field 'tvSinglePriceNormal'", TextView.class);
    target.tvNumNormal = Utils.findRequiredViewAsType(source, R.id.tvNumNormal, "field 'tvNumNormal'", TextView.class);
    target.tvTotalPriceNormal = Utils.findRequiredViewAsType(source, R.id.tvTotalPriceNormal, "field 'tvTotalPriceNormal'", TextView.class);
  }

  @Override
  public void unbind() {
    TGOrderDetailAdapter.SecondViewHolder target = this.target;
    // Rejects a second unbind, since the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the holder's references to the row's views; any later use of them
    // sees null.
    target.llPick = null;
    target.llDelivery = null;
    target.llNormal = null;
    target.ivGoodsImage = null;
    target.tvGoodsNamePick = null;
    target.tvGoodsNameDelivery = null;
    target.tvSinglePricePick = null;
    target.tvSinglePriceDelivery = null;
    target.plusOrLowerView = null;
    target.tvActualNumber = null;
    target.tvPreNumber = null;
    target.tvTotalPricePick = null;
    target.tvTotalPriceDelivery = null;
    target.tvOverNum = null;
    target.tvSkuNameNormal = null;
    target.tvSinglePriceNormal = null;
    target.tvNumNormal = null;
    target.tvTotalPriceNormal = null;
  }
}
