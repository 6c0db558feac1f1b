/*
 * Assigns the eight bound view fields of ScreenActivity from the views in source and clears them
 * on unbind. Each lookup fails with an exception when a view with that id is missing or has
 * another type. No listeners are attached here, because the activity sets its own in initViews. A
 * second call to unbind throws, since the first call clears target.
 */
package com.ixvoro.fstorenew.view.report;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.LoopView;

public class ScreenActivity_ViewBinding implements Unbinder {
    private ScreenActivity target;

    /**
     * The activity calls ButterKnife.bind(this) in onCreate before initViews, so these fields are
     * set before initViews uses them.
     */
    public ScreenActivity_ViewBinding(ScreenActivity target, View source) {
        this.target = target;

        target.mTvComplete = Utils.findRequiredViewAsType(source, R.id.activity_screen_tv_complete, "field 'mTvComplete'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_screen_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTvStartDate = Utils.findRequiredViewAsType(source, R.id.activity_screen_tv_start_date, "field 'mTvStartDate'", TextView.class);
        target.mTvEndDate = Utils.findRequiredViewAsType(source, R.id.activity_screen_tv_end_date, "field 'mTvEndDate'", TextView.class);
        target.mLlDelete = Utils.findRequiredViewAsType(source, R.id.activity_screen_ll_delete, "field 'mLlDelete'", LinearLayout.class);
        target.dayLoopView = Utils.findRequiredViewAsType(source, R.id.activity_screen_day, "field 'dayLoopView'", LoopView.class);
        target.monthLoopView = Utils.findRequiredViewAsType(source, R.id.activity_screen_month, "field 'monthLoopView'", LoopView.class);
        target.yearLoopView = Utils.findRequiredViewAsType(source, R.id.activity_screen_year, "field 'yearLoopView'", LoopView.class);
    }

    @Override
    public void unbind() {
        ScreenActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail at the check above instead of nulling
        // the fields again.
        this.target = null;

        target.mTvComplete = null;
        target.mToolbar = null;
        target.mTvStartDate = null;
        target.mTvEndDate = null;
        target.mLlDelete = null;
        target.dayLoopView = null;
        target.monthLoopView = null;
        target.yearLoopView = null;
    }
}
