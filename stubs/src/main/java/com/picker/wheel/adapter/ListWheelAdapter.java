// Stand-in for com.picker.wheel.adapter.ListWheelAdapter (a wheel adapter module of unknown origin): the
// list adapter of the wheel, Android-PickerView's ArrayWheelAdapter under another name.
package com.picker.wheel.adapter;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

import java.util.List;

public class ListWheelAdapter<T> extends ArrayWheelAdapter<T> {

    public ListWheelAdapter(List<T> items) {
        super(items);
    }
}
