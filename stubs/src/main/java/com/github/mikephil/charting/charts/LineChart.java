// Stand-in for MPAndroidChart v3.1.0 charts.LineChart: draws the grid, axes with labels, lines, circles,
// values, highlight lines, legend, description and marker on a Canvas; a tap or drag highlights the
// nearest value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected boolean mDrawBorders = false;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected float mMinOffset = 15f;

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTouchStartX;
    private float mTouchStartY;
    private boolean mDragged;

    public LineChart(Context context) {
        super(context);
        initLineChart();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLineChart();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLineChart();
    }

    private void initLineChart() {
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xFF000000);
        mBorderPaint.setStrokeWidth(dp(1f));
        mRenderPaint.setStrokeCap(Paint.Cap.BUTT);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(dp(9f));
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** Minimum space around the content, in dp. */
    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    /** Pinch and double-tap zoom; this chart draws the whole range, so zoom stays off when disabled. */
    public void setScaleEnabled(boolean enabled) {
        // The flags are only stored and no gesture here ever zooms; the library's touch listener
        // pinch-zooms and double-tap-zooms when they are on.
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    // ---------------------------------------------------------------- layout

    private float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float maxLabelWidth(YAxis axis) {
        mLabelPaint.setTextSize(dp(axis.getTextSize()));
        float max = 0f;
        for (int i = 0; i < axis.mEntries.length; i++) {
            max = Math.max(max, mLabelPaint.measureText(axis.getFormattedLabel(i)));
        }
        return max;
    }

    /** Works out the axis ranges and label values from the data, then the content rectangle. */
    protected void prepare() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mXAxis.computeAxisValues();
        // Both Y axes get the range of all data sets together, and each value and right-axis label
        // is placed by the left axis's scale through yToPixel; the library gives each axis the
        // range of the sets bound to it and plots each set against its own axis.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisLeft.computeAxisValues();
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.computeAxisValues();

        float left = 0f, right = 0f, top = 0f, bottom = 0f;
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()
                && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += maxLabelWidth(mAxisLeft) + dp(mAxisLeft.getXOffset()) * 2f;
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()
                && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right += maxLabelWidth(mAxisRight) + dp(mAxisRight.getXOffset()) * 2f;
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
            float h = textHeight(mLabelPaint) + dp(mXAxis.getYOffset());
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += h;
            } else {
                top += h;
            }
        }
        if (mLegend.isEnabled()) {
            mLegendPaint.setTextSize(dp(mLegend.getTextSize()));
            bottom += textHeight(mLegendPaint) + dp(mLegend.getYOffset()) * 2f;
        }
        top += dp(getExtraTopOffset());
        float min = dp(mMinOffset);
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top),
                Math.max(min, right), Math.max(min, bottom));
    }

    protected float xToPixel(float x) {
        return mViewPortHandler.contentLeft()
                + (x - mXAxis.mAxisMinimum) / mXAxis.mAxisRange * mViewPortHandler.contentWidth();
    }

    protected float yToPixel(float y) {
        return mViewPortHandler.contentBottom()
                - (y - mAxisLeft.mAxisMinimum) / mAxisLeft.mAxisRange * mViewPortHandler.contentHeight() * mAnimator.getPhaseY();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        prepare();
        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }
        drawXGrid(canvas);
        // Grid lines come from the left axis only; the library also draws the right axis's grid
        // lines when that axis is enabled.
        drawYGrid(canvas, mAxisLeft);
        drawData(canvas);
        drawHighlighted(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas, mAxisLeft);
        drawYLabels(canvas, mAxisRight);
        drawLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    private void drawXGrid(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        if (mXAxis.isDrawGridLinesEnabled()) {
            mGridPaint.setColor(mXAxis.getGridColor());
            mGridPaint.setStrokeWidth(dp(mXAxis.getGridLineWidth()));
            mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
            for (float v : mXAxis.mEntries) {
                float x = xToPixel(v);
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mGridPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
        }
    }

    private void drawYGrid(Canvas c, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            mGridPaint.setColor(axis.getGridColor());
            mGridPaint.setStrokeWidth(dp(axis.getGridLineWidth()));
            mGridPaint.setPathEffect(axis.getGridDashPathEffect());
            for (float v : axis.mEntries) {
                float y = yToPixel(v);
                Path path = new Path();
                path.moveTo(mViewPortHandler.contentLeft(), y);
                path.lineTo(mViewPortHandler.contentRight(), y);
                c.drawPath(path, mGridPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && axis.mAxisMinimum <= 0f && axis.mAxisMaximum >= 0f) {
            mAxisLinePaint.setColor(axis.getZeroLineColor());
            mAxisLinePaint.setStrokeWidth(dp(axis.getZeroLineWidth()));
            float y = yToPixel(0f);
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
        }
        for (YAxis side : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (side.isEnabled() && side.isDrawAxisLineEnabled()) {
                mAxisLinePaint.setColor(side.getAxisLineColor());
                mAxisLinePaint.setStrokeWidth(dp(side.getAxisLineWidth()));
                float x = side == mAxisLeft ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
            }
        }
    }

    private void drawData(Canvas c) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
            // Each set is drawn as straight segments in its single colour, with filled circles of
            // that colour and no hole; the library also honours the set's draw mode, fill,
            // per-entry and circle colours, and draws circle holes by default.
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xToPixel(e.getX());
                float y = yToPixel(e.getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            c.drawPath(path, mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xToPixel(e.getX());
                float y = yToPixel(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    c.drawCircle(x, y, dp(set.getCircleRadius()), mRenderPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    // Value text takes the line colour and the left axis's formatter here; the
                    // library uses the set's own value text colour, size and formatter.
                    mValuePaint.setColor(set.getColor());
                    c.drawText(mAxisLeft.getValueFormatter().getFormattedValue(e.getY()),
                            x, y - dp(set.getCircleRadius()) - dp(2f), mValuePaint);
                }
            }
        }
    }

    /** Draws the highlight lines and records where each highlighted value sits (for the marker). */
    private void drawHighlighted(Canvas c) {
        if (!valuesToHighlight()) {
            return;
        }
        for (Highlight high : mIndicesToHighlight) {
            ILineDataSet set = mData.getDataSetByIndex(high.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(high);
            if (set == null || e == null) {
                continue;
            }
            float x = xToPixel(e.getX());
            float y = yToPixel(e.getY());
            high.setDraw(x, y);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getHighLightColor());
            mRenderPaint.setStrokeWidth(dp(set.getHighlightLineWidth()));
            if (set.isVerticalHighlightIndicatorEnabled()) {
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mRenderPaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mRenderPaint);
            }
        }
    }

    private void drawXLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
        mLabelPaint.setColor(mXAxis.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? mViewPortHandler.contentBottom() + dp(mXAxis.getYOffset()) - fm.ascent
                : mViewPortHandler.contentTop() - dp(mXAxis.getYOffset()) - fm.descent;
        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            String label = mXAxis.getFormattedLabel(i);
            float x = xToPixel(mXAxis.mEntries[i]);
            // Any label that would cross a view edge is always shifted inward, while the library
            // does this only for the first and last label and only when clipping avoidance is
            // turned on.
            float half = mLabelPaint.measureText(label) / 2f;
            // keep the first and last label inside the chart
            if (x - half < 0) {
                x = half;
            } else if (x + half > getWidth()) {
                x = getWidth() - half;
            }
            c.drawText(label, x, y, mLabelPaint);
        }
    }

    private void drawYLabels(Canvas c, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        mLabelPaint.setTextSize(dp(axis.getTextSize()));
        mLabelPaint.setColor(axis.getTextColor());
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        float x;
        if (left) {
            mLabelPaint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            x = inside ? mViewPortHandler.contentLeft() + dp(axis.getXOffset())
                    : mViewPortHandler.contentLeft() - dp(axis.getXOffset());
        } else {
            mLabelPaint.setTextAlign(inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            x = inside ? mViewPortHandler.contentRight() - dp(axis.getXOffset())
                    : mViewPortHandler.contentRight() + dp(axis.getXOffset());
        }
        float offset = textHeight(mLabelPaint) / 2.5f + dp(axis.getYOffset());
        for (int i = 0; i < axis.mEntries.length; i++) {
            c.drawText(axis.getFormattedLabel(i), x, yToPixel(axis.mEntries[i]) + offset, mLabelPaint);
        }
    }

    private void drawLegend(Canvas c) {
        Legend legend = mLegend;
        if (!legend.isEnabled()) {
            return;
        }
        mLegendPaint.setTextSize(dp(legend.getTextSize()));
        mLegendPaint.setColor(legend.getTextColor());
        mLegendPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mLegendPaint.getFontMetrics();
        float form = dp(legend.getFormSize());
        float baseline = getHeight() - dp(legend.getYOffset()) - fm.descent;
        float x = dp(legend.getXOffset());
        // The legend is always one unwrapped row of squares from the lower left, with fixed 5 dp
        // and 8 dp gaps; the library lays it out by its alignment, orientation, form, spacing and
        // wrapping settings.
        for (ILineDataSet set : mData.getDataSets()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor());
            float formTop = baseline + (fm.ascent + fm.descent) / 2f - form / 2f;
            c.drawRect(x, formTop, x + form, formTop + form, mRenderPaint);
            x += form + dp(5f);
            String label = set.getLabel() == null ? "" : set.getLabel();
            c.drawText(label, x, baseline, mLegendPaint);
            x += mLegendPaint.measureText(label) + dp(8f);
        }
    }

    // ---------------------------------------------------------------- touch

    /** The highlight for the value nearest to a touch point (nearest x first, then nearest y). */
    public Highlight getHighlightByTouchPoint(float touchX, float touchY) {
        if (mData == null || mData.getEntryCount() == 0 || mViewPortHandler.contentWidth() <= 0) {
            return null;
        }
        // The point with the smallest horizontal pixel gap over all visible sets wins, y only
        // breaks ties, and there is no distance limit; the library takes each set's entries
        // closest in x, picks the nearest by straight-line pixel distance, and gives null beyond
        // its maximum highlight distance.
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            if (!set.isVisible()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(xToPixel(e.getX()) - touchX);
                float dy = Math.abs(yToPixel(e.getY()) - touchY);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !mHighLightPerTapEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged || Math.abs(event.getX() - mTouchStartX) > dp(3f)
                        || Math.abs(event.getY() - mTouchStartY) > dp(3f)) {
                    mDragged = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                    // tapping the highlighted value again removes the highlight
                    if (h == null || (valuesToHighlight() && h.equalTo(mIndicesToHighlight[0]))) {
                        highlightValue(null);
                    } else {
                        highlightValue(h);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
