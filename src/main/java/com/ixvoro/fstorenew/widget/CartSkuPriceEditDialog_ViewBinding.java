/*
 * Connects CartSkuPriceEditDialog to its inflated layout. The constructor looks up the name and
 * price views into the dialog's fields and sends taps on the OK and cancel views to the dialog's
 * single onClick. unbind undoes all of this. Every lookup is required, so a layout missing any of
 * the four ids fails at bind time.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class CartSkuPriceEditDialog_ViewBinding implements Unbinder {

    private CartSkuPriceEditDialog target;

    /**
     * Kept so that unbind can remove the click listeners it set on the OK and cancel views.
     */
    private View view2131231807;
    private View view2131231805;

    public CartSkuPriceEditDialog_ViewBinding(final CartSkuPriceEditDialog target, View source) {
        this.target = target;

        View view;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_tv_name, "field 'tvName'", TextView.class);
        target.etPrice = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_et_price, "field 'etPrice'", EditText.class);
        view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_ok, "method 'onClick'");
        view2131231807 = view;
        // The debounced listener drops a rapid repeat tap. Both buttons call the same onClick,
        // which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_cancel, "method 'onClick'");
        view2131231805 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CartSkuPriceEditDialog target = this.target;
        if(null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first means a second unbind hits the exception above.
        this.target = null;

        target.tvName = null;
        target.etPrice = null;

        view2131231807.setOnClickListener(null);
        view2131231807 = null;
        view2131231805.setOnClickListener(null);
        view2131231805 = null;
    }
}
