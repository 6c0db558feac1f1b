/*
 * Connects a ReturnActivity's fields to the views in its layout and sends clicks on four of those
 * views to its onViewClicked method. The constructor finds each required view in the source view
 * by id, casts it and stores it on the target. Views that also get a click handler are kept in
 * this binding's own fields so that unbind can detach their listeners. unbind clears the target's
 * fields and these listeners, and throws if it is called a second time.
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

public class ReturnActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind runs; a null value marks the bindings as cleared, which is
     * what the check at the start of unbind tests.
     */
    private ReturnActivity target;
    /**
     * Kept only so that unbind can remove the click listener; the activity's own field is set
     * separately through the cast below.
     */
    private View llBackView;
    private View llSearchHintView;
    private View tvLightView;
    private View tvCancelView;

    public ReturnActivity_ViewBinding(final ReturnActivity target, View source) {
        this.target = target;
        target.scanPreview = Utils.findRequiredViewAsType(source, R.id.activity_return_bscan_preview, "field 'scanPreview'", ScanPreview.class);
        // findRequiredView throws when source has no view with this id, and uses the description
        // string in the error message. This fails binding early instead of leaving a null field.
        View view = Utils.findRequiredView(source, R.id.activity_return_ll_back, "field 'llBack' and method 'onViewClicked'");
        target.llBack = Utils.castView(view, R.id.activity_return_ll_back, "field 'llBack'", LinearLayout.class);
        this.llBackView = view;
        // ButterKnife's debouncing listener drops a click that comes right after another, so a
        // fast double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All four clickable views share this one handler, so onViewClicked has to tell
                // them apart by the id of v.
                target.onViewClicked(v);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.activity_return_tv_title, "field 'tvTitle'", TextView.class);
        target.edtSearch = Utils.findRequiredViewAsType(source, R.id.activity_return_edt_search, "field 'edtSearch'", EditText.class);
        target.rvGoods = Utils.findRequiredViewAsType(source, R.id.activity_return_rv_goods, "field 'rvGoods'", RecyclerView.class);
        target.llEmptyHint = Utils.findRequiredViewAsType(source, R.id.activity_return_ll_empty_hint, "field 'llEmptyHint'", LinearLayout.class);
        target.tvCountTitle = Utils.findRequiredViewAsType(source, R.id.activity_return_tv_count_title, "field 'tvCountTitle'", TextView.class);
        target.tvSure = Utils.findRequiredViewAsType(source, R.id.activity_return_tv_sure, "field 'tvSure'", TextView.class);
        // Same pattern as the back view: the view is looked up once, cast into the field and kept
        // here for unbind.
        View view2 = Utils.findRequiredView(source, R.id.activity_return_tv_light, "field 'tvLight' and method 'onViewClicked'");
        target.tvLight = Utils.castView(view2, R.id.activity_return_tv_light, "field 'tvLight'", TextView.class);
        this.tvLightView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.activity_return_ll_search_hint, "field 'llSearchHint' and method 'onViewClicked'");
        target.llSearchHint = Utils.castView(view3, R.id.activity_return_ll_search_hint, "field 'llSearchHint'", LinearLayout.class);
        this.llSearchHintView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // tvCancel is the last view with a handler; llSearch below is bound as a field only.
        View view4 = Utils.findRequiredView(source, R.id.activity_return_tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
        target.tvCancel = Utils.castView(view4, R.id.activity_return_tv_cancel, "field 'tvCancel'", TextView.class);
        this.tvCancelView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llSearch = Utils.findRequiredViewAsType(source, R.id.activity_return_ll_search, "field 'llSearch'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // A local copy lets the activity's fields be cleared after this.target has already been
        // set to null.
        ReturnActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before anything else so that any later unbind call hits the already-cleared
        // check.
        this.target = null;
        target.scanPreview = null;
        target.llBack = null;
        target.tvTitle = null;
        target.edtSearch = null;
        target.rvGoods = null;
        target.llEmptyHint = null;
        target.tvCountTitle = null;
        target.tvSure = null;
        target.tvLight = null;
        target.llSearchHint = null;
        target.tvCancel = null;
        target.llSearch = null;
        // Removing the listener drops the anonymous listener, which holds a reference to the
        // activity.
        this.llBackView.setOnClickListener(null);
        this.llBackView = null;
        this.tvLightView.setOnClickListener(null);
        this.tvLightView = null;
        this.llSearchHintView.setOnClickListener(null);
        this.llSearchHintView = null;
        this.tvCancelView.setOnClickListener(null);
        this.tvCancelView = null;
    }
}
