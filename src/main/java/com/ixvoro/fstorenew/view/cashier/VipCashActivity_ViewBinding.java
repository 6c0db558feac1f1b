/*
 * Binds VipCashActivity's toolbar, input field, tip and scan preview fields to its layout, and
 * sends clicks on the check and cancel views to onClick and cancel. Those two views have no field
 * on the activity, so this binding keeps them itself in order to detach their listeners in unbind.
 * unbind clears everything once; a second call throws IllegalStateException.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bscan.ScanPreview;

public class VipCashActivity_ViewBinding implements Unbinder {
    private VipCashActivity target;
    /**
     * Both view fields exist only so that unbind can remove their click listeners.
     */
    private View cancelView;
    private View checkView;

    public VipCashActivity_ViewBinding(final VipCashActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_vip_cash_toolbar, "field 'toolbar'", Toolbar.class);
        target.etInput = Utils.findRequiredViewAsType(source, R.id.activity_vip_et_input, "field 'etInput'", EditText.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.activity_vip_tv_tip, "field 'tvTip'", TextView.class);
        target.scanPreview = Utils.findRequiredViewAsType(source, R.id.activity_vip_cash_scan_preview, "field 'scanPreview'", ScanPreview.class);
        // The description names only the method, since no activity field receives this view; a
        // missing id makes binding throw.
        View view = Utils.findRequiredView(source, R.id.activity_vip_tv_check, "method 'onClick'");
        this.checkView = view;
        // The debouncing listener drops a second tap that comes right after the first, so a double
        // tap does not send two member queries.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.activity_vip_cash_cancel, "method 'cancel'");
        this.cancelView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        VipCashActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any repeated unbind fail at the null check above.
        this.target = null;
        target.toolbar = null;
        target.etInput = null;
        target.tvTip = null;
        target.scanPreview = null;
        // Detaching the listeners drops the anonymous listeners, which hold references to the
        // activity.
        this.checkView.setOnClickListener(null);
        this.checkView = null;
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;
    }
}
