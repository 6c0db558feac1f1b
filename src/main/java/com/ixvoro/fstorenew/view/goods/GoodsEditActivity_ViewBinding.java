/*
 * Connects the views of the goods edit screen to fields of a GoodsEditActivity, and sends clicks
 * on five of those views to its onViewClicked method. The constructor looks up each view by id
 * inside the given source view, checks its class, and stores it on the activity. For each
 * clickable view it also keeps the view in a private field of this binding and attaches a
 * listener. unbind is meant to follow the constructor once: it nulls every activity field the
 * constructor set and then detaches the five listeners through the saved views.
 */
package com.ixvoro.fstorenew.view.goods;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class GoodsEditActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value here is how unbind detects that the
   * bindings were already cleared.
   */
  private GoodsEditActivity target;

  /**
   * The five view fields keep the clickable views themselves. unbind nulls the activity's own
   * references to these views first, so it still needs these to remove the listeners afterwards.
   */
  private View viewTvMore;

  private View viewTvRight;

  private View viewLlBack;

  private View viewImgScan;

  private View viewLlCategory;

  /**
   * Every lookup here is required. Butterknife's findRequiredView throws IllegalStateException,
   * quoting the description string, when source has no view with the id. castView and
   * findRequiredViewAsType throw when the view has the wrong class. A layout that lacks any of
   * these ids therefore fails during construction, not later with a NullPointerException.
   */
  public GoodsEditActivity_ViewBinding(final GoodsEditActivity target, View source) {
    this.target = target;

    View view;
    // For a view that is both a field and a click target, the lookup and the cast are split, so
    // the same View reference can be saved in viewTvRight and given the listener.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onViewClicked'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    viewTvRight = view;
    // DebouncingOnClickListener drops a repeated click that arrives in the same frame as an
    // earlier one. The anonymous class captures target, which is why the parameter is final and
    // why unbind has to detach the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Each of the five click targets calls this same handler with the clicked view v, so the
        // activity has to tell them apart by v itself.
        target.onViewClicked(v);
      }
    });
    // Fields without a click handler use the combined find-and-cast call, and nothing about them
    // needs to be kept for unbind.
    target.tvShelves = Utils.findRequiredViewAsType(source, R.id.tv_shelves, "field 'tvShelves'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    viewLlBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    target.switchPutAway = Utils.findRequiredViewAsType(source, R.id.switch_put_away, "field 'switchPutAway'", Switch.class);
    target.editMedium = Utils.findRequiredViewAsType(source, R.id.edit_medium, "field 'editMedium'", EditText.class);
    target.editMediumBarcode = Utils.findRequiredViewAsType(source, R.id.edit_medium_barcode, "field 'editMediumBarcode'", EditText.class);
    target.editMediumRatio = Utils.findRequiredViewAsType(source, R.id.edit_medium_ratio, "field 'editMediumRatio'", EditText.class);
    target.editMediumPrice = Utils.findRequiredViewAsType(source, R.id.edit_medium_price, "field 'editMediumPrice'", EditText.class);
    target.editHigh = Utils.findRequiredViewAsType(source, R.id.edit_high, "field 'editHigh'", EditText.class);
    target.editHighBarcode = Utils.findRequiredViewAsType(source, R.id.edit_high_barcode, "field 'editHighBarcode'", EditText.class);
    target.editHighRatio = Utils.findRequiredViewAsType(source, R.id.edit_high_ratio, "field 'editHighRatio'", EditText.class);
    target.editHighPrice = Utils.findRequiredViewAsType(source, R.id.edit_high_price, "field 'editHighPrice'", EditText.class);
    // llMore gets no listener. Among the "more" views only tvMore, bound just below, is clickable.
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'onViewClicked'");
    target.tvMore = Utils.castView(view, R.id.tv_more, "field 'tvMore'", TextView.class);
    viewTvMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // llCategory, not the tvCategory text inside it, receives the click for the category row.
    view = Utils.findRequiredView(source, R.id.ll_category, "field 'llCategory' and method 'onViewClicked'");
    target.llCategory = Utils.castView(view, R.id.ll_category, "field 'llCategory'", LinearLayout.class);
    viewLlCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.tvOriginHint = Utils.findRequiredViewAsType(source, R.id.tv_origin_hint, "field 'tvOriginHint'", TextView.class);
    target.tvLifeHint = Utils.findRequiredViewAsType(source, R.id.tv_life_hint, "field 'tvLifeHint'", TextView.class);
    target.tvPutWay = Utils.findRequiredViewAsType(source, R.id.tv_put_way, "field 'tvPutWay'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tvGoodsName'", TextView.class);
    target.scrollBase = Utils.findRequiredViewAsType(source, R.id.scroll_base, "field 'scrollBase'", ScrollView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
    target.tvStand = Utils.findRequiredViewAsType(source, R.id.tv_stand, "field 'tvStand'", TextView.class);
    target.tvOrigin = Utils.findRequiredViewAsType(source, R.id.tv_origin, "field 'tvOrigin'", TextView.class);
    target.tvShelfLife = Utils.findRequiredViewAsType(source, R.id.tv_shelf_life, "field 'tvShelfLife'", TextView.class);
    target.tvMedium = Utils.findRequiredViewAsType(source, R.id.tv_medium, "field 'tvMedium'", TextView.class);
    target.tvMediumRetio = Utils.findRequiredViewAsType(source, R.id.tv_medium_retio, "field 'tvMediumRetio'", TextView.class);
    target.tvHigh = Utils.findRequiredViewAsType(source, R.id.tv_high, "field 'tvHigh'", TextView.class);
    target.tvHighRatio = Utils.findRequiredViewAsType(source, R.id.tv_high_ratio, "field 'tvHighRatio'", TextView.class);
    target.tvSaleType = Utils.findRequiredViewAsType(source, R.id.tv_sale_type, "field 'tvSaleType'", TextView.class);
    // These ids are camel case, unlike the others. Only the id has to match the layout; the quoted
    // string just names the field in error messages.
    target.lLInventory = Utils.findRequiredViewAsType(source, R.id.lLInventory, "field 'lLInventory'", LinearLayout.class);
    target.tvInventory = Utils.findRequiredViewAsType(source, R.id.tvInventory, "field 'tvInventory'", TextView.class);
  }

  /**
   * Releases everything the constructor set up. A second call throws instead of doing nothing.
   */
  @Override
  public void unbind() {
    GoodsEditActivity target = this.target;
    // A repeated call finds target already null and stops here, before touching any field or view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These assignments mirror the constructor's one to one. A field added to the constructor
    // needs a matching line here, or the activity keeps holding that view after unbind.
    target.tvRight = null;
    target.tvShelves = null;
    target.tvCode = null;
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
    target.switchPutAway = null;
    target.editMedium = null;
    target.editMediumBarcode = null;
    target.editMediumRatio = null;
    target.editMediumPrice = null;
    target.editHigh = null;
    target.editHighBarcode = null;
    target.editHighRatio = null;
    target.editHighPrice = null;
    target.llMore = null;
    target.tvMore = null;
    target.llCategory = null;
    target.ivRight = null;
    target.tvOriginHint = null;
    target.tvLifeHint = null;
    target.tvPutWay = null;
    target.tvState = null;
    target.tvGoodsName = null;
    target.scrollBase = null;
    target.tvUnit = null;
    target.tvStand = null;
    target.tvOrigin = null;
    target.tvShelfLife = null;
    target.tvMedium = null;
    target.tvMediumRetio = null;
    target.tvHigh = null;
    target.tvHighRatio = null;
    target.tvSaleType = null;
    target.lLInventory = null;
    target.tvInventory = null;

    // Listeners are removed through the saved view references because the activity fields were
    // nulled above. Each listener holds the activity, so a listener left on a view would keep the
    // activity reachable from that view.
    viewTvRight.setOnClickListener(null);
    viewTvRight = null;
    viewLlBack.setOnClickListener(null);
    viewLlBack = null;
    viewImgScan.setOnClickListener(null);
    viewImgScan = null;
    viewTvMore.setOnClickListener(null);
    viewTvMore = null;
    viewLlCategory.setOnClickListener(null);
    viewLlCategory = null;
  }
}
