/*
 * Shows a small menu popup at the top right of an anchor's window, with a half-transparent
 * full-screen overlay added beneath it through the WindowManager. showAt toggles: when hidden it
 * adds the overlay and then shows the popup; when shown it dismisses the popup. The overlay is a
 * separate window held in the overlay field and is removed only through hideOverlay, which the
 * overlay's back-key handler also calls. One menu entry opens ReturnActivity and the other clears
 * the CashierCart singleton, and each then dismisses the popup.
 */
package com.ixvoro.fstorenew.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.cashier.CashierCart;
import com.ixvoro.fstorenew.view.cashier.ReturnActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;

/**
 * 悬浮框
 */
public class ActionPopupWindow extends PopupWindow {
    private Activity activity;
    /**
     * Used to add and remove the overlay view; the popup itself is shown through PopupWindow.
     */
    private WindowManager windowManager;
    /**
     * Current overlay view, or null when none is attached; hideOverlay checks this so it does not
     * remove the view twice.
     */
    private View overlay;
    private View popupView;

    public ActionPopupWindow(Activity activity) {
        super();
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popup_window, null);
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(popupView);
        // Fixed width of 100 dp converted to pixels; the height follows the inflated content.
        setWidth(CommonTools.dpToPx(100.0F));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);

        popupView.findViewById(R.id.pop_tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().jumpToActivity(ReturnActivity.class, true, null);
                dismiss();
            }
        });
        popupView.findViewById(R.id.pop_tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashierCart.getInstance().clearCart();
                dismiss();
            }
        });
    }

    private void showOverlay(IBinder token) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;  //设置背景半透明
        // A panel window tied to the anchor's window token, so the overlay sits over that activity
        // window and fills it.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        //使用锚点View所在窗口的token
        params.token = token;
        overlay = new View(activity);
        // Half-transparent black (alpha 0x7f) dims everything behind the popup.
        overlay.setBackgroundColor(0x7f000000);
        overlay.setFitsSystemWindows(false);
        //设置按键监听 关键代码
        overlay.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideOverlay();
                    result = true;
                }
                return result;
            }
        });
        windowManager.addView(overlay, params);
    }

    public void hideOverlay() {
        if (overlay != null) {
            // Removed at once and the field cleared, so a second call does nothing.
            windowManager.removeViewImmediate(overlay);
            overlay = null;
        }
    }

    public void showAt(View view) {
        if (!isShowing()) {
            // The overlay is added first, so the popup, added afterwards over the same token,
            // stacks above the dim layer.
            showOverlay(view.getWindowToken());
            //显示在右上角
            showAtLocation(view, Gravity.TOP | Gravity.RIGHT, CommonTools.dpToPx(10.0F), CommonTools.dpToPx(81.0F));
        } else {
            // A call while showing closes the popup; the overlay stays until hideOverlay runs.
            dismiss();
        }
    }
}
