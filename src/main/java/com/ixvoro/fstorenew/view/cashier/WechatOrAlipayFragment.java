/*
 * Shows the cart's totals and member discount, and when the Alipay or WeChat button is tapped it
 * builds one pay request from CashierCart and posts it. The reply decides what happens next. A
 * final status clears the cart or marks the member code expired, then returns to MainActivity. Any
 * other status, or a network failure, opens PayLoadingView for the pending trade. That view's
 * callbacks let the cashier cancel the trade through the cancel endpoint, close it and start
 * again, or receive the final result. The fields payResp and memberPayUsed are set in startPayment
 * and read by those later callbacks, so they only hold meaning once a payment has been started.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.MemberPayInfo;
import com.ixvoro.fstorenew.bean.request.PayMethodRequest;
import com.ixvoro.fstorenew.bean.request.PayRequest;
import com.ixvoro.fstorenew.bean.response.PayResp;
import com.ixvoro.fstorenew.bscan.ScanSoundPlayer;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.analytics.CashierAnalytics;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.PayLoadingView;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 转账页面
 */
public class WechatOrAlipayFragment extends NetworkFragment {
    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it, and after
     * that every bound view field is null.
     */
    Unbinder unbinder;

    @BindView(R.id.tvTotalAmountTitle)
    TextView tvTotalAmountTitle;
    @BindView(R.id.tv_money_sum)
    TextView tvMoneySum;
    @BindView(R.id.tvDiscountTitle)
    TextView tvDiscountTitle;
    @BindView(R.id.tvDiscount)
    TextView tvDiscount;
    @BindView(R.id.llDisCount)
    LinearLayout llDisCount;
    @BindView(R.id.viewLine)
    View viewLine;
    @BindView(R.id.tvRMBSign)
    TextView tvRMBSign;
    @BindView(R.id.tv_money_pay)
    TextView tvMoneyPay;
    @BindView(R.id.tv_alipay)
    TextView tvAlipay;
    @BindView(R.id.tv_wechat)
    TextView tvWechat;
    @BindView(R.id.transfer_fragment_ll_root)
    LinearLayout transferFragmentLlRoot;

