/*
 * Forwards a click to onSingleClick only when more than getIntervalMillis, 500 ms by default, has
 * passed since the last forwarded click.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;

import java.util.Calendar;

/**
 * 防抖动的点击监听器
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Strictly greater: clicks at 1000, 1300 and 1600 ms forward the first and third, since
        // dropped clicks do not reset the timer.
        if (currentTime - lastClickTime > getIntervalMillis()) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    public int getIntervalMillis() {
        return 500;
    }

    public abstract void onSingleClick(View v);
}
