/*
 * Sets the offsets around each item of a grid RecyclerView so that every gap between columns is
 * the same width and each column gives up the same total width. getItemOffsets turns the adapter
 * position into a grid index: it drops headerCount leading items, skips excluded positions and,
 * when there are exclusions, remaps the index through adjustPosition. The column is then that
 * index modulo spanCount. The first constructor uses spacing on every side. The second adds
 * excluded positions and a separate top and bottom value, and leaves headerCount at 0.
 */
package com.ixvoro.fstorenew.view.my;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: GridLayoutManager的分割线，是通过itemOffsets实现的。
 */

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount, headerCount;
    private int spacing;
    private boolean includeEdge;
    private List<Integer> excludedPositions = new ArrayList<>();
    private int topBottomSpacing;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, List<Integer> excludedPositions, int topBottomSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.excludedPositions = excludedPositions;
        this.topBottomSpacing = topBottomSpacing;
    }

    private int adjustPosition(int position) {
        //跳过其中的空白位置：position<5时减一，否则减二
        if (position < 5) {
            return position - 1;
        } else {
            return position - 2;
        }
    }

    //计算每个item的偏移量
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracting headerCount makes the first item after the headers index 0, while the
        // headers themselves get negative indices and fall through to the default offsets below.
        int position = parent.getChildAdapterPosition(view) - headerCount;
        //表示不用设置offset
        if (excludedPositions.contains(position)) {
            return;
        }
        // Only the second constructor supplies exclusions, so a decoration built with a header
        // count never remaps; for example index 3 becomes 2 and index 7 becomes 5.
        if(!excludedPositions.isEmpty()){
            position=adjustPosition(position);
        }
        //如果position<0，直接使用父类的设置
        if(position<0){
            // The base ItemDecoration leaves such items with zero offsets.
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        //column表示列
        int column = position % spanCount;
        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: the columns get left/right of 30/10, 20/20
            // and 10/30, so every inner gap is 10 + 20 = 30, the same as the outer edges.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top offset while every row gets a bottom one, so rows are
            // separated by a single gap; a topBottomSpacing of 0 means spacing is used vertically
            // as well.
            if (position < spanCount) {
                if (topBottomSpacing != 0) {
                    outRect.top = topBottomSpacing;
                } else {
                    outRect.top = spacing;
                }
            }
            if (topBottomSpacing != 0) {
                outRect.bottom = topBottomSpacing;
            } else {
                outRect.bottom = spacing;
            }
        } else {
            // left为column* spacing /spanCount
            outRect.left = column * spacing / spanCount;
            // right = spacing - (column + 1) * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges the first row gets no top offset and no item gets a bottom offset, and
            // left/right for spanCount 3 and spacing 30 are 0/20, 10/10 and 20/0, giving 30
            // between columns and nothing at the outer edges.
            if (position >= spanCount) {
                if (topBottomSpacing != 0) {
                    outRect.top = topBottomSpacing;
                } else {
                    outRect.top = spacing;
                }
            }
        }
    }

}
