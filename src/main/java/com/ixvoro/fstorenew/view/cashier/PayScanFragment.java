/*
 * Provides the scan-to-pay page: it decodes a payment QR code from the camera, classifies it with
 * detectPayType and sends a payment built from CashierCart through startPay. A response with
 * status 1 or 2 ends the flow at MainActivity. Any other status, and any request failure, opens
 * PayLoadingView. That view later reports a final result, a refund-cancel request or a user close
 * through its listener. PayActivity turns decoding on and off with setScanActive as tabs change,
 * and reads isLoadingShown to block back presses. The cached pay type in LocalCache gates whether
 * decoded codes are used at all.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.android.bscan.core.scan.ScanPreviewCallback;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.MemberPayInfo;
import com.ixvoro.fstorenew.bean.request.PayMethodRequest;
import com.ixvoro.fstorenew.bean.request.PayRequest;
import com.ixvoro.fstorenew.bean.response.PayResp;
import com.ixvoro.fstorenew.bscan.ScanLineLayout;
import com.ixvoro.fstorenew.bscan.ScanPreview;
import com.ixvoro.fstorenew.bscan.ScanSoundPlayer;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.analytics.CashierAnalytics;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.PayLoadingView;
import com.ixvoro.fstorenew.widget.WaitingView;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashMap;

public class PayScanFragment extends NetworkFragment {

    @BindView(R.id.btn_light)
    TextView btnLight;
    @BindView(R.id.ll_light)
    LinearLayout llLight;
    @BindView(R.id.tvTotalAmountTitle)
    TextView tvTotalAmountTitle;
    @BindView(R.id.tv_money_sum)
    TextView tvMoneySum;
    @BindView(R.id.tvRMBSign)
    TextView tvRMBSign;
    @BindView(R.id.viewLine)
    View viewLine;
    @BindView(R.id.tv_money_pay)
    TextView tvMoneyPay;
    @BindView(R.id.scan_preview)
    ScanPreview scanPreview;
    @BindView(R.id.scan_fragment_ll_root)
    RelativeLayout scanFragmentLlRoot;
    @BindView(R.id.tvDiscountTitle)
    TextView tvDiscountTitle;
    @BindView(R.id.tvDiscount)
    TextView tvDiscount;
    @BindView(R.id.llDisCount)
    LinearLayout llDisCount;
    @BindView(R.id.scanlineLayout)
    ScanLineLayout scanlineLayout;
    @BindView(R.id.scanlineContainer)
    FrameLayout scanlineContainer;
    /**
     * refundDialog and closeDialog are kept in fields so onPaySuccess can dismiss whichever one is
     * still open when the final result arrives.
     */
    private AlertDialog refundDialog;
    private AlertDialog closeDialog;
    private ScanSoundPlayer soundPlayer;
    private String tradeUuid;
    private WaitingView waitingView;
    private PayLoadingView payLoadingView;
    private static final int PERMISSION_CAMERA = 33;
    /**
     * The last trade response. onBack's cancel request sends its tradeUUID, and startPay's failure
     * path stores a placeholder here that carries only the request's tradeUUID.
     */
    private PayResp payResp;
    private boolean memberPayUsed;
    /**
     * Holds the delayed resumeDecoding. Pending posts are dropped in setScanActive(false) and in onDestroyView,
     * after which the handler is set to null.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scan, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeUuid = bundle.getString("tradeUUID");
        }
        // 扫码采用指定区域扫描
        scanPreview.setCaptureAreaPx(CommonTools.dp2px(40.0F), CommonTools.dp2px(238.0F), CommonTools.dp2px(280.0F), CommonTools.dp2px(280.0F));
        scanPreview.setCallback(scanCallback);
        scanPreview.setNeedPicture(false);
        soundPlayer = new ScanSoundPlayer(getActivity());
        waitingView = new WaitingView(getActivity());
        // tvMoneySum shows the cart's actual amount, while tvMoneyPay shows the member total,
        // which is the amount startPay sends as the payment.
        tvMoneySum.setText(CommonTools.formatMoney(Double.valueOf(CashierCart.getInstance().getActualAmount())));
        tvMoneyPay.setText(CashierCart.getInstance().getMemberTotalText());
        refreshDiscount();
        payLoadingView = new PayLoadingView(getActivity(), new PayLoadingView.PayLoadingViewListener() {
            @Override
            public void onPaySuccess(PayResp payResp) {
                payLoadingView.dismiss();
                if (refundDialog != null) {
                    refundDialog.dismiss();
                }
                if (closeDialog != null) {
                    closeDialog.dismiss();
                }
                // Status 2 is treated as failure and 1 as success; only success clears the cart.
                // For any status, the flow then returns to MainActivity.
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

            @Override
            public void onBack() {
                if (getActivity() != null) {
                    // getActivity() is checked so the cancel dialog is only built while attached.
                    refundDialog = new AlertDialog(getActivity(),
                            "若撤单成功，当前收款将返还给客户",
                            "取消",
                            "确认", new AlertDialog.ButtonListener() {
                        @Override
                        public void onSure() {
                            HashMap<String, String> hashMap = new HashMap<>();
                            // The cancel request uses the tradeUUID of the stored payResp, which
                            // is either the pending response or the placeholder built in
                            // startPay's failure path.
                            hashMap.put("tradeUUID", payResp.tradeUUID);
                            HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.payRefundCancelUrl,
                                    hashMap,
                                    PayResp.class,
                                    new ResponseCallback<PayResp>() {
                                        @Override
                                        public void onSuccess(PayResp resp,
                                                              String message) {
                                            if (isActivityAlive()) {
                                                //先判断是否成功，成功时设置之前选中的会员券无效
                                                if (resp != null) {
                                                    // Status 2 here means the cancel succeeded. Status 1
                                                    // means the payment had already completed, so the
                                                    // cart is cleared as on success. Any other status
                                                    // only shows a toast and leaves the loading view
                                                    // open for another attempt.
                                                    if (resp.payStatus == 2) {
                                                        payLoadingView.dismiss();
                                                        if (memberPayUsed) {
                                                            CashierCart.getInstance().setMemberCodeExpire(true);
                                                        }
                                                        CommonTools.showToast(TextUtils.isEmpty(resp.payMessage) ? "撤单成功" : resp.payMessage);
                                                        ActivityManager.getInstance().backToActivity(MainActivity.class);
                                                    } else if (resp.payStatus == 1) {
                                                        payLoadingView.dismiss();
                                                        CommonTools.showToast(TextUtils.isEmpty(resp.payMessage) ? "收款已完成，不可撤单" : resp.payMessage);
                                                        CashierCart.getInstance().clearCart();
                                                        ActivityManager.getInstance().backToActivity(MainActivity.class);
                                                    } else {
                                                        CommonTools.showToast(TextUtils.isEmpty(resp.payMessage) ? "网络可能存在异常，请重试" : resp.payMessage);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(PayResp payResp, String message, int code) {
                                            if (isActivityAlive()) {
                                                CommonTools.showToast(message);
                                            }
                                        }
                                    }, networkTag);

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    refundDialog.show();
                }
            }

            @Override
            public void onClose() {
                // Closing sends no request to the server: after confirmation, the cart is cleared
                // and the flow returns to MainActivity, leaving the trade to be checked elsewhere.
                closeDialog = new AlertDialog(getActivity(),
                        "关闭后请至流水报表确认是否收款成功，若失败需重新收银",
                        "取消",
                        "确认", new AlertDialog.ButtonListener() {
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
                closeDialog.show();
            }
        });
        CommonTools.requestCameraPermission(this, PERMISSION_CAMERA);
    }

    private ScanPreviewCallback scanCallback = new ScanPreviewCallback() {
        @Override
        public boolean ondecode(Result result, Bitmap bitmap) {
            // Decoded codes are ignored while the cached pay type is "Cash" or empty, which is the
            // state PayActivity sets while the cash page is created or selected.
            if ("Cash".equals(LocalCache.getInstance().getPayType()) || TextUtils.isEmpty(LocalCache.getInstance().getPayType())) {
                return true;
            }
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                soundPlayer.playScan();
                // A code classified as 1 is sent with pay method 7, and one classified as 2 with
                // pay method 6. An unrecognised code shows a hint, and decoding restarts after
                // 1500 ms through the handler, so the cashier can show another code.
                if (detectPayType(result.getText()) == 1) { // 支付宝支付
                    startPay(7, result.getText());
                } else if (detectPayType(result.getText()) == 2) {
                    startPay(6, result.getText());
                } else {
                    CommonTools.showToast("请展示支付宝付款或微信付款二维码~");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanPreview.resumeDecoding();
                        }
                    }, 1500);
                }
                return true;
            }


            return false;
        }
    };

    private boolean scanLightOn;

    /**
     * Classifies a payment code by its length and its two-digit prefix. It returns 2 for exactly
     * 18 characters starting with 10 to 15, and 1 for 16 to 24 characters starting with 25 to 30.
     * For example, "134567890123456789" has 18 characters and starts with 13, so it returns 2.
     * Empty, null or non-matching codes return -1.
     */
    public static int detectPayType(String paycode) {
        int payMode = -1;
        if (!TextUtils.isEmpty(paycode)) {
            if (paycode.length() == 18
                    && (paycode.startsWith("10") || paycode.startsWith("11") || paycode.startsWith("12")
                    || paycode.startsWith("13") || paycode.startsWith("14") || paycode.startsWith("15"))) {
                payMode = 2; // 微信支付
            } else if (paycode.length() >= 16
                    && paycode.length() <= 24
                    && (paycode.startsWith("25") || paycode.startsWith("26") || paycode.startsWith("27")
                    || paycode.startsWith("28") || paycode.startsWith("29") || paycode.startsWith("30"))) {

                payMode = 1; // 支付宝支付
            }
        }
        return payMode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which stops the preview.
        scanPreview.showSurface();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanPreview.hideSurface();
    }


    @OnClick(R.id.btn_light)
    public void onViewClicked() {
        // scanLightOn tracks the flash state, since the label is the only visible cue;
        // setScanActive(false) resets both to off.
        if (scanLightOn) {
            scanPreview.turnOffFlash();
            btnLight.setText("开灯");
            scanLightOn = false;
        } else {
            scanPreview.turnOnFlash();
            btnLight.setText("关灯");
            scanLightOn = true;
        }
    }


    private void refreshDiscount() {
        if (hasDiscount()) {
            llDisCount.setVisibility(View.VISIBLE);
            // The stored multiplier is shown on the tenths scale to one decimal place, e.g. 0.85
            // becomes "8.5", as on the cash page.
            tvDiscountTitle.setText("会员" + CommonTools.multiplyAndRound(CashierCart.getInstance().getMemberDiscount(), 10, 1) + "折");
            tvDiscount.setText("-" + CommonTools.formatMoney(Double.valueOf(CashierCart.getInstance().getDiffAmountText())));
        } else {
            llDisCount.setVisibility(View.GONE);
            tvDiscount.setText("");
        }
    }

    private boolean hasDiscount() {
        // A discount exists only when the cart's difference text parses to a value above zero. For
        // example, "3.50" gives 3.5 and returns true, while "0" or null returns false.
        return CashierCart.getInstance().getDiffAmountText() != null && CommonTools.compare(Double.valueOf(CashierCart.getInstance().getDiffAmountText()), 0.0) > 0;
    }


    public void startPay(int payMethod, String payCode) {
        // waitingView stays up until either callback dismisses it.
        waitingView.show();
        PayRequest payRequest = new PayRequest();
        payRequest.cashierName = LocalCache.getInstance().getLoginInfo().userName;
        // The member id is sent only when it is positive, so a cart with no member leaves
        // coreMemberId unset.
        if (CashierCart.getInstance().getMemberId() > 0) {
            payRequest.coreMemberId = CashierCart.getInstance().getMemberId();
        }
        if (!TextUtils.isEmpty(CashierCart.getInstance().getPointPayCode())) {
            MemberPayInfo memberPayInfo = new MemberPayInfo();
            memberPayInfo.discount = CashierCart.getInstance().getMemberDiscount();
            memberPayInfo.discountAmount = Double.valueOf(CashierCart.getInstance().getDiffAmountText());
            memberPayInfo.memberLevel = CashierCart.getInstance().getMemberLevel();
            payRequest.memberBenefits = memberPayInfo;
        }
        payRequest.skuList = CashierCart.getInstance().buildSkuRequests();
        payRequest.amount = CashierCart.getInstance().getTotalCount();
        payRequest.payMethodList = new ArrayList<>();
        if (CashierCart.getInstance().getPointPayCode() != null) {
            MemberPayInfo memberPayInfo = new MemberPayInfo();
            memberPayInfo.discount = CashierCart.getInstance().getMemberDiscount();
            memberPayInfo.discountAmount = Double.valueOf(CashierCart.getInstance().getDiffAmountText());
            memberPayInfo.memberLevel = CashierCart.getInstance().getMemberLevel();
            payRequest.memberBenefits = memberPayInfo;
        }
        // One payment entry is added only when the member total is above zero. If the total is
        // zero, payMethodList is sent empty and the scanned code is not included.
        if (CommonTools.compare(Double.valueOf(CashierCart.getInstance().getMemberTotalText()), 0.0) > 0) {
            PayMethodRequest payMethodRequest = new PayMethodRequest();
            payMethodRequest.payMethod = payMethod;
            payMethodRequest.payAmount = CashierCart.getInstance().getMemberTotalText();
            payMethodRequest.paymentCode = payCode;
            payRequest.payMethodList.add(payMethodRequest);
        }
        payRequest.primeCost = CashierCart.getInstance().getOriginalAmount();
        // primeCost falls back to the actual amount when the original amount is empty or equals
        // zero. For example, an original amount of "0" with an actual amount of "25.00" sends
        // "25.00".
        if (TextUtils.isEmpty(payRequest.primeCost)
                || CommonTools.compare(Double.valueOf(payRequest.primeCost), 0.0) == 0) {
            payRequest.primeCost = CashierCart.getInstance().getActualAmount();
        }
        payRequest.totalPrice = CashierCart.getInstance().getMemberTotalText();
        payRequest.tradeUUID = tradeUuid;
        payRequest.cashierUUID = LocalCache.getInstance().getLoginInfo().token;
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.payRefundPayUrl, payRequest, PayResp.class, new ResponseCallback<PayResp>() {
            @Override
            public void onSuccess(PayResp resp, String message) {
                if (isActivityAlive()) {

                    waitingView.dismiss();
                    // A null response only restarts decoding, so the cashier can scan the
                    // customer's code again.
                    if (resp == null) {
                        scanPreview.resumeDecoding();
                        return;
                    }
                    payResp = resp;
                    if (resp.payStatus == 2) { // 支付失败
                        CashierAnalytics.trackPaymentFailure(message);
                        if (memberPayUsed) {
                            CashierCart.getInstance().setMemberCodeExpire(true);
                        }
                        CommonTools.showToast(TextUtils.isEmpty(resp.payMessage) ? "支付失败" : resp.payMessage);
                        soundPlayer.playFail();
                        ActivityManager.getInstance().backToActivity(MainActivity.class);
                    } else if (resp.payStatus == 1) {// 支付成功
                        CashierAnalytics.trackPaymentSuccess(payRequest.payMethodList);
                        CommonTools.showToast(TextUtils.isEmpty(resp.payMessage) ? "支付成功" : resp.payMessage);
                        soundPlayer.playSuccess();
                        CashierCart.getInstance().clearCart();
                        ActivityManager.getInstance().backToActivity(MainActivity.class);
                    } else {
                        if (payLoadingView != null && !payLoadingView.isShown()) {
                            if (payLoadingView != null) {
                                payLoadingView.setTradeInfo(resp, true);
                                payLoadingView.show();
                            }

                        }
                    }
                }

            }

            @Override
            public void onFailure(PayResp payResp, String message, int code) {
                if (isActivityAlive()) {
                    CashierAnalytics.trackFailure("收银失败", message, code);
                    waitingView.dismiss();
                    if (!TextUtils.isEmpty(message)) {
                        CommonTools.showToast(message);
                    }
                    // After a transport failure, the outcome of the trade is unknown, so the
                    // loading view opens with a placeholder response holding only this request's
                    // tradeUUID. That lets onBack still send a cancel for the trade.
                    if (payLoadingView != null && !payLoadingView.isShown()) {
                        if (payLoadingView != null) {
                            PayResp tempPayResp = new PayResp();
                            tempPayResp.tradeUUID = payRequest.tradeUUID;
                            PayScanFragment.this.payResp = tempPayResp;
                            payLoadingView.setTradeInfo(tempPayResp, true);
                            payLoadingView.show();
                        }

                    }
                }
            }
        }, networkTag);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSION_CAMERA == requestCode) {
            // Only the first grant result is checked, matching the single camera permission
            // requested in onViewCreated.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 继续扫描
                scanPreview.showSurface();
            } else {
                CommonTools.showToast("请打开相机权限");
            }
        }
    }

    public void setScanActive(boolean active) {
        // PayActivity can call this before the view exists, because the fragment is created in
        // getItem before onCreateView binds scanPreview; in that case the call does nothing.
        if (scanPreview != null) {
            if (active) {
                scanPreview.resumeDecoding();
            } else {
                // Pending delayed resumeDecoding posts are dropped first, so a restart queued by
                // an unrecognised code cannot turn decoding back on after this pause.
                handler.removeCallbacksAndMessages(null);
                scanPreview.pauseDecoding();
                //状态还原
                scanPreview.turnOffFlash();
                btnLight.setText("开灯");
                scanLightOn = false;
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // soundPlayer is created in onViewCreated, so it is closed here along with the view; the
        // handler is emptied so no queued restart runs against the destroyed view.
        soundPlayer.close();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * PayActivity.onBackPressed uses this result to ignore back presses while a payment is still
     * pending.
     */
    public boolean isLoadingShown() {
        return payLoadingView != null && payLoadingView.isShown();
    }
}
