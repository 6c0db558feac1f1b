/*
 * Connects a PayScanFragment to the views of its layout and detaches it again later. The
 * constructor looks up each required view by id in the given root view, casts it to the field's
 * type and stores it in the fragment, so lookup must happen after the layout is inflated. The
 * light-toggle row also gets a click listener that calls the fragment's onViewClicked. unbind
 * nulls every bound field and removes that listener, and it can succeed only once per binding.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bscan.ScanLineLayout;
import com.ixvoro.fstorenew.bscan.ScanPreview;

public class PayScanFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment; null once unbind has run, which is how a second unbind is detected.
     */
    private PayScanFragment fragment;
    /**
     * Held only so unbind can remove the click listener that refers to the fragment.
     */
    private View lightClickView;

    /**
     * Each Butter Knife Utils lookup fails with an exception if the id is absent from source or
     * the view has another type, so a layout change that drops or retypes a view breaks here at
     * bind time rather than later.
     */
    public PayScanFragment_ViewBinding(final PayScanFragment fragment, View source) {
        this.fragment = fragment;
        //扫码相关
        fragment.scanPreview = Utils.findRequiredViewAsType(source, R.id.scan_preview, "field 'scanPreview'", ScanPreview.class);
        fragment.scanlineLayout = Utils.findRequiredViewAsType(source, R.id.scanlineLayout, "field 'scanlineLayout'", ScanLineLayout.class);
        fragment.btnLight = Utils.findRequiredViewAsType(source, R.id.btn_light, "field 'btnLight'", TextView.class);
        View view;
        // The description names both the field and the click method, so a missing view reports
        // both uses in its error.
        view = Utils.findRequiredView(source, R.id.ll_light, "field 'llLight' and method 'onViewClicked'");
        fragment.llLight = Utils.castView(view, R.id.ll_light, "field 'llLight'", LinearLayout.class);
        lightClickView = view;
        // The debouncing listener collapses rapid repeat taps, so one burst of clicks reaches
        // onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked();
            }
        });
        fragment.scanlineContainer = Utils.findRequiredViewAsType(source, R.id.scanlineContainer, "field 'scanlineContainer'", FrameLayout.class);
        fragment.tvTotalAmountTitle = Utils.findRequiredViewAsType(source, R.id.tvTotalAmountTitle, "field 'tvTotalAmountTitle'", TextView.class);
        fragment.tvMoneySum = Utils.findRequiredViewAsType(source, R.id.tv_money_sum, "field 'tvMoneySum'", TextView.class);
        fragment.tvDiscountTitle = Utils.findRequiredViewAsType(source, R.id.tvDiscountTitle, "field 'tvDiscountTitle'", TextView.class);
        fragment.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);

        // Bound as a plain View with no cast, so any view type with this id is accepted.
        fragment.viewLine = Utils.findRequiredView(source, R.id.viewLine, "field 'viewLine'");
        fragment.tvRMBSign = Utils.findRequiredViewAsType(source, R.id.tvRMBSign, "field 'tvRMBSign'", TextView.class);
        //扫码界面布局
        fragment.scanFragmentLlRoot = Utils.findRequiredViewAsType(source, R.id.scan_fragment_ll_root, "field 'scanFragmentLlRoot'", RelativeLayout.class);
        fragment.tvMoneyPay = Utils.findRequiredViewAsType(source, R.id.tv_money_pay, "field 'tvMoneyPay'", TextView.class);
        fragment.llDisCount = Utils.findRequiredViewAsType(source, R.id.llDisCount, "field 'llDisCount'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Taking the target and clearing the field before the work means a repeated call hits the
        // null check and throws.
        PayScanFragment target = fragment;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        fragment = null;

        target.scanPreview = null;
        target.scanlineLayout = null;
        target.btnLight = null;
        target.llLight = null;
        target.scanlineContainer = null;

        target.tvTotalAmountTitle = null;
        target.tvMoneySum = null;
        target.tvDiscountTitle = null;
        target.tvDiscount = null;
        target.viewLine = null;
        target.tvRMBSign = null;
        target.scanFragmentLlRoot = null;
        target.tvMoneyPay = null;
        target.llDisCount = null;

        // Removing the listener drops the anonymous class's hold on the fragment, so the view can
        // no longer reach it.
        lightClickView.setOnClickListener(null);
        lightClickView = null;
    }
}
