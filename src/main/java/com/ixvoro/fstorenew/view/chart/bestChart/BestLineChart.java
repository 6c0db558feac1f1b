package com.ixvoro.fstorenew.view.chart.bestChart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * LineChart subclass that lets a LineChartDrawer draw the highlight with its entry in one call.
 */
public class BestLineChart extends LineChart {
    public BestLineChart(Context context) {
        super(context);
    }

    public BestLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BestLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        // if there is no marker view or drawing marker is disabled
        if (mMarker == null || !isDrawMarkersEnabled()
                || !valuesToHighlight())
            return;

        // Each element of mIndicesToHighlight yields at most one draw; elements that fail either check below are
        // skipped.
        for (int i = 0; i < mIndicesToHighlight.length; i++) {

            Highlight highlight = mIndicesToHighlight[i];

            ILineDataSet set = ((LineData) mData).getDataSetByIndex(highlight.getDataSetIndex());

            Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);

            int entryIndex = set.getEntryIndex(e);

            // make sure entry not null
            if (e == null
                    || entryIndex > set.getEntryCount() * mAnimator.getPhaseX())
                continue;

            float[] pos = getMarkerPosition(highlight);

            if (!mViewPortHandler.isInBounds(pos[0], pos[1]))
                continue;

            // callbacks to update the content
            if (mMarker instanceof LineChartDrawer) {
                ((LineChartDrawer) mMarker).draw(canvas, pos[0], pos[1], e, highlight);
            } else {
                mMarker.refreshContent(e, highlight);

                // draw the marker
                mMarker.draw(canvas, pos[0], pos[1]);
            }
        }

    }
}
