// Stand-in for NewbieGuide v2.4.x (com.app.hubert.guide.core.Builder): collects the label, the show-once
// setting and the pages of a guide.
package com.app.hubert.guide.core;

import android.app.Activity;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {

    final Activity activity;
    String label;
    boolean alwaysShow;
    int showCounts = 1;
    final List<GuidePage> guidePages = new ArrayList<>();

    public Builder(android.support.v4.app.Fragment fragment) {
        this.activity = fragment.getActivity();
    }

    /** The key under which the number of times this guide was shown is kept. */
    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Whether the guide shows every time, or only until it has been shown showCounts times. */
    public Builder alwaysShow(boolean b) {
        this.alwaysShow = b;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        guidePages.add(page);
        return this;
    }

    /** Shows the guide (unless it was already shown and alwaysShow is off). */
    public Controller show() {
        if (label == null || label.length() == 0) {
            throw new IllegalArgumentException("the param 'label' is missing, please call setLabel()");
        }
        Controller controller = new Controller(this);
        controller.show();
        return controller;
    }
}
