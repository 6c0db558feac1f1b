/*
 * Shows one sales-report record passed in as JSON, loads its line items from the server into a
 * list, and lets the cashier start a refund of that sale. handleExtras parses the reportModel
 * extra and calls showReport. showReport fills the header views, copies cashierTradeId into the
 * shared detailsRequest and then calls loadDetails. Both depend on the views and waitingView set
 * up in onCreate, so onCreate must run first. A tap on the right-hand text uses the record's
 * fields to refuse, ask for confirmation or refund at once, and submitRefund posts the refund and
 * closes the screen through ActivityManager.
 */
package com.ixvoro.fstorenew.view.report;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.request.ReportDetailsRequest;
import com.ixvoro.fstorenew.bean.request.ReportReturnRequest;
import com.ixvoro.fstorenew.bean.response.ReportDetailsItemModel;
import com.ixvoro.fstorenew.bean.response.ReportModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.DateUtils;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.AlertDialog;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.ixvoro.fstorenew.widget.WaitingView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * reportModel is the state shared by the display code and the refund path. It is replaced only
 * when a parse in handleExtras succeeds.
 */
public class ReportDetailsActivity extends BaseActivity {

    /**
     * Reused for every detail load. Its cashierTradeId is overwritten only when the record has a
     * non-empty one, so an empty id keeps the previous value, which is null on a fresh activity.
     */
    private ReportDetailsRequest detailsRequest;

