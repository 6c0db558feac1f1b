/*
 * Assigns the six text fields of a report-detail row holder from its item view and clears them
 * again on unbind. unbind is allowed to run only once per binding.
 */
package com.ixvoro.fstorenew.view.report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ReportDetailsAdapter$ReportDetailsViewHolder_ViewBinding implements Unbinder {
    private ReportDetailsAdapter.ReportDetailsViewHolder target;

    /**
     * Each lookup searches by id inside the row view. A missing or mistyped view makes
     * findRequiredViewAsType throw, so report_details_item must contain all six views.
     */
    public ReportDetailsAdapter$ReportDetailsViewHolder_ViewBinding(ReportDetailsAdapter.ReportDetailsViewHolder target,
            View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvBarcode = Utils.findRequiredViewAsType(source, R.id.tv_barcode, "field 'tvBarcode'", TextView.class);
        target.tvPurchasePrice = Utils.findRequiredViewAsType(source, R.id.tv_purchase_price, "field 'tvPurchasePrice'", TextView.class);
        target.tvSalePrice = Utils.findRequiredViewAsType(source, R.id.tv_sale_price, "field 'tvSalePrice'", TextView.class);
        target.tvSaleNum = Utils.findRequiredViewAsType(source, R.id.tv_sale_num, "field 'tvSaleNum'", TextView.class);
        target.tvMaury = Utils.findRequiredViewAsType(source, R.id.tv_maury, "field 'tvMaury'", TextView.class);
    }

    @Override
    public void unbind() {
        ReportDetailsAdapter.ReportDetailsViewHolder target = this.target;
        // target is nulled before the fields, so a second unbind call fails with
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvBarcode = null;
        target.tvPurchasePrice = null;
        target.tvSalePrice = null;
        target.tvSaleNum = null;
        target.tvMaury = null;
    }
}
