/*
 * A full-screen dimmed overlay serves as a modal dialog. Each constructor inflates the dialog
 * layout and centres it. It routes clicks on the title, both buttons and the overlay itself
 * through one shared listener, and sizes the scroll area by title length. show() attaches the view
 * to the hosting Activity's decor view and dismiss() detaches it, and each notifies the optional
 * ShowListener first. The cancelable flag decides whether any click closes the dialog or only the
 * title and button clicks do.
 */
package com.ixvoro.fstorenew.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;

/**
 * 弹窗
 */



public class AlertDialog extends RelativeLayout {

    private TextView sureView;
    private TextView cancelView;
    private TextView titleView;
    private TextView contentView;

    private ScrollView scrollView;

    private ButtonListener buttonListener;
    private DismissListener dismissListener;

    private TitleClickListener titleClickListener;

    /**
     * Defaults to true, so every click, including one on the dimmed backdrop, closes the dialog
     * once its callbacks have run. When false, only the two buttons close it, and the title does
     * too when a title listener is set.
     */
    private boolean cancelable=true;

    /**
     * Zero means no custom colour, so a colour value of 0 is never applied to the title.
     */
    private int titleColor;

    public AlertDialog(Context context,CharSequence title, String cancel, String sure,ButtonListener buttonListener) {
        super(context);
        this.buttonListener=buttonListener;
        // Matching the parent lets the overlay cover the whole decor view, and being clickable
        // stops touches from reaching the views underneath.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setClickable(true);
        // The ARGB string gives a semi-transparent black dimming layer.
        this.setBackgroundColor(Color.parseColor("#66000000"));
        LayoutInflater mInflater=LayoutInflater.from(context);
        // Inflating with attachToRoot false resolves the layout against this parent but leaves
        // adding the view to the lines below, with custom params.
        View view=mInflater.inflate(R.layout.view_alert_dialog,this,false);
        LayoutParams params=new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // The dialog body is centred and kept 45dp from each side edge.
        params.leftMargin=CommonTools.dpToPx(45f);
        params.rightMargin=CommonTools.dpToPx(45f);
        view.setLayoutParams(params);
        this.addView(view);
        cancelView=(TextView)findViewById(R.id.view_alert_dialog_tv_cancel);
        sureView=(TextView)findViewById(R.id.view_alert_dialog_tv_sure);
        titleView=(TextView)findViewById(R.id.view_alert_dialog_tv_title);
        scrollView=(ScrollView)findViewById(R.id.view_alert_dialog_sv_layout);
        cancelView.setOnClickListener(clickListener);
        sureView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        // The overlay has no id set here, so its clicks reach the default branch and close the
        // dialog only through the cancelable check.
        this.setOnClickListener(clickListener);
        titleView.setText(title);
        cancelView.setText(cancel);
        sureView.setText(sure);
        // A title of 220 or more characters fixes the scroll area at 200dp so it scrolls; a
        // 300-character title gets 200dp, and a 50-character one wraps its content. The cast needs
        // the scroll view's parent in the layout to be a LinearLayout.
        if(title!=null&&title.length()>=220){
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)scrollView.getLayoutParams();
            layoutParams.height= CommonTools.dpToPx(200f);
            scrollView.setLayoutParams(layoutParams);
        }else {
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    /**
     * Unlike the other constructor, this one makes the content text view visible and fills it with
     * the given content.
     */
    public AlertDialog(Context context,CharSequence title, String content, String cancel, String sure,ButtonListener buttonListener) {
        super(context);
        this.buttonListener=buttonListener;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setClickable(true);
        this.setBackgroundColor(Color.parseColor("#66000000"));
        LayoutInflater mInflater=LayoutInflater.from(context);
        View view=mInflater.inflate(R.layout.view_alert_dialog,this,false);
        LayoutParams params=new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        params.leftMargin=CommonTools.dpToPx(45f);
        params.rightMargin=CommonTools.dpToPx(45f);
        view.setLayoutParams(params);
        this.addView(view);
        cancelView=(TextView)findViewById(R.id.view_alert_dialog_tv_cancel);
        sureView=(TextView)findViewById(R.id.view_alert_dialog_tv_sure);
        titleView=(TextView)findViewById(R.id.view_alert_dialog_tv_title);
        contentView=(TextView)findViewById(R.id.view_alert_dialog_tv_content);
        contentView.setVisibility(VISIBLE);
        scrollView=(ScrollView)findViewById(R.id.view_alert_dialog_sv_layout);
        cancelView.setOnClickListener(clickListener);
        sureView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        this.setOnClickListener(clickListener);
        titleView.setText(title);
        contentView.setText(content);
        cancelView.setText(cancel);
        sureView.setText(sure);
        if(titleColor!=0){
            titleView.setTextColor(titleColor);
        }
        if(title!=null&&title.length()>=220){
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)scrollView.getLayoutParams();
            layoutParams.height= CommonTools.dpToPx(200f);
            scrollView.setLayoutParams(layoutParams);
        }else {
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Applies the colour immediately, so calling it after construction takes effect; a value of 0
     * leaves the current colour unchanged.
     */
    public void setTitleColor(int titleColor){
        this.titleColor=titleColor;
        if(titleColor!=0){
            titleView.setTextColor(titleColor);
        }
    }

    public void setOnTitleClickListener( TitleClickListener titleClickListener){
        this.titleClickListener=titleClickListener;
    }
    public void setOnDismissListener(DismissListener listener){
        dismissListener=listener;
    }

    public interface TitleClickListener{
        void onTitleClick();
    }

    public interface DismissListener{
        void onDismiss();
    }

    /**
     * Does nothing when the dialog is not attached, so repeated calls report onShowChanged(false)
     * only once per showing.
     */
    public void dismiss(){
        ViewGroup parent=(ViewGroup)this.getParent();
        if(parent!=null){
            if(showListener!=null){
                showListener.onShowChanged(false);
            }
            parent.removeView(this);
        }
    }

    /**
     * Only an Activity context can host the dialog; any other context makes this call do nothing.
     * A call while the dialog is already attached is also ignored.
     */
    public void show(){
        if(this.getParent()==null&&this.getContext() instanceof Activity){
            if(showListener!=null){
                showListener.onShowChanged(true);
            }
            ViewGroup decorView=(ViewGroup)((Activity)this.getContext()).getWindow().getDecorView();
            decorView.addView(this);
        }
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_alert_dialog_tv_title:
                    if(titleClickListener!=null){
                        titleClickListener.onTitleClick();
                        // When not cancelable, the title closes the dialog only if a title
                        // listener is registered.
                        if(!cancelable){
                            dismiss();
                        }
                    }
                    break;
                case R.id.view_alert_dialog_tv_cancel:

                    if(buttonListener!=null){
                        buttonListener.onCancel();
                    }
                    if(!cancelable){
                        dismiss();
                    }
                    break;
                case R.id.view_alert_dialog_tv_sure:
                    if(buttonListener!=null){
                        buttonListener.onSure();
                    }
                    if(!cancelable){
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
            // This check runs after the switch, so button and title callbacks always run while the
            // dialog is still attached.
            if(cancelable){
                dismiss();
            }
            // This runs only when the click left the dialog detached.
            if(dismissListener!=null&&getParent()==null){
                dismissListener.onDismiss();
            }
        }
    };

    public interface ButtonListener{
        void onCancel();
        void onSure();
    }

    /**
     * Public, so it can be set directly as well as through setIsShowListener.
     */
    public ShowListener showListener;

    public interface ShowListener{
        void onShowChanged(boolean isShow);
    }

    public void setIsShowListener(ShowListener listener){
        showListener=listener;
    }

    /**
     * Passing false makes backdrop taps do nothing, and the buttons then close the dialog from
     * inside the switch.
     */
    public void setCancel(boolean isCancel){
        cancelable=isCancel;
    }
}
