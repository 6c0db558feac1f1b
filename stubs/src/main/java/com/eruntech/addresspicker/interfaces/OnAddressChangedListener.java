// Stand-in for the eruntech addresspicker listener given to ChineseAddressPicker.setOnAddressChangedListener
// (its real name is not known; the app referred to it by an obfuscated name): supplies the city names of a
// province and the district names of a city when the selection changes.
package com.eruntech.addresspicker.interfaces;

public interface OnAddressChangedListener {

    /** The city names of the newly selected province. */
    String[] onProvinceChanged(String provinceName);

    /** The district names of the newly selected city. */
    String[] onCityChanged(String cityName);
}
