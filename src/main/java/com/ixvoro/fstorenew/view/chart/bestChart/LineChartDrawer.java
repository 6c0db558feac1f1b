package com.ixvoro.fstorenew.view.chart.bestChart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.d;
import com.github.mikephil.charting.data.Entry;

/**
 * Gives BestLineChart one draw call carrying the canvas, position, entry and highlight.
 */
public interface LineChartDrawer extends d {
    void draw(Canvas canvas, float posx, float posy, Entry e, com.github.mikephil.charting.d.d highlight);
}
