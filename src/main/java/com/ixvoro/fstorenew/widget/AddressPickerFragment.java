/*
 * Dialog fragment that lets the user pick a province, city and county from AddressDBHelper data
 * and reports the choice to a listener. Callers set the data provider and any line color before
 * the view is created, because onCreateView reads them through bindViews and initPicker.
 * initPicker connects the provider to the picker, answers province and city changes with lists
 * from AddressDBHelper, starts loading, and applies a pending default address once the picker
 * reports its data loaded. Confirm forwards the three names only when all are non-null; cancel
 * just dismisses.
 */
package com.ixvoro.fstorenew.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.db.AddressDBHelper;
import com.ixvoro.fstorenew.util.CommonTools;
import com.eruntech.addresspicker.valueobjects.City;
import com.eruntech.addresspicker.valueobjects.District;
import com.eruntech.addresspicker.valueobjects.Province;
import com.eruntech.addresspicker.widgets.ChineseAddressPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择器Fragment
 */
public class AddressPickerFragment extends android.support.v4.app.DialogFragment {
    public final String tag = getClass().getSimpleName();
    private AddressSelectedListener listener;

    /**
     * Must be set through setDataProvider before the view is created; when it is null, initPicker
     * stops early.
     */
    private com.eruntech.addresspicker.services.AddressDataProvider dataProvider;// 数据接口
    private ChineseAddressPicker picker;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Default address held until the picker reports its data loaded, then applied in onDataLoaded.
     */
    private String pendingProvince;
    private String pendingCity;
    private String pendingCounty;
    /**
     * Set by setDefaultAddress, not by loading; true means pending default values exist.
     */
    private boolean dataLoaded = false;
    /**
     * Zero keeps the picker's own divider color; read only in bindViews, so setLineColor must come
     * before the view is created.
     */
    private int lineColor = 0;    // 选择器分割线颜色

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setLineColor(int colorId) {
        lineColor = colorId;
    }

    /**
     * 创建Fragment的View
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_picker, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        bindViews(view);
        initPicker();
        return view;
    }

    private void initPicker() {
        try {
            // A null dataProvider throws here, and the catch below returns early, leaving both
            // buttons without listeners.
            dataProvider.setAddressPicker(picker);
            picker.setOnAddressChangedListener(new com.eruntech.addresspicker.interfaces.OnAddressChangedListener() {

                @Override
                public String[] onProvinceChanged(String provinceName) {
                    // Each province change asks the database for that province's cities and hands
                    // them to the picker as an array; an empty list gives an empty array.
                    List<String> cities = AddressDBHelper.getInstance().getCitiesByProvinceName(provinceName);
                    return cities.toArray(new String[cities.size()]);
                }

                @Override
                public String[] onCityChanged(String cityName) {
                    // Same lookup for the counties of the chosen city.
                    List<String> countys = AddressDBHelper.getInstance().getCountysByCityName(cityName);
                    return countys.toArray(new String[countys.size()]);
                }
            });
            // Started last, so the change listener above is already in place.
            dataProvider.loadData();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == cancelButton.getId()) {
                    dismiss();
                } else if (v.getId() == confirmButton.getId()) {
                    // All three names are required; otherwise a toast reports that the address
                    // failed to load and the dialog stays open.
                    if (picker.getProviceName() != null && picker.getCityName() != null && picker.getDistrictName() != null) {
                        if (listener != null) {
                            listener.onAddressConfirmed(picker.getProviceName(),
                                    picker.getCityName(),
                                    picker.getDistrictName());
                        }
                        // Dismisses even when no listener is set.
                        dismiss();
                    } else {
                        CommonTools.showToast("加载地址出错");
                    }
                }
            }
        };
        //添加数据加载监听器、以便数据加载成功后初始化选择器
        picker.setOnDataLoadedListener(new ChineseAddressPicker.OnDataLoadedListener() {

            @Override
            public void onDataLoaded() {
                // Applies a default only when setDefaultAddress was called before loading
                // finished.
                if (dataLoaded) {
                    picker.setDefaultAddress(pendingProvince, pendingCity, pendingCounty);
                }
            }

        });

        confirmButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
    }

    public void setDataProvider(com.eruntech.addresspicker.services.AddressDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    private void bindViews(View view) {
        picker = (ChineseAddressPicker) view.findViewById(R.id.main_picker);

        if (lineColor != 0) {
            picker.setmLineColor(lineColor);
        }

        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
    }

    public void setOnAddressSelectedListener(AddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values and marks them pending; the picker receives them in onDataLoaded.
     */
    public void setDefaultAddress(String province, String city, String distrcit) {
        dataLoaded = true;
        pendingCity = city;
        pendingProvince = province;
        pendingCounty = distrcit;
    }

    public interface AddressSelectedListener {
        void onAddressConfirmed(String province, String city, String county);
    }

    /**
     * 默认数据提供
     */
    public static class DbAddressDataProvider extends com.eruntech.addresspicker.services.AddressDataProvider {

        /**
         * Builds the province list from AddressDBHelper, giving only the first province its full
         * city and district tree while the others carry only a name. For example, with three
         * province names, index 0 gets its cities, each with its districts, and indexes 1 and 2
         * are added with no cities. An empty name list gives an empty result.
         */
        @Override
        public List<Province> getProvinces() {
            List<String> provinceNames = AddressDBHelper.getInstance().getProvincesName();
            List<Province> provinces = new ArrayList<Province>();
            //将所有省份数据添加到provinces
            for (int i = 0; i < provinceNames.size(); i++) {
                String provinceName = provinceNames.get(i);
                //省份实体
                Province province = new Province();
                province.setName(provinceName);
                //只在第一项中添加该省下的所有城市
                if (i > 0) {
                    provinces.add(province);
                } else {
                    List<City> cities = new ArrayList<City>();
                    List<String> cityNames = AddressDBHelper.getInstance().getCitiesByProvinceName(provinceName);
                    for (int j = 0; j < cityNames.size(); j++) {
                        String cityName = cityNames.get(j);
                        //城市实体
                        City city = new City();
                        city.setName(cityName);
                        // One database query per city of the first province, for its districts.
                        List<String> districtNames = AddressDBHelper.getInstance().getCountysByCityName(cityName);
                        List<District> districts = new ArrayList<District>();
                        for (int k = 0; k < districtNames.size(); k++) {
                            //区县实体
                            District district = new District();
                            district.setName(districtNames.get(k));
                            districts.add(district);
                        }
                        city.setDistricts(districts);
                        cities.add(city);
                    }
                    //将该省城市添加到该省实体
                    province.setCities(cities);
                    //将该省实体添加到provinces
                    provinces.add(province);
                }
            }
            return provinces;
        }
    }
}
