/*
 * Draws a highlight marker for an MPAndroidChart line entry: a white-ringed dot at the point and a
 * rounded bubble holding a date line and a formatted value line. The five-argument draw stores the
 * point in posX/posY and translates the canvas to it. It draws the dot, then rebuilds labelText
 * and the box size from the entry's data. Finally it uses the fits checks to choose a placement
 * and draws the bubble and text relative to the point. labelText, the box sizes, lineGap and
 * textOffsetX are shared fields rewritten on every draw. The date comes from the entry's x index,
 * counted back from a base day.
 */
package com.ixvoro.fstorenew.MPChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.LineChartBusinessResponse;
import com.ixvoro.fstorenew.bean.response.LineChartMemberResponse;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.DisplayConstants;
import com.ixvoro.fstorenew.view.chart.bestChart.LineChartDrawer;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

public class MyMarkerView extends RelativeLayout implements LineChartDrawer {
    private android.graphics.Paint dotPaint;
    private Paint bubblePaint;
    private TextPaint textPaint;

    private Context context;

    private float outerRadius;
    private float innerRadius;
    private float boxHeight;
    private float boxWidth;
    private float textSizePx;
    /**
     * Number of x indices; index dayCount - 1 maps to the base day in formatDateLabel.
     */
    private int dayCount;
    private long baseTime;
    /**
     * When true, dates count back from baseTime; when false, from one day before the current time.
     */
    private boolean useFixedBase;
    private float margin;
    /**
     * Horizontal room needed on each side of the point for a centered bubble: half the box plus
     * margin.
     */
    private float halfExtentX;
    /**
     * Vertical room needed above or below the point: the full box height plus margin.
     */
    private float extentY;
    private float arrowGap;
    private float cornerRadius;
    /**
     * Distance from each side edge of the box to the pointer's base, so the base is 2 *
     * cornerRadius wide and centered.
     */
    private float arrowX;
    private float textOffsetX;
    /**
     * Recomputed by both label drawers before use, so the 6dp start value only holds until the
     * first label is drawn.
     */
    private float lineGap;
    private MPPointF offset = new MPPointF();
    private DecimalFormat decimalFormat = new DecimalFormat("##0");
    /**
     * Written by buildLabel and read by the label drawers, so buildLabel must run first in each
     * draw.
     */
    private String labelText = "";

    /**
     * Does not call initSizes; box sizes, radii and arrowGap are set by resizeForEntry during
     * draw.
     */
    public MyMarkerView(Context context, int dayCount, boolean useFixedBase, long baseTime) {
        super(context);
        lineGap = CommonTools.dpToPx(6);
        this.dayCount = dayCount;
        this.useFixedBase = useFixedBase;
        this.baseTime = baseTime;
        this.context = context;
        initDotPaint();
        initBubblePaint();
        initTextPaint();
    }

    /**
     * useFixedBase stays false here, so dates are computed from the current time rather than a
     * fixed base.
     */
    public MyMarkerView(Context context, int dayCount) {
        super(context);
        lineGap = CommonTools.dpToPx(6);
        this.dayCount = dayCount;
        this.context = context;
        initSizes();
        initDotPaint();
        initBubblePaint();
        initTextPaint();
    }


    /**
     * This paint draws and measures text in the label drawers; its 12dp size matches textSizePx,
     * which sizes the bounds used for line height.
     */
    private void initTextPaint() {
        textPaint = new TextPaint();
        textPaint.setColor(context.getResources().getColor(R.color.colorWhite));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(CommonTools.dpToPx(12));
    }

    /**
     * Example: boxWidth 140 and cornerRadius 5 give arrowX (140 - 10) / 2 = 65, so the pointer
     * base runs from 65 to 75 along the box edge.
     */
    private void initSizes() {
        boxWidth = CommonTools.dpToPx(140);
        boxHeight = CommonTools.dpToPx(46);
        textSizePx = CommonTools.dpToPx(12);
        margin = CommonTools.dpToPx(20);
        halfExtentX = boxWidth / 2f + margin;
        extentY = boxHeight + margin;

        outerRadius = CommonTools.dpToPx(4);
        innerRadius = CommonTools.dpToPx(2);

        arrowGap = CommonTools.dpToPx(10);
        cornerRadius = CommonTools.dpToPx(5);
        arrowX = (boxWidth - cornerRadius * 2) / 2f;


    }

    private void initBubblePaint() {

        bubblePaint = new Paint();
        bubblePaint.setColor(context.getResources().getColor(R.color.color99TransBlack));
        bubblePaint.setAntiAlias(true);
        bubblePaint.setStrokeWidth(5);


    }

