// Stand-in for the eruntech addresspicker value object City (com.eruntech.addresspicker.valueobjects):
// a city with its districts.
package com.eruntech.addresspicker.valueobjects;

import java.util.ArrayList;
import java.util.List;

public class City {

    private String name;
    private List<District> districts = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<District> getDistricts() {
        return districts;
    }

    public void setDistricts(List<District> districts) {
        this.districts = districts == null ? new ArrayList<District>() : districts;
    }
}
