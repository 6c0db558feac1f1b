/*
 * Connects the activity's view fields and click handler to the inflated layout, and later
 * disconnects them. The constructor looks up each view id in source and casts it into target's
 * field. For the five clickable views it also installs a DebouncingOnClickListener that forwards
 * to onViewClicked and keeps the view here for later. unbind nulls every bound field and detaches
 * those listeners. It may run only once: a second call throws IllegalStateException.
 */
package com.ixvoro.fstorenew.view.goods;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;

public class CommodityLibraryActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which uses the null as its marker that the bindings are already
     * cleared.
     */
    private CommodityLibraryActivity target;

    /**
     * The five views that got click listeners, kept so unbind can detach them after the target's
     * fields are nulled.
     */
    private View viewLlScan;
    private View viewTvSearch;
    private View viewEdtSearch;
    private View viewTvCancel;
    private View viewLlAdd;

    public CommodityLibraryActivity_ViewBinding(final CommodityLibraryActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from source; the description names the
        // field and method for that error message.
        view = Utils.findRequiredView(source, R.id.ll_scan, "field 'llScan' and method 'onViewClicked'");
        target.llScan = Utils.castView(view, R.id.ll_scan, "field 'llScan'", LinearLayout.class);
        viewLlScan = view;
        // The debouncing listener drops a click that arrives while an earlier click is still being
        // handled, so a double tap does not run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onViewClicked'");
        target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
        viewTvSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_add, "field 'llAdd' and method 'onViewClicked'");
        target.llAdd = Utils.castView(view, R.id.ll_add, "field 'llAdd'", LinearLayout.class);
        viewLlAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views without a click handler need no listener, so a single lookup-and-cast call is
        // enough.
        target.llLibraryHead = Utils.findRequiredViewAsType(source, R.id.ll_library_head, "field 'llLibraryHead'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.edt_search, "field 'edtSearch' and method 'onViewClicked'");
        target.edtSearch = Utils.castView(view, R.id.edt_search, "field 'edtSearch'", EditText.class);
        viewEdtSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        viewTvCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
        target.libraryRecyclerview = Utils.findRequiredViewAsType(source, R.id.library_recyclerview, "field 'libraryRecyclerview'", RecyclerView.class);
        target.drawerRecycler = Utils.findRequiredViewAsType(source, R.id.drawerRecycler, "field 'drawerRecycler'", RecyclerView.class);
        target.libraryRefresh = Utils.findRequiredViewAsType(source, R.id.library_refresh, "field 'libraryRefresh'", PullToRefreshLayout.class);
        target.llGoodsEmpty = Utils.findRequiredViewAsType(source, R.id.ll_goods_empty, "field 'llGoodsEmpty'", LinearLayout.class);
        target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);
        target.llSearchEmpty = Utils.findRequiredViewAsType(source, R.id.ll_search_empty, "field 'llSearchEmpty'", LinearLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_commodity_toolbar, "field 'mToolbar'", Toolbar.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
        target.llFliter = Utils.findRequiredViewAsType(source, R.id.llFliter, "field 'llFliter'", LinearLayout.class);
        target.tvClose = Utils.findRequiredViewAsType(source, R.id.tvClose, "field 'tvClose'", TextView.class);
        target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tvConfirm, "field 'tvConfirm'", TextView.class);
        target.tvReset = Utils.findRequiredViewAsType(source, R.id.tvReset, "field 'tvReset'", TextView.class);
        target.imFilter = Utils.findRequiredViewAsType(source, R.id.imFilter, "field 'imFilter'", ImageView.class);
        target.tvFilter = Utils.findRequiredViewAsType(source, R.id.tvFilter, "field 'tvFilter'", TextView.class);
    }

    @Override
    public void unbind() {
        // The local copy keeps the target reachable while its fields are cleared after this.target
        // is nulled.
        CommodityLibraryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later call finds null and throws.
        this.target = null;

        target.llScan = null;
        target.tvSearch = null;
        target.llAdd = null;
        target.llLibraryHead = null;
        target.edtSearch = null;
        target.tvCancel = null;
        target.llSearch = null;
        target.libraryRecyclerview = null;
        target.drawerRecycler = null;
        target.libraryRefresh = null;
        target.llGoodsEmpty = null;
        target.tvNotice = null;
        target.llSearchEmpty = null;
        target.mToolbar = null;
        target.drawerLayout = null;
        target.llFliter = null;
        target.tvClose = null;
        target.tvConfirm = null;
        target.tvReset = null;
        target.imFilter = null;
        target.tvFilter = null;

        // Each listener holds the target, so detaching it stops the views from keeping the
        // activity reachable after unbinding.
        viewLlScan.setOnClickListener(null);
        viewLlScan = null;
        viewTvSearch.setOnClickListener(null);
        viewTvSearch = null;
        viewLlAdd.setOnClickListener(null);
        viewLlAdd = null;
        viewEdtSearch.setOnClickListener(null);
        viewEdtSearch = null;
        viewTvCancel.setOnClickListener(null);
        viewTvCancel = null;
    }
}