    /**
     * Stores the untranslated point for the fits checks and returns getOffset, which is always (0,
     * 0).
     */
    public MPPointF setPosition(float posX, float posY) {

        Log.i("markView", "posX :" + posX + " posY" + posY);
        Log.i("markView", "getWidth: " + this.getRight() + "getHeight: " + this.getBottom());
        Log.i("markView", "getX: " + this.getX() + "getY(): " + this.getY());
        this.posX = posX;
        this.posY = posY;
        return getOffset();
    }

    /**
     * Pixel position of the highlighted entry, read by fitsRight, fitsLeft, fitsAbove and
     * fitsBelow.
     */
    private float posX, posY;

    @Override
    public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {

    }


    private void initDotPaint() {
        dotPaint = new android.graphics.Paint();
        dotPaint.setColor(context.getResources().getColor(R.color.colorWhite));
        dotPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas c, float posX, float posY) {


    }


    /**
     * A zero offset keeps the marker anchored at the entry, and drawDots centers the dot here, at
     * the translated origin.
     */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    /**
     * The index is truncated to int and counted back (dayCount - index - 1) days from the base.
     * Example: dayCount 7, value 4.6 gives index 4 and 7 - 4 - 1 = 2 days before baseTime, or
     * before yesterday when useFixedBase is false. An index above dayCount - 1 yields a later
     * date.
     */
    public String formatDateLabel(float value) {
        return useFixedBase ?
                DateFormat.format("yyyy-MM-dd", baseTime - (dayCount - ((int) value) - 1) * 24L * 60L * 60L * 1000L).toString()
                : DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() - 24L * 60L * 60L * 1000L - (dayCount - ((int) value) - 1) * 24L * 60L * 60L * 1000L).toString();
    }

    /**
     * Example: with halfExtentX 90 and a 1080-wide canvas, posX 1000 fails because 1090 > 1080, so
     * the bubble is shifted left of the point.
     */
    private boolean fitsRight(Canvas canvas) {
        return posX + halfExtentX <= canvas.getWidth();
    }

    private boolean fitsAbove(Canvas canvas) {
        return posY - extentY >= 0;
    }

    private boolean fitsBelow(Canvas canvas) {
        return posY + extentY <= canvas.getHeight();
    }

    private boolean fitsLeft(Canvas canvas) {
        return posX - halfExtentX >= 0;
    }

    private void drawAboveCenter(Canvas canvas, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        // A negative half-width start centers the box on the point; positive arrowGap puts its top
        // edge below the point on a downward y axis.
        drawBubbleAbove(canvas, -getHalfRecWidth(), arrowGap);
        drawLabelsByType(canvas, -getHalfRecWidth(), arrowGap, e, highlight);
    }

    private void drawBelowCenter(Canvas canvas, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        // Negative arrowGap puts the box's bottom edge above the point, so text starts at the box
        // top, -arrowGap - boxHeight.
        drawBubbleBelow(canvas, -getHalfRecWidth(), -arrowGap);
        drawLabelsByType(canvas, -getHalfRecWidth(), -arrowGap - boxHeight, e, highlight);
    }

    private void drawBelowRight(Canvas canvas, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        drawBubbleBelow(canvas, -boxWidth, -arrowGap);
        drawLabelsByType(canvas, -boxWidth, -arrowGap - boxHeight, e, highlight);
    }

    private void drawBelowLeft(Canvas canvas, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        drawBubbleBelow(canvas, 0, -arrowGap);
        drawLabelsByType(canvas, 0, -arrowGap - boxHeight, e, highlight);
    }

    private void drawAboveRight(Canvas canvas, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        drawBubbleAbove(canvas, -boxWidth, arrowGap);
        drawLabelsByType(canvas, -boxWidth, arrowGap, e, highlight);
    }

    private void drawAboveLeft(Canvas canvas, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        drawBubbleAbove(canvas, 0, arrowGap);
        drawLabelsByType(canvas, 0, arrowGap, e, highlight);
    }

    /**
     * Tries room below the point first, then above. Within each, the bubble is centered if both
     * sides fit; otherwise it starts at the point when the left side is short, or ends at it when
     * only the right side is short. When a side check fails, one of the first three branches
     * always draws. The bubble lands above only when there is no room below. If neither fits, no
     * bubble or text is drawn.
     */
    private void drawAdaptive(Canvas canvas, float x, float y, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        if (fitsBelow(canvas) && fitsRight(canvas) && fitsLeft(canvas)) {
            drawAboveCenter(canvas, e, highlight);
        } else if (fitsBelow(canvas) && !fitsLeft(canvas)) {
            drawAboveLeft(canvas, e, highlight);
        } else if (fitsBelow(canvas) && !fitsRight(canvas)) {
            drawAboveRight(canvas, e, highlight);
        } else if (fitsAbove(canvas) && fitsRight(canvas)
                && fitsLeft(canvas)) {
            drawBelowCenter(canvas, e, highlight);
        } else if (fitsAbove(canvas) && !fitsLeft(canvas)) {
            drawBelowLeft(canvas, e, highlight);
        } else if (fitsAbove(canvas) && !fitsRight(canvas)) {
            drawBelowRight(canvas, e, highlight);
        }
    }

    /**
     * Traces the box upward from its bottom edge at startY, starting at the left end of the
     * pointer base and going round all four corners with positive sweeps.
     */
    private void drawBubbleBelow(Canvas canvas, float startX, float startY) {
        Path path = new Path();
        float corner = CommonTools.dpToPx(5);
        path.moveTo(startX + arrowX, startY);
        path.lineTo(startX + corner, startY);
        path.arcTo(new RectF(startX, startY - corner * 2, startX + corner * 2, startY), 90, 90);
        path.lineTo(startX, startY - boxHeight + corner);
        path.arcTo(new RectF(startX, startY - boxHeight, startX + corner * 2, startY - boxHeight + corner * 2), 180, 90);
        path.lineTo(startX + boxWidth - corner, startY - boxHeight);
        path.arcTo(new RectF(startX + boxWidth - corner * 2, startY - boxHeight, startX + boxWidth, startY - boxHeight + corner * 2), -90, 90);
        path.lineTo(startX + boxWidth, startY - corner);
        path.arcTo(new RectF(startX + boxWidth - corner * 2, startY - corner * 2, startX + boxWidth, startY), 0, 90);
        path.lineTo(startX + boxWidth - arrowX, startY);
        // Closes the outline through the translated origin, the entry point, so the pointer tip
        // touches the dot.
        path.lineTo(0, 0f);
        canvas.drawPath(path, bubblePaint);
    }

    /**
     * Mirror of drawBubbleBelow: the top edge sits at startY and the box extends down by
     * boxHeight, traced with negative arc sweeps.
     */
    private void drawBubbleAbove(Canvas canvas, float startX, float startY) {
        float corner = CommonTools.dpToPx(5);
        Path path = new Path();
        path.moveTo(startX + arrowX, startY);
        path.lineTo(startX + corner, startY);
        path.arcTo(new RectF(startX, startY, startX + corner * 2, startY + corner * 2), -90, -90);
        path.lineTo(startX, startY + boxHeight - corner);
        path.arcTo(new RectF(startX, startY + boxHeight - corner * 2, startX + corner * 2, startY + boxHeight), -180, -90);
        path.lineTo(startX + boxWidth - corner, startY + boxHeight);
        path.arcTo(new RectF(startX + boxWidth - corner * 2, startY + boxHeight - corner * 2, startX + boxWidth, startY + boxHeight), 90, -90);
        path.lineTo(startX + boxWidth, startY + corner);
        path.arcTo(new RectF(startX + boxWidth - corner * 2, startY, startX + boxWidth, startY + corner * 2), 0, -90);
        path.lineTo(startX + boxWidth - arrowX, startY);
        // The tip at (0, 0) is the entry point. Example: a centered 140-wide box spans -70 to 70,
        // with a pointer base from -5 to 5.
        path.lineTo(0, 0f);
        canvas.drawPath(path, bubblePaint);
    }

    /**
     * originX and originY are always the box's top-left corner. Entries with a statistic get
     * left-aligned lines; those without get each line centered. Data of any other type draws no
     * text.
     */
    private void drawLabelsByType(Canvas canvas, float originX, float originY, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        if (e.getData() instanceof LineChartBusinessResponse) {
            if (((LineChartBusinessResponse) e.getData()).statistic != null) {
                drawLabelsWidest(canvas, originX, originY, e, highlight);
            } else {
                drawLabelsCentered(canvas, originX, originY, e, highlight);
            }
        } else if (e.getData() instanceof LineChartMemberResponse) {
            if (((LineChartMemberResponse) e.getData()).statistic != null) {
                drawLabelsWidest(canvas, originX, originY, e, highlight);
            } else {
                drawLabelsCentered(canvas, originX, originY, e, highlight);
            }
        }
    }


    /**
     * Called from draw before placement, since the fits checks use halfExtentX and extentY and the
     * drawers use labelText and boxWidth. Only the width depends on the entry; the other sizes are
     * the same fixed values as initSizes.
     */
    private void resizeForEntry(Entry e) {
        float widest = measureBoxWidth(e);// use updated label text

        // The measured pixel width is passed through dpToPx, then 10dp of padding is added.
        boxWidth = CommonTools.dpToPx(widest) + CommonTools.dpToPx(10);
        boxHeight = CommonTools.dpToPx(46);
        textSizePx = CommonTools.dpToPx(12);
        margin = CommonTools.dpToPx(20);
        halfExtentX = boxWidth / 2f + margin;
        extentY = boxHeight + margin;

        outerRadius = CommonTools.dpToPx(4);
        innerRadius = CommonTools.dpToPx(2);
        arrowGap = CommonTools.dpToPx(10);
        cornerRadius = CommonTools.dpToPx(5);
        arrowX = (boxWidth - cornerRadius * 2) / 2f;
    }

    /**
     * Returns the wider of the value label and the date label; it also sets labelText as a side
     * effect.
     */
    private float measureBoxWidth(Entry e) {
        String valueText = buildLabel(e); // update labelText and return the label
        float valueWidth = measureTextWidth(valueText);
        float dateWidth = measureLabelWidth(e);
        return valueWidth >= dateWidth ? valueWidth : dateWidth;
    }

    /**
     * Measured with a fresh TextPaint at its default text size, not the 12dp paint used for
     * drawing.
     */
    private float measureLabelWidth(Entry e) {
        TextPaint textPaint = new TextPaint();
        Rect bounds = new Rect();
        textPaint.getTextBounds(formatDateLabel(e.getX()), 0, formatDateLabel(e.getX()).length(), bounds);
        return bounds.width();
    }

    /**
     * Sets labelText to the placeholder when the data type is unknown or statistic is null.
     * Otherwise it formats the trimmed dataType, choosing a layout for each type.
     */
    private String buildLabel(Entry e) {
        String value = "";
        if (e.getData() instanceof LineChartBusinessResponse) {
            value = ((LineChartBusinessResponse) e.getData()).dataType.trim();
            if (((LineChartBusinessResponse) e.getData()).statistic == null) {
                labelText = DisplayConstants.placeholder;
                return labelText;
            }
        } else if (e.getData() instanceof LineChartMemberResponse) {
            value = ((LineChartMemberResponse) e.getData()).dataType.trim();
            if (((LineChartMemberResponse) e.getData()).statistic == null) {
                labelText = DisplayConstants.placeholder;
                return labelText;
            }
        } else {
            labelText = DisplayConstants.placeholder;
            return labelText;
        }
        // Each case casts to the response type that its dataType belongs to. Counts print the
        // integer value; money types add a ¥ sign and two decimals; one type adds a percent sign.
        // A dataType matching no case leaves labelText as set by the previous call.
        if (value != null) {
            switch (value) {
                case "订单数":
                    labelText = ((LineChartBusinessResponse) e.getData()).dataType + " : " + ((LineChartBusinessResponse) e.getData()).statistic.intValue();
                    break;
                case "销售额":
                case "毛利额":
                case "客单价":
                    labelText = ((LineChartBusinessResponse) e.getData()).dataType + " : ¥" +
                            CommonTools.formatDecimal(((LineChartBusinessResponse) e.getData()).statistic.doubleValue(), 2);
                    break;
                case "毛利率":
                    labelText = ((LineChartBusinessResponse) e.getData()).dataType + " : "
                            + CommonTools.formatDecimal(((LineChartBusinessResponse) e.getData()).statistic.doubleValue(), 2) + "%";
                    break;
                case "新增会员":
                case "活跃会员":
                    labelText = ((LineChartMemberResponse) e.getData()).dataType + " : " + ((LineChartMemberResponse) e.getData()).statistic.intValue();
                    break;
                case "消费金额":
                case "会员客单价":
                    labelText = ((LineChartMemberResponse) e.getData()).dataType + " : ¥" +
                            CommonTools.formatDecimal(((LineChartMemberResponse) e.getData()).statistic.doubleValue(), 2);
                    break;
            }
        }
        return labelText;
    }

    /**
     * Uses the same default-size TextPaint as measureLabelWidth, so both widths compared in
     * measureBoxWidth share one scale.
     */
    private float measureTextWidth(String text) {
        TextPaint textPaint = new TextPaint();
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Both lines share one left edge, chosen so that the wider line is centered in the box. The
     * date is drawn above the value.
     */
    private void drawLabelsWidest(Canvas canvas, float originX, float originY, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSizePx);
        Rect bounds = new Rect();

        textPaint.getTextBounds(labelText, 0, labelText.length(), bounds);

        float valueTextHeight = bounds.height();

        // Splits the box height into three equal gaps around two lines of text. Example: boxHeight
        // 46 and text height 12 give (46 - 24) / 3 ≈ 7.33.
        lineGap = (boxHeight - valueTextHeight * 2) / 3;

        float valueTextWidth = this.textPaint.measureText(labelText);
        float dateTextWidth = this.textPaint.measureText(formatDateLabel(e.getX()));

        if (valueTextWidth > dateTextWidth) {
            textOffsetX = (boxWidth - valueTextWidth) / 2;
        } else {
            textOffsetX = (boxWidth - dateTextWidth) / 2;
        }
        float dateX = textOffsetX + originX;
        // drawText takes a baseline, so one gap plus one text height from the box top puts the
        // date's baseline at the bottom of the first line.
        float dateY = lineGap + originY + valueTextHeight;
        canvas.drawText(formatDateLabel(e.getX()), dateX, dateY, this.textPaint);

        float valueX = textOffsetX + originX;
        float valueY = dateY + lineGap + valueTextHeight;
        canvas.drawText(labelText, valueX, valueY, this.textPaint);
    }

    /**
     * Same vertical layout as drawLabelsWidest, but the date and value are each centered on their
     * own width.
     */
    private void drawLabelsCentered(Canvas canvas, float originX, float originY, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSizePx);
        Rect bounds = new Rect();

        textPaint.getTextBounds(labelText, 0, labelText.length(), bounds);

        float valueTextHeight = bounds.height();

        lineGap = (boxHeight - valueTextHeight * 2) / 3;

        float valueTextWidth = this.textPaint.measureText(labelText);
        float dateTextWidth = this.textPaint.measureText(formatDateLabel(e.getX()));

        // textOffsetX is reassigned for each line here, so the date and value offsets differ.
        textOffsetX = (boxWidth - dateTextWidth) / 2;
        float dateX = textOffsetX + originX;
        float dateY = lineGap + originY + valueTextHeight;
        canvas.drawText(formatDateLabel(e.getX()), dateX, dateY, this.textPaint);

        textOffsetX = (boxWidth - valueTextWidth) / 2;
        float valueX = textOffsetX + originX;
        float valueY = dateY + lineGap + valueTextHeight;
        canvas.drawText(labelText, valueX, valueY, this.textPaint);
    }

    /**
     * Half the current boxWidth, used to center the bubble on the point.
     */
    private float getHalfRecWidth() {
        return boxWidth / 2;
    }

    private float getHalfRecHeight() {
        return boxHeight / 2;
    }

    /**
     * Draws a white circle of outerRadius, then a blue one of innerRadius on top. The shared
     * dotPaint is recolored each time, so the white must be set again first.
     */
    private void drawDots(Canvas canvas) {
        dotPaint.setColor(context.getResources().getColor(R.color.colorWhite));
        canvas.drawCircle(getCenterOfCirclePosX(), getCenterOfCirclePosY(), outerRadius, dotPaint);
        dotPaint.setColor(context.getResources().getColor(R.color.color275Blue));
        canvas.drawCircle(getCenterOfCirclePosX(), getCenterOfCirclePosY(), innerRadius, dotPaint);
    }

    /**
     * Because getOffset is (0, 0), the dot lands on the translated origin, which is the entry
     * point.
     */
    private float getCenterOfCirclePosX() {
        return Math.abs(getOffset().x);
    }

    private float getCenterOfCirclePosY() {
        return Math.abs(getOffset().y);
    }

    /**
     * Order matters: setPosition must come before drawAdaptive for the fits checks, and
     * resizeForEntry must come before it for labelText and box sizes.
     */
    @Override
    public void draw(Canvas canvas, float entryXCoord, float entryYCoord, Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        setPosition(entryXCoord, entryYCoord);

        // Saving first lets restoreToCount undo the translation, so drawing after the marker is
        // not shifted to the entry point.
        int restoreCount = canvas.save();
        canvas.translate(entryXCoord, entryYCoord);
        Log.i("markView", "onDraw: width: " + canvas.getWidth() + "height: " + canvas.getHeight());

        drawDots(canvas);

        resizeForEntry(e);
        drawAdaptive(canvas, entryXCoord, entryYCoord, e, highlight);

        canvas.restoreToCount(restoreCount);

    }
}
