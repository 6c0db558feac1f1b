/*
 * Connects ListChooseDialog to its layout. The close container is looked up once, stored in
 * llClose and wired to close() through a debounced listener. The title row, close icon, list and
 * title text are looked up by type into their fields. Every lookup is required, so a missing id
 * fails at bind time. unbind nulls all five fields and removes the click listener, and it throws
 * if called twice.
 */
package com.ixvoro.fstorenew.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ListChooseDialog_ViewBinding implements Unbinder {

    private ListChooseDialog target;

    private View view2131231822;

    public ListChooseDialog_ViewBinding(final ListChooseDialog target, View source) {
        this.target = target;

        View view;
        // The close container is both a field and the click target, so it is found once and cast
        // rather than looked up twice.
        view = Utils.findRequiredView(source, R.id.view_list_choose_ll_close, "field 'llClose' and method 'close'");
        target.llClose = Utils.castView(view, R.id.view_list_choose_ll_close, "field 'llClose'", LinearLayout.class);
        view2131231822 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Calls close(), which dismisses the dialog and then notifies the item listener.
                target.close();
            }
        });
        target.llTitle = Utils.findRequiredViewAsType(source, R.id.view_list_choose_ll_title, "field 'llTitle'", LinearLayout.class);
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.view_list_choose_iv_close, "field 'ivClose'", ImageView.class);
        target.rvContent = Utils.findRequiredViewAsType(source, R.id.view_list_choose_rv_content, "field 'rvContent'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.view_list_choose_tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ListChooseDialog target = this.target;
        if(null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.llClose = null;
        target.llTitle = null;
        target.ivClose = null;
        target.rvContent = null;
        target.tvTitle = null;

        view2131231822.setOnClickListener(null);
        view2131231822 = null;
    }
}
