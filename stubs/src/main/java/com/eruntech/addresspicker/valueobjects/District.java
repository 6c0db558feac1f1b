// Stand-in for the eruntech addresspicker value object District (com.eruntech.addresspicker.valueobjects).
package com.eruntech.addresspicker.valueobjects;

public class District {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
