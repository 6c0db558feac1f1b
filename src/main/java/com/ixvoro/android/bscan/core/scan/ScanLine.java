/*
 * Draws a scan frame: a thin border in the primary color, thick marks at the four corners, and a
 * one-pixel-high gradient bar that moves down 5 px per frame and wraps back to the top.
 * onSizeChanged stores the size and builds the corner segments that onDraw reads, so drawing needs
 * a size first. Each onDraw schedules the next redraw about 16 ms later, which keeps the bar
 * moving while the view is drawn.
 */
package com.ixvoro.android.bscan.core.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ixvoro.android.bscan.core.R;

public class ScanLine extends View {

    private int primaryColor;//主要颜色
    private int transparentColor;//透明色
    private int lightColor;//浅色渐变
    private int midColor;//中间渐变

    /**
     * Vertical position of the scan bar in pixels, advanced by 5 in each onDraw and reset to 0
     * once it passes viewHeight.
     */
    private int scrollOffset = 0;
    private DisplayMetrics displayMetrics;
    /**
     * Eight line segments of four floats each (x0, y0, x1, y1) for drawLines, two per corner.
     */
    private float[] gridPoints;
    private int viewWidth;
    private int viewHeight;
    private Shader gradient;
    private RectF rect;

    public ScanLine(Context context) {
        this(context, null);
    }

    public ScanLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.displayMetrics = context.getResources().getDisplayMetrics();

        primaryColor = context.getResources().getColor(R.color.colorPrimary);
        // Same RGB as the primary color with alpha 0, 0x2a and 0x7f, so the bar fades from clear
        // ends to a solid center.
        transparentColor = Color.argb(0, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
        lightColor = Color.argb(0x2a, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
        midColor = Color.argb(0x7f, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
    }

    private float dpToPx(float dp) {
        // Scales by device density, e.g. 20 dp at density 2.0 gives 40 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
     * keeps the default; e.g. default 1080 with AT_MOST 900 gives 900.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(defaultSize, specSize);
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();

        //画边框
        paint.setColor(primaryColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(dpToPx(1.5f));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

        //画4角
        paint.setStrokeWidth(dpToPx(5));
        canvas.drawLines(gridPoints, paint);
        // Restores the border width for the scan bar, which is drawn with the same stroke paint
        // plus a shader.
        paint.setStrokeWidth(dpToPx(1.5f));

        // With height 540 the offset reaches 540 after 108 frames; the next step gives 545 > 540,
        // so it wraps to 0.
        scrollOffset += 5;
        if (scrollOffset > viewHeight) {
            scrollOffset = 0;
        }

        //创建扫描条矩形
        rect = new RectF(0, 0 + scrollOffset, viewWidth, 1 + scrollOffset);

        // With null positions the seven colors are spaced evenly from left to right, so the bar is
        // opaque in the middle and transparent at both ends.
        gradient = new LinearGradient(rect.left, rect.top, rect.right, rect.bottom,
                new int[]{transparentColor, lightColor, midColor, primaryColor, midColor, lightColor, transparentColor},
                null, Shader.TileMode.REPEAT);

        paint.setShader(gradient);//用这种渐变来绘制扫描条
        canvas.drawOval(rect, paint);

        // Only the view's own rectangle is invalidated, and each onDraw schedules the next one.
        this.postInvalidateDelayed(16, 0, 0, viewWidth ,viewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(displayMetrics.widthPixels, widthMeasureSpec);
        // The height defaults to half the screen width, e.g. 1080 px wide gives 540.
        int height = measureDimension(displayMetrics.widthPixels / 2, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        float padding = dpToPx(20);
        // Each corner gets one horizontal and one vertical segment, padding (20 dp) long. The
        // bottom horizontal segments sit at viewHeight - 1 so they stay inside the view.
        gridPoints = new float[]{
                0, 0, padding, 0,// 左上角
                0, 0, 0, padding,

                0, viewHeight - padding, 0, viewHeight,// 左下角
                0, viewHeight - 1, padding, viewHeight - 1,

                viewWidth - padding, 0, viewWidth, 0, //右上角
                viewWidth, 0, viewWidth, padding,

                viewWidth, viewHeight - padding, viewWidth, viewHeight, // 右下角
                viewWidth - padding, viewHeight - 1, viewWidth, viewHeight - 1
        };
    }

    public void setVisible(boolean visible) {
        // GONE also frees the view's layout space, unlike INVISIBLE.
        setVisibility(visible ? VISIBLE : GONE);
    }
}