    @BindView(R.id.tv_water_code)
    TextView tvWaterCode;
    @BindView(R.id.tv_sale_money)
    TextView tvSaleMoney;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.library_recyclerview)
    RecyclerView libraryRecyclerview;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_maury)
    TextView tvMaury;
    @BindView(R.id.tvDeduction)
    TextView tvDeduction;

    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.activity_report_etails_tv_right)
    TextView tvRight;

    //真实订单号
    @BindView(R.id.tv_real_code)
    TextView tvRealCode;
    @BindView(R.id.tv_mofen)
    TextView tvMofen;
    @BindView(R.id.tvPromotions)
    TextView tvPromotions;
    @BindView(R.id.llMember)
    LinearLayout llMember;
    @BindView(R.id.tvMemberDiscount)
    TextView tvMemberDiscount;


    /**
     * Created in showReport, so it is null until a record has been shown. The success callback in
     * loadDetails relies on it existing.
     */
    private ReportDetailsAdapter adapter;
    private List<ReportDetailsItemModel> details = new ArrayList<>();
    /**
     * Stays null until handleExtras parses a record. While it is null, a tap on the refund text
     * does nothing.
     */
    private ReportModel reportModel;
    /**
     * Loading indicator shared by loadDetails and submitRefund. Each callback dismisses it only
     * while isActive is true.
     */
    private WaitingView waitingView;

    /**
     * The request lives as long as the activity, so repeated showReport calls update the same
     * instance.
     */
    public ReportDetailsActivity() {
        detailsRequest = new ReportDetailsRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);
        // Binding has to come before any view is touched, including tvRight below.
        ButterKnife.bind(this);

        waitingView = new WaitingView(this);
        // A tap has four outcomes. A record with an original order number only gets an
        // informational dialog. ifRefundStatus "1" asks for confirmation showing the refund
        // amount. Any other non-empty ifRefundStatus refunds without asking. An empty status, or
        // no record at all, does nothing.
        tvRight.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                // A non-empty originalTradeSequenceId marks this record as a refund itself, so
                // another refund is refused and the method returns early. Neither dialog button
                // runs any code here.
                if (reportModel != null && !TextUtils.isEmpty(reportModel.originalTradeSequenceId)) {
                    AlertDialog confirmDialog = new AlertDialog(ReportDetailsActivity.this,
                            "本单已完成退款或在退款中,不可重复退款\n",
                            "",
                            "知道了",
                            new AlertDialog.ButtonListener() {
                                @Override
                                public void onSure() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    confirmDialog.show();
                    return;
                }
                if (reportModel != null && !TextUtils.isEmpty(reportModel.ifRefundStatus)) {
                    if (reportModel.ifRefundStatus.equals("1")) {
                        // The refund amount is salesprice minus memberDiscount (passed through
                        // nullToZero), then minus freePenny when present, each subtraction at
                        // scale 2. For example, salesprice "10.00", memberDiscount 1.50 and
                        // freePenny "0.05" give 8.50 and then 8.45 in the message.
                        Double cutMemberPrice = CommonTools.subtractMoney(CommonTools.parseMoney(reportModel.salesprice), CommonTools.nullToZero(reportModel.memberDiscount), 2);
                        // Starts equal to the member-adjusted price, so a missing freePenny leaves
                        // the amount unchanged.
                        Double returnPrice = cutMemberPrice;
                        if (!TextUtils.isEmpty(reportModel.freePenny)) {
                            returnPrice = CommonTools.subtractMoney(cutMemberPrice, Double.valueOf(reportModel.freePenny), 2);
                        }

                        AlertDialog confirmDialog = new AlertDialog(ReportDetailsActivity.this,
                                "退款后，" + CommonTools.formatMoney(returnPrice) + "元将退还给客户,是否确认退款？\n",
                                "取消",
                                "确定",
                                new AlertDialog.ButtonListener() {
                                    @Override
                                    public void onSure() {
                                        // Only the confirm button submits. Cancel leaves the
                                        // record as it is.
                                        submitRefund();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        confirmDialog.show();
                    } else {
                        // Any non-empty status other than "1" submits at once, with no
                        // confirmation dialog.
                        submitRefund();
                    }
                }
            }

        });
    }

    /**
     * A missing key or an empty string leaves reportModel unchanged and shows nothing. Gson
     * returns null for a JSON null, and that case is skipped in the same way.
     */
    @Override
    public void handleExtras(Bundle extras) {
        if (extras != null) {
            if (extras.containsKey("reportModel")) {
                String report = extras.getString("reportModel");
                if (!TextUtils.isEmpty(report)) {
                    ReportModel model = GsonHelper.getGson().fromJson(report, ReportModel.class);
                    if (model != null) {
                        reportModel = model;
                        showReport();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when reportModel is null. Each call creates a new adapter and sends another
     * detail request.
     */
    public void showReport() {

        if (reportModel != null) {
            // status "1" colours the refund text with color576B95Purple, and any other non-empty
            // status uses colorHint. An empty status keeps the layout's colour, and the tap then
            // does nothing.
            if (!TextUtils.isEmpty(reportModel.ifRefundStatus)) {
                if (reportModel.ifRefundStatus.equals("1")) {
                    tvRight.setTextColor(getResources()
                            .getColor(R.color.color576B95Purple));

                } else {
                    tvRight.setTextColor(getResources().getColor(R.color.colorHint));
                }

            }


            if (!TextUtils.isEmpty(reportModel.cashierTradeId)) {
                detailsRequest.cashierTradeId = reportModel.cashierTradeId;
            }

            // setTextOrDefault receives the raw value, the labelled text and a fallback label, so
            // an empty field still shows its caption.
            CommonTools.setTextOrDefault(reportModel.tradeSequenceId,
                    "流水号：" + reportModel.tradeSequenceId,
                    "流水号：",
                    tvWaterCode);

            // The labelled string is built before the call, so parseMoney and formatDecimal run
            // even when salesprice is empty.
            CommonTools.setTextOrDefault(reportModel.salesprice,
                    "销售额：¥" + CommonTools.formatDecimal(Double.valueOf(CommonTools.parseMoney(reportModel.salesprice)), 2),
                    "销售额：¥0.00",
                    tvSaleMoney);

            // The member block appears only when both promotions and memberDiscount are non-null.
            // Either one being null hides both lines.
            if (reportModel.promotions != null && reportModel.memberDiscount != null) {
                String promotionText = "促销优惠：" + CommonTools.formatYuanOrZero(reportModel.promotions, 2);
                tvPromotions.setText(promotionText);

                String memberDiscountText = "会员折扣：" + CommonTools.formatYuanOrZero(reportModel.memberDiscount, 2);
                tvMemberDiscount.setText(memberDiscountText);
                llMember.setVisibility(View.VISIBLE);
            } else {
                llMember.setVisibility(View.GONE);
            }

            // freePenny and pointDeductAmount show ¥0.00 when empty. Otherwise their strings are
            // parsed with Double.valueOf and formatted to 2 places.
            if (TextUtils.isEmpty(reportModel.freePenny)) {
                tvMofen.setText("整单抹分：¥0.00");
            } else {
                tvMofen.setText("整单抹分：¥" + CommonTools.formatDecimal(Double.valueOf(reportModel.freePenny), 2));
            }

            if (TextUtils.isEmpty(reportModel.pointDeductAmount)) {
                tvDeduction.setText("积分抵扣：¥0.00");
            } else {
                tvDeduction.setText("积分抵扣：¥" + CommonTools.formatDecimal(Double.valueOf(reportModel.pointDeductAmount), 2));
            }


            // There are three display modes. A record with an original order number shows the
            // refund status and that number and hides the refund action. A negative amount from
            // parseCents shows refund success and also hides it. Any other record shows the
            // payment method and offers the refund action.
            if (!TextUtils.isEmpty(reportModel.originalTradeSequenceId)) {
                // ReturnType.valueOf looks up refundStatus by constant name and is evaluated twice
                // here. refundStatus must match a constant name exactly.
                CommonTools.setTextOrDefault(
                        ReportModel.ReturnType.valueOf(reportModel.refundStatus).strName(),
                        "退款状态：" + ReportModel.ReturnType.valueOf(reportModel.refundStatus).strName(),

                        "退款状态：",
                        tvPayType);

                CommonTools.setTextOrDefault(reportModel.originalTradeSequenceId,
                        "原订单号：" + reportModel.originalTradeSequenceId,
                        "原订单号：",
                        tvRealCode);
                tvRealCode.setVisibility(View.VISIBLE);
                tvRight.setVisibility(View.GONE);

            } else {
                if (CommonTools.parseCents(reportModel.amount) < 0) {
                    tvPayType.setText("退款状态：退款成功");
                    tvRealCode.setVisibility(View.GONE);
                    tvRight.setVisibility(View.GONE);
                } else {
                    CommonTools.setTextOrDefault(reportModel.payMethodCN,
                            "支付方式：" + reportModel.payMethodCN,
                            "支付方式：",
                            tvPayType);
                    tvRealCode.setVisibility(View.GONE);
                    tvRight.setVisibility(View.VISIBLE);
                }
            }

            // profit goes through the same parseMoney and 2-place formatting as salesprice.
            CommonTools.setTextOrDefault(reportModel.profit,
                    "毛利额：¥" + CommonTools.formatDecimal(Double.valueOf(CommonTools.parseMoney(reportModel.profit)), 2),
                    "毛利额：¥0.00",
                    tvMaury);
            // tradeTime is formatted with dateMinuteFormat twice: once as the raw value and once
            // inside the label.
            CommonTools.setTextOrDefault(DateUtils.formatMillis(reportModel.tradeTime,
                    DateUtils.dateMinuteFormat),
                    "交易时间：" + DateUtils.formatMillis(reportModel.tradeTime,
                            DateUtils.dateMinuteFormat),
                    "交易时间：",
                    tvDate);

            // The list scrolls vertically, and it gets a fresh adapter each time showReport runs.
            adapter = new ReportDetailsAdapter(this);
            libraryRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            libraryRecyclerview.setAdapter(adapter);

            loadDetails();
        }
    }

    /**
     * Posts detailsRequest to the detail endpoint in list mode and expects ReportDetailsItemModel
     * elements. Each callback does nothing once isActive is false, so a closed screen is left
     * untouched.
     */
    public void loadDetails() {
        waitingView.show();
        HttpRequestManager.getInstance().postRequest(ApiUrls.cashierReportDetailUrl,
                detailsRequest,
                ReportDetailsItemModel.class,
                new ResponseCallback<List<ReportDetailsItemModel>>() {
                    @Override
                    public void onSuccess(List<ReportDetailsItemModel> data, String message) {
                        if (isActive()) {
                            waitingView.dismiss();
                            // A null or empty response leaves the adapter as it is, so a first
                            // load then shows no rows.
                            if (!CommonTools.isListEmpty(data)) {
                                adapter.setItems(data);
                            }

                        }
                    }

                    @Override
                    public void onFailure(List<ReportDetailsItemModel> data, String message, int errorCode) {
                        if (isActive()) {
                            waitingView.dismiss();
                            // On failure the server message is shown as a toast and the list is
                            // left unchanged.
                            CommonTools.showToast(message);
                        }
                    }
                }.setListMode(true),
                className);
    }

    /**
     * The back arrow and the system back key both close the screen through
     * ActivityManager.finishLast.
     */
    @OnClick({R.id.ll_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                ActivityManager.getInstance().finishLast();
                break;

        }
    }

    /**
     * Sends one refund for the current record. uuid, tradeTime and tradeType come from
     * reportModel, and cashierUUID comes from the login token. refundUUID is a new random UUID on
     * each call, so two submissions carry different ids.
     */
    private void submitRefund() {
        if (reportModel != null) {
            ReportReturnRequest request = new ReportReturnRequest();
            request.uuid = reportModel.uuid;
            request.cashierUUID = LocalCache.getInstance().getLoginInfo().token;
            request.refundUUID = UUID.randomUUID().toString();
            request.tradeTime = reportModel.tradeTime;
            request.tradeType = reportModel.tradeType;
            waitingView.show();
            //发起退款
            HttpRequestManager.getInstance().postRequest(ApiUrls.originRefundUrl, request, null, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data, String message) {

                    if (isActive()) {
                        waitingView.dismiss();
                        // After a success, an empty message shows a toast and closes the screen. A
                        // non-empty message is shown in a dialog, and the screen closes only when
                        // its sure button is pressed.
                        if (TextUtils.isEmpty(message)) {
                            CommonTools.showToast("退款成功");
                            ActivityManager.getInstance().finishLast();
                        } else {
                            AlertDialog confirmDialog = new AlertDialog(ReportDetailsActivity.this,
                                    message,
                                    "",
                                    "知道了", new AlertDialog.ButtonListener() {
                                @Override
                                public void onSure() {
                                    ActivityManager.getInstance().finishLast();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            confirmDialog.show();
                        }


                    }
                }

                @Override
                public void onFailure(String data, String message, int errorCode) {
                    // Failure keeps the screen open and shows a fixed refusal text together with
                    // the server message.
                    if (isActive()) {
                        waitingView.dismiss();
                        AlertDialog confirmDialog = new AlertDialog(ReportDetailsActivity.this,
                                "本单不可退款",
                                message,
                                "",
                                "知道了",
                                new AlertDialog.ButtonListener() {
                                    @Override
                                    public void onSure() {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        confirmDialog.show();
                    }
                }
            }, className);

        }
    }

    /**
     * Replaces the default back handling so the activity closes through ActivityManager, the same
     * way as the back arrow.
     */
    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
    }
}
