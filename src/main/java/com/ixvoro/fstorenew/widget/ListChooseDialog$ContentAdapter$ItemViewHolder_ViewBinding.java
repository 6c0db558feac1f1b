/*
 * Binds a ListChooseDialog.ContentAdapter.ItemViewHolder to its row view. The name view is looked
 * up, cast to TextView into tvName, and given a debounced click listener that calls the holder's
 * onClick. unbind clears the field and the listener, and a second call throws.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ListChooseDialog$ContentAdapter$ItemViewHolder_ViewBinding implements Unbinder {

    private ListChooseDialog.ContentAdapter.ItemViewHolder target;

    private View view2131231818;

    public ListChooseDialog$ContentAdapter$ItemViewHolder_ViewBinding(final ListChooseDialog.ContentAdapter.ItemViewHolder target,
                                                                       View source) {
        this.target = target;

        View view;
        // One view is both the tvName field and the click target, so it is found once and then
        // cast.
        view = Utils.findRequiredView(source, R.id.view_choose_dialog_item_tv_name, "field 'tvName' and method 'onClick'");
        target.tvName = Utils.castView(view, R.id.view_choose_dialog_item_tv_name, "field 'tvName'", TextView.class);
        view2131231818 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is not passed on. The holder's onClick works from the item it
                // last bound.
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        ListChooseDialog.ContentAdapter.ItemViewHolder target = this.target;
        if(null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.tvName = null;

        view2131231818.setOnClickListener(null);
        view2131231818 = null;
    }
}
