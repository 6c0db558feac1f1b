/*
 * Lets a marker draw with the entry and highlight passed in one call, replacing refreshContent
 * then draw.
 */
package com.ixvoro.fstorenew.view.chart.bestChart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;

public interface LineChartDrawer extends IMarker {
    void draw(Canvas canvas, float posx, float posy, Entry e, com.github.mikephil.charting.highlight.Highlight highlight);
}
