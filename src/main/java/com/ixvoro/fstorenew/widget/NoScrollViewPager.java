/*
 * A ViewPager whose user swiping can be switched off: while noScroll is set, touch handling and
 * touch interception both return false, so drags neither move pages nor are taken away from child
 * views. Page changes made from code still work, and the one-argument setCurrentItem jumps without
 * animation.
 */
package com.ixvoro.fstorenew.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *<br> ========================可禁止滑动的ViewPager=========================
 */

public class NoScrollViewPager extends ViewPager {
    /**
     * Starts false, so the pager swipes normally until setNoScroll(true) is called; the flag is
     * read on each touch event and can be flipped at any time.
     */
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * 切换页面时不使用平滑滚动
     *
     * @param item
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
    }
}
