// Stand-in for NewbieGuide v2.4.x (com.app.hubert.guide.core.GuideLayout): the overlay of one page: a dimmed
// background with the highlight areas cut out, and each highlight's guide layout placed beside it.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;

public class GuideLayout extends FrameLayout {

    private final GuidePage guidePage;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GuideLayout(Context context, GuidePage page) {
        super(context);
        this.guidePage = page;
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        float density = context.getResources().getDisplayMetrics().density;
        for (HighLight highLight : page.getHighLights()) {
            RelativeGuide guide = highLight.getRelativeGuide();
            if (guide == null) {
                continue;
            }
            View view = LayoutInflater.from(context).inflate(guide.getLayout(), this, false);
            addView(view, placeBeside(highLight.getRectF(), guide.getGravity(), (int) (guide.getPadding() * density)));
        }
    }

    /** Layout params putting a guide view on the given side of the highlight area. */
    private LayoutParams placeBeside(RectF rect, int gravity, int padding) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int parentWidth = getResources().getDisplayMetrics().widthPixels;
        int parentHeight = getResources().getDisplayMetrics().heightPixels;
        switch (gravity) {
            case Gravity.LEFT:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.rightMargin = (int) (parentWidth - rect.left + padding);
                lp.topMargin = (int) rect.top;
                break;
            case Gravity.TOP:
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                lp.bottomMargin = (int) (parentHeight - rect.top + padding);
                lp.leftMargin = (int) rect.left;
                break;
            case Gravity.RIGHT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = (int) (rect.right + padding);
                lp.topMargin = (int) rect.top;
                break;
            case Gravity.BOTTOM:
            default:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.topMargin = (int) (rect.bottom + padding);
                lp.leftMargin = (int) rect.left;
                break;
        }
        return lp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(guidePage.getBackgroundColor());
        for (HighLight highLight : guidePage.getHighLights()) {
            // Every highlight is cut out here as a plain rectangle. The library cuts each one by
            // its shape, which can be a circle, an oval, a rounded rectangle or a rectangle.
            canvas.drawRect(highLight.getRectF(), clearPaint);
        }
    }
}
