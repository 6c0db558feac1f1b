// Stand-in for the eruntech addresspicker data provider (real name not known; the app referred to it by
// an obfuscated name): subclasses list the provinces, loadData() hands them to the bound picker.
package com.eruntech.addresspicker.services;

import android.os.Handler;
import android.os.Looper;

import com.eruntech.addresspicker.valueobjects.Province;
import com.eruntech.addresspicker.widgets.ChineseAddressPicker;

import java.util.List;

public abstract class AddressDataProvider {

    private ChineseAddressPicker picker;

    /** The provinces (with cities and districts where known) to show. */
    public abstract List<Province> getProvinces();

    public void setAddressPicker(ChineseAddressPicker picker) {
        this.picker = picker;
    }

    /**
     * Loads the provinces and fills the picker. This runs as a posted task on the main thread, so
     * listeners set on the picker right after this call hear about the loaded data.
     */
    public void loadData() {
        final ChineseAddressPicker target = picker;
        if (target == null) {
            throw new NullPointerException("no address picker set");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.setProvinces(getProvinces());
            }
        });
    }
}
