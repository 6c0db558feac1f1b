// Stand-in for MPAndroidChart v3.1.0 components.Legend: a colour box and label per data set, under the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    private float mFormSize = 8f;

    public Legend() {
        mYOffset = 3f;
    }

    public float getFormSize() {
        return mFormSize;
    }
}
