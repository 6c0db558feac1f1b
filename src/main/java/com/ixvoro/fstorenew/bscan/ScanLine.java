/*
 * Draws an animated scan frame over its whole bounds: a thin border, thick marks at the four
 * corners and a one-pixel line. The line moves down 5 pixels each frame and wraps back to the top.
 * onSizeChanged records the size and builds the corner segments that onDraw uses later. onDraw
 * keeps the animation going by asking for another redraw 16 ms after each frame. Without
 * measurement limits it sizes itself to the screen width and half of that width.
 */
package com.ixvoro.fstorenew.bscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.ixvoro.fstorenew.R;

public class ScanLine extends View {

    private int viewWidth;
    private int viewHeight;
    private int scanOffset = 0;
    private DisplayMetrics displayMetrics;
    private float[] cornerLines;//四个角标示
    private RectF scanRect;//扫描动画区域

    private int dimColor;  //扫描透明渐变色--暗色
    private int lineColor; //扫描透明渐变色--最亮色
    private int clearColor;//扫描透明渐变色--全透明
    private int brightColor;//扫描透明渐变色--半亮
    private int redColor;
    private Shader gradientShader;//扫描线填充shader

    public ScanLine(Context context) {
        this(context, null);
    }

    public ScanLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.displayMetrics = context.getResources().getDisplayMetrics();

        redColor = getResources().getColor(R.color.colorDA3333Red);
        lineColor = context.getResources().getColor(R.color.color275Blue);
        // The gradient colours share the RGB of lineColor with alpha 0, 42 and 127, while
        // lineColor itself at full alpha is the brightest stop.
        clearColor = Color.argb(0, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
        dimColor = Color.argb(42, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
        brightColor = Color.argb(127, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
    }

    /**
     * Picks the size for one axis. UNSPECIFIED keeps the default, AT_MOST caps it and EXACTLY
     * takes the parent's size. For example, a default of 1080 under AT_MOST 720 gives 720.
     */
    private int measureDimension(int defaultSize, int measureSpec) {

        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED://MeasureSpec.UNSPECIFIED 父布局对自布局没有限制，需要多大给多大，一般用于系统内部
                result = defaultSize;
                break;
            case MeasureSpec.AT_MOST://MeasureSpec.AT_MOST 父布局限定的上限
                result = Math.min(defaultSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureDimension(displayMetrics.widthPixels, widthMeasureSpec);
        // The default height is half the screen width, for example 540 px on a screen 1080 px
        // wide.
        int measureHeight = measureDimension(displayMetrics.widthPixels / 2, heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("scanMaskView", "onSizeChanged: w: " + w + "h: " + h + "oldw: " + oldw + "oldh: " + oldh);
        viewWidth = w;
        viewHeight = h;
        float clw = dpToPx(20);//画角长度
        // Eight segments of four floats each (x0, y0, x1, y1), 32 values in the layout drawLines
        // expects. At density 3 each 20dp mark is 60 px long. Bottom horizontals sit at viewHeight
        // - 1 so they stay inside the view.
        cornerLines = new float[]{
                0, 0, clw, 0,//上左横边
                0, 0, 0, clw,//上左竖边
                0, viewHeight - clw, 0, viewHeight,//下左竖边
                0, viewHeight - 1, clw, viewHeight - 1,//下左横边
                viewWidth - clw, 0, viewWidth, 0,//上右横边
                viewWidth, 0, viewWidth, clw,//上右竖边
                viewWidth, viewHeight - clw, viewWidth, viewHeight,//下右竖边
                viewWidth - clw, viewHeight - 1, viewWidth, viewHeight - 1,//下右横边
        };

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(dpToPx(1.5f));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

        paint.setStrokeWidth(dpToPx(5));
        canvas.drawLines(cornerLines, paint);

        paint.setStrokeWidth(dpToPx(1.5f));
        // The offset grows before the check. With a height of 540 it draws 5 through 540, then 545
        // exceeds it and resets to 0. One sweep is therefore 109 frames.
        scanOffset += (5);
        if (scanOffset > viewHeight) {
            scanOffset = 0;
        }
        scanRect = new RectF(0, 0 + scanOffset, viewWidth, 1 + scanOffset);//扫描区域
        // The gradient runs from the left to the right end of the one-pixel strip with seven
        // evenly spaced stops, because positions is null. The line is brightest in the middle and
        // fades out toward both sides.
        gradientShader = new LinearGradient(scanRect.left, scanRect.top, scanRect.right, scanRect.bottom,
                new int[]{clearColor, dimColor, brightColor, lineColor, brightColor, dimColor, clearColor}, null,
                Shader.TileMode.REPEAT); // 一个材质,打造纵向透明渐变
        paint.setShader(gradientShader);
        canvas.drawRect(scanRect, paint);
        // Schedules the next frame for the whole view. Only onDraw schedules frames, so the loop
        // stops once the view is not drawn, for example after setVisible(false).
        postInvalidateDelayed(16, 0, 0, viewWidth, viewHeight);
    }

    /**
     * 显示mask
     */
    public void setVisible(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
