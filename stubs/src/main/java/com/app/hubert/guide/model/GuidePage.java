// Stand-in for NewbieGuide v2.4.x (com.app.hubert.guide.model.GuidePage): one page of a guide, its
// highlighted areas and background colour.
package com.app.hubert.guide.model;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {

    private final List<HighLight> highLights = new ArrayList<>();
    private int backgroundColor = 0xB2000000;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(RectF rectF, RelativeGuide relativeGuide) {
        highLights.add(new HighLight(rectF, relativeGuide));
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public List<HighLight> getHighLights() {
        return highLights;
    }
}
