// Stand-in for contrarywind WheelView 4.1.0 (com.contrarywind.view.WheelView): a vertical wheel of text
// items drawn on a Canvas; dragging scrolls it, on release it snaps to the nearest item and tells the
// OnItemSelectedListener. setCurrentItem selects without telling the listener.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean isLoop = true;
    private int mGravity = Gravity.CENTER;
    private float lineSpacingMultiplier = 1.6f;
    /** Rows shown; read at measure and draw time. */
    private int itemsVisible = 11;
    private int selectedItem;
    /** Scroll offset in px while dragging, relative to selectedItem. */
    private float dragOffset;
    private float lastY;
    private boolean dragging;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        paintOuterText.setTextSize(textSize);
        paintOuterText.setColor(0xFFA8A8A8);
        paintCenterText.setTextSize(textSize);
        paintCenterText.setColor(0xFF2A2A2A);
        paintIndicator.setColor(0xFFD5D5D5);
        paintIndicator.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public final void setCyclic(boolean cyclic) {
        isLoop = cyclic;
        invalidate();
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidate();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Any non-zero value is kept as given here; the library clamps it to the range 1.0 to 4.0.
        if (lineSpacingMultiplier != 0) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            requestLayout();
            invalidate();
        }
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public final void setCurrentItem(int currentItem) {
        selectedItem = currentItem;
        dragOffset = 0;
        invalidate();
    }

    /** The selected index, kept inside the adapter's range. */
    public final int getCurrentItem() {
        if (adapter == null) {
            return 0;
        }
        int count = adapter.getItemsCount();
        if (isLoop && count > 0 && (selectedItem < 0 || selectedItem >= count)) {
            return ((selectedItem % count) + count) % count;
        }
        return Math.max(0, Math.min(selectedItem, count - 1));
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paintCenterText.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, paintCenterText.getTextSize()) * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height here is itemsVisible whole rows; the library sizes the wheel as a half cylinder
        // over itemsVisible - 1 rows, which comes out shorter.
        int height = (int) Math.ceil(itemHeight() * Math.max(1, itemsVisible));
        float width = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                width = Math.max(width, paintCenterText.measureText(contentText(adapter.getItem(i))));
            }
        }
        setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private String contentText(Object item) {
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, paintIndicator);
        canvas.drawLine(0, bottom, getWidth(), bottom, paintIndicator);
        if (count == 0) {
            return;
        }
        // while dragging, the row nearest the centre is the base and only the remainder is offset
        int shift = Math.round(-dragOffset / itemHeight);
        float offset = dragOffset + shift * itemHeight;
        int current = getCurrentItem() + shift;
        int half = itemsVisible / 2 + 1;
        // Rows are drawn flat at one size in this stub; the library draws them on a curved
        // cylinder, shrinking and squashing rows away from the centre.
        for (int k = -half; k <= half; k++) {
            int index = current + k;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = contentText(adapter.getItem(index));
            float rowCenter = centerY + k * itemHeight + offset;
            boolean center = Math.abs(rowCenter - centerY) < itemHeight / 2f;
            Paint paint = center ? paintCenterText : paintOuterText;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = rowCenter - (fm.ascent + fm.descent) / 2f;
            float textWidth = paint.measureText(text);
            float x;
            switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    x = getPaddingLeft();
                    break;
                case Gravity.RIGHT:
                    x = getWidth() - getPaddingRight() - textWidth;
                    break;
                default:
                    x = (getWidth() - textWidth) / 2f;
                    break;
            }
            canvas.drawText(text, x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - lastY;
                lastY = event.getRawY();
                dragOffset += dy;
                dragging = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps;
                // This stub has no fling: on release it snaps to the nearest row at once, while
                // the library keeps scrolling with the release velocity and animates into place.
                if (dragging) {
                    steps = Math.round(-dragOffset / itemHeight());
                } else {
                    // a tap above or below the centre row moves the wheel to the tapped row
                    steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                }
                settle(steps);
                return true;
            default:
                return true;
        }
    }

    private void settle(int steps) {
        int count = adapter.getItemsCount();
        int target = selectedItem + steps;
        if (isLoop) {
            target = ((target % count) + count) % count;
        } else {
            target = Math.max(0, Math.min(target, count - 1));
        }
        selectedItem = target;
        dragOffset = 0;
        invalidate();
        if (onItemSelectedListener != null) {
            final int index = getCurrentItem();
            // The listener is told as soon as the wheel snaps here; the library tells it only
            // after its scroll animation has stopped.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onItemSelectedListener.onItemSelected(index);
                }
            });
        }
    }
}
