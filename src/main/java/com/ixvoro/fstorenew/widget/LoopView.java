package com.ixvoro.fstorenew.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的文字列表，停下时中间一行为选中项，并通过 IndexListener 回调其下标。
 * With setCanLoop(true) (the default) the list wraps around; with false it stops at both ends.
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<String> items = new ArrayList<>();
    private boolean canLoop = true;
    private IndexListener listener;

    private int itemHeight;
    /**
     * Scroll position in pixels: item i is centred when scrollPos == i * itemHeight.
     */
    private float scrollPos;
    private int reportedIndex = -1;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean settling;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(0xFF333333);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(0xFFAFAFAF);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFD5D5D5);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        itemHeight = (int) (textSize * 2.4f);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setLoopListener(IndexListener listener) {
        this.listener = listener;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        invalidate();
    }

    /**
     * Replaces the items. The current index is kept when it is still inside the new list.
     */
    public void setDataList(List<String> list) {
        int previous = getSelectedIndex();
        items = list == null ? new ArrayList<String>() : list;
        setInitPosition(previous);
    }

    /**
     * Shows the item at position as selected without calling the listener.
     */
    public void setInitPosition(int position) {
        scroller.forceFinished(true);
        settling = false;
        int index = items.isEmpty() ? 0 : Math.max(0, Math.min(position, items.size() - 1));
        scrollPos = index * itemHeight;
        reportedIndex = index;
        invalidate();
    }

    public int getSelectedIndex() {
        if (items.isEmpty()) {
            return 0;
        }
        return wrap(Math.round(scrollPos / itemHeight));
    }

    private int wrap(int index) {
        int size = items.size();
        return ((index % size) + size) % size;
    }

    private float minScroll() {
        return canLoop ? -Float.MAX_VALUE : 0;
    }

    private float maxScroll() {
        return canLoop ? Float.MAX_VALUE : Math.max(0, items.size() - 1) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (items.isEmpty()) {
            return;
        }
        float position = scrollPos / itemHeight;
        int base = (int) Math.floor(position);
        float fraction = position - base;
        int half = (int) Math.ceil((getHeight() / (float) itemHeight) / 2f) + 1;
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        for (int k = -half; k <= half; k++) {
            int index = base + k;
            if (!canLoop && (index < 0 || index >= items.size())) {
                continue;
            }
            float y = centerY + (k - fraction) * itemHeight;
            float distance = Math.abs(y - centerY);
            Paint paint = distance < itemHeight / 2f ? centerPaint : outerPaint;
            // Rows fade out towards the top and bottom edges.
            int alpha = (int) (255 * Math.max(0.2f, 1f - distance / (half * itemHeight)));
            paint.setAlpha(alpha);
            canvas.drawText(items.get(wrap(index)), centerX, y + baselineShift, paint);
        }
        centerPaint.setAlpha(255);
        outerPaint.setAlpha(255);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getY();
                lastY = event.getY();
                scrollPos = Math.max(minScroll(), Math.min(maxScroll(), scrollPos + dy));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocityY) > minFlingVelocity) {
                    int min = canLoop ? Integer.MIN_VALUE / 2 : 0;
                    int max = canLoop ? Integer.MAX_VALUE / 2 : (int) maxScroll();
                    scroller.fling(0, Math.round(scrollPos), 0, (int) -velocityY, 0, 0, min, max);
                    settling = false;
                    postInvalidateOnAnimation();
                } else {
                    snapToItem();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Scrolls the nearest item to the centre; the listener is told once it is there.
     */
    private void snapToItem() {
        int target = Math.round(scrollPos / itemHeight) * itemHeight;
        int start = Math.round(scrollPos);
        settling = true;
        if (target == start) {
            scrollPos = target;
            onSettled();
        } else {
            scroller.startScroll(0, start, 0, target - start, 200);
            postInvalidateOnAnimation();
        }
    }

    private void onSettled() {
        settling = false;
        invalidate();
        int index = getSelectedIndex();
        if (index != reportedIndex) {
            reportedIndex = index;
            if (listener != null) {
                listener.onIndexSelected(index);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                if (settling) {
                    onSettled();
                } else {
                    snapToItem();
                }
            }
        } else if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }
}
