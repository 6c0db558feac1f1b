/*
 * Connects the views of the rack SKU binding screen to the fields of BindRackSkuActivity, and
 * routes clicks on its category and bind text views to the activity's onClick(View). The
 * constructor looks up each required view by id in the source hierarchy and casts it to the
 * field's declared type. It also keeps the two clickable views so that unbind can detach their
 * listeners later. unbind may run only once: it clears the target's view fields and both
 * listeners, and a second call throws IllegalStateException.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class BindRackSkuActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is what marks the bindings as
   * already cleared.
   */
  private BindRackSkuActivity target;

  /**
   * Kept apart from target.tvCategory so unbind can still reach the view to detach its listener
   * after the target's fields have been nulled.
   */
  private View tvCategoryView;
  private View tvBindView;

  public BindRackSkuActivity_ViewBinding(final BindRackSkuActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_bind_rack_sku_toolbar, "field 'toolbar'", Toolbar.class);
    target.etBarcode = Utils.findRequiredViewAsType(source, R.id.activity_bind_rack_sku_et_barcode, "field 'etBarcode'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.activity_bind_rack_sku_et_name, "field 'etName'", EditText.class);
    target.etStand = Utils.findRequiredViewAsType(source, R.id.activity_bind_rack_sku_et_stand, "field 'etStand'", EditText.class);
    target.etUnit = Utils.findRequiredViewAsType(source, R.id.activity_bind_rack_sku_et_unit, "field 'etUnit'", EditText.class);
    // The view is fetched untyped first because it serves both the field cast and the click
    // listener; the description names both uses, so the failure message for a missing id reports
    // the field and the method.
    view = Utils.findRequiredView(source, R.id.activity_bind_rack_sku_tv_category, "field 'tvCategory' and method 'onClick'");
    target.tvCategory = Utils.castView(view, R.id.activity_bind_rack_sku_tv_category, "field 'tvCategory'", TextView.class);
    tvCategoryView = view;
    // Both clickable views forward to the same onClick(View), so the activity has to tell them
    // apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etCostPrice = Utils.findRequiredViewAsType(source, R.id.activity_bind_rack_sku_et_cost_price, "field 'etCostPrice'", EditText.class);
    target.etSellPrice = Utils.findRequiredViewAsType(source, R.id.activity_bind_rack_sku_et_sell_price, "field 'etSellPrice'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_bind_rack_sku_tv_bind, "field 'tvBind' and method 'onClick'");
    target.tvBind = Utils.castView(view, R.id.activity_bind_rack_sku_tv_bind, "field 'tvBind'", TextView.class);
    tvBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivJingXiao = Utils.findRequiredViewAsType(source, R.id.ivJingXiao, "field 'ivJingXiao'", ImageView.class);
    target.tvJingXiao = Utils.findRequiredViewAsType(source, R.id.tvJingXiao, "field 'tvJingXiao'", TextView.class);
    target.ivDaiXiao = Utils.findRequiredViewAsType(source, R.id.ivDaiXiao, "field 'ivDaiXiao'", ImageView.class);
    target.tvDaiXiao = Utils.findRequiredViewAsType(source, R.id.tvDaixiao, "field 'tvDaiXiao'", TextView.class);
  }

  @Override
  public void unbind() {
    BindRackSkuActivity target = this.target;
    // Checking before nulling makes a second unbind fail loudly instead of quietly working on a
    // released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.etBarcode = null;
    target.etName = null;
    target.etStand = null;
    target.etUnit = null;
    target.tvCategory = null;
    target.etCostPrice = null;
    target.etSellPrice = null;
    target.tvBind = null;
    target.ivJingXiao = null;
    target.tvJingXiao = null;
    target.ivDaiXiao = null;
    target.tvDaiXiao = null;

    // The listeners are removed through the references saved at bind time, because the target's
    // own fields were cleared above.
    tvCategoryView.setOnClickListener(null);
    tvCategoryView = null;
    tvBindView.setOnClickListener(null);
    tvBindView = null;
  }
}
