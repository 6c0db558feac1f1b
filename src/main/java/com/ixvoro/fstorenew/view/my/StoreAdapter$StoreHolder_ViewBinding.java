/*
 * Wires the icon, name and clickable parent views of a StoreAdapter.StoreHolder from its row view,
 * and nulls them on unbind. The holder's constructor reads mLlParent right after binding, so this
 * lookup must succeed first.
 */
package com.ixvoro.fstorenew.view.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.fstorenew.R;

public class StoreAdapter$StoreHolder_ViewBinding implements Unbinder {
    private StoreAdapter.StoreHolder target;

    public StoreAdapter$StoreHolder_ViewBinding(StoreAdapter.StoreHolder target, View source) {
        this.target = target;

        target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.store_item_iv_icon, "field 'mIvIcon'", ImageView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.store_item_tv_name, "field 'mTvName'", TextView.class);
        // The parent is typed as RelativeLayout, so a layout that uses another container type for
        // this id makes this lookup throw.
        target.mLlParent = Utils.findRequiredViewAsType(source, R.id.store_item_ll_parent, "field 'mLlParent'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        StoreAdapter.StoreHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvIcon = null;
        target.mTvName = null;
        target.mLlParent = null;
    }
}
