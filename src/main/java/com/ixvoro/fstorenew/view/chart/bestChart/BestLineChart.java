package com.ixvoro.fstorenew.view.chart.bestChart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.d;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.j;
import com.github.mikephil.charting.e.b.e;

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
    protected void a(Canvas canvas) {
        // if there is no marker view or drawing marker is disabled
        if (V == null || !C()
                || !x())
            return;

        // Each element of S yields at most one draw; elements that fail either check below are
        // skipped.
        for (int i = 0; i < S.length; i++) {

            d highlight = S[i];

            e set = ((j) C).a(highlight.f());

            Entry e = C.a(S[i]);

            int entryIndex = set.d(e);

            // make sure entry not null
            if (e == null
                    || entryIndex > set.w() * R.b())
                continue;

            float[] pos = b(highlight);

            if (!Q.d(pos[0], pos[1]))
                continue;

            // callbacks to update the content
            if (V instanceof LineChartDrawer) {
                ((LineChartDrawer) V).draw(canvas, pos[0], pos[1], e, highlight);
            } else {
                V.a(e, highlight);

                // draw the marker
                V.a(canvas, pos[0], pos[1]);
            }
        }

    }
}
