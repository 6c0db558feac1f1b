/*
 * Butter Knife view binding for OrderDetailEditDialog. The constructor looks up the three input
 * views by id and stores them in the dialog's fields, then routes the add, subtract, confirm and
 * cancel buttons to the dialog's single onClick through debouncing listeners. It keeps each button
 * so that unbind can later detach those listeners and clear the dialog's view fields.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class OrderDetailEditDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind then finds null and throws.
     */
    private OrderDetailEditDialog target;

    private View viewAdd;
    private View viewSub;
    private View viewOk;
    private View viewCancel;

    public OrderDetailEditDialog_ViewBinding(final OrderDetailEditDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws, naming the field or method, if the id is missing from the layout or
        // the view is of another type.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_tv_name, "field 'tvName'", TextView.class);
        target.etPrice = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_et_price, "field 'etPrice'", DigitEditText.class);
        target.etCount = Utils.findRequiredViewAsType(source, R.id.view_cart_edit_dlg_et_count, "field 'etCount'", EditText.class);
        view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_add, "method 'onClick'");
        viewAdd = view;
        // Debouncing listeners drop clicks that arrive in quick succession, so a burst of taps on
        // add does not reach onClick each time.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_sub, "method 'onClick'");
        viewSub = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_ok, "method 'onClick'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.view_cart_edit_dlg_tv_cancel, "method 'onClick'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        OrderDetailEditDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the other references, so a later unbind call fails fast at the null check
        // above.
        this.target = null;

        target.tvName = null;
        target.etPrice = null;
        target.etCount = null;

        // Removing each listener stops button clicks from calling onClick on a dialog whose view
        // fields have been cleared.
        viewAdd.setOnClickListener(null);
        viewAdd = null;
        viewSub.setOnClickListener(null);
        viewSub = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
