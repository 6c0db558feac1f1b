/*
 * Fills the seven text fields of a StoreAdapter.StoreFirstHolder from its item view and clears
 * them again. The constructor resolves each view by id and type as soon as it runs. unbind later
 * drops both the holder reference and every field, so each instance can be unbound only once.
 */
package com.ixvoro.fstorenew.view.my;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class StoreAdapter$StoreFirstHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled; unbind sets it to null, which is how a second unbind call is detected.
     */
    private StoreAdapter.StoreFirstHolder target;

    public StoreAdapter$StoreFirstHolder_ViewBinding(StoreAdapter.StoreFirstHolder target,
                                                     View source) {
        this.target = target;

        // Each lookup throws if the id is absent from source or the view is not a TextView; the
        // quoted string names the field in that error.
        target.mTvDate = Utils.findRequiredViewAsType(source, R.id.store_first_item_tv_date, "field 'mTvDate'", TextView.class);
        target.mTvSalePrice = Utils.findRequiredViewAsType(source, R.id.store_first_item_tv_sale_price, "field 'mTvSalePrice'", TextView.class);
        target.mTvMlPrice = Utils.findRequiredViewAsType(source, R.id.store_first_item_tv_ml_price, "field 'mTvMlPrice'", TextView.class);
        target.mTvOrderQuantity = Utils.findRequiredViewAsType(source, R.id.store_first_item_tv_order_quantity, "field 'mTvOrderQuantity'", TextView.class);
        target.mTvUnitPrice = Utils.findRequiredViewAsType(source, R.id.store_first_item_tv_unit_price, "field 'mTvUnitPrice'", TextView.class);
        target.tvBrowse = Utils.findRequiredViewAsType(source, R.id.tvBrowse, "field 'tvBrowse'", TextView.class);
        target.tvStoreManager = Utils.findRequiredViewAsType(source, R.id.tvStoreManager, "field 'tvStoreManager'", TextView.class);
    }

    @Override
    public void unbind() {
        StoreAdapter.StoreFirstHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvDate = null;
        target.mTvSalePrice = null;
        target.mTvMlPrice = null;
        target.mTvOrderQuantity = null;
        target.mTvUnitPrice = null;
        target.tvBrowse = null;
        target.tvStoreManager = null;
    }
}
