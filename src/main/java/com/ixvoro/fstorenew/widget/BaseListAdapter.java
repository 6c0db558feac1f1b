/*
 * Minimal list holder, not an Android adapter: subclasses fill the public items list and build one
 * view per position, and call notifyChanged to tell the single registered listener that the data
 * changed.
 */
package com.ixvoro.fstorenew.widget;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> {
    public Context context;
    public List<T> items = new ArrayList<>();
    private DataChangeListener callback;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setChangeListener(DataChangeListener callback) {
        this.callback = callback;
    }

    public void notifyChanged() {
        if (callback != null) {
            callback.onChanged();
        }
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public abstract View getView(int position);

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface DataChangeListener {
        void onChanged();
    }
}
