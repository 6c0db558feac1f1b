/*
 * Binds the cashier layout's views to CashierFragment's fields and routes clicks on four of those
 * views to its operations method, keeping each of the four so unbind can detach its listener. The
 * constructor looks up each view by id, and the lookup fails with the quoted field description
 * when a required view is missing or has the wrong type. unbind nulls the fields and detaches the
 * click listeners, and it can succeed only once.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bscan.ScanPreview;

public class CashierFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment; unbind sets it to null, which marks the bindings as cleared.
     */
    private CashierFragment target;

    /**
     * These four views are kept only so unbind can remove the click listeners attached here.
     */
    private View searchView;
    private View memberCashView;
    private View lightView;
    private View cancelView;

    /**
     * Must run against the inflated root view, because every lookup searches inside source.
     */
    public CashierFragment_ViewBinding(final CashierFragment target, View source) {
        this.target = target;

        View view;
        target.rvGoods = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_rv_goods, "field 'rvGoods'", RecyclerView.class);
        target.llSearchHint = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_ll_search_hint, "field 'llSearchHint'", LinearLayout.class);
        target.llSearch = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_ll_search, "field 'llSearch'", LinearLayout.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_et_search, "field 'etSearch'", EditText.class);
        target.tvCountTitle = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_tv_count_title, "field 'tvCountTitle'", TextView.class);
        target.llOriginalAmount = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_ll_original_amount, "field 'llOriginalAmount'", LinearLayout.class);
        target.tvOriginalAmount = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_tv_original_amount, "field 'tvOriginalAmount'", TextView.class);
        target.tvActualAmount = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_tv_actual_amount, "field 'tvActualAmount'", TextView.class);
        // This view is both assigned to a field and wired to operations, so it is looked up once
        // and then cast.
        view = Utils.findRequiredView(source, R.id.cashier_fragment_tv_vip_cash, "field 'tvMemberCash' and method 'operations'");
        target.tvMemberCash = Utils.castView(view, R.id.cashier_fragment_tv_vip_cash, "field 'tvMemberCash'", TextView.class);
        memberCashView = view;
        // Clicks pass through a debouncing listener, so repeated taps in quick succession reach
        // operations once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.operations(clicked);
            }
        });
        target.scanPreview = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_bscan_preview, "field 'scanPreview'", ScanPreview.class);
        view = Utils.findRequiredView(source, R.id.cashier_fragment_tv_light, "field 'tvLight' and method 'operations'");
        target.tvLight = Utils.castView(view, R.id.cashier_fragment_tv_light, "field 'tvLight'", TextView.class);
        lightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.operations(clicked);
            }
        });
        target.cashierFragmentTvCashier = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_tv_cashier, "field 'cashierFragmentTvCashier'", TextView.class);
        target.llEmptyHint = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_ll_empty_hint, "field 'llEmptyHint'", LinearLayout.class);
        target.tvMore = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_tv_more, "field 'tvMore'", TextView.class);
        target.llMore = Utils.findRequiredViewAsType(source, R.id.cashier_fragment_ll_more, "field 'llMore'", LinearLayout.class);
        // The search and cancel views are not stored as fields; they are found only to route their
        // clicks.
        view = Utils.findRequiredView(source, R.id.cashier_fragment_tv_search, "method 'operations'");
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.operations(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cashier_fragment_tv_cancel, "method 'operations'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.operations(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        CashierFragment target = this.target;
        // A second call to unbind throws, because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second unbind fails fast at the check above.
        this.target = null;

        target.rvGoods = null;
        target.llSearchHint = null;
        target.llSearch = null;
        target.etSearch = null;
        target.tvCountTitle = null;
        target.llOriginalAmount = null;
        target.tvOriginalAmount = null;
        target.tvActualAmount = null;
        target.tvMemberCash = null;
        target.scanPreview = null;
        target.tvLight = null;
        target.cashierFragmentTvCashier = null;
        target.llEmptyHint = null;
        target.tvMore = null;
        target.llMore = null;

        // Removing the listeners drops the references they hold to the fragment, and the stored
        // views are then released.
        memberCashView.setOnClickListener(null);
        memberCashView = null;
        lightView.setOnClickListener(null);
        lightView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
