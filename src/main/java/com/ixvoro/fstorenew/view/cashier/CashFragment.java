/*
 * Runs the cash checkout step of the cashier. onViewCreated fills the summary from the CashierCart
 * singleton (actual amount, rounded total, round-off and member discount) and keeps the change
 * label in step with the tendered amount. It also wires the confirm button to build a PayRequest
 * and post it. The server's payStatus drives the outcome: 1 clears the cart and returns to
 * MainActivity, and 2 plays the fail sound and returns. Any other status, or a network failure,
 * hands the trade to PayLoadingView, whose back, close and success callbacks finish the flow. The
 * fields tradeUUID, memberPayUsed and payResp are shared between the submit callbacks and those
 * PayLoadingView callbacks.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.ixvoro.fstorenew.widget.DigitEditText;
import com.ixvoro.fstorenew.widget.PayLoadingView;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cash payment screen of the cashier: takes the tendered amount, shows the change
 * and submits the payment built from CashierCart.
 */
public class CashFragment extends NetworkFragment {

    @BindView(R.id.tvTotalAmountTitle)
    TextView tvTotalAmountTitle;
    @BindView(R.id.tv_money_sum)
    TextView tvMoneySum;
    @BindView(R.id.tvDiscountTitle)
    TextView tvDiscountTitle;
    @BindView(R.id.tvDiscount)
    TextView tvDiscount;
    @BindView(R.id.tvMolinTitle)
    TextView tvMolinTitle;
    @BindView(R.id.tvMolin)
    TextView tvMolin;
    @BindView(R.id.viewLine)
    View viewLine;
    @BindView(R.id.tvRMBSign)
    TextView tvRMBSign;
    @BindView(R.id.tv_money_pay)
    TextView tvMoneyPay;
    @BindView(R.id.edit_money)
    DigitEditText editMoney;
    @BindView(R.id.tv_payback)
    TextView tvPayback;
    @BindView(R.id.tv_sure)
    TextView tvSure;
    @BindView(R.id.cash_fragment_ll_root)
    LinearLayout cashFragmentLlRoot;
    @BindView(R.id.llDiscount)
    LinearLayout llDiscount;
    @BindView(R.id.llMolin)
    LinearLayout llMolin;

    private String tradeUUID;
    /**
     * Set to true only when the member payment code part is added to the request, and never reset
     * in this class. While true, failed or cancelled payments mark the member code expired, and
     * the flag is passed to PayLoadingView.setTradeInfo.
     */
    private boolean memberPayUsed;
    /**
     * Created in onViewCreated and closed in onDestroyView; plays the success or fail sound after
     * a payment result.
     */
    private ScanSoundPlayer soundPlayer;
    /**
     * Shown just before the pay request is posted and dismissed in both of its callbacks.
     */
    private WaitingView waitingView;
    /**
     * Created once per view; shown only while a submitted payment is still pending or its request
     * failed.
     */
    private PayLoadingView payLoadingView;
    private PayResp payResp;

    /**
     * True only when the round-off amount text is present and above zero. Text that is not a
     * number makes Double.valueOf throw.
     */
    private boolean hasMolin() {
        return CashierCart.getInstance().getRoundOffAmountText() != null
                && CommonTools.compareMoney(Double.valueOf(CashierCart.getInstance().getRoundOffAmountText()), 0) > 0;
    }

