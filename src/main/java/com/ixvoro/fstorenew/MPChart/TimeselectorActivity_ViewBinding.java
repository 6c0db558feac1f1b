/*
 * Binds the time selector screen's views to fields of a TimeselectorActivity, and later releases
 * them. The constructor looks up each field's view by id in the source view. unbind sets every
 * bound field back to null and may run only once.
 */
package com.ixvoro.fstorenew.MPChart;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.contrarywind.view.WheelView;

public class TimeselectorActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; a null value marks the bindings as already cleared.
     */
    private TimeselectorActivity target;

    /**
     * findRequiredViewAsType fails if an id is missing from source or its view is not of the given
     * class, so the layout must contain all sixteen ids. The quoted text names the field in that
     * failure.
     */
    public TimeselectorActivity_ViewBinding(TimeselectorActivity target, View source) {
        this.target = target;

        target.llWheelView = Utils.findRequiredViewAsType(source, R.id.llWheelView, "field 'llWheelView'", LinearLayout.class);
        target.llDelete = Utils.findRequiredViewAsType(source, R.id.llDelete, "field 'llDelete'", LinearLayout.class);
        target.mTvComplete = Utils.findRequiredViewAsType(source, R.id.activity_screen_tv_complete, "field 'mTvComplete'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_screen_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTvStartDate = Utils.findRequiredViewAsType(source, R.id.activity_screen_tv_start_date, "field 'mTvStartDate'", TextView.class);
        target.mTvEndDate = Utils.findRequiredViewAsType(source, R.id.activity_screen_tv_end_date, "field 'mTvEndDate'", TextView.class);
        // The year, month and day wheels are bound by id like the other views, and each lookup is
        // independent of the others.
        target.dayLoopView = Utils.findRequiredViewAsType(source, R.id.activity_screen_day, "field 'dayLoopView'", WheelView.class);
        target.monthLoopView = Utils.findRequiredViewAsType(source, R.id.activity_screen_month, "field 'monthLoopView'", WheelView.class);
        target.yearLoopView = Utils.findRequiredViewAsType(source, R.id.activity_screen_year, "field 'yearLoopView'", WheelView.class);
        target.llChange = Utils.findRequiredViewAsType(source, R.id.activity_time_selector_ll_change, "field 'llChange'", LinearLayout.class);
        target.textViewTo = Utils.findRequiredViewAsType(source, R.id.activity_time_selector_tv_to, "field 'textViewTo'", TextView.class);
        target.llDateRoot = Utils.findRequiredViewAsType(source, R.id.activity_time_select_ll_date, "field 'llDateRoot'", LinearLayout.class);
        target.llMonthDate = Utils.findRequiredViewAsType(source, R.id.activity_screen_month_date, "field 'llMonthDate'", LinearLayout.class);
        target.mTvMonthDate = Utils.findRequiredViewAsType(source, R.id.activity_screen_tv_month_date, "field 'mTvMonthDate'", TextView.class);
        target.mTvChooseType = Utils.findRequiredViewAsType(source, R.id.tvChooseType, "field 'mTvChooseType'", TextView.class);
        target.tvWarning = Utils.findRequiredViewAsType(source, R.id.tvWarning, "field 'tvWarning'", TextView.class);
    }

    @Override
    public void unbind() {
        // target is read and nulled before any field is cleared, so a second unbind throws
        // IllegalStateException instead of clearing again.
        TimeselectorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the activity holds no references to the old layout's views, so
        // code that touches these fields after unbind sees null.
        target.llWheelView = null;
        target.llDelete = null;
        target.mTvComplete = null;
        target.mToolbar = null;
        target.mTvStartDate = null;
        target.mTvEndDate = null;
        target.dayLoopView = null;
        target.monthLoopView = null;
        target.yearLoopView = null;
        target.llChange = null;
        target.textViewTo = null;
        target.llDateRoot = null;
        target.llMonthDate = null;
        target.mTvMonthDate = null;
        target.mTvChooseType = null;
        target.tvWarning = null;
    }
}
