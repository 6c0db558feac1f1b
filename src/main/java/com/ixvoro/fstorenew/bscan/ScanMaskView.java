/*
 * Dims everything outside a capture rectangle and animates a scan frame inside it: a border, thick
 * corner marks and a one-pixel line moving down 5 pixels per frame. The rectangle comes from XML
 * attributes read in the constructor or from setCaptureAreaPx. Each source resets the line to the
 * top edge and rebuilds the corner segments that onDraw uses. Until all four edges differ from -1,
 * onDraw paints nothing and schedules no frame. Setting the area calls invalidate, which starts
 * the redraw loop.
 */
package com.ixvoro.fstorenew.bscan;

import android.content.Context;
import android.content.res.TypedArray;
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

public class ScanMaskView extends View {

    private int viewWidth;
    private int viewHeight;
    private int scanOffset = 0;
    private DisplayMetrics displayMetrics;
    private float[] cornerLines;//四个角标示
    private RectF scanRect;//扫描动画区域


    private int maskColor; //扫描区域之外的暗区颜色
    private Paint maskPaint; //扫描区域之外的暗区画笔
    private int dimColor;  //扫描透明渐变色--暗色
    private int lineColor; //扫描透明渐变色--最亮色
    private int clearColor;//扫描透明渐变色--全透明
    private int brightColor;//扫描透明渐变色--半亮
    private int captureTop = 0;
    private int captureLeft = 0;
    private int captureRight = 0;
    private int captureBottom = 0;
    private Shader gradientShader;//扫描线填充shader

    public ScanMaskView(Context context) {
        this(context, null);
    }

    public ScanMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.displayMetrics = context.getResources().getDisplayMetrics();

        maskColor = getResources().getColor(R.color.colorDA3333Red);
        lineColor = context.getResources().getColor(R.color.color275Blue);
        clearColor = Color.argb(0, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
        dimColor = Color.argb(42, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
        brightColor = Color.argb(127, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));


        // 属性下标：0 底 1 左 2 右 3 顶
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanMaskView);
        // The attribute indexes map 1 to left, 2 to right, 3 to top and 0 to bottom. A missing
        // attribute reads -1 and marks that edge unset, so with no XML values nothing is drawn
        // until setCaptureAreaPx is called.
        captureLeft = typedArray.getDimensionPixelOffset(1, -1);
        captureRight = typedArray.getDimensionPixelOffset(2, -1);
        captureTop = typedArray.getDimensionPixelOffset(3, -1);
        captureBottom = typedArray.getDimensionPixelOffset(0, -1);
        typedArray.recycle();
        // The scan line starts at the top edge of the capture area.
        scanOffset = captureTop;
        updateCornerLines();


        maskColor = getResources().getColor(R.color.color99TransBlack);
        maskPaint = new Paint();
        maskPaint.setColor(maskColor);
        maskPaint.setAntiAlias(true);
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
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While any edge is still -1, neither the mask nor the frame is drawn and no next frame is
        // scheduled.
        if (isCaptureAreaSet()) {
            //绘制扫描区域之外暗区
            canvas.drawRect(new RectF(0, 0, captureLeft, canvas.getHeight()), maskPaint); //左
            // The left and right strips take the full canvas height, while the top and bottom
            // strips span only between them. Together the four rects cover everything outside the
            // capture box without overlapping.
            canvas.drawRect(new RectF(captureLeft, 0, captureRight, captureTop), maskPaint); //上
            canvas.drawRect(new RectF(captureRight, 0, canvas.getWidth(), canvas.getHeight()),
                    maskPaint);  //右
            canvas.drawRect(new RectF(captureLeft, captureBottom, captureRight, canvas.getHeight()),
                    maskPaint);  //下
            //绘制边框
            Paint paint = new Paint();
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(dpToPx(1.5f));
            // The border and the corner marks are drawn after the mask so they sit on top of it at
            // the box edges.
            canvas.drawRect(captureLeft, captureTop, captureRight, captureBottom, paint);

            //绘制边角
            paint.setStrokeWidth(dpToPx(5));
            canvas.drawLines(cornerLines, paint);

            //绘制扫描线
            paint.setStrokeWidth(dpToPx(1.5f));
            // The offset wraps to captureTop once it passes captureBottom. With top 126dp and
            // height 280dp at density 2, that is top 252 and bottom 812, so the line runs 257 to
            // 812 and then resets to 252.
            scanOffset += (5);
            if (scanOffset > captureBottom) {
                scanOffset = captureTop;
            }
            // A one-pixel strip across the box, shaded by a gradient from its left to its right
            // end with seven evenly spaced stops that fade to transparent at both sides.
            scanRect = new RectF(captureLeft, 0 + scanOffset, captureRight, 1 + scanOffset);//扫描区域
            gradientShader = new LinearGradient(scanRect.left, scanRect.top, scanRect.right, scanRect.bottom,
                    new int[]{clearColor, dimColor, brightColor, lineColor, brightColor, dimColor, clearColor}, null,
                    Shader.TileMode.REPEAT); // 一个材质,打造纵向透明渐变
            paint.setShader(gradientShader);
            canvas.drawRect(scanRect, paint);
            // Invalidates only the capture box every 16 ms, so the mask outside it is not
            // repainted by this loop.
            postInvalidateDelayed(16, captureLeft, captureTop, captureRight, captureBottom);
        }
    }

    /**
     * 显示mask
     */
    public void setVisible(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Right is an absolute coordinate while height is a size, so bottom = top + height. For
     * example, (80, 640, 252, 560) gives bottom 812. The call also resets the line to the top,
     * rebuilds the corners and invalidates, which restarts the animation.
     */
    public void setCaptureAreaPx(int left, int right, int top, int height) {
        captureLeft = left;
        captureRight = right;
        captureTop = top;
        captureBottom = captureTop + height;
        scanOffset = captureTop;
        updateCornerLines();
        invalidate();
    }

    /**
     * -1 is reserved as the unset marker for every edge, so it cannot serve as a real coordinate.
     */
    private boolean isCaptureAreaSet() {
        return captureLeft != -1 && captureTop != -1 && captureRight != -1 && captureBottom != -1;
    }

    private void updateCornerLines() {
        float clw = dpToPx(20);//画角长度
        float offset = dpToPx(1.5f);
        // Marks are 20dp long and pulled 1.5dp inward, the width of the border stroke. Each
        // horizontal mark sits at top + offset or bottom - offset, and each vertical mark at left
        // + offset or right - offset, so the marks stay inside the box.
        cornerLines = new float[]{
                captureLeft, captureTop + offset, captureLeft + clw, captureTop + offset,//上左横边
                captureLeft + offset, captureTop, captureLeft + offset, captureTop + clw,//上左竖边
                captureLeft + offset, captureBottom - clw, captureLeft + offset, captureBottom,//下左竖边
                captureLeft, captureBottom - offset, captureLeft + clw, captureBottom - offset,//下左横边
                captureRight - clw, captureTop + offset, captureRight, captureTop + offset,//上右横边
                captureRight - offset, captureTop, captureRight - offset, captureTop + clw,//上右竖边
                captureRight - offset, captureBottom - clw, captureRight - offset, captureBottom,//下右竖边
                captureRight - clw, captureBottom - offset, captureRight, captureBottom - offset,//下右横边
        };
    }
}
