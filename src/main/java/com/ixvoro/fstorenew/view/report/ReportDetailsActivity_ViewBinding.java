/*
 * Connects ReportDetailsActivity's annotated fields to the views in its layout and wires the back
 * control, then undoes both on unbind. The constructor looks each view up by id in source and
 * casts it to the field's type. unbind clears the fields and the listener and may run only once.
 */
package com.ixvoro.fstorenew.view.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ReportDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind uses it to detect a second call.
     */
    private ReportDetailsActivity target;

    /**
     * Kept apart from target.llBack so unbind can still remove the click listener after that field
     * is cleared.
     */
    private View llBackView;

    /**
     * findRequiredViewAsType throws when an id is missing from source or the view has the wrong
     * type, so every listed view must exist in the layout.
     */
    public ReportDetailsActivity_ViewBinding(final ReportDetailsActivity target, View source) {
        this.target = target;

        View view;
        target.tvDeduction = Utils.findRequiredViewAsType(source, R.id.tvDeduction, "field 'tvDeduction'", TextView.class);
        target.tvWaterCode = Utils.findRequiredViewAsType(source, R.id.tv_water_code, "field 'tvWaterCode'", TextView.class);
        target.tvSaleMoney = Utils.findRequiredViewAsType(source, R.id.tv_sale_money, "field 'tvSaleMoney'", TextView.class);
        target.tvMaury = Utils.findRequiredViewAsType(source, R.id.tv_maury, "field 'tvMaury'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.libraryRecyclerview = Utils.findRequiredViewAsType(source, R.id.library_recyclerview, "field 'libraryRecyclerview'", RecyclerView.class);
        // ll_back is found as a plain View first because it serves both the llBack field and the
        // onViewClicked handler.
        view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
        target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
        llBackView = view;
        // DebouncingOnClickListener forwards clicks to onViewClicked with the clicked view, and
        // the activity switches on that view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
        target.tvRight = Utils.findRequiredViewAsType(source, R.id.activity_report_etails_tv_right, "field 'tvRight'", TextView.class);
        target.tvRealCode = Utils.findRequiredViewAsType(source, R.id.tv_real_code, "field 'tvRealCode'", TextView.class);
        target.tvMofen = Utils.findRequiredViewAsType(source, R.id.tv_mofen, "field 'tvMofen'", TextView.class);
        target.tvPromotions = Utils.findRequiredViewAsType(source, R.id.tvPromotions, "field 'tvPromotions'", TextView.class);
        target.llMember = Utils.findRequiredViewAsType(source, R.id.llMember, "field 'llMember'", LinearLayout.class);
        target.tvMemberDiscount = Utils.findRequiredViewAsType(source, R.id.tvMemberDiscount, "field 'tvMemberDiscount'", TextView.class);
    }

    @Override
    public void unbind() {
        ReportDetailsActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDeduction = null;
        target.tvWaterCode = null;
        target.tvSaleMoney = null;
        target.tvMaury = null;
        target.tvDate = null;
        target.libraryRecyclerview = null;
        target.llBack = null;
        target.tvTitle = null;
        target.tvPayType = null;
        target.tvRight = null;
        target.tvRealCode = null;
        target.tvMofen = null;
        target.tvPromotions = null;
        target.llMember = null;
        target.tvMemberDiscount = null;

        // The anonymous listener holds a reference to target, so it is detached together with the
        // fields.
        llBackView.setOnClickListener(null);
        llBackView = null;
    }
}
