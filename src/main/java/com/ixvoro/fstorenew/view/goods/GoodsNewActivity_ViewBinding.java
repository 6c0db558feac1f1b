/*
 * Connects the views of the new-goods screen to fields of a GoodsNewActivity, and routes clicks on
 * five of them to its onViewClicked method. The constructor finds each view by id in source,
 * checks its class, assigns it to the activity, and keeps clickable views in private fields.
 * unbind may be called once after construction: it nulls every field the constructor set, then
 * removes the five listeners through the saved views.
 */
package com.ixvoro.fstorenew.view.goods;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class GoodsNewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses null here to reject a second call.
   */
  private GoodsNewActivity target;

  /**
   * These five fields keep the clickable views, so unbind can still reach them after it has nulled
   * the activity's fields that point to the same views.
   */
  private View viewLlBack;

  private View viewImgScan;

  private View viewTvMore;

  private View viewLlCategory;

  private View viewLlPurchaseLabel;

  /**
   * Each lookup is required: a missing id or a view of the wrong class makes Butterknife throw
   * IllegalStateException, with the quoted description, during construction.
   */
  public GoodsNewActivity_ViewBinding(final GoodsNewActivity target, View source) {
    this.target = target;

    View view;
    // For a clickable view, the plain lookup and the cast are separate so the one View reference
    // can be both saved and given the listener.
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    viewLlBack = view;
    // DebouncingOnClickListener ignores a repeated click in the same frame. The listener captures
    // target, so it must be removed in unbind to stop the view from referencing the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five click targets call this same method and pass the clicked view, leaving the
        // activity to tell them apart.
        target.onViewClicked(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.editBarcode = Utils.findRequiredViewAsType(source, R.id.edit_barcode, "field 'editBarcode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_scan, "field 'imgScan' and method 'onViewClicked'");
    target.imgScan = Utils.castView(view, R.id.img_scan, "field 'imgScan'", ImageView.class);
    viewImgScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.editGoodsName = Utils.findRequiredViewAsType(source, R.id.edit_goods_name, "field 'editGoodsName'", EditText.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
    target.editUnit = Utils.findRequiredViewAsType(source, R.id.edit_unit, "field 'editUnit'", EditText.class);
    target.editStand = Utils.findRequiredViewAsType(source, R.id.edit_stand, "field 'editStand'", EditText.class);
    target.editCostPrice = Utils.findRequiredViewAsType(source, R.id.edit_cost_price, "field 'editCostPrice'", EditText.class);
    target.editSellPrice = Utils.findRequiredViewAsType(source, R.id.edit_sell_price, "field 'editSellPrice'", EditText.class);
    target.editOrigin = Utils.findRequiredViewAsType(source, R.id.edit_origin, "field 'editOrigin'", EditText.class);
    target.editShelfLife = Utils.findRequiredViewAsType(source, R.id.edit_shelf_life, "field 'editShelfLife'", EditText.class);
    target.editMedium = Utils.findRequiredViewAsType(source, R.id.edit_medium, "field 'editMedium'", EditText.class);
    target.editMediumBarcode = Utils.findRequiredViewAsType(source, R.id.edit_medium_barcode, "field 'editMediumBarcode'", EditText.class);
    target.editMediumRatio = Utils.findRequiredViewAsType(source, R.id.edit_medium_ratio, "field 'editMediumRatio'", EditText.class);
    target.editMediumPrice = Utils.findRequiredViewAsType(source, R.id.edit_medium_price, "field 'editMediumPrice'", EditText.class);
    target.editHigh = Utils.findRequiredViewAsType(source, R.id.edit_high, "field 'editHigh'", EditText.class);
    target.editHighBarcode = Utils.findRequiredViewAsType(source, R.id.edit_high_barcode, "field 'editHighBarcode'", EditText.class);
    target.editHighRatio = Utils.findRequiredViewAsType(source, R.id.edit_high_ratio, "field 'editHighRatio'", EditText.class);
    target.editHighPrice = Utils.findRequiredViewAsType(source, R.id.edit_high_price, "field 'editHighPrice'", EditText.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    // tvSure is bound as a plain field with no click listener in this binding.
    target.tvSure = Utils.findRequiredViewAsType(source, R.id.tv_sure, "field 'tvSure'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'onViewClicked'");
    target.tvMore = Utils.castView(view, R.id.tv_more, "field 'tvMore'", TextView.class);
    viewTvMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_category, "field 'llCategory' and method 'onViewClicked'");
    target.llCategory = Utils.castView(view, R.id.ll_category, "field 'llCategory'", LinearLayout.class);
    viewLlCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The field name and the id differ here (llPurchaseNum and ll_purchase_num_layout). The quoted
    // string names the field, so an error for a missing view mentions llPurchaseNum.
    target.llPurchaseNum = Utils.findRequiredViewAsType(source, R.id.ll_purchase_num_layout, "field 'llPurchaseNum'", LinearLayout.class);
    // llPurchaseLabel is the only clickable view in the purchase group. llPurchaseNum above and
    // inventoryLayout below get no listener.
    view = Utils.findRequiredView(source, R.id.ll_purchase_label_layout, "field 'llPurchaseLabel' and method 'onViewClicked'");
    target.llPurchaseLabel = Utils.castView(view, R.id.ll_purchase_label_layout, "field 'llPurchaseLabel'", LinearLayout.class);
    viewLlPurchaseLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etPurchaseNum = Utils.findRequiredViewAsType(source, R.id.edit_purchase_num, "field 'etPurchaseNum'", EditText.class);
    target.tvQuickLabel = Utils.findRequiredViewAsType(source, R.id.tv_purchase_quick_label, "field 'tvQuickLabel'", TextView.class);
    target.ivJingXiao = Utils.findRequiredViewAsType(source, R.id.ivJingXiao, "field 'ivJingXiao'", ImageView.class);
    target.tvJingXiao = Utils.findRequiredViewAsType(source, R.id.tvJingXiao, "field 'tvJingXiao'", TextView.class);
    target.ivDaiXiao = Utils.findRequiredViewAsType(source, R.id.ivDaiXiao, "field 'ivDaiXiao'", ImageView.class);
    // The id tvDaixiao differs in case from the field tvDaiXiao. Only the id has to match the
    // layout exactly.
    target.tvDaiXiao = Utils.findRequiredViewAsType(source, R.id.tvDaixiao, "field 'tvDaiXiao'", TextView.class);
    target.inventoryLayout = Utils.findRequiredViewAsType(source, R.id.ll_inventory_num_layout, "field 'inventoryLayout'", LinearLayout.class);
    target.etInventory = Utils.findRequiredViewAsType(source, R.id.edit_inventory_num, "field 'etInventory'", EditText.class);
  }

  /**
   * Undoes the constructor. Calling it a second time throws instead of silently doing nothing.
   */
  @Override
  public void unbind() {
    GoodsNewActivity target = this.target;
    // A repeated call sees target already null and stops before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These nulls match the constructor's assignments one to one. A newly bound field needs a line
    // here too, or the activity keeps that view after unbind.
    target.llBack = null;
    target.tvTitle = null;
    target.editBarcode = null;
    target.imgScan = null;
    target.editGoodsName = null;
    target.tvCategory = null;
    target.editUnit = null;
    target.editStand = null;
    target.editCostPrice = null;
    target.editSellPrice = null;
    target.editOrigin = null;
    target.editShelfLife = null;
    target.editMedium = null;
    target.editMediumBarcode = null;
    target.editMediumRatio = null;
    target.editMediumPrice = null;
    target.editHigh = null;
    target.editHighBarcode = null;
    target.editHighRatio = null;
    target.editHighPrice = null;
    target.llMore = null;
    target.tvSure = null;
    target.tvMore = null;
    target.llCategory = null;
    target.llPurchaseNum = null;
    target.llPurchaseLabel = null;
    target.etPurchaseNum = null;
    target.tvQuickLabel = null;
    target.ivJingXiao = null;
    target.tvJingXiao = null;
    target.ivDaiXiao = null;
    target.tvDaiXiao = null;
    target.inventoryLayout = null;
    target.etInventory = null;

    // Detaching goes through the saved views because the activity fields are already null at this
    // point. Each removed listener had captured the activity.
    viewLlBack.setOnClickListener(null);
    viewLlBack = null;
    viewImgScan.setOnClickListener(null);
    viewImgScan = null;
    viewTvMore.setOnClickListener(null);
    viewTvMore = null;
    viewLlCategory.setOnClickListener(null);
    viewLlCategory = null;
    viewLlPurchaseLabel.setOnClickListener(null);
    viewLlPurchaseLabel = null;
  }
}
