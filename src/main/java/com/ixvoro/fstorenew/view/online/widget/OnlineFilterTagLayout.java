/*
 * Lays out filter tags, each a status label with its count, in rows of three beside a right-hand
 * indicator. The indicator switches between a collapsed single row and an expanded view of every
 * item. items holds all tags and visibleItems the ones drawn. Every change removes all children
 * and rebuilds them in rebuildViews, reusing each item's cached TextView. Selection is kept both
 * in selectedIndex and in each item's selected flag, and select keeps the two in step. setData or
 * setCollapsedItems must be called before expand, collapse, select or getPutawayStatus, since
 * those read items.
 */
package com.ixvoro.fstorenew.view.online.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.SkuStatusResponse;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.analytics.Analytics;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class OnlineFilterTagLayout extends RelativeLayout {
    private Context context;
    public static int MODE_COLLAPSED = 17;
    public static int MODE_EXPANDED = 18;
    private ImageView indicatorView;
    private int itemWidth, itemHeight, itemTopMargin, contentPadding, horizontalMargin, horizontalGap, verticalGap, selectedColor,
            normalColor, indicatorWidth;

    public OnlineFilterTagLayout(Context context) {
        this(context, null);
    }

    public OnlineFilterTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public OnlineFilterTagLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // The layout replaces its own params with a full-width, 46 dp tall LinearLayout params
        // object, the same collapsed height that collapse later restores.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                CommonTools.dpToPx(46f)));
        // init runs after the field initializers, so this overrides the -1 set on the field and a
        // new layout starts with the first item selected.
        selectedIndex = 0;
        //设置选中颜色
        selectedColor = context.getResources().getColor(R.color.color275Blue);
        //设置未选中颜色
        normalColor = context.getResources().getColor(R.color.colorSix6Gray);

        int screenWidth = CommonTools.getScreenWidth();
        indicatorWidth = CommonTools.dpToPx(46f);
        horizontalGap = CommonTools.dpToPx(15f);
        verticalGap = CommonTools.dpToPx(10f);
        itemTopMargin = CommonTools.dpToPx(8f);
        contentPadding = CommonTools.dpToPx(10f);
        horizontalMargin = CommonTools.dpToPx(10f);
        itemHeight = CommonTools.dpToPx(30f);
        // Three items share what is left of the screen width after the indicator, both outer
        // margins and the two gaps; for example values of 1080, 138, 30 and 45 px give (1080 - 138
        // - 60 - 90) / 3 = 264.
        itemWidth = (screenWidth - indicatorWidth - horizontalMargin * 2 - horizontalGap * 2) / 3;
    }

    public static class FilterItem {
        public SkuStatusResponse status;
        public boolean selected;
        public TextView view;
        /**
         * Nothing in this layout assigns index, so the caller must set it to the item's position
         * in items; click handlers pass it to collapse.
         */
        public int index;
    }

    private OnFilterSelectedListener listener;

    private List<FilterItem> items, visibleItems;
    private int selectedIndex = -1, mode = MODE_COLLAPSED;

    public void setCollapsedItems(List<FilterItem> data) {
        // Checked against the new list before items is replaced, so clearSelection inside collapse
        // never reads past the end of the new list; the reset to -1 makes collapse show the first
        // three items.
        if (selectedIndex >= data.size()) {
            selectedIndex = -1;
        }
        this.items = data;
        collapse(selectedIndex);
    }

    public void setData(List<FilterItem> data) {
        // Shows every item at once without changing the mode, the height or the selection.
        this.items = data;
        this.visibleItems = data;
        rebuildViews();
    }

    private void rebuildViews() {
        // Children are cleared first so the cached item views can be added again. The indicator
        // goes in before the items because the third column is placed left of its id.
        this.removeAllViews();
        //添加指示器
        addIndicator();
        //初始化item
        for (int i = 0; i < visibleItems.size(); i++) {
            FilterItem item = visibleItems.get(i);
            TextView view = item.view;
            if (view == null) {
                view = createItemView();
                item.view = view;
            }
            //设置item的颜色
            if (item.selected) {
                item.view.setTextColor(selectedColor);
                item.view.setBackground(CommonTools.getDrawable2(R.color.colorBlueE4E8F0));
            } else {
                item.view.setTextColor(normalColor);
                item.view.setBackground(CommonTools.getDrawable2(R.color.colorF8White));
            }
            //设置item 的上架状态
            view.setText(formatLabel(item.status.putawayStatusStr, item.status.statusCount));
            //添加item的点击事件
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both modes collapse to the window around the tapped item, so a tap always
                    // ends in the collapsed row. The listener receives the item's putawayStatus,
                    // and the analytics event is sent only when a listener is set.
                    if (mode == MODE_EXPANDED)
                        collapse(item.index);
                    else
                        collapse(item.index);
                    if (listener != null) {
                        listener.onStatusSelected(item.status.putawayStatus);
                        //统计点击筛选项事件
                        Analytics.trackKeyValue("\u70b9\u51fb\u7b5b\u9009\u9879", "\u7b5b\u9009\u9879\u5185\u5bb9", item.status.putawayStatusStr);
                    }
                }
            });
            // The row is i / 3 and the column is i % 3, and each view is anchored by id to
            // neighbours added before it. In later rows i - i % 3 - 3 is the first item of the row
            // above, so for i = 7 the anchor is item 3.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    itemWidth, itemHeight);
            //每行3个，第一行
            if (i / 3 == 0) {
                //对齐父布局顶部
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                //添加顶部的边距
                layoutParams.topMargin = itemTopMargin;
            }
            //每行3个，第二行及以后
            if (i / 3 >= 1) {
                //位于上一行第一个item的下方
                layoutParams.addRule(RelativeLayout.BELOW, visibleItems.get(i - i % 3 - 3).view.getId());
                layoutParams.topMargin = itemTopMargin;
            }
            //第一列
            if (i % 3 == 0) {
                //设置Layout_alignParentLeft
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                //设置左边距的边距
                layoutParams.leftMargin = horizontalMargin;
            }
            //第二列
            if (i % 3 == 1) {
                // The middle column sits to the right of the item before it, with a gap on both
                // sides.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, visibleItems.get(i - 1).view.getId());
                layoutParams.leftMargin = horizontalGap;
                layoutParams.rightMargin = horizontalGap;
            }
            //第三列
            if (i % 3 == 2) {
                // The third column is anchored to the indicator's left edge rather than to the
                // middle item.
                layoutParams.addRule(RelativeLayout.LEFT_OF, indicatorView.getId());
                layoutParams.rightMargin = horizontalMargin;
            }
            addView(view, layoutParams);

        }

    }


    public ImageView createIndicator() {
        ImageView view = new ImageView(context);
        // A fresh indicator with a new id is created on every rebuild.
        view.setId(generateViewId());
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        view.setBackground(getResources().getDrawable(R.drawable.bg_online_filter_indicator));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the mode while keeping the current selection.
                if (mode == MODE_COLLAPSED) {
                    expand(selectedIndex);
                } else {
                    collapse(selectedIndex);
                }
            }
        });
        return view;
    }

    public void updateIndicatorIcon() {
        indicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (mode == MODE_COLLAPSED)
            indicatorView.setImageResource(R.mipmap.online_down);
        else if (mode == MODE_EXPANDED)
            indicatorView.setImageResource(R.mipmap.online_up);
    }

    public TextView createItemView() {
        TextView view = new TextView(context);
        view.setId(generateViewId());
        view.setBackground(context.getResources().getDrawable(R.drawable.bg_online_filter_item));
        view.setTextColor(context.getResources().getColor(R.color.colorSix6Gray));
        view.setTextSize(12f);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void expand(int index) {
        mode = MODE_EXPANDED;
        //控制内容高度的变化
        ViewGroup.LayoutParams layoutParams = super.getLayoutParams();
        // (items.size() + 2) / 3 is the row count rounded up: 10 items give 4 rows, so two rows
        // beyond the first two are added, and 6 or fewer items add nothing.
        if (layoutParams != null) {
            // The height grows to 88 dp to make room for the second row, plus one item row for each
            // further row. setLayoutParams below requests the new layout.
            layoutParams.height = CommonTools.dpToPx(88f)
                    + Math.max(0, (items.size() + 2) / 3 - 2) * (itemHeight + itemTopMargin);
        }
        setLayoutParams(layoutParams);
        select(index);
        // select runs before the rebuild so that the new highlight is drawn.
        visibleItems = items;
        rebuildViews();
    }

    public void collapse(int index) {
        mode = MODE_COLLAPSED;
        select(index);

        // The new height is written into the existing params without calling setLayoutParams, and
        // the layout requested by the child changes in rebuildViews picks it up.
        ViewGroup.LayoutParams layoutParams = super.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = CommonTools.dpToPx(46f);
        }
        // With more than three items a three-item window containing index is shown: the last index
        // shows the last three, -1 or 0 shows the first three, and any other index is centred, so
        // for example index 4 of 8 shows items 3 to 5 as a subList backed by items.
        if (items.size() <= 3) {
            visibleItems = items;
            rebuildViews();
        } else {
            if (index == items.size() - 1) {
                visibleItems = items.subList(items.size() - 3, items.size());
            } else if (index == -1) {
                visibleItems = items.subList(0, 3);
            } else if (index == 0) {
                visibleItems = items.subList(0, 3);
            } else {
                visibleItems = items.subList(index - 1, index + 2);
            }
            rebuildViews();
        }
    }


    public void clearSelection() {
        // Only the item's flag is cleared, and selectedIndex itself is left unchanged.
        if (selectedIndex != -1) {
            items.get(selectedIndex).selected = false;
        }
    }

    public void select(int index) {
        clearSelection();
        if (index != -1) {
            items.get(index).selected = true;
            this.selectedIndex = index;
        }
    }

    public void addIndicator() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                indicatorWidth, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // addIndicator Views
        indicatorView = createIndicator();
        addView(indicatorView, layoutParams);
        updateIndicatorIcon();
    }


    public interface OnFilterSelectedListener {
        public abstract void onStatusSelected(int putawayStatus);
    }

    public String formatLabel(String name, long count) {
        // For example a name "A" with count 5 gives "A(5)".
        return name + "(" + count + ")";
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0x000001);

    /**
     * Generate a value suitable for use in {@link #setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Reads the counter and stores the next value with compareAndSet, retrying when another
        // thread changed it in between. Past 0x00FFFFFF the counter wraps back to 1, and the value
        // that was read is the one returned.
        for (; ; ) {
            final int result = ID_GENERATOR.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 0x000001;
            }
            if (ID_GENERATOR.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public int getPutawayStatus() {
        // Returns -1 when selectedIndex is -1; otherwise returns the status of that item in items.
        return selectedIndex != -1 ? items.get(selectedIndex).status.putawayStatus : -1;
    }
}
