// Stand-in for MPAndroidChart v3.1.0 formatter.ValueFormatter: turns axis and data values into label text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
