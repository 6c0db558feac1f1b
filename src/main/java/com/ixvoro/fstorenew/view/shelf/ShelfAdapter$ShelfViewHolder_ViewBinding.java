/*
 * Attaches the row views of a shelf list item to ShelfAdapter.ShelfViewHolder, and makes a tap on
 * the row container call the holder's no-argument onClick(). unbind clears those fields and the
 * row listener; calling it a second time throws IllegalStateException.
 */
package com.ixvoro.fstorenew.view.shelf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class ShelfAdapter$ShelfViewHolder_ViewBinding implements Unbinder {
  private ShelfAdapter.ShelfViewHolder target;

  private View clickView;

  public ShelfAdapter$ShelfViewHolder_ViewBinding(final ShelfAdapter.ShelfViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvIndex = Utils.findRequiredViewAsType(source, R.id.view_shelf_item_tv_index, "field 'tvIndex'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.view_shelf_item_tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_shelf_item_ll_shelf, "field 'llShelf' and method 'onClick'");
    target.llShelf = Utils.castView(view, R.id.view_shelf_item_ll_shelf, "field 'llShelf'", LinearLayout.class);
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The tapped view is dropped because the holder's onClick takes no arguments.
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ShelfAdapter.ShelfViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvIndex = null;
    target.tvName = null;
    target.llShelf = null;

    // clickView is the same container as llShelf, kept here because the target's field was nulled
    // above.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