    /**
     * Spinner shown while a pay request is in flight; either callback dismisses it, unless the
     * activity is gone by the time the reply arrives.
     */
    private WaitingView waitingView;
    /**
     * Dialog for a pay result that is not yet final; it is created in onViewCreated, so the pay
     * callbacks check it for null before use.
     */
    private PayLoadingView payLoadingView;
    private ScanSoundPlayer soundPlayer;
    /**
     * Trade id read from the arguments under the key tradeUUID; it stays null when no arguments
     * were given, and is sent with every pay request.
     */
    private String tradeUUID;
    /**
     * Last non-null pay response, stored before its status is checked, so a later cancel targets
     * the trade UUID the server returned.
     */
    private PayResp payResp;
    /**
     * Set when a request adds the member pay entry; nothing in this class resets it, so it stays
     * true for later attempts on the same fragment.
     */
    private boolean memberPayUsed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer, container, false);
        // Binds the annotated fields to this inflated layout; the returned Unbinder is kept so
        // onDestroyView can release it.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        waitingView = new WaitingView(getActivity());
        soundPlayer = new ScanSoundPlayer(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeUUID = bundle.getString("tradeUUID");
        }

        // The top line shows the cart's actual amount with the yuan prefix; the pay line shows the
        // member total text, which is the amount startPayment charges through the chosen method.
        tvMoneySum.setText(CommonTools.addYuanPrefix(CashierCart.getInstance().getActualAmount()));

        tvMoneyPay.setText(CashierCart.getInstance().getMemberTotalText());
        updateDiscountView();

        // Callbacks from the pending-payment view: back asks to cancel the trade, close abandons
        // it, and onPaySuccess handles a final result.
        payLoadingView = new PayLoadingView(getActivity(), new PayLoadingView.PayLoadingViewListener() {
            @Override
            public void onBack() {
                // Cancelling needs confirmation first; only the confirm button sends the cancel
                // request, and the cancel button does nothing.
                AlertDialog alertDialog = new AlertDialog(getActivity(), "若撤单成功，当前收款将返还给客户", "取消", "确认", new AlertDialog.ButtonListener() {
                    @Override
                    public void onSure() {

                        Map<String, Object> parameters = new HashMap<>();

                        // payResp holds the last pay response that came back with data, and its
                        // trade UUID names the trade to cancel. Without one, the trade UUID from
                        // the arguments is used.
                        parameters.put("tradeUUID",payResp != null ? payResp.tradeUUID : tradeUUID);
                        // Posts only the trade UUID to the cancel endpoint and reads the reply as
                        // a PayResp; a null reply is ignored and the loading view stays open.
                        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.payRefundCancelUrl, parameters, PayResp.class, new ResponseCallback<PayResp>() {
                            @Override
                            public void onSuccess(PayResp data, String msg) {
                                // The reply can arrive after the screen has gone, in which case
                                // nothing is touched.
                                if (!isActivityAlive()) {
                                    return;
                                }
                                if (data != null) {

                                    // Status 2 ends the trade as cancelled: the loading view
                                    // closes, a member code used in this payment is flagged
                                    // expired, and the app returns to MainActivity with the cart
                                    // kept.
                                    if (data.payStatus == 2) {
                                        payLoadingView.dismiss();
                                        if (memberPayUsed) {
                                            CashierCart.getInstance().setMemberCodeExpire(true);
                                        }
                                        CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "撤单成功" : data.payMessage);

                                        ActivityManager.getInstance().backToActivity(MainActivity.class);

                                    } else if (data.payStatus == 1) {

                                        // Status 1 means the payment already went through, so the
                                        // cart is cleared before leaving, just as on a normal
                                        // success.
                                        payLoadingView.dismiss();
                                        CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "收款已完成，不可撤单" : data.payMessage);

                                        CashierCart.getInstance().clearCart();
                                        ActivityManager.getInstance().backToActivity(MainActivity.class);

                                    }else{
                                        // Any other status leaves the loading view open, so the
                                        // cashier can try to cancel again or close it.
                                        CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "网络可能存在异常，请重试" : data.payMessage);

                                    }

                                }
                            }

                            @Override
                            public void onFailure(PayResp data, String msg, int errCode) {
                                if (isActivityAlive()) {
                                    CommonTools.showToast(msg);
                                }
                            }
                        },networkTag);

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                alertDialog.show();
            }

            @Override
            public void onClose() {
                // Closing also needs confirmation; on confirm the trade is dropped locally without
                // any request, the cart is cleared and the app returns to MainActivity.
                AlertDialog alertDialog = new AlertDialog(getActivity(), "关闭后请至流水报表确认是否收款成功，若失败需重新收银", "取消", "确认", new AlertDialog.ButtonListener() {
                    @Override
                    public void onSure() {
                        CashierAnalytics.trackPaymentCancel();
                        payLoadingView.dismiss();
                        CashierCart.getInstance().clearCart();
                        ActivityManager.getInstance().backToActivity(MainActivity.class);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                alertDialog.show();
            }

            @Override
            public void onPaySuccess(PayResp payResp) {
                // Always leaves for MainActivity. Only status 1 clears the cart; status 2 keeps
                // the cart and flags a member code used in this payment as expired.
                payLoadingView.dismiss();
                if (payResp.payStatus == 2) {
                    if (memberPayUsed) {
                        CashierCart.getInstance().setMemberCodeExpire(true);
                    }
                    CommonTools.showToast(TextUtils.isEmpty(payResp.payMessage) ? "支付失败" : payResp.payMessage);
                    soundPlayer.playFail();
                } else if (payResp.payStatus == 1) {
                    CommonTools.showToast(TextUtils.isEmpty(payResp.payMessage) ? "支付成功" : payResp.payMessage);
                    soundPlayer.playSuccess();
                    CashierCart.getInstance().clearCart();
                }
                ActivityManager.getInstance().backToActivity(MainActivity.class);
            }
        });


        // The Alipay button starts a payment with method code 3 and the WeChat button with method
        // code 5.
        tvAlipay.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                startPayment(3);
            }
        });

        tvWechat.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                startPayment(5);
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // soundPlayer is null if onViewCreated never ran, hence the check; unbind then clears
        // every bound view field.
        if (soundPlayer != null)
            soundPlayer.close();
        unbinder.unbind();
    }

    /**
     * Shows the discount row only when the cart's difference amount is above zero; otherwise it
     * hides the row and sets the amount to minus zero yuan.
     */
    private void updateDiscountView() {
        if (hasMemberDiscount()) {
            llDisCount.setVisibility(View.VISIBLE);
            // The title passes the member discount to multiplyAndRound with 10 and 1, and the
            // amount line puts a minus sign before the cart's difference text.
            tvDiscountTitle.setText("会员" + CommonTools.multiplyAndRound(CashierCart.getInstance().getMemberDiscount(), 10, 1) + "折");
            tvDiscount.setText("-" + CommonTools.addYuanPrefix(CashierCart.getInstance().getDiffAmountText()));
        } else {
            llDisCount.setVisibility(View.GONE);
            tvDiscount.setText("-" + CommonTools.addYuanPrefix("0.00"));
        }
    }

    private boolean hasMemberDiscount() {
        // A null difference text short-circuits before parsing, so this returns false instead of
        // parsing null.
        return CashierCart.getInstance().getDiffAmountText() != null && CommonTools.compareMoney(Double.valueOf(CashierCart.getInstance().getDiffAmountText()), 0) > 0;
    }


    /**
     * Builds the pay request from the cart and posts it; the reply either settles the sale or
     * hands the trade to payLoadingView.
     */
    public void startPayment(int payMethod) {
        waitingView.show();
        final PayRequest payRequest = new PayRequest();
        // The cashier name here, and the cashierUUID below, both come from the cached login info.
        payRequest.cashierName = LocalCache.getInstance().getLoginInfo().userName;
        // A member id of zero or less is left out of the request.
        if (CashierCart.getInstance().getMemberId() > 0) {
            payRequest.coreMemberId = CashierCart.getInstance().getMemberId();
        }
        // A non-empty point pay code attaches the member's discount, discount amount and level as
        // member benefits.
        if (!TextUtils.isEmpty(CashierCart.getInstance().getPointPayCode())) {
            MemberPayInfo memberPayInfo = new MemberPayInfo();
            memberPayInfo.discount = CashierCart.getInstance().getMemberDiscount();
            memberPayInfo.discountAmount = Double.valueOf(CashierCart.getInstance().getDiffAmountText());
            memberPayInfo.memberLevel = CashierCart.getInstance().getMemberLevel();
            payRequest.memberBenefits = memberPayInfo;
        }

        payRequest.skuList = CashierCart.getInstance().buildSkuRequests();
        payRequest.amount = CashierCart.getInstance().getTotalCount();
        // The method list holds at most two entries, with the member entry first. With a point pay
        // code, a zero amount of 5.00 and a member total of 20.00, it gets code 8 for 5.00, then
        // the chosen method for 20.00. With no code and a member total of 0, it stays empty.
        payRequest.payMethodList = new ArrayList<>();
        if (!TextUtils.isEmpty(CashierCart.getInstance().getPointPayCode()) && CommonTools.compareMoney(Double.valueOf(CashierCart.getInstance().getZeroAmount()), 0) > 0) {
            PayMethodRequest payMethodRequest = new PayMethodRequest();
            payMethodRequest.payAmount = CashierCart.getInstance().getZeroAmount();
            payMethodRequest.payMethod = 8;
            payMethodRequest.paymentCode = CashierCart.getInstance().getPointPayCode();
            payRequest.payMethodList.add(payMethodRequest);
            // Records that this attempt includes the member entry, which changes how the statuses
            // below and the loading view's callbacks behave.
            memberPayUsed = true;
        }
        if (CommonTools.compareMoney(Double.valueOf(CashierCart.getInstance().getMemberTotalText()), 0) > 0) {
            PayMethodRequest payMethodRequest = new PayMethodRequest();
            payMethodRequest.payMethod = payMethod;
            payMethodRequest.payAmount = CashierCart.getInstance().getMemberTotalText();
            payRequest.payMethodList.add(payMethodRequest);
        }
        // If the original amount is empty or parses to zero, the actual amount is sent as the
        // prime cost instead; for example, an original of 0.00 and an actual of 18.50 sends 18.50.
        payRequest.primeCost = CashierCart.getInstance().getOriginalAmount();
        if (TextUtils.isEmpty(payRequest.primeCost) || CommonTools.compareMoney(Double.valueOf(payRequest.primeCost), 0) == 0) {
            payRequest.primeCost = CashierCart.getInstance().getActualAmount();
        }
        payRequest.totalPrice = CashierCart.getInstance().getMemberTotalText();
        payRequest.tradeUUID = tradeUUID;
        payRequest.cashierUUID = LocalCache.getInstance().getLoginInfo().token;


        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.payRefundPayUrl, payRequest, PayResp.class, new ResponseCallback<PayResp>() {
            @Override
            public void onSuccess(PayResp data, String msg) {
                if (!isActivityAlive())
                    return;
                waitingView.dismiss();
                if (data != null) {
                    payResp = data;
                    // Status 2 counts as a failure whichever methods were used: a used member code
                    // is flagged expired, the fail sound plays, and the app leaves with the cart
                    // kept.
                    if (data.payStatus == 2) {
                        CashierAnalytics.trackPaymentFailure(msg);
                        if (memberPayUsed) {
                            CashierCart.getInstance().setMemberCodeExpire(true);
                        }
                        CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "支付失败" : data.payMessage);
                        soundPlayer.playFail();

                        ActivityManager.getInstance().backToActivity(MainActivity.class);

                    } else if (memberPayUsed) {
                        // With the member entry present, status 1 completes the sale; any other
                        // status opens the loading view in member mode.
                        if (data.payStatus == 1) {
                            //使用会员支付时，确认支付，则视为收银完成
                            CashierAnalytics.trackPaymentSuccess(payRequest.payMethodList);
                            CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "支付成功" : data.payMessage);
                            soundPlayer.playSuccess();
                            CashierCart.getInstance().clearCart();
                            ActivityManager.getInstance().backToActivity(MainActivity.class);
                        } else {
                            // The loading view is filled and shown only when it is not already
                            // visible, so a second reply does not reset a view that is already
                            // open.
                            if (payLoadingView == null || !payLoadingView.isShown()) {
                                if (payLoadingView == null) {
                                    return;
                                }
                                payLoadingView.setTradeInfo(data, true);
                                payLoadingView.show();
                            }
                        }

                    } else {
                        // Without the member entry the same split applies, but the loading view
                        // opens in non-member mode.
                        if (data.payStatus == 1) {
                            CashierAnalytics.trackPaymentSuccess(payRequest.payMethodList);
                            //支付成功~~~
                            CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "支付成功" : data.payMessage);
                            soundPlayer.playSuccess();
                            CashierCart.getInstance().clearCart();

                            ActivityManager.getInstance().backToActivity(MainActivity.class);
                        }else{
                            if (payLoadingView == null || !payLoadingView.isShown()) {
                                if (payLoadingView == null) {
                                    return;
                                }
                                payLoadingView.setTradeInfo(data, false);
                                payLoadingView.show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(PayResp data, String msg, int errCode) {
                if (!isActivityAlive())
                    return;
                // A transport failure leaves the outcome unknown, so the loading view opens with
                // an empty response that carries only the request's trade UUID, letting the
                // cashier cancel or close it.
                CashierAnalytics.trackFailure("收银失败", msg, errCode);
                waitingView.dismiss();
                if (payLoadingView == null || !payLoadingView.isShown()) {
                    if (payLoadingView == null) {
                        return;
                    }
                    PayResp payResp1 = new PayResp();
                    payResp1.tradeUUID = payRequest.tradeUUID;
                    payLoadingView.setTradeInfo(payResp1, memberPayUsed);
                    payLoadingView.show();
                }
            }
        }, networkTag);
    }

    /**
     * Lets the host check whether a pending payment is on screen; it returns false before
     * onViewCreated has run.
     */
    public boolean isPayLoadingShown() {
        return payLoadingView != null
                && payLoadingView.isShown();
    }
}
