// Stand-in for the eruntech addresspicker widgets.ChineseAddressPicker: three wheels (province, city,
// district). Choosing a province or city refills the wheels to its right, from the OnAddressChangedListener
// when one is set, else from the loaded Province/City objects.
package com.eruntech.addresspicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eruntech.addresspicker.interfaces.OnAddressChangedListener;
import com.eruntech.addresspicker.valueobjects.City;
import com.eruntech.addresspicker.valueobjects.District;
import com.eruntech.addresspicker.valueobjects.Province;
import com.eruntech.addresspicker.wheelview.OnWheelChangedListener;
import com.eruntech.addresspicker.wheelview.WheelView;
import com.eruntech.addresspicker.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChineseAddressPicker extends LinearLayout {

    /** Told once the provinces are loaded into the picker. */
    public interface OnDataLoadedListener {
        void onDataLoaded();
    }

    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView districtWheel;
    private List<Province> provinces = new ArrayList<>();
    private String[] provinceNames = new String[0];
    private String[] cityNames = new String[0];
    private String[] districtNames = new String[0];
    private OnAddressChangedListener onAddressChangedListener;
    private OnDataLoadedListener onDataLoadedListener;

    public ChineseAddressPicker(Context context) {
        this(context, null);
    }

    public ChineseAddressPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provinceWheel = addWheel(context);
        cityWheel = addWheel(context);
        districtWheel = addWheel(context);
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDistricts();
            }
        });
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        wheel.setVisibleItems(5);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void setOnAddressChangedListener(OnAddressChangedListener listener) {
        onAddressChangedListener = listener;
    }

    public void setOnDataLoadedListener(OnDataLoadedListener listener) {
        onDataLoadedListener = listener;
    }

    /** Divider line colour of the three wheels. */
    public void setmLineColor(int color) {
        provinceWheel.setLineColor(color);
        cityWheel.setLineColor(color);
        districtWheel.setLineColor(color);
    }

    /** Fills the picker with the provinces (selecting the first) and tells the data-loaded listener. */
    public void setProvinces(List<Province> provinces) {
        this.provinces = provinces == null ? new ArrayList<Province>() : provinces;
        provinceNames = new String[this.provinces.size()];
        for (int i = 0; i < provinceNames.length; i++) {
            provinceNames[i] = this.provinces.get(i).getName();
        }
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(getContext(), provinceNames));
        provinceWheel.setCurrentItem(0);
        updateCities();
        if (onDataLoadedListener != null) {
            onDataLoadedListener.onDataLoaded();
        }
    }

    private void updateCities() {
        String province = getProviceName();
        if (province == null) {
            cityNames = new String[0];
        } else if (onAddressChangedListener != null) {
            cityNames = onAddressChangedListener.onProvinceChanged(province);
        } else {
            List<City> cities = provinces.get(provinceWheel.getCurrentItem()).getCities();
            cityNames = new String[cities.size()];
            for (int i = 0; i < cityNames.length; i++) {
                cityNames[i] = cities.get(i).getName();
            }
        }
        if (cityNames == null) {
            cityNames = new String[0];
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter<>(getContext(), cityNames));
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    private void updateDistricts() {
        String city = getCityName();
        if (city == null) {
            districtNames = new String[0];
        } else if (onAddressChangedListener != null) {
            districtNames = onAddressChangedListener.onCityChanged(city);
        } else {
            List<City> cities = provinces.get(provinceWheel.getCurrentItem()).getCities();
            List<District> districts = cities.get(cityWheel.getCurrentItem()).getDistricts();
            districtNames = new String[districts.size()];
            for (int i = 0; i < districtNames.length; i++) {
                districtNames[i] = districts.get(i).getName();
            }
        }
        if (districtNames == null) {
            districtNames = new String[0];
        }
        districtWheel.setViewAdapter(new ArrayWheelAdapter<>(getContext(), districtNames));
        districtWheel.setCurrentItem(0);
    }

    /** Selects the given province, city and district; names not found leave that level as it is. */
    public void setDefaultAddress(String province, String city, String district) {
        int p = indexOf(provinceNames, province);
        if (p >= 0 && p != provinceWheel.getCurrentItem()) {
            provinceWheel.setCurrentItem(p);
        }
        int c = indexOf(cityNames, city);
        if (c >= 0 && c != cityWheel.getCurrentItem()) {
            cityWheel.setCurrentItem(c);
        }
        int d = indexOf(districtNames, district);
        if (d >= 0) {
            districtWheel.setCurrentItem(d);
        }
    }

    private static int indexOf(String[] names, String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    private static String at(String[] names, int index) {
        return index >= 0 && index < names.length ? names[index] : null;
    }

    /** The selected province, or null when there is none. */
    public String getProviceName() {
        return at(provinceNames, provinceWheel.getCurrentItem());
    }

    public String getCityName() {
        return at(cityNames, cityWheel.getCurrentItem());
    }

    public String getDistrictName() {
        return at(districtNames, districtWheel.getCurrentItem());
    }
}
