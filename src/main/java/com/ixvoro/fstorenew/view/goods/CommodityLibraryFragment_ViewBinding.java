/*
 * Connects CommodityLibraryFragment to its inflated layout, reached when ButterKnife.bind runs in
 * onCreateView. The constructor looks up each required view by id and casts it into the fragment's
 * field. For the six clickable views it sets a debouncing listener that forwards to onViewClicked.
 * Those six views are also kept here so unbind can detach their listeners after clearing the
 * fragment's fields. unbind may run only once, and a second call throws.
 */
package com.ixvoro.fstorenew.view.goods;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.widget.PullToRefreshLayout;

public class CommodityLibraryFragment_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind, where null means the binding has already been released.
     */
    private CommodityLibraryFragment target;

    /**
     * These clickable views are kept only so unbind can remove their listeners.
     */
    private View scanView;
    private View edtSearchView;
    private View addView;
    private View tvSearchView;
    private View tvCancelView;
    private View tvNewView;

    public CommodityLibraryFragment_ViewBinding(final CommodityLibraryFragment target, View source) {
        this.target = target;


        View view;
        // findRequiredView fails with the quoted field and method names if the id is missing, so
        // the layout must contain every id listed here.
        view = Utils.findRequiredView(source, R.id.ll_scan, "field 'llScan' and method 'onViewClicked'");
        target.llScan = Utils.castView(view, R.id.ll_scan, "field 'llScan'", LinearLayout.class);
        scanView = view;
        // Debounced clicks go to the fragment's single handler, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // Clicks on the search box are also routed to onViewClicked, where its id falls to the
        // default branch and does nothing.
        view = Utils.findRequiredView(source, R.id.edt_search, "field 'edtSearch' and method 'onViewClicked'");
        target.edtSearch = Utils.castView(view, R.id.edt_search, "field 'edtSearch'", EditText.class);
        edtSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_add, "field 'llAdd' and method 'onViewClicked'");
        target.llAdd = Utils.castView(view, R.id.ll_add, "field 'llAdd'", LinearLayout.class);
        addView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // Views without click handlers are found and cast in one step and are not kept in this
        // class.
        target.libraryRecyclerview = Utils.findRequiredViewAsType(source, R.id.library_recyclerview, "field 'libraryRecyclerview'", RecyclerView.class);
        target.libraryRefresh = Utils.findRequiredViewAsType(source, R.id.library_refresh, "field 'libraryRefresh'", PullToRefreshLayout.class);

        view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onViewClicked'");
        target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
        tvSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.llLibraryHead = Utils.findRequiredViewAsType(source, R.id.ll_library_head, "field 'llLibraryHead'", LinearLayout.class);

        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        tvCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);

        view = Utils.findRequiredView(source, R.id.tv_new, "field 'tvNew' and method 'onViewClicked'");
        target.tvNew = Utils.castView(view, R.id.tv_new, "field 'tvNew'", TextView.class);
        tvNewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.llGoodsEmpty = Utils.findRequiredViewAsType(source, R.id.ll_goods_empty, "field 'llGoodsEmpty'", LinearLayout.class);

        target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);

        target.llSearchEmpty = Utils.findRequiredViewAsType(source, R.id.ll_search_empty, "field 'llSearchEmpty'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CommodityLibraryFragment target = this.target;
        // Prevents a second unbind from running on fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // Nulling the fragment's fields drops its references to the destroyed view tree.
        target.llScan = null;
        target.edtSearch = null;
        target.llAdd = null;
        target.libraryRecyclerview = null;
        target.libraryRefresh = null;
        target.tvSearch = null;
        target.llLibraryHead = null;
        target.tvCancel = null;
        target.llSearch = null;
        target.tvNew = null;
        target.llGoodsEmpty = null;
        target.tvNotice = null;
        target.llSearchEmpty = null;

        // Listeners are removed through the views stored here, because the fragment's fields are
        // already null.
        scanView.setOnClickListener(null);
        scanView = null;
        edtSearchView.setOnClickListener(null);
        edtSearchView = null;
        addView.setOnClickListener(null);
        addView = null;
        tvSearchView.setOnClickListener(null);
        tvSearchView = null;
        tvCancelView.setOnClickListener(null);
        tvCancelView = null;
        tvNewView.setOnClickListener(null);
        tvNewView = null;
    }
}
