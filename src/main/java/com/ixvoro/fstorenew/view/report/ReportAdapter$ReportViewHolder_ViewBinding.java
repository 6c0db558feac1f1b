/*
 * Wires the views of one report list row into a ReportAdapter.ReportViewHolder and routes taps on
 * the row's ll_base container to the holder's onViewClicked. The constructor fills each field from
 * source by id. unbind clears the fields, detaches the click listener and may run only once.
 */
package com.ixvoro.fstorenew.view.report;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ReportAdapter$ReportViewHolder_ViewBinding implements Unbinder {
  private ReportAdapter.ReportViewHolder target;

  /**
   * Kept so unbind can remove the listener set on the ll_base view.
   */
  private View clickView;

  public ReportAdapter$ReportViewHolder_ViewBinding(final ReportAdapter.ReportViewHolder target,
      View source) {
    this.target = target;

    target.tvSerialNumber = Utils.findRequiredViewAsType(source, R.id.tv_serial_number, "field 'tvSerialNumber'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
    target.tvMemberDiscount = Utils.findRequiredViewAsType(source, R.id.tvMemberDiscount, "field 'tvMemberDiscount'", TextView.class);
    target.tvPromotions = Utils.findRequiredViewAsType(source, R.id.tvPromotions, "field 'tvPromotions'", TextView.class);
    target.llMember = Utils.findRequiredViewAsType(source, R.id.llMember, "field 'llMember'", LinearLayout.class);
    target.tvMaury = Utils.findRequiredViewAsType(source, R.id.tv_maury, "field 'tvMaury'", TextView.class);
    target.tvMauryTitle = Utils.findRequiredViewAsType(source, R.id.tvMauryTitle, "field 'tvMauryTitle'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    // ll_base is looked up once as a plain View so the same instance can be cast into llBase and
    // also kept in clickView for attaching and later removing the listener.
    View view = Utils.findRequiredView(source, R.id.ll_base, "field 'llBase' and method 'onViewClicked'");
    target.llBase = Utils.castView(view, R.id.ll_base, "field 'llBase'", LinearLayout.class);
    clickView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled, so a
    // quick double tap on a row does not open the detail screen twice.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMofen = Utils.findRequiredViewAsType(source, R.id.tv_mofen, "field 'tvMofen'", TextView.class);
    target.llmofen = Utils.findRequiredViewAsType(source, R.id.llmofen, "field 'llmofen'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReportAdapter.ReportViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSerialNumber = null;
    target.tvPrice = null;
    target.tvPayType = null;
    target.tvMemberDiscount = null;
    target.tvPromotions = null;
    target.llMember = null;
    target.tvMaury = null;
    target.tvMauryTitle = null;
    target.tvDate = null;
    target.llBase = null;
    target.tvMofen = null;
    target.llmofen = null;

    // The listener holds target, so it is detached here; clickView outlives the target reset above
    // for exactly this step.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
