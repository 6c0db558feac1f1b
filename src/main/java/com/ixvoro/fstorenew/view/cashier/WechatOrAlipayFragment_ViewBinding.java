/*
 * Binds each annotated view field of the fragment to the matching view in the inflated layout, and
 * sets them all back to null on unbind. The ButterKnife required-view lookups throw if an id is
 * missing or has the wrong type, so a layout that lacks any of these views fails as soon as it is
 * bound. Unbind may run only once, because a second call finds no target and throws.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class WechatOrAlipayFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; it is set to null on unbind, which marks the bindings as cleared.
     */
    private WechatOrAlipayFragment target;

    public WechatOrAlipayFragment_ViewBinding(WechatOrAlipayFragment target, View source) {
        this.target = target;

        target.tvTotalAmountTitle = Utils.findRequiredViewAsType(source, R.id.tvTotalAmountTitle, "field 'tvTotalAmountTitle'", TextView.class);
        target.tvMoneySum = Utils.findRequiredViewAsType(source, R.id.tv_money_sum, "field 'tvMoneySum'", TextView.class);
        target.tvDiscountTitle = Utils.findRequiredViewAsType(source, R.id.tvDiscountTitle, "field 'tvDiscountTitle'", TextView.class);
        target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);
        target.llDisCount = Utils.findRequiredViewAsType(source, R.id.llDisCount, "field 'llDisCount'", LinearLayout.class);
        // viewLine is looked up as a plain View, with no type check.
        target.viewLine = Utils.findRequiredView(source, R.id.viewLine, "field 'viewLine'");
        target.tvRMBSign = Utils.findRequiredViewAsType(source, R.id.tvRMBSign, "field 'tvRMBSign'", TextView.class);
        target.tvMoneyPay = Utils.findRequiredViewAsType(source, R.id.tv_money_pay, "field 'tvMoneyPay'", TextView.class);
        target.tvAlipay = Utils.findRequiredViewAsType(source, R.id.tv_alipay, "field 'tvAlipay'", TextView.class);
        target.tvWechat = Utils.findRequiredViewAsType(source, R.id.tv_wechat, "field 'tvWechat'", TextView.class);
        target.transferFragmentLlRoot = Utils.findRequiredViewAsType(source, R.id.transfer_fragment_ll_root, "field 'transferFragmentLlRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        WechatOrAlipayFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields, so a repeated unbind hits the check above instead of clearing
        // them twice.
        this.target = null;

        target.tvTotalAmountTitle = null;
        target.tvMoneySum = null;
        target.tvDiscountTitle = null;
        target.tvDiscount = null;
        target.llDisCount = null;
        target.viewLine = null;
        target.tvRMBSign = null;
        target.tvMoneyPay = null;
        target.tvAlipay = null;
        target.tvWechat = null;
        target.transferFragmentLlRoot = null;
    }
}
