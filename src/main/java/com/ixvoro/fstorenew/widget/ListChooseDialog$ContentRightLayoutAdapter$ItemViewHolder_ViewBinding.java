/*
 * Binds a ListChooseDialog.ContentRightLayoutAdapter.ItemViewHolder to its two-text row. The name
 * and price TextViews are looked up, and the llChoose container is both stored as a field and made
 * the click target that calls the holder's onClick. unbind nulls all three fields and removes the
 * listener, and it throws if the bindings were already cleared.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ListChooseDialog$ContentRightLayoutAdapter$ItemViewHolder_ViewBinding implements Unbinder {

    private ListChooseDialog.ContentRightLayoutAdapter.ItemViewHolder target;

    private View view2131231152;

    public ListChooseDialog$ContentRightLayoutAdapter$ItemViewHolder_ViewBinding(final ListChooseDialog.ContentRightLayoutAdapter.ItemViewHolder target,
                                                                       View source) {
        this.target = target;

        View view;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
        // The tap area is the whole llChoose row rather than a single text view.
        view = Utils.findRequiredView(source, R.id.llChoose, "field 'llChoose' and method 'onClick'");
        target.llChoose = Utils.castView(view, R.id.llChoose, "field 'llChoose'", LinearLayout.class);
        view2131231152 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        ListChooseDialog.ContentRightLayoutAdapter.ItemViewHolder target = this.target;
        if(null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling target before anything else makes a repeat unbind throw instead of touching
        // views that were already released.
        this.target = null;

        target.tvName = null;
        target.tvPrice = null;
        target.llChoose = null;

        view2131231152.setOnClickListener(null);
        view2131231152 = null;
    }
}
