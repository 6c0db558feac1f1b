// Stand-in for NewbieGuide v2.4.x (com.app.hubert.guide.model.HighLight): one highlighted area of a page
// and the guide layout shown beside it.
package com.app.hubert.guide.model;

import android.graphics.RectF;

public class HighLight {

    private final RectF rectF;
    private final RelativeGuide relativeGuide;

    public HighLight(RectF rectF, RelativeGuide relativeGuide) {
        this.rectF = rectF;
        this.relativeGuide = relativeGuide;
    }

    public RectF getRectF() {
        return rectF;
    }

    public RelativeGuide getRelativeGuide() {
        return relativeGuide;
    }
}
