/*
 * Binds UpdateDialog's title, content and close views by id and sends clicks on the close layout
 * and the update text to its shared onClick, which tells them apart by view id. unbind clears the
 * fields and listeners, and a second call throws IllegalStateException.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class UpdateDialog_ViewBinding implements Unbinder {
  private UpdateDialog target;

  private View viewClose;

  private View viewUpdate;

  public UpdateDialog_ViewBinding(final UpdateDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.view_update_tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.view_update_tv_content, "field 'tvContent'", TextView.class);
    // The close layout is both a field and a click source, so it is found once and then cast to
    // LinearLayout for the field.
    view = Utils.findRequiredView(source, R.id.view_update_close_layout, "field 'llClose' and method 'onClick'");
    target.llClose = Utils.castView(view, R.id.view_update_close_layout, "field 'llClose'", LinearLayout.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through so onClick can switch on its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_update_tv_update, "method 'onClick'");
    viewUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UpdateDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.llClose = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
  }
}
