/*
 * Connects CashFragment's view fields to its inflated layout. The constructor looks up each
 * required view by id in source, casting it to the field's type, and unbind clears the fields
 * again. ButterKnife's required lookups throw when an id is missing from the layout, so a layout
 * change must keep all of these ids.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.DigitEditText;

public class CashFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards, which is how a repeated unbind is detected.
   */
  private CashFragment target;

  /**
   * Fills all fifteen fields; viewLine uses the uncast lookup because its field is a plain View.
   */
  public CashFragment_ViewBinding(CashFragment target, View source) {
    this.target = target;

    target.tvTotalAmountTitle = Utils.findRequiredViewAsType(source, R.id.tvTotalAmountTitle, "field 'tvTotalAmountTitle'", TextView.class);
    target.tvMoneySum = Utils.findRequiredViewAsType(source, R.id.tv_money_sum, "field 'tvMoneySum'", TextView.class);
    target.tvDiscountTitle = Utils.findRequiredViewAsType(source, R.id.tvDiscountTitle, "field 'tvDiscountTitle'", TextView.class);
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);
    target.tvMolinTitle = Utils.findRequiredViewAsType(source, R.id.tvMolinTitle, "field 'tvMolinTitle'", TextView.class);
    target.tvMolin = Utils.findRequiredViewAsType(source, R.id.tvMolin, "field 'tvMolin'", TextView.class);
    target.viewLine = Utils.findRequiredView(source, R.id.viewLine, "field 'viewLine'");
    target.tvRMBSign = Utils.findRequiredViewAsType(source, R.id.tvRMBSign, "field 'tvRMBSign'", TextView.class);
    target.tvMoneyPay = Utils.findRequiredViewAsType(source, R.id.tv_money_pay, "field 'tvMoneyPay'", TextView.class);
    target.editMoney = Utils.findRequiredViewAsType(source, R.id.edit_money, "field 'editMoney'", DigitEditText.class);
    target.tvPayback = Utils.findRequiredViewAsType(source, R.id.tv_payback, "field 'tvPayback'", TextView.class);
    target.tvSure = Utils.findRequiredViewAsType(source, R.id.tv_sure, "field 'tvSure'", TextView.class);
    target.cashFragmentLlRoot = Utils.findRequiredViewAsType(source, R.id.cash_fragment_ll_root, "field 'cashFragmentLlRoot'", LinearLayout.class);
    target.llDiscount = Utils.findRequiredViewAsType(source, R.id.llDiscount, "field 'llDiscount'", LinearLayout.class);
    target.llMolin = Utils.findRequiredViewAsType(source, R.id.llMolin, "field 'llMolin'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CashFragment target = this.target;
    // A second unbind throws, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so the fragment does not keep references to
    // views from the old layout.
    target.tvTotalAmountTitle = null;
    target.tvMoneySum = null;
    target.tvDiscountTitle = null;
    target.tvDiscount = null;
    target.tvMolinTitle = null;
    target.tvMolin = null;
    target.viewLine = null;
    target.tvRMBSign = null;
    target.tvMoneyPay = null;
    target.editMoney = null;
    target.tvPayback = null;
    target.tvSure = null;
    target.cashFragmentLlRoot = null;
    target.llDiscount = null;
    target.llMolin = null;
  }
}