    /**
     * Same test as hasMolin, applied to the member discount difference. For example, "1.50" gives
     * true and "0.00" gives false; a null text short-circuits to false before parsing.
     */
    private boolean hasDiscount() {
        return CashierCart.getInstance().getDiffAmountText() != null
                && CommonTools.compareMoney(Double.valueOf(CashierCart.getInstance().getDiffAmountText()), 0) > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are bound here so that they are ready for onViewCreated, which reads every bound
        // view.
        View view = inflater.inflate(R.layout.fragment_cash_cashier, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        waitingView = new WaitingView(getActivity());
        soundPlayer = new ScanSoundPlayer(getActivity());

        // Get trade UUID from arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeUUID = bundle.getString("tradeUUID");
        }

        // The top line shows the actual amount, and the amount-to-pay line shows the rounded total
        // that the change and the cash part are computed from.
        tvMoneySum.setText(CommonTools.addYuanPrefix(CashierCart.getInstance().getActualAmount()));
        tvMoneyPay.setText(CashierCart.getInstance().getRoundedTotalText());
        if (hasMolin()) {
            llMolin.setVisibility(View.VISIBLE);
            // The round-off is shown negated with two decimals; for example, a round-off of 0.3
            // shows a minus sign followed by the prefixed "0.30".
            tvMolin.setText("-" + CommonTools.addYuanPrefix(CommonTools.formatDecimal(CashierCart.getInstance().getRoundOffAmount(), 2)));
        } else {
            llMolin.setVisibility(View.GONE);
            // Even when the row is hidden, the text is reset to a zero amount so stale values
            // never remain.
            tvMolin.setText("-" + CommonTools.addYuanPrefix("0.00"));
        }

        if (hasDiscount()) {
            llDiscount.setVisibility(View.VISIBLE);
            // The discount rate is multiplied by 10 and rounded to one decimal for the title. For
            // example, a discount of 0.85 yields 8.5 between the two characters.
            tvDiscountTitle.setText("会员" + CommonTools.multiplyAndRound(CashierCart.getInstance().getMemberDiscount(), 10, 1) + "折");
            tvDiscount.setText("-" + CommonTools.addYuanPrefix(CashierCart.getInstance().getDiffAmountText()));
        } else {
            llDiscount.setVisibility(View.GONE);
            tvDiscount.setText("-" + CommonTools.addYuanPrefix("0.00"));
        }

        // Pre-fills the tendered amount from the cart's zero amount at one decimal. Select-all on
        // focus lets the first keystroke replace it.
        editMoney.setText(CommonTools.formatDecimal(Double.valueOf(CashierCart.getInstance().getZeroAmount()), 1));
        editMoney.setSelectAllOnFocus(true);
        tvPayback.setText(CommonTools.addYuanPrefix("0.0"));

        // Recompute the change whenever the tendered amount is edited
        editMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Change is the tendered amount minus the rounded total at one decimal. With a
                // total of 42.3, tendering 50 gives 7.7 in dark text, while 40 gives -2.3 in red.
                String tendered = editMoney.getText().toString().trim();
                try {
                    double change = CommonTools.subtractMoney(Double.valueOf(tendered), Double.valueOf(CashierCart.getInstance().getRoundedTotalText()), 1);
                    if (CommonTools.compareMoney(change, 0) < 0) {
                        tvPayback.setTextColor(Color.parseColor("#E94746"));
                    } else {
                        tvPayback.setTextColor(Color.parseColor("#333333"));
                    }
                    String formatted = CommonTools.formatDecimal(change, 1);
                    // The minus is stripped and put in front of the prefixed amount, so -2.3
                    // displays as "-" followed by the prefixed "2.3".
                    if (formatted.startsWith("-")) {
                        tvPayback.setText("-" + CommonTools.addYuanPrefix(formatted.replace("-", "")));
                    } else {
                        tvPayback.setText(CommonTools.addYuanPrefix(formatted));
                    }
                } catch (Exception e) {
                    // Empty or non-numeric text makes Double.valueOf throw, which lands here and
                    // resets the change to zero in dark text.
                    tvPayback.setTextColor(Color.parseColor("#333333"));
                    tvPayback.setText(CommonTools.addYuanPrefix("0.0"));
                }
            }
        });
        payLoadingView = new PayLoadingView(getActivity(), new PayLoadingView.PayLoadingViewListener() {
            @Override
            public void onBack() {
                // Asks for confirmation first, warning that a successful cancel returns the
                // payment to the customer. Only on confirm is the cancel request posted for
                // payResp's trade.
                new AlertDialog(getActivity(), "若撤单成功，当前收款将返还给客户", "取消", "确认", new AlertDialog.ButtonListener() {
                    @Override
                    public void onSure() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("tradeUUID", payResp.tradeUUID);
                        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.payRefundCancelUrl, map, PayResp.class, new ResponseCallback<PayResp>() {
                            @Override
                            public void onSuccess(PayResp data, String message) {
                                // Callbacks can arrive after the activity has gone; the check
                                // skips all UI work then.
                                if (!isActivityAlive()) {
                                    return;
                                }
                                if (data != null) {
                                    // Status 2 means cancelled: the member code is marked expired
                                    // if it was used, and the app returns to MainActivity without
                                    // clearing the cart.
                                    if (data.payStatus == 2) {// order cancelled
                                        payLoadingView.dismiss();
                                        if (memberPayUsed) {
                                            CashierCart.getInstance().setMemberCodeExpire(true);
                                        }
                                        CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "撤单成功" : data.payMessage);
                                        ActivityManager.getInstance().backToActivity(MainActivity.class);
                                    } else if (data.payStatus == 1) {// already paid, cannot be cancelled
                                        payLoadingView.dismiss();
                                        CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "收款已完成，不可撤单" : data.payMessage);
                                        CashierCart.getInstance().clearCart();
                                        ActivityManager.getInstance().backToActivity(MainActivity.class);
                                    } else {
                                        // Any other status only shows a toast; the loading view
                                        // stays up so the clerk can try cancelling again. A null
                                        // data does nothing at all.
                                        CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "网络可能存在异常，请重试" : data.payMessage);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(PayResp data, String message, int code) {
                                if (!isActivityAlive()) {
                                    return;
                                }
                                CommonTools.showToast(message);
                            }
                        }, networkTag);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
            }

            @Override
            public void onClose() {
                // Closing abandons tracking the trade without checking its result. After
                // confirmation, the cart is cleared and the app returns to MainActivity.
                new AlertDialog(getActivity(), "关闭后请至流水报表确认是否收款成功，若失败需重新收银", "取消", "确认", new AlertDialog.ButtonListener() {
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
                }).show();
            }

            @Override
            public void onPaySuccess(PayResp resp) {
                // The view is dismissed first. Status 2 expires a used member code and plays the
                // fail sound, and status 1 plays success and clears the cart. Any other status
                // does neither, and every case returns to MainActivity.
                payLoadingView.dismiss();
                if (resp.payStatus == 2) {// payment failed
                    if (memberPayUsed) {
                        CashierCart.getInstance().setMemberCodeExpire(true);
                    }
                    CommonTools.showToast(TextUtils.isEmpty(resp.payMessage) ? "支付失败" : resp.payMessage);
                    soundPlayer.playFail();
                } else if (resp.payStatus == 1) {
                    CommonTools.showToast(TextUtils.isEmpty(resp.payMessage) ? "支付成功" : resp.payMessage);
                    soundPlayer.playSuccess();
                    CashierCart.getInstance().clearCart();
                }
                ActivityManager.getInstance().backToActivity(MainActivity.class);
            }
        });
        tvSure.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                String tendered = editMoney.getText().toString().trim();
                // Empty or non-numeric input is rejected before any parsing, so the Double.valueOf
                // calls below see only numeric text.
                if (TextUtils.isEmpty(tendered) || !CommonTools.isNumeric(tendered)) {
                    CommonTools.showToast("请输入支付金额");
                    return;
                }
                // Underpayment is blocked: tendering 40 against a total of 42.3 is refused, while
                // an exact 42.3 passes.
                if (CommonTools.compareMoney(Double.valueOf(tendered), Double.valueOf(CashierCart.getInstance().getRoundedTotalText())) < 0) {
                    CommonTools.showToast("收款小于实际应付金额");
                    return;
                }
                waitingView.show();
                // Build PayRequest
                PayRequest request = new PayRequest();
                request.cashierName = LocalCache.getInstance().getLoginInfo().userName;

                // The member id is sent only when it is positive; otherwise coreMemberId is left
                // at its default.
                if (CashierCart.getInstance().getMemberId() > 0) {
                    request.coreMemberId = CashierCart.getInstance().getMemberId();
                }
                // Member benefits are attached only when a member payment code is present.
                // discountAmount is parsed from the same text hasDiscount checks.
                if (!TextUtils.isEmpty(CashierCart.getInstance().getPointPayCode())) {
                    MemberPayInfo memberBenefits = new MemberPayInfo();
                    memberBenefits.discount = CashierCart.getInstance().getMemberDiscount();
                    memberBenefits.discountAmount = Double.valueOf(CashierCart.getInstance().getDiffAmountText());
                    memberBenefits.memberLevel = CashierCart.getInstance().getMemberLevel();
                    request.memberBenefits = memberBenefits;
                }
                // amount carries the cart's item count, not a money value.
                request.skuList = CashierCart.getInstance().buildSkuRequests();
                request.amount = CashierCart.getInstance().getTotalCount();
                request.payMethodList = new ArrayList<PayMethodRequest>();

                // part paid with the member payment code
                if (!TextUtils.isEmpty(CashierCart.getInstance().getPointPayCode())
                        && CashierCart.getInstance().getZeroAmount() != null
                        && CommonTools.compareMoney(Double.valueOf(CashierCart.getInstance().getZeroAmount()), 0) > 0) {
                    // Method code 8 carries the zero amount together with the payment code. Adding
                    // this part is the only place memberPayUsed becomes true.
                    PayMethodRequest zero = new PayMethodRequest();
                    zero.payAmount = CashierCart.getInstance().getZeroAmount();
                    zero.payMethod = 8;
                    zero.paymentCode = CashierCart.getInstance().getPointPayCode();
                    request.payMethodList.add(zero);
                    memberPayUsed = true;
                }

                // rounded-off (molin) amount, sent as its own pay method
                if (CashierCart.getInstance().getRoundOffAmount() != null
                        && CommonTools.compareMoney(CashierCart.getInstance().getRoundOffAmount(), 0) > 0) {
                    PayMethodRequest molin = new PayMethodRequest();
                    molin.payAmount = CashierCart.getInstance().getRoundOffAmountText();
                    // Method code 17 carries the round-off text. It is added only when the
                    // round-off is above zero, matching the visibility of the round-off row.
                    molin.payMethod = 17;
                    request.payMethodList.add(molin);
                }

                // cash part
                if (CashierCart.getInstance().getRoundedTotalText() != null
                        && CommonTools.compareMoney(Double.valueOf(CashierCart.getInstance().getRoundedTotalText()), 0) > 0) {
                    // The cash part is the rounded total, not the tendered amount, so the change
                    // shown on screen is never sent. The list order is code part, round-off, then
                    // cash.
                    PayMethodRequest cash = new PayMethodRequest();
                    cash.payMethod = 1;
                    cash.payAmount = CashierCart.getInstance().getRoundedTotalText();
                    request.payMethodList.add(cash);
                }

                // primeCost falls back to the actual amount when the original amount is empty or
                // compares equal to zero. For example, an original amount of "0" sends the actual
                // amount instead.
                request.primeCost = CashierCart.getInstance().getOriginalAmount();
                if (TextUtils.isEmpty(request.primeCost) || CommonTools.compareMoney(Double.valueOf(request.primeCost), 0) == 0) {
                    request.primeCost = CashierCart.getInstance().getActualAmount();
                }
                request.totalPrice = CashierCart.getInstance().getMemberTotalText();
                request.tradeUUID = tradeUUID;
                // The login token doubles as cashierUUID, alongside the user name set above.
                request.cashierUUID = LocalCache.getInstance().getLoginInfo().token;

                HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.payRefundPayUrl, request, PayResp.class, new ResponseCallback<PayResp>() {
                    @Override
                    public void onSuccess(PayResp data, String message) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        waitingView.dismiss();
                        if (data != null) {
                            // The response is stored before branching so that a later onBack can
                            // cancel this trade.
                            payResp = data;
                            if (data.payStatus == 2) {// payment failed
                                // A failed payment is final here: it plays the fail sound and
                                // returns to MainActivity without clearing the cart.
                                CashierAnalytics.trackPaymentFailure(message);
                                if (memberPayUsed) {
                                    CashierCart.getInstance().setMemberCodeExpire(true);
                                }
                                CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "支付失败" : data.payMessage);
                                soundPlayer.playFail();
                                ActivityManager.getInstance().backToActivity(MainActivity.class);
                                return;
                            }
                            // Both branches act the same way; they differ only in the flag passed
                            // to setTradeInfo.
                            if (memberPayUsed) {
                                if (data.payStatus == 1) {// payment succeeded
                                    CashierAnalytics.trackPaymentSuccess(request.payMethodList);
                                    CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "支付成功" : data.payMessage);
                                    soundPlayer.playSuccess();
                                    CashierCart.getInstance().clearCart();
                                    ActivityManager.getInstance().backToActivity(MainActivity.class);
                                } else {// still pending: let PayLoadingView follow up
                                    // The condition reduces to "exists and is not already on
                                    // screen", which keeps a second response from showing the
                                    // loading view twice.
                                    if ((payLoadingView == null || !payLoadingView.isShown()) && payLoadingView != null) {
                                        payLoadingView.setTradeInfo(data, true);
                                        payLoadingView.show();
                                    }
                                }
                            } else {
                                if (data.payStatus == 1) {// payment succeeded
                                    CashierAnalytics.trackPaymentSuccess(request.payMethodList);
                                    CommonTools.showToast(TextUtils.isEmpty(data.payMessage) ? "支付成功" : data.payMessage);
                                    soundPlayer.playSuccess();
                                    CashierCart.getInstance().clearCart();
                                    ActivityManager.getInstance().backToActivity(MainActivity.class);
                                } else {// still pending: let PayLoadingView follow up
                                    if ((payLoadingView == null || !payLoadingView.isShown()) && payLoadingView != null) {
                                        payLoadingView.setTradeInfo(data, false);
                                        payLoadingView.show();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(PayResp data, String message, int code) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        // The failure is logged with the server's message and code before the UI
                        // is updated.
                        CashierAnalytics.trackFailure("收银失败", message, code);
                        waitingView.dismiss();
                        if ((payLoadingView == null || !payLoadingView.isShown()) && payLoadingView != null) {
                            // The server's data is replaced by a fresh PayResp that carries only
                            // the request's tradeUUID. This lets PayLoadingView follow up on the
                            // trade and onBack cancel it. The cart is left untouched.
                            data = new PayResp();
                            data.tradeUUID = request.tradeUUID;
                            payResp = data;
                            payLoadingView.setTradeInfo(data, memberPayUsed);
                            payLoadingView.show();
                        }
                    }
                }, networkTag);

            }
        });
    }

    /**
     * Check if PayLoadingView is currently shown
     */
    public boolean isPayLoadingShown() {
        // Returns false before onViewCreated has created the loading view.
        return payLoadingView != null && payLoadingView.isShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // soundPlayer is null when the view was never created.
        if (soundPlayer != null) {
            soundPlayer.close();
        }
    }
}
