/*
 * Shows a full-screen dimmed overlay on the activity's decor view, with a spinning icon in a
 * bottom panel, and polls the server for a trade's payment status. show() attaches the overlay and
 * starts the spin. It runs the first poll after 1 s and reveals the back/close panel after 30 s.
 * dismiss() sets the dismissed flag, drops every pending handler task and detaches the view. The
 * flag and the single Handler are shared by the network callbacks and dismiss(), so each retry
 * re-checks the flag. setTradeInfo must run before show(), because show() reads allowBack and
 * polling stops at once without a trade UUID.
 */
package com.ixvoro.fstorenew.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.response.PayResp;
import com.ixvoro.fstorenew.util.CommonTools;

import java.util.HashMap;

public class PayLoadingView extends RelativeLayout {
    /**
     * Delay between polls while the status stays 0; failed requests retry after a separate 5000 ms
     * delay instead.
     */
    private final long pollIntervalMs = 3000L;
    private PayLoadingViewListener listener;
    private PayResp tradeInfo;
    private RotateAnimation spinAnimation;
    /**
     * Every delayed task goes through this handler, so dismiss() can cancel them all at once; it
     * runs on the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    /**
     * Set true by dismiss() and false only when the first poll fires; it is checked again in each
     * callback because a response can arrive after dismiss() has cleared the handler.
     */
    private boolean dismissed;

    public PayLoadingView(Context context, PayLoadingViewListener listener) {
        super(context);
        this.listener = listener;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Clickable so touches on the dimmed backdrop are consumed instead of reaching the views
        // underneath.
        setClickable(true);
        // ARGB colour with alpha 0x66 (102/255, about 40%) over black.
        setBackgroundColor(Color.parseColor("#66000000"));

        // Inflated with attachToRoot false so bottom-aligned layout params can be set before
        // addView.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_pay_loading_window, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        rootView.setLayoutParams(layoutParams);

        addView(rootView);
        ButterKnife.bind(this, rootView);
        // Spins the icon about its own centre, one turn per 1000 ms at constant speed, repeating
        // without end; it only runs once show() attaches it to ivPay.
        spinAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(1000);
        spinAnimation.setInterpolator(new LinearInterpolator());
    }

    @BindView(R.id.view_pay_loading_ll_operate)
    LinearLayout llOperate;
    @BindView(R.id.view_pay_loading_iv_paying)
    ImageView ivPay;
    @BindView(R.id.view_pay_loading_tv_back)
    TextView tvBack;
    /**
     * Read by show() to decide whether the back control is visible, so it has no effect until the
     * next show().
     */
    private boolean allowBack;

    @OnClick({R.id.view_pay_loading_tv_back, R.id.view_pay_loading_tv_close})
    public void operate(View view) {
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

    /**
     * The trade's tradeUUID is the only parameter sent by each poll.
     */
    public void setTradeInfo(PayResp tradeInfo, boolean allowBack) {
        this.tradeInfo = tradeInfo;
        this.allowBack = allowBack;
    }

    /**
     * The getParent() check makes a second show() while the view is attached a no-op.
     */
    public synchronized void show() {
        if (getParent() == null) {
            // Only an Activity gives a decor view to attach to; with another context the view
            // stays detached and no poll starts, yet the visibility steps below still run and the
            // 30 s reveal is still posted.
            if (getContext() instanceof Activity) {
                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonTools.getScreenHeight());
                ViewGroup parent = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                parent.addView(this, lp);
                ivPay.setAnimation(spinAnimation);
                spinAnimation.startNow();
                // The first poll waits 1000 ms, and resetting dismissed here lets a view that was
                // dismissed and shown again resume polling.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissed = false;
                        queryPayStatus();
                    }
                }, 1000L);
            }
            // The back/close panel stays hidden for 30000 ms unless dismiss() clears the handler
            // first.
            llOperate.setVisibility(View.GONE);
            if (!allowBack) {
                tvBack.setVisibility(View.GONE);
            } else {
                tvBack.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    llOperate.setVisibility(View.VISIBLE);
                }
            }, 30000L);
        }
    }

    public void dismiss() {
        // The flag is set before the handler is cleared, so a network callback already in flight
        // sees it and schedules nothing.
        dismissed = true;
        // A null token removes every pending task: the first poll, the 30 s reveal and any queued
        // retry.
        handler.removeCallbacksAndMessages(null);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            ivPay.clearAnimation();
            parent.removeView(this);
        }
    }

    // Polls the payment status until it is no longer pending or the view is dismissed.
    private void queryPayStatus() {
        // A missing trade or an empty UUID sends no request, which ends polling.
        if (tradeInfo!=null&&!TextUtils.isEmpty(tradeInfo.tradeUUID)) {
            HashMap params = new HashMap<String, String>();
            params.put("tradeUUID", tradeInfo.tradeUUID);

            HttpRequestManager.getInstance().postRequest(ApiUrls.payRefundRetryUrl, params, PayResp.class, new ResponseCallback<PayResp>() {
                @Override
                public void onSuccess(PayResp response, String message) {
                    if (response != null && !dismissed) {
                        // A status of 0 means still pending and re-polls after 3000 ms; any other
                        // value ends polling through onPaySuccess. A null response ends polling
                        // with no listener call.
                        if (response.payStatus == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!dismissed) {
                                        queryPayStatus();
                                    }
                                }
                            }, pollIntervalMs);
                        } else {
                            if (listener != null) {
                                listener.onPaySuccess(response);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(PayResp response, String message, int errorCode) {
                    // The error code is ignored, and failures keep retrying every 5000 ms until
                    // dismiss().
                    if (!dismissed) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!dismissed) {
                                    queryPayStatus();
                                }
                            }
                        }, 5000);
                    }
                }
            });
        }
    }


    public interface PayLoadingViewListener {

        void onPaySuccess(PayResp paymentInfo);

        void onBack();

        void onClose();
    }
}
