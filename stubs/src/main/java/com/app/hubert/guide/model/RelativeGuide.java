// Stand-in for NewbieGuide v2.4.x (com.app.hubert.guide.model.RelativeGuide): a layout shown on one side
// (Gravity.LEFT/TOP/RIGHT/BOTTOM) of a highlight, padding dp away from it.
package com.app.hubert.guide.model;

public class RelativeGuide {

    private final int layout;
    private final int gravity;
    private final int padding;

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    public int getLayout() {
        return layout;
    }

    public int getGravity() {
        return gravity;
    }

    public int getPadding() {
        return padding;
    }
}
