// Stand-in for the eruntech addresspicker wheel adapter interface (wheelview.adapter): makes the row
// views of a wheel.
package com.eruntech.addresspicker.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The row view of an item. */
    View getItem(int index, View convertView, ViewGroup parent);

    /** A blank row of the same size (used above the first and below the last item). */
    View getEmptyItem(View convertView, ViewGroup parent);
}
