/*
 * Calls onThrottledClick at most once per interval, which is 1000 ms unless the constructor sets
 * another value.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;

/**
 * 对于短时间内点击的事件进行处理
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime;
    private long intervalMillis = 1000;

    public ThrottledClickListener() {
    }

    public ThrottledClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        synchronized (ThrottledClickListener.class) {
            // Inclusive bound: with 1000 ms, a click exactly 1000 ms after the last accepted one
            // passes; the lock is on the class, so every instance shares it.
            if (now - lastClickTime >= intervalMillis) {
                lastClickTime = now;
                onThrottledClick();
            }
        }

    }

    public abstract void onThrottledClick();
}
