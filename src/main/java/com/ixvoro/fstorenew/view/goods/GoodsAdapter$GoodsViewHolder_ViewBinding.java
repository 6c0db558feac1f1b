/*
 * Binds one goods row. It finds four text views and the ll_base container in the row view and
 * routes debounced clicks on that container to GoodsViewHolder.onViewClicked. unbind nulls those
 * fields, removes the click listener, and throws if called a second time.
 */
package com.ixvoro.fstorenew.view.goods;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class GoodsAdapter$GoodsViewHolder_ViewBinding implements Unbinder {
    private GoodsAdapter.GoodsViewHolder target;

    /**
     * Kept only so the click listener can be detached in unbind.
     */
    private View llBaseView;

    public GoodsAdapter$GoodsViewHolder_ViewBinding(final GoodsAdapter.GoodsViewHolder target, View source) {
        this.target = target;


        View view;
        view = Utils.findRequiredView(source, R.id.ll_base, "field 'llBase' and method 'onViewClicked'");
        target.llBase = Utils.castView(view, R.id.ll_base, "field 'llBase'", LinearLayout.class);
        llBaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);

        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);

        target.tvBarcode = Utils.findRequiredViewAsType(source, R.id.tv_barcode, "field 'tvBarcode'", TextView.class);

        // The stock field is looked up by the id tvStock, so the row layout must use that exact
        // id.
        target.tvStock = Utils.findRequiredViewAsType(source, R.id.tvStock, "field 'tvStock'", TextView.class);
    }

    @Override
    public void unbind() {
        GoodsAdapter.GoodsViewHolder target = this.target;
        // Prevents a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.llBase = null;
        target.tvName = null;
        target.tvPrice = null;
        target.tvBarcode = null;
        target.tvStock = null;

        llBaseView.setOnClickListener(null);
        llBaseView = null;
    }
}
