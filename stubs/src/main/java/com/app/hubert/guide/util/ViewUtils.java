// Stand-in for NewbieGuide v2.4.x (com.app.hubert.guide.util.ViewUtils): where a child view sits inside one
// of its ancestors.
package com.app.hubert.guide.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public class ViewUtils {

    /** The child's bounds in the parent's coordinates (scrolling and translation included). */
    public static Rect getLocationInView(View parent, View child) {
        if (child == null || parent == null) {
            throw new IllegalArgumentException("parent and child can not be null .");
        }
        float left = 0;
        float top = 0;
        View v = child;
        while (v != parent) {
            left += v.getLeft() + v.getTranslationX();
            top += v.getTop() + v.getTranslationY();
            ViewParent p = v.getParent();
            if (!(p instanceof View)) {
                throw new IllegalArgumentException("the view is not showing in the window!");
            }
            v = (View) p;
            left -= v.getScrollX();
            top -= v.getScrollY();
        }
        Rect result = new Rect();
        result.left = (int) left;
        result.top = (int) top;
        result.right = result.left + child.getMeasuredWidth();
        result.bottom = result.top + child.getMeasuredHeight();
        return result;
    }
}
