/*
 * Connects the ten view fields of SupplierNewActivity to the views in its layout, and later clears
 * them. The constructor looks up each id in the source view and casts it to the field's type;
 * unbind then nulls every field and can run only once.
 */
package com.ixvoro.fstorenew.view.my;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class SupplierNewActivity_ViewBinding implements Unbinder {
  private SupplierNewActivity target;

  /**
   * Each lookup is required, so a missing id or a view of the wrong type fails here, and the
   * quoted field name shows which field it was.
   */
  public SupplierNewActivity_ViewBinding(SupplierNewActivity target, View source) {
    this.target = target;

    target.edtSupplierName = Utils.findRequiredViewAsType(source, R.id.activity_supplier_new_edt_supplier_name, "field 'edtSupplierName'", EditText.class);
    target.edtLinkName = Utils.findRequiredViewAsType(source, R.id.activity_supplier_new_edt_link_name, "field 'edtLinkName'", EditText.class);
    target.edtMobile = Utils.findRequiredViewAsType(source, R.id.activity_supplier_new_edt_mobile, "field 'edtMobile'", EditText.class);
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.activity_supplier_new_edt_phone, "field 'edtPhone'", EditText.class);
    target.edtDriverName = Utils.findRequiredViewAsType(source, R.id.activity_supplier_new_edt_driver_name, "field 'edtDriverName'", EditText.class);
    target.edtDriverMobile = Utils.findRequiredViewAsType(source, R.id.activity_supplier_new_edt_driver_mobile, "field 'edtDriverMobile'", EditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_supplier_new_toolbar, "field 'toolbar'", Toolbar.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.activity_supplier_new_tv_right, "field 'tvRight'", TextView.class);
    target.edtSupplierAddress = Utils.findRequiredViewAsType(source, R.id.activity_supplier_new_edt_supplier_address, "field 'edtSupplierAddress'", EditText.class);
    target.tvSupplierNameHint = Utils.findRequiredViewAsType(source, R.id.tv_supplier_name_hint, "field 'tvSupplierNameHint'", TextView.class);
  }

  @Override
  public void unbind() {
    SupplierNewActivity target = this.target;
    // Dropping target first means a second unbind call hits this check and throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity no longer holds references to any of the bound views.
    target.edtSupplierName = null;
    target.edtLinkName = null;
    target.edtMobile = null;
    target.edtPhone = null;
    target.edtDriverName = null;
    target.edtDriverMobile = null;
    target.toolbar = null;
    target.tvRight = null;
    target.edtSupplierAddress = null;
    target.tvSupplierNameHint = null;
  }
}
