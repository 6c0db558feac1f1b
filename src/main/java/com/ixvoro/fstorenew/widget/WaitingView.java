/*
 * Full-screen overlay with a spinning loading image in a centred, padded box, placed directly onto
 * an activity's decor view. show adds it once and starts the rotation, dismiss removes it, and
 * setToast adds a caption under the image. Because it is clickable and fills the window, it takes
 * the taps meant for the screen beneath while shown.
 */
package com.ixvoro.fstorenew.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;

/**
 * 等待对话框
 */
public class WaitingView extends RelativeLayout {
    private ImageView loadingImage = null;
    private RotateAnimation rotateAnimation = null;

    Activity activity = null;
    private Context context;
    private LinearLayout container;

    public WaitingView(Context context) {
        super(context);
        this.context = context;
        // The context must be an Activity, because show needs its window; any other context fails
        // this cast.
        activity = (Activity) context;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Clickable, so touches on the overlay are consumed rather than passed to the views
        // beneath.
        this.setClickable(true);
        container = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        container.setPadding(CommonTools.dpToPx(10.0F), CommonTools.dpToPx(10.0F), CommonTools.dpToPx(10.0F), CommonTools.dpToPx(10.0F));
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setBackgroundResource(R.drawable.view_waiting_bg);
        addView(container);

        loadingImage = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(CommonTools.dpToPx(40.0F), CommonTools.dpToPx(40.0F));
        loadingImage.setLayoutParams(imageParams);
        container.addView(loadingImage);

        // One turn per second about the image centre, repeating without end, with a linear
        // interpolator for a steady speed.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setDuration(1000);

        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    public synchronized void dismiss() {
        // Removes the overlay from whatever parent it has; when it is not shown, only the cleanup
        // calls run.
        final ViewGroup group = (ViewGroup) this.getParent();
        if (group != null) {
            group.removeView(this);
        }
        loadingImage.destroyDrawingCache();
        this.clearAnimation();
    }

    public synchronized void show() {
        // Adding only while detached keeps repeated show calls from adding the view a second time,
        // which would throw because a view can have only one parent.
        if (this.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
            loadingImage.setImageResource(R.mipmap.loading_img);
            loadingImage.setAnimation(rotateAnimation);
            rotateAnimation.startNow();
        }
    }

    public void setToast(String message) {
        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setTextSize(13);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setGravity(Gravity.CENTER);
        tv.setLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonTools.dpToPx(80.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = CommonTools.dpToPx(15.0F);
        tv.setLayoutParams(params);
        container.addView(tv);
    }
}
