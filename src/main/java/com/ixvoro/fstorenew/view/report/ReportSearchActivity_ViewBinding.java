/*
 * Connects ReportSearchActivity's @BindView fields to views looked up by id in the source view,
 * and routes clicks on tv_cancel to onViewClicked. ButterKnife.bind(this) in the activity's
 * onCreate reaches this class by the target's class name. unbind undoes every assignment and may
 * run only once.
 */
package com.ixvoro.fstorenew.view.report;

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

public class ReportSearchActivity_ViewBinding implements Unbinder {
  private ReportSearchActivity target;

  /**
   * Kept only so that unbind can remove the click listener set on it.
   */
  private View viewTvCancel;

  public ReportSearchActivity_ViewBinding(final ReportSearchActivity target, View source) {
    this.target = target;

    View view;
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    // One lookup serves both the field and the click handler, so the view is found with
    // findRequiredView and then cast separately.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    // DebouncingOnClickListener ignores further clicks until a reset it posts to the main thread
    // has run, so a quick double tap is handled as a single click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.searchRecycler = Utils.findRequiredViewAsType(source, R.id.search_recycler, "field 'searchRecycler'", RecyclerView.class);
    target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);
    target.llSearchEmpty = Utils.findRequiredViewAsType(source, R.id.ll_search_empty, "field 'llSearchEmpty'", LinearLayout.class);
    target.libraryRefresh = Utils.findRequiredViewAsType(source, R.id.library_refresh, "field 'libraryRefresh'", PullToRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ReportSearchActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.edtSearch = null;
    target.tvCancel = null;
    target.llSearch = null;
    target.searchRecycler = null;
    target.tvNotice = null;
    target.llSearchEmpty = null;
    target.libraryRefresh = null;

    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
  }
}
