// Stand-in for the eruntech addresspicker value object Province (com.eruntech.addresspicker.valueobjects):
// a province with its cities.
package com.eruntech.addresspicker.valueobjects;

import java.util.ArrayList;
import java.util.List;

public class Province {

    private String name;
    private List<City> cities = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities == null ? new ArrayList<City>() : cities;
    }
}
