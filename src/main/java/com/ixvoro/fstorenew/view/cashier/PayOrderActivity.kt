/*
 * Pays a cart order with a scanned payment code. It builds a PayRequest from CashierCart's amounts
 * and member data plus the trade id and code from the extras, and posts it. The reply's payStatus
 * decides what happens next: 1 clears the cart and returns to MainActivity, and 2 plays the fail
 * sound and returns. Any other status, or a request failure, opens PayLoadingView with the trade
 * info. That view's callbacks then either revoke the trade through the refund-cancel request,
 * close without a result, or report the final status. The payResponse field links the two stages:
 * startPay stores it, and onBack reads its tradeUUID.
 */
package com.ixvoro.fstorenew.view.cashier

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.MemberPayInfo
import com.ixvoro.fstorenew.bean.request.PayMethodRequest
import com.ixvoro.fstorenew.bean.request.PayRequest
import com.ixvoro.fstorenew.bean.response.PayResp
import com.ixvoro.fstorenew.bscan.ScanSoundPlayer
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.analytics.CashierAnalytics
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.MainActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.CommonActivity
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.PayLoadingView

/**
 * Screen for paying an order by scanned code; the cart amounts come from CashierCart, and a
 * payment with no final status is followed through the PayLoadingView.
 */
class PayOrderActivity : CommonActivity() {
    /**
     * Created in initLoadingView during onCreate, so it exists before any startPay can show it.
     */
    private var payLoadingView: PayLoadingView? = null
    private var payResponse: PayResp? = null
    /**
     * When true, a failed or revoked payment marks the cart's member code as expired so it is not
     * reused.
     */
    private var memberPayUsed = false
    /**
     * Sent as the request's tradeUUID and copied into the response built on request failure.
     */
    private var tradeUuid: String? = null
    /**
     * Classified by PayScanFragment.detectPayType on confirm, then sent as the paymentCode of the
     * single pay method.
     */
    private var payCode: String? = null
    private var soundPlayer: ScanSoundPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_order)
        initViews()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player created in initViews.
        soundPlayer?.close()
    }

    /**
     * Each key is read only when present, so a missing key leaves the field at its earlier value
     * (null on first use).
     */
    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        if (extras != null) {
            if (extras.containsKey("TradeUuid")) {
                tradeUuid = extras.getString("TradeUuid")
            }
            if (extras.containsKey("PayCode")) {
                payCode = extras.getString("PayCode")
            }
        }
    }

    fun initViews() {
        // With the tag set here, the confirm handler reaches its else branch and starts a scan
        // payment.
        SPConfig.getInstance().payPageTag = "ONLINE_PAY"
        // The sum shows the cart's actual amount, while the amount to pay shows the member total,
        // which is also the figure posted as payAmount and totalPrice.
        findViewById<TextView>(R.id.tvMoneySum).text = CommonTools.addYuanPrefix(CashierCart.getInstance().actualAmount)
        findViewById<TextView>(R.id.tvMoneyPay).text = CashierCart.getInstance().memberTotalText
        updateDiscountView()
        initLoadingView()
        soundPlayer = ScanSoundPlayer(this)
    }

    fun initListener() {
        // The two blank branches do nothing. For the online tag, a detectPayType result of 1 pays
        // with method 7 and a result of 2 with method 6, and any other result only asks for a
        // payment code.
        findViewById<TextView>(R.id.btnConfirm).setOnClickAction {
            when {
                "Cash" == SPConfig.getInstance().payPageTag -> {

                }

                TextUtils.isEmpty(SPConfig.getInstance().payPageTag) -> {

                }

                else -> {
                    when (PayScanFragment.detectPayType(payCode)) {
                        1 -> {
                            startPay(7, payCode!!)
                        }

                        2 -> {
                            startPay(6, payCode!!)
                        }
                        else -> {
                            CommonTools.showToast("请展示支付宝付款或微信付款二维码~")
                        }
                    }
                }
            }
        }
        findViewById<TextView>(R.id.btnBack).setOnClickAction {
            ActivityManager.getInstance().finishLast()
        }
        // Uses the shared listener, which does the same as btnBack: it finishes the last activity.
        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener(ToolbarBackListener)
    }


    /**
     * A null diffAmountText counts as no discount, and a non-null text must parse as a number. For
     * example, "3.50" compares above 0.0 and gives true, while "0" gives false.
     */
    private fun hasDiscount(): Boolean {
        val text = CashierCart.getInstance().diffAmountText
        return text?.toDouble()?.let {
                CommonTools.compareMoney(
                    it,
                    0.0
                ) > 0
            }?:false
    }

    private fun updateDiscountView() {
        if (hasDiscount()) {
            findViewById<LinearLayout>(R.id.llDisCount).visibility = View.VISIBLE
            // The title is built from memberDiscount through multiplyAndRound with factor 10.0 and
            // scale 1. memberDiscount must be non-null whenever a discount exists.
            findViewById<TextView>(R.id.tvDiscountTitle).text =
                "会员" + (CommonTools.multiplyAndRound(
                    CashierCart.getInstance().memberDiscount!!,
                    10.0,
                    1
                )) + "折"
            findViewById<TextView>(R.id.tvDiscount).text =
                "-" + CommonTools.addYuanPrefix(CashierCart.getInstance().diffAmountText)
        } else {
            // Hides the row and blanks the amount so no stale discount stays on screen.
            findViewById<LinearLayout>(R.id.llDisCount).visibility = View.GONE
            findViewById<TextView>(R.id.tvDiscount).text = ""
        }
    }

    private fun initLoadingView() {
        payLoadingView = PayLoadingView(this, object : PayLoadingView.PayLoadingViewListener {
            override fun onBack() {
                // Asks for confirmation, then posts the refund-cancel request for the trade id
                // held in payResponse.
                AlertDialog(
                    this@PayOrderActivity,
                    "若撤单成功，当前收款将返还给客户",
                    "取消",
                    "确认",
                    object : AlertDialog.ButtonListener {
                        override fun onSure() {
                            val params = HashMap<String, String>()
                            params["tradeUUID"] = payResponse!!.tradeUUID
                            HttpRequestManager.getInstance().postRequestWithTag(
                                ApiUrls.payRefundCancelUrl,
                                params,
                                PayResp::class.java,
                                object : com.ixvoro.fstorenew.api.ResponseCallback<PayResp>() {
                                    override fun onSuccess(
                                        model: PayResp?,
                                        serverMsg: String
                                    ) {
                                        // isActive keeps a late reply from touching a finished
                                        // screen. Status 2 means the revoke went through and the
                                        // cart is kept. Status 1 means the payment already
                                        // completed, so the cart is cleared. Any other status
                                        // leaves the loading view open so the cashier can try
                                        // again.
                                        if (isActive && model != null) {
                                            if (model.payStatus == 2) {
                                                payLoadingView!!.dismiss()
                                                if (memberPayUsed) {
                                                    CashierCart.getInstance().isMemberCodeExpire = true
                                                }
                                                CommonTools.showToast(if (TextUtils.isEmpty(model.payMessage)) "撤单成功" else model.payMessage)
                                                ActivityManager.getInstance()
                                                    .backToActivity(MainActivity::class.java)
                                            } else if (model.payStatus == 1) {
                                                payLoadingView!!.dismiss()
                                                CommonTools.showToast(
                                                    if (TextUtils.isEmpty(model.payMessage)) "收款已完成，不可撤单" else model.payMessage
                                                )
                                                CashierCart.getInstance().clearCart()
                                                ActivityManager.getInstance()
                                                    .backToActivity(MainActivity::class.java)
                                            } else {
                                                CommonTools.showToast(
                                                    if (TextUtils.isEmpty(model.payMessage)) "网络可能存在异常，请重试" else model.payMessage
                                                )
                                            }
                                        }
                                    }

                                    override fun onFailure(
                                        model: PayResp?,
                                        serverMsg: String,
                                        errorCode: Int
                                    ) {
                                        if (isActive) {
                                            CommonTools.showToast(serverMsg)
                                        }
                                    }
                                },
                                className
                            )
                        }

                        override fun onCancel() {
                        }
                    }).show()
            }

            override fun onClose() {
                // Leaves without a known result: the cart is still cleared, and the dialog tells
                // the cashier to check the flow report and charge again if the payment failed.
                AlertDialog(
                    this@PayOrderActivity,
                    "关闭后请至流水报表确认是否收款成功，若失败需重新收银",
                    "取消",
                    "确认",
                    object : AlertDialog.ButtonListener {
                        override fun onSure() {
                            CashierAnalytics.trackPaymentCancel()
                            payLoadingView!!.dismiss()
                            CashierCart.getInstance().clearCart()
                            ActivityManager.getInstance().backToActivity(MainActivity::class.java)
                        }

                        override fun onCancel() {
                        }

                    }).show()
            }

            // Called with a final result. Status 2 keeps the cart and status 1 clears it. Any
            // other status only dismisses the view. All cases return to MainActivity.
            override fun onPaySuccess(model: PayResp) {
                payLoadingView!!.dismiss()
                if (model.payStatus == 2) {
                    if (memberPayUsed) {
                        CashierCart.getInstance().isMemberCodeExpire = true
                    }
                    CommonTools.showToast(if (TextUtils.isEmpty(model.payMessage)) "支付失败" else model.payMessage)
                    soundPlayer?.playFail()
                } else if (model.payStatus == 1) {
                    CommonTools.showToast(if (TextUtils.isEmpty(model.payMessage)) "支付成功" else model.payMessage)
                    soundPlayer?.playSuccess()
                    CashierCart.getInstance().clearCart()
                }
                ActivityManager.getInstance().backToActivity(MainActivity::class.java)
            }
        })
    }


    /**
     * The loading indicator shown here is hidden in both the success and failure callbacks.
     */
    fun startPay(payMethod: Int, paymentCode: String) {
        showLoading()

        val payRequest = PayRequest()
        payRequest.cashierName = SPConfig.getInstance().loginInfo.userName

        val cashierCart = CashierCart.getInstance()
        // 构造提交参数
        if (cashierCart.memberId > 0) {
            payRequest.coreMemberId = cashierCart.memberId
        }

        // The member benefits are attached only with a non-empty point pay code, and
        // diffAmountText must then parse as a number.
        if (!TextUtils.isEmpty(cashierCart.pointPayCode)) {
            val memberPayInfo = MemberPayInfo()
            memberPayInfo.discount = cashierCart.memberDiscount
            memberPayInfo.discountAmount = cashierCart.diffAmountText.toDouble()
            memberPayInfo.memberLevel = cashierCart.memberLevel
            payRequest.memberBenefits = memberPayInfo
        }

        payRequest.skuList = cashierCart.buildSkuRequests()

        payRequest.amount = cashierCart.totalCount

        payRequest.payMethodList = mutableListOf()

        if (cashierCart.pointPayCode != null) {
            val memberPayInfo = MemberPayInfo()
            memberPayInfo.discount = cashierCart.memberDiscount
            memberPayInfo.discountAmount = cashierCart.diffAmountText.toDouble()
            memberPayInfo.memberLevel = cashierCart.memberLevel
            payRequest.memberBenefits = memberPayInfo
        }

        // A single pay method line is added only when the member total is above zero, so a zero
        // total posts an empty payMethodList.
        if (CommonTools.compareMoney(cashierCart.memberTotalText!!.toDouble(), 0.0) > 0) {
            val payMethodRequest = PayMethodRequest()
            payMethodRequest.payMethod = payMethod
            payMethodRequest.payAmount = cashierCart.memberTotalText
            payMethodRequest.paymentCode = paymentCode
            payRequest.payMethodList.add(payMethodRequest)
        }

        // primeCost falls back to the actual amount when originalAmount is empty or compares equal
        // to zero. For example, "0.00" is replaced by actualAmount.
        payRequest.primeCost = cashierCart.originalAmount
        if (!TextUtils.isEmpty(payRequest.primeCost)) {
            if (CommonTools.compareMoney(payRequest.primeCost.toDouble(), 0.0) == 0) {
                payRequest.primeCost = CashierCart.getInstance().actualAmount
            }

        } else {
            payRequest.primeCost = CashierCart.getInstance().actualAmount
        }
        payRequest.totalPrice = CashierCart.getInstance().memberTotalText
        payRequest.tradeUUID = tradeUuid
        // The cashier field carries the login token from SPConfig.
        payRequest.cashierUUID = SPConfig.getInstance().loginInfo.token


        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.payRefundPayUrl, payRequest,
            PayResp::class.java,
            object : ResponseCallback<PayResp>() {
                override fun onSuccess(model: PayResp?, serverMsg: String?) {
                    // Skips all handling if the screen has already gone inactive.
                    if (isActive) {
                        hideLoading()
                        if (model != null) {
                            // Kept so a later revoke from the loading view knows which trade to
                            // cancel.
                            payResponse = model
                            when {
                                model.payStatus == 2 -> { //支付失败
                                    CashierAnalytics.trackPaymentFailure("2")
                                    if (memberPayUsed) {
                                        CashierCart.getInstance().isMemberCodeExpire = true
                                    }
                                    CommonTools.showToast(
                                        if (TextUtils.isEmpty(model.payMessage)) "支付失败" else model.payMessage
                                    )
                                    soundPlayer?.playFail()
                                    ActivityManager.getInstance()
                                        .backToActivity(MainActivity::class.java)
                                }

                                model.payStatus == 1 -> { //支付成功
                                    CashierAnalytics.trackPaymentSuccess(payRequest.payMethodList)
                                    CommonTools.showToast(
                                        if (model.payMessage.isNullOrEmpty()) "支付成功" else model.payMessage
                                    )
                                    soundPlayer?.playSuccess()
                                    CashierCart.getInstance().clearCart()
                                    ActivityManager.getInstance()
                                        .backToActivity(MainActivity::class.java)
                                }

                                else -> {
                                    // A view that is already shown is not reset with new trade
                                    // info, which avoids restarting its follow-up of the same
                                    // trade.
                                    if (payLoadingView != null && payLoadingView!!.isShown) {
                                        return
                                    }
                                    payLoadingView?.setTradeInfo(model, true)
                                    payLoadingView?.show()
                                }
                            }
                        }
                    }
                }

                // With no usable reply, the payment's outcome is unknown, so the loading view
                // opens anyway to follow the trade by its id.
                override fun onFailure(model: PayResp?, serverMsg: String?, errorCode: Int) {
                    if (isActive) {
                        CashierAnalytics.trackFailure("收银失败", serverMsg, errorCode)
                        hideLoading()
                        if (!TextUtils.isEmpty(serverMsg)) {
                            CommonTools.showToast(serverMsg)
                        }
                        if (payLoadingView != null && payLoadingView!!.isShown) {
                            return
                        }
                        val response = PayResp()
                        response.tradeUUID = payRequest.tradeUUID
                        payResponse = response
                        payLoadingView?.setTradeInfo(response, true)
                        payLoadingView?.show()
                    }
                }
            }, className
        )
    }

}
