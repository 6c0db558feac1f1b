/*
 * Lays out an adapter's item views in a two-column grid inside a RelativeLayout. Item width is
 * fixed and the margins are computed from the screen width. setAdapter builds the children once
 * and registers a change listener that clears and rebuilds every child when the adapter reports a
 * change. Each child gets a fresh id from nextViewId, so later items can place themselves below or
 * to the right of earlier ones through RelativeLayout rules.
 */
package com.ixvoro.fstorenew.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixvoro.fstorenew.util.CommonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DynamicLayout<T> extends RelativeLayout {

    /** A generator of viewId */
    private static final AtomicInteger idCounter = new AtomicInteger(0x1);
    /**
     * Source of the child views. getView is called once per position on every rebuild.
     */
    private BaseListAdapter<T> adapter;
    /**
     * Holds the added views in index order, so the layout rules can look up the id of an earlier
     * item.
     */
    private List<View> childViews = new ArrayList<>();

    /**
     * item宽度
     */
    private int itemWidth;

    /**
     * 横向item间距
     */
    private int innerMargin;

    /**
     * 竖向item间距
     */
    private int verticalGap;

    /**
     * 距离顶部间距
     */
    private int topMargin;

    /**
     * 距离底部间距
     */
    private int bottomMargin;

    /**
     * 左右外边距
     */
    private int sideMargin;

    /**
     * item高度
     */
    private int minItemHeight;

    public DynamicLayout(Context context) {
        super(context);
        initDimens();
    }

    public DynamicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public DynamicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimens();

    }

    /**
     * Hands out ids from 1 up to 0x00FFFFFF using a lock-free compare-and-set loop. It returns the
     * value before the increment, so the first call returns 1.
     */
    public static int nextViewId() {
        while (true) {
            final int result = idCounter.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 0x1; // Roll over to 1, not 0.
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public void setAdapter(BaseListAdapter<T> adapter) {
        this.adapter = adapter;
        // Any previous children are dropped before the new adapter's items are built.
        removeAllViews();
        childViews.clear();
        if (adapter.getCount() != 0) {
            addItems();
        }
        // Rebuilds are always full: each change clears all children and recreates all of them.
        this.adapter.setChangeListener(new BaseListAdapter.DataChangeListener() {
            @Override
            public void onChanged() {
                removeAllViews();
                childViews.clear();
                if (DynamicLayout.this.adapter.getCount() != 0) {
                    addItems();
                }
            }
        });

    }

    private void initDimens() {
        int screenWidth = CommonTools.getScreenWidth();
        itemWidth = CommonTools.dpToPx(158);
        // The width left over beside two items is split into 11 parts: 4 on each side and 3
        // between the columns. For example, a 1080 px screen with 474 px items leaves 132 px,
        // giving sideMargin 48 and innerMargin 36.
        innerMargin = (screenWidth - (itemWidth) * 2) * 3 / 11;
        sideMargin = (screenWidth - (itemWidth) * 2) * 4 / 11;
        topMargin = bottomMargin = CommonTools.dpToPx(16);
        verticalGap = CommonTools.dpToPx(10);
        minItemHeight = CommonTools.dpToPx(100);
    }

    public void addItems() {
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i);
            view.setId(nextViewId());
            childViews.add(view);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Row 0 is pinned to the top. With two or fewer items it is also the last row and
            // takes the bottom margin.
            if (i / 2 == 0) {
                params.addRule(ALIGN_PARENT_TOP);
                params.topMargin = topMargin;
                if (adapter.getCount() <= 2) {
                    params.bottomMargin = bottomMargin;
                }
            }
            if (i / 2 == 1) {
                // Row 1 goes below item 0. It takes the bottom margin when there are four or fewer
                // items.
                params.addRule(BELOW, childViews.get(0).getId());
                params.topMargin = topMargin;
                if (adapter.getCount() <= 4) {
                    params.bottomMargin = bottomMargin;
                }
            }

            // Even indices form the left column, pinned to the parent's left edge.
            if (i % 2 == 0) {
                params.addRule(ALIGN_PARENT_LEFT);
                params.leftMargin = sideMargin;
            }
            if (i % 2 == 1) {
                // Odd indices sit to the right of their left neighbour, with innerMargin between
                // them and sideMargin to the right edge.
                params.addRule(RIGHT_OF, childViews.get(i - 1).getId());
                params.leftMargin = innerMargin;
                params.rightMargin = sideMargin;
            }
            // Rows from 2 on go below the left item of the row above. The last row takes the
            // bottom margin.
            if (i / 2 >= 2) {
                params.addRule(BELOW, childViews.get((i / 2 - 1) * 2).getId());
                params.topMargin = topMargin;
                // For example, with 7 items, i=6 is row 3 and 7 <= 8, so it gets the bottom
                // margin. i=4 is row 2 and 7 > 6, so it does not.
                if (adapter.getCount() <= (i / 2 + 1) * 2) {
                    params.bottomMargin = bottomMargin;
                }
            }
            addView(view, params);
        }
    }
}
