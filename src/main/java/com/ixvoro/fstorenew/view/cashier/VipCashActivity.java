/*
 * Finds a store member for the cashier, either by scanning a code with the camera preview or by
 * typing a phone number or member code and pressing check. Both paths post the code as "inputCode"
 * to the member-info endpoint. On success they set bean.deduction and the point pay code from that
 * code, store memberId in CashierCart, send the member as JSON to MainActivity under "memberInfo",
 * and close the screen. Cancel instead sends "clearMember". The camera surface starts only after
 * camera permission is granted under request code 33, and it is hidden in onPause and shown again
 * in onResume.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.android.bscan.core.scan.ScanPreviewCallback;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.response.MemberBean;
import com.ixvoro.fstorenew.bscan.ScanPreview;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.util.analytics.CashierAnalytics;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.ixvoro.fstorenew.widget.WaitingView;
import com.google.zxing.Result;

import java.util.HashMap;

public class VipCashActivity extends BaseActivity {
    @BindView(R.id.activity_vip_et_input)
    EditText etInput;
    @BindView(R.id.activity_vip_cash_scan_preview)
    ScanPreview scanPreview;
    @BindView(R.id.activity_vip_cash_toolbar)
    Toolbar toolbar;
    @BindView(R.id.activity_vip_tv_tip)
    TextView tvTip;
    /**
     * Created in onCreate, shown before each member request and dismissed in both the success and
     * failure callbacks.
     */
    private WaitingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_cash);
        ButterKnife.bind(this);
        Analytics.trackEvent("点击会员收银");
        // The toolbar's back arrow closes the screen through ActivityManager.finishLast, the same
        // call that back press, cancel and a successful lookup use.
        this.toolbar.setNavigationOnClickListener(new ThrottledClickListener(3000L) {
            @Override
            public void onThrottledClick() {
                ActivityManager.getInstance().finishLast();
            }
        });
        this.waitingView = new WaitingView(this);
        // The capture-area values are given in dp and converted to pixels, so the box keeps the
        // same size on screens of any density.
        this.scanPreview.setCaptureAreaPx(CommonTools.dpToPx(40.0f), CommonTools.dpToPx(96.0f), CommonTools.dpToPx(280.0f), CommonTools.dpToPx(280.0f));
        this.scanPreview.setNeedPicture(false);
        this.scanPreview.setCallback(new ScanPreviewCallback() {
            @Override
            public boolean ondecode(final Result result, Bitmap image) {
                if (result == null || TextUtils.isEmpty(result.getText())) {
                    return false;
                }
                // The request runs in the background; returning true below hands the result off
                // while the response is still pending.
                VipCashActivity.this.waitingView.show();
                HashMap params = new HashMap<>();
                params.put("inputCode", result.getText());
                HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.memberInfoUrl, params, MemberBean.class, new ResponseCallback<MemberBean>() {
                    @Override
                    public void onSuccess(MemberBean bean, String message) {
                        // Callbacks do nothing once isActive is false, so a response that arrives
                        // late does not touch the views.
                        if (VipCashActivity.this.isActive()) {
                            Analytics.trackEvent("会员码扫码成功");
                            VipCashActivity.this.waitingView.dismiss();
                            // A successful response with no member starts decoding again right
                            // away, without a toast.
                            if (bean == null) {
                                VipCashActivity.this.scanPreview.resumeDecoding();
                                return;
                            }
                            String input = result.getText();
                            // an 18-digit code starting with '8' enables deduction
                            if (!TextUtils.isEmpty(input) && 18 == input.length() && input.charAt(0) == '8') {
                                // Only the length and the first character are checked, not whether
                                // every character is a digit. An 18-character input starting with
                                // '8' gives deduction 1 and becomes the point pay code; an
                                // 11-character phone number gives -1 and clears the code.
                                bean.deduction = 1;
                                CashierCart.getInstance().setPointPayCode(input);
                            } else {
                                bean.deduction = -1;
                                CashierCart.getInstance().setPointPayCode("");
                            }
                            CashierCart.getInstance().setMemberId(bean.memberId);
                            HashMap<String, Object> mapMember = new HashMap<>();
                            mapMember.put("memberInfo", GsonHelper.getGson().toJson(bean));
                            ActivityManager.getInstance().sendDataToActivity(MainActivity.class, mapMember);
                            // finishLast comes before setMemberCodeExpire(false); the same order
                            // is used in onClick and cancel.
                            ActivityManager.getInstance().finishLast();
                            CashierCart.getInstance().setMemberCodeExpire(false);
                        }
                    }

                    @Override
                    public void onFailure(MemberBean failResponse, String message, int errorCode) {
                        if (VipCashActivity.this.isActive()) {
                            CashierAnalytics.trackFailure("会员码扫码失败", message, errorCode);
                            VipCashActivity.this.waitingView.dismiss();
                            CommonTools.showToast(message);
                            // Decoding restarts one second after the toast instead of at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VipCashActivity.this.scanPreview.resumeDecoding();
                                }
                            }, 1000L);
                        }
                    }
                }, VipCashActivity.this.className);
                return true;
            }
        });
        // When the returned list is empty the surface is started here. Otherwise it waits for
        // onRequestPermissionsResult with the same code 33.
        if (CommonTools.isListEmpty(CommonTools.requestPermissions(this, 33))) {
            this.scanPreview.toggleSurface();
        }
    }

    @Override
    protected boolean shouldHideKeyboardOnTouch() {
        return true;
    }

    @Override
    public void handleExtras(Bundle extras) {
        if (extras != null && extras.containsKey("member")) {
            MemberBean memberBean = GsonHelper.getGson().fromJson(extras.getString("member"), MemberBean.class);
            this.etInput.setText(memberBean.memberName);
            if (!TextUtils.isEmpty(memberBean.memberName)) {
                this.etInput.setSelection(0, memberBean.memberName.length());
            }
        }
    }

    @OnClick({R.id.activity_vip_tv_check})
    public void onClick() {
        // The input is trimmed, so an entry made only of spaces counts as empty.
        final String text = this.etInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            CommonTools.showToast("请输入会员手机号或会员码");
        } else if (CommonTools.containsEmoji(text)) {
            CommonTools.showToast("手机号或会员码不能包含特殊字符");
        } else {
            CashierAnalytics.trackMemberQuery(text);
            this.waitingView.show();
            HashMap params = new HashMap<>();
            params.put("inputCode", text);
            HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.memberInfoUrl, params, MemberBean.class, new ResponseCallback<MemberBean>() {
                @Override
                public void onSuccess(MemberBean bean, String message) {
                    if (VipCashActivity.this.isActive()) {
                        Analytics.trackEvent("会员查询成功");
                        VipCashActivity.this.waitingView.dismiss();
                        // A successful response without a member only dismisses the waiting view;
                        // the screen stays open.
                        if (bean != null) {
                            // The deduction rule applies to the text that was sent, not to the
                            // field's text when the response arrives.
                            String input = text;
                            if (!TextUtils.isEmpty(input) && 18 == input.length() && input.charAt(0) == '8') {
                                bean.deduction = 1;
                                CashierCart.getInstance().setPointPayCode(input);
                            } else {
                                bean.deduction = -1;
                                CashierCart.getInstance().setPointPayCode("");
                            }
                            CashierCart.getInstance().setMemberId(bean.memberId);
                            HashMap<String, Object> mapMember = new HashMap<>();
                            mapMember.put("memberInfo", GsonHelper.getGson().toJson(bean));
                            ActivityManager.getInstance().sendDataToActivity(MainActivity.class, mapMember);
                            ActivityManager.getInstance().finishLast();
                            CashierCart.getInstance().setMemberCodeExpire(false);
                        }
                    }
                }

                @Override
                public void onFailure(MemberBean failResponse, String message, int errorCode) {
                    if (VipCashActivity.this.isActive()) {
                        CashierAnalytics.trackFailure("会员查询失败", message, errorCode);
                        VipCashActivity.this.waitingView.dismiss();
                        // The tip is shown only for error code 209. Any other failure hides it.
                        if (209 == errorCode) {
                            VipCashActivity.this.tvTip.setVisibility(View.VISIBLE);
                        } else {
                            VipCashActivity.this.tvTip.setVisibility(View.GONE);
                        }
                        // The server message is shown for every failure, whether or not the tip is
                        // visible.
                        CommonTools.showToast(message);
                    }
                }
            }, this.className);
        }
    }

    @OnClick({R.id.activity_vip_cash_cancel})
    public void cancel() {
        // Clears the field, tells MainActivity to drop the current member and closes the screen,
        // with no request to the server.
        this.etInput.setText(null);
        HashMap<String, Object> mapClear = new HashMap<>();
        mapClear.put("clearMember", "");
        ActivityManager.getInstance().sendDataToActivity(MainActivity.class, mapClear);
        ActivityManager.getInstance().finishLast();
        CashierCart.getInstance().setMemberCodeExpire(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (33 == requestCode) {
            // An empty result, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.scanPreview.toggleSurface();
            } else {
                CommonTools.showToast("请开启相机权限");
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera surface is hidden whenever the screen leaves the foreground and shown again
        // in onResume.
        this.scanPreview.hideSurface();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.scanPreview.showSurface();
    }
}
