/*
 * A PopupWindow that uses the same layout ids as PayLoadingView and forwards back/close clicks to
 * an optional listener, recording that a control was pressed. Its views and click handler are
 * wired by PayLoadingWindow_ViewBinding.
 */
package com.ixvoro.fstorenew.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;

public class PayLoadingWindow extends PopupWindow {

    @BindView(R.id.view_pay_loading_ll_operate)
    LinearLayout llOperation;
    @BindView(R.id.view_pay_loading_iv_paying)
    ImageView ivPay;
    private PayLoadingWindowListener listener;
    /**
     * Set by the first back or close click and never reset in this class.
     */
    private boolean operated;


    @OnClick({R.id.view_pay_loading_tv_back, R.id.view_pay_loading_tv_close})
    public void onClick(View view) {
        // Set before dispatch, so it turns true even when no listener is registered.
        operated = true;
        switch (view.getId()) {
            case R.id.view_pay_loading_tv_back:
                if (listener != null) {
                    listener.onBack();
                }
                break;
            case R.id.view_pay_loading_tv_close:
                if (listener != null) {
                    listener.onClose();
                }
                break;
        }
    }

    public void setListener(PayLoadingWindowListener listener) {
        this.listener = listener;
    }

    public interface PayLoadingWindowListener {
        void onBack();

        void onClose();
    }
}
