// Stand-in for NewbieGuide v2.4.x (com.app.hubert.guide.core.Controller): puts the guide overlay over the
// activity's decor view, one page at a time (a tap moves on), and remembers per label how often it was
// shown.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {

    private static final String SP_NAME = "NewbieGuide";

    private final Builder builder;
    private final SharedPreferences sp;
    private FrameLayout parentView;
    private GuideLayout currentLayout;
    private int current;
    private boolean isShowing;

    Controller(Builder builder) {
        this.builder = builder;
        this.sp = builder.activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void show() {
        Activity activity = builder.activity;
        if (activity == null || builder.guidePages.isEmpty()) {
            return;
        }
        int showed = sp.getInt(builder.label, 0);
        if (!builder.alwaysShow && showed >= builder.showCounts) {
            return;
        }
        if (isShowing) {
            return;
        }
        // The stub adds the first page at once and has no listener to tell. The library posts the
        // first page to the decor view and reports the showing to its guide-changed listener.
        parentView = (FrameLayout) activity.getWindow().getDecorView();
        isShowing = true;
        sp.edit().putInt(builder.label, showed + 1).apply();
        current = 0;
        showPage(builder.guidePages.get(0));
    }

    private void showPage(GuidePage page) {
        currentLayout = new GuideLayout(builder.activity, page);
        currentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
        parentView.addView(currentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Moves to the next page, or removes the guide after the last one. */
    public void showNextPage() {
        removeLayout();
        current++;
        if (current < builder.guidePages.size()) {
            showPage(builder.guidePages.get(current));
        } else {
            isShowing = false;
        }
    }

    private void removeLayout() {
        if (currentLayout != null && currentLayout.getParent() != null) {
            ((ViewGroup) currentLayout.getParent()).removeView(currentLayout);
        }
        currentLayout = null;
    }

    /** Hides the guide. */
    public void remove() {
        removeLayout();
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }
}
