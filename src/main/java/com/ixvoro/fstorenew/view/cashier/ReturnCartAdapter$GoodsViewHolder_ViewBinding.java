/*
 * Binds a GoodsViewHolder's seven view fields to one cart row layout and sends clicks on the row's
 * edit view to the holder's edit method. The edit view has no field on the holder, so this binding
 * keeps it itself in order to detach the listener during unbind. unbind clears the holder's fields
 * once; a second call throws IllegalStateException.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ReturnCartAdapter$GoodsViewHolder_ViewBinding implements Unbinder {
    private ReturnCartAdapter.GoodsViewHolder target;
    /**
     * The only view this binding keeps, because the holder has no field for the edit button.
     */
    private View editView;

    public ReturnCartAdapter$GoodsViewHolder_ViewBinding(final ReturnCartAdapter.GoodsViewHolder target, View source) {
        this.target = target;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_name, "field 'tvName'", TextView.class);
        target.tvSalePrice = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_sale_price, "field 'tvSalePrice'", TextView.class);
        target.tvOriginalPrice = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_original_price, "field 'tvOriginalPrice'", TextView.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_count, "field 'tvCount'", TextView.class);
        target.tvOriginalAmount = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_original_amount, "field 'tvOriginalAmount'", TextView.class);
        target.tvTotalAmount = Utils.findRequiredViewAsType(source, R.id.cart_item_tv_total_amount, "field 'tvTotalAmount'", TextView.class);
        target.llSku = Utils.findRequiredViewAsType(source, R.id.cart_item_ll_sku, "field 'llSku'", LinearLayout.class);
        // The description names only the method because no holder field receives this view; a
        // missing id makes binding throw.
        View view = Utils.findRequiredView(source, R.id.cart_item_tv_edit, "method 'edit'");
        this.editView = view;
        // The debouncing listener turns a fast double tap into a single call to edit.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.edit();
            }
        });
    }

    @Override
    public void unbind() {
        ReturnCartAdapter.GoodsViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Setting target to null first makes any repeated unbind fail at the null check.
        this.target = null;
        target.tvName = null;
        target.tvSalePrice = null;
        target.tvOriginalPrice = null;
        target.tvCount = null;
        target.tvOriginalAmount = null;
        target.tvTotalAmount = null;
        target.llSku = null;
        // Detaching the listener drops the anonymous listener, which holds a reference to the
        // holder.
        this.editView.setOnClickListener(null);
        this.editView = null;
    }
}
