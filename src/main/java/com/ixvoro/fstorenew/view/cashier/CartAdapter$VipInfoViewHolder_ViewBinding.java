/*
 * Connects the member-info row holder to its layout. The constructor fills eight view fields and
 * hooks up three clickable views: the change and scan views both call changeAccount, and the use
 * view calls useAll. Each clickable view is cast into the holder's field and also stored in a
 * private field here, so that unbind can detach its listener after clearing the holder's fields. A
 * second unbind throws because target is already null.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class CartAdapter$VipInfoViewHolder_ViewBinding implements Unbinder {
  private CartAdapter.VipInfoViewHolder target;

  /**
   * The three view fields exist only so that unbind can remove their click listeners; each one is
   * null after unbind.
   */
  private View view2131231813;

  private View view2131231816;

  private View view2131231815;

  public CartAdapter$VipInfoViewHolder_ViewBinding(final CartAdapter.VipInfoViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.view_cart_vip_info_tv_member, "field 'tvMember'", TextView.class);
    // Lookup and cast are separate steps because the same view is needed untyped for the listener
    // and typed for the field; a view of the wrong type fails with an exception naming tvChange.
    view = Utils.findRequiredView(source, R.id.view_cart_vip_info_tv_change, "field 'tvChange' and method 'changeAccount'");
    target.tvChange = Utils.castView(view, R.id.view_cart_vip_info_tv_change, "field 'tvChange'", TextView.class);
    view2131231813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAccount();
      }
    });
    target.llDeduction = Utils.findRequiredViewAsType(source, R.id.view_cart_vip_info_ll_deduction, "field 'llDeduction'", LinearLayout.class);
    target.etAmount = Utils.findRequiredViewAsType(source, R.id.view_cart_vip_info_et_amount, "field 'etAmount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.view_cart_vip_info_tv_use, "field 'tvUseAll' and method 'useAll'");
    target.tvUseAll = Utils.castView(view, R.id.view_cart_vip_info_tv_use, "field 'tvUseAll'", TextView.class);
    view2131231816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useAll();
      }
    });
    target.llNoDeduction = Utils.findRequiredViewAsType(source, R.id.view_cart_vip_info_ll_no_deduction, "field 'llNoDeduction'", LinearLayout.class);
    // Scan shares changeAccount with the change view, so both entry points open the same member
    // screen with the current member.
    view = Utils.findRequiredView(source, R.id.view_cart_vip_info_tv_scan, "field 'tvScan' and method 'changeAccount'");
    target.tvScan = Utils.castView(view, R.id.view_cart_vip_info_tv_scan, "field 'tvScan'", TextView.class);
    view2131231815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAccount();
      }
    });
    target.tvWarning = Utils.findRequiredViewAsType(source, R.id.view_cart_vip_info_tv_warning, "field 'tvWarning'", TextView.class);
  }

  @Override
  public void unbind() {
    CartAdapter.VipInfoViewHolder target = this.target;
    // Checking for a null target makes a repeated unbind fail with an exception instead of quietly
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMember = null;
    target.tvChange = null;
    target.llDeduction = null;
    target.etAmount = null;
    target.tvUseAll = null;
    target.llNoDeduction = null;
    target.tvScan = null;
    target.tvWarning = null;

    view2131231813.setOnClickListener(null);
    view2131231813 = null;
    view2131231816.setOnClickListener(null);
    view2131231816 = null;
    view2131231815.setOnClickListener(null);
    view2131231815 = null;
  }
}
