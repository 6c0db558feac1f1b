/*
 * Dialog with one wheel for choosing a street from a list that is set before the dialog is shown.
 * setItems and setSelectedItem fill the array and the starting index, and onCreateView builds the
 * wheel adapter from them. Confirming hands the string at the wheel's current index to
 * StreetSelectedListener and then dismisses.
 */
package com.ixvoro.fstorenew.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.eruntech.addresspicker.wheelview.WheelView;
import com.eruntech.addresspicker.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * 街道选择器
 */
public class StreetPicker extends DialogFragment {
    @BindView(R.id.wheelview_street)
    WheelView mWheelviewStreet;

    private String[] items;
    /**
     * -1 means nothing matched, and onCreateView then leaves the wheel at its own starting item.
     */
    private int selectedIndex = -1;
    private int visibleItems = 3;
    private StreetSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.view_street_picker, container);
        ButterKnife.bind(this, view);

        mWheelviewStreet.setDrawShadows(false);
        mWheelviewStreet.setVisibleItems(3);
        mWheelviewStreet.setLineColor(0xFF00FF00);

        // items must be set before the dialog is shown; visibleItems reaches only the adapter,
        // while the wheel itself is always set to 3.
        ArrayWheelAdapter adapter = new ArrayWheelAdapter<>(getActivity(), items);
        adapter.setItemResource(R.layout.wheel_item);
        adapter.setItemTextResource(R.id.tv_wheel_item);
        adapter.setVisibleItems(visibleItems);
        mWheelviewStreet.setViewAdapter(adapter);
        if (selectedIndex != -1) {
            mWheelviewStreet.setCurrentItem(selectedIndex);
        }
        return view;
    }

    @OnClick(R.id.btnConfirm)
    public void onConfirm() {
        if (listener != null) {
            listener.onStreetSelected(items[mWheelviewStreet.getCurrentItem()]);
        }
        dismiss();
    }

    @OnClick(R.id.btnCancel)
    public void onCancel() {
        dismiss();
    }

    @OnClick(R.id.btnStreetUp)
    public void streetUp() {
        // Each button moves one step with animation; the up button raises the index and the down
        // button lowers it.
        mWheelviewStreet.setCurrentItem(mWheelviewStreet.getCurrentItem() + 1, true);
    }

    @OnClick(R.id.btnStreetDown)
    public void streetDown() {
        mWheelviewStreet.setCurrentItem(mWheelviewStreet.getCurrentItem() - 1, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Copies the list into an array in order; a null list fails at size().
     */
    public void setItems(List<String> items) {
        int count = items.size();
        this.items = new String[count];
        for (int i = 0; i < count; i++) {
            this.items[i] = items.get(i);
        }
    }

    /**
     * Searches the current items, so it must follow setItems; the first equal entry wins, and no
     * match keeps the previous index.
     */
    public void setSelectedItem(String item) {
        if (items != null && items.length > 0) {
            for (int i = 0, length = items.length; i < length; i++) {
                if (items[i].equals(item)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
    }

    public void setOnStreetSelectedListener(StreetSelectedListener listener) {
        this.listener = listener;
    }

    public interface StreetSelectedListener {
        void onStreetSelected(String street);
    }
}
