/*
 * Runs a cashier screen that turns camera scans and typed searches into cart changes, member
 * binding or a payment hand-off. A decoded barcode or a search action goes to querySkuOrMember.
 * The server response goes to showSearchChoice, which picks or asks for member, goods or payment
 * handling and dispatches to applyMemberInfo, handleSkuResults or startPayOrder. Most of these end
 * paths reopen scanning through scheduleScanRestart or resumeDecoding. State is shared through the
 * CashierCart singleton, the cached login info flags (memberGrowth, storePayment) and the
 * dialogShowing flag, which gates decoding. initViews must run before anything that touches
 * cartAdapter or waitingView.
 */
package com.ixvoro.fstorenew.view.cashier

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.android.bscan.core.scan.ScanPreviewCallback
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.CashQuerySkuOrMemberInfoRequest
import com.ixvoro.fstorenew.bean.request.SkuPutAwayRequest
import com.ixvoro.fstorenew.bean.response.CartSkuBean
import com.ixvoro.fstorenew.bean.response.CashSkuOrMemberInfoResponse
import com.ixvoro.fstorenew.bean.response.GetMemberGrowthStatusResponse
import com.ixvoro.fstorenew.bean.response.GetStorePaymentResponse
import com.ixvoro.fstorenew.bscan.ScanPreview
import com.ixvoro.fstorenew.bscan.ScanSoundPlayer
import com.ixvoro.fstorenew.cache.LocalCache
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.KeyboardVisibilityWatcher
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.analytics.SearchAnalytics
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.MainActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.CenterListDialog
import com.ixvoro.fstorenew.widget.ListChooseDialog
import com.ixvoro.fstorenew.widget.WaitingView
import com.google.zxing.Result
import java.util.UUID

class CashierFragment2 : NetworkFragment() {
    /**
     * Created and registered in initScanHelper and unregistered in onDestroy; its show and hide
     * listeners drive dialogShowing.
     */
    private var keyboardWatcher: KeyboardVisibilityWatcher? = null
    /**
     * Created in initViews; it plays once per accepted decode in ondecode and is closed in
     * onDestroy.
     */
    private var soundPlayer: ScanSoundPlayer? = null
    /**
     * Built lazily once by scheduleScanRestart and reposted on every call, so onDestroy can cancel
     * whatever is pending with a single removeCallbacks.
     */
    private var restartScanTask: Runnable? = null
    /**
     * Shown before each network request and dismissed in the callbacks, but only while
     * isActivityAlive is true.
     */
    private var waitingView: WaitingView? = null
    /**
     * While true, scan results are dropped in ondecode. It is set by the keyboard watcher's show
     * listener and by the clear-cart dialog, and cleared by the hide listener and the dialog
     * buttons.
     */
    private var dialogShowing = false
    /**
     * Mirrors the last onHiddenChanged value so that onResume does not show the camera surface of
     * a hidden fragment.
     */
    private var isHidden = false
    /**
     * Assigned in initViews and read with !! everywhere else, so refreshCartList, showMemberBound
     * and hideMemberNumber must not run before initViews.
     */
    private var cartAdapter: CashierAdapter? = null
    /**
     * The first onResume skips showSurface because setupScanPreview has already toggled the
     * surface when permission was granted. Later resumes restore the surface hidden in onPause,
     * unless the fragment is hidden: onHiddenChanged shows it then.
     */
    private var isFirstResume = true
    /**
     * Used both as a map key and as its value in buildSearchTypes; only whether the key is present
     * matters, and the same holds for memberKey and goodsKey.
     */
    private var paymentKey = "PaymentCode"
    private var memberKey = "MemberCode"
    private var goodsKey = "GoodsCode"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cash_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initViews runs first because refreshMemberNumber reaches refreshCartList, which
        // dereferences cartAdapter. The listeners also start scanning callbacks that use
        // waitingView and soundPlayer.
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
        refreshMemberNumber()
    }

    /**
     * Shows the bound member row when CashierCart.pointPayCode is non-empty and hides it when the
     * code is null or empty. It then redraws the totals and the list, so a caller can use it to
     * resync the whole screen after the cart changes.
     */
    fun refreshMemberNumber() {
        val pointPayCode = CashierCart.getInstance().pointPayCode
        if (TextUtils.isEmpty(pointPayCode)) {
            requireView().findViewById<LinearLayout>(ViewIds.llMemberNumber).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.tvMemberNumber).text = ""
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.llMemberNumber).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvMemberNumber).text =
                "当前会员：" + CashierCart.getInstance().pointPayCode
        }
        refreshTotalPrice()
        refreshCartList()
    }

    /**
     * Requesting focus on the RecyclerView takes it away from the search EditText, so typed input
     * is not left in a focused field.
     */
    private fun focusCartList() {
        val rvContent = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        rvContent.requestFocus()
    }

    //初始化扫码枪监听
    private fun initScanHelper() {
        // The `as` cast throws if the fragment is hosted by any activity other than MainActivity.
        val mainActivity = activity as MainActivity
        keyboardWatcher = KeyboardVisibilityWatcher(mainActivity)
        keyboardWatcher?.register(mainActivity)
        // The hide listener moves focus to the cart list and clears dialogShowing. The show
        // listener sets dialogShowing, which blocks decoding until the next hide.
        keyboardWatcher?.setOnHideListener {
            focusCartList()
            dialogShowing = false
        }
        keyboardWatcher?.setOnShowListener { dialogShowing = true }
    }

    /**
     * Chooses between the empty view and the list from the cart's sku count. When the adapter
     * already holds a list and the cart is empty, the cart list is handed to the adapter again
     * before the redraw. Example: a cart with 0 skus shows llEmptyView and hides llRecyclerView.
     */
    private fun refreshCartList() {
        if (cartAdapter!!.skuList != null) {
            val list = CashierCart.getInstance().skus
            if (list.size != 0) {
                showCartList()
                cartAdapter!!.notifyDataSetChanged()
            } else {
                showEmptyCart()
                cartAdapter!!.setData(CashierCart.getInstance().skus)
                cartAdapter!!.notifyDataSetChanged()
            }
        } else {
            val list = CashierCart.getInstance().skus
            if (list.size == 0) {
                showEmptyCart()
                cartAdapter!!.notifyDataSetChanged()
            } else {
                showCartList()
                cartAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Renders the count and total from CashierCart. With a count of 0, every label turns grey and
     * the current price is the yuan-prefixed "0.00". Otherwise the member branch is taken only
     * when memberGrowth is 1, a member is bound (memberId is not -1) and compareMoney of the
     * member total against the actual amount is negative. Example: member total "8.50" against
     * actual "10.00" shows ¥8.50 under "会员价：" and ¥10.00 struck through beside it.
     */
    fun refreshTotalPrice() {
        val cashierCart = CashierCart.getInstance()
        val size = cashierCart.totalCount
        requireView().findViewById<TextView>(ViewIds.tvKindCount).text = "($size)"
        if (size == 0) {
            requireView().findViewById<TextView>(ViewIds.tvKindCount).setTextColor(
                CommonTools.getColor2(
                    R.color.color_b2b2b2
                )
            )
            requireView().findViewById<TextView>(ViewIds.tvOriginalPrice).visibility =
                View.INVISIBLE
            requireView().findViewById<TextView>(ViewIds.tvTotal).text = "合计："
            requireView().findViewById<TextView>(ViewIds.tvTotal).setTextColor(
                CommonTools.getColor2(
                    R.color.color_b2b2b2
                )
            )
            requireView().findViewById<TextView>(ViewIds.tvCurrentPrice).text =
                CommonTools.addYuanPrefix("0.00")
            requireView().findViewById<TextView>(ViewIds.tvCurrentPrice).setTextColor(
                CommonTools.getColor2(
                    R.color.color_b2b2b2
                )
            )
        } else {
            requireView().findViewById<TextView>(ViewIds.tvTotal).setTextColor(
                CommonTools.getColor2(
                    R.color.colorSix6Gray
                )
            )
            requireView().findViewById<TextView>(ViewIds.tvKindCount)
                .setTextColor(CommonTools.getColor2(R.color.colorTextDefault))
            if (LocalCache.getInstance().loginInfo.memberGrowth == 1 && cashierCart.memberId != -1L
                && CommonTools.compareMoney(
                    cashierCart.memberTotalText.toDouble(),
                    cashierCart.actualAmount.toDouble()
                ) < 0
            ) {
                // Member pricing: the member total becomes the current price, and the plain actual
                // amount is shown beside it as the original price.
                requireView().findViewById<TextView>(ViewIds.tvCurrentPrice).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tvCurrentPrice)
                    .setTextColor(CommonTools.getColor2(R.color.colorFFA100Yellow))
                requireView().findViewById<TextView>(ViewIds.tvCurrentPrice)
                    .text = CommonTools.addYuanPrefix(cashierCart.memberTotalText)
                requireView().findViewById<TextView>(ViewIds.tvOriginalPrice).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tvTotal).text = "会员价："
                requireView().findViewById<TextView>(ViewIds.tvOriginalPrice)
                    .text = CommonTools.addYuanPrefix(cashierCart.actualAmount)
                // Strike-through is added to the paint's other flags.
                requireView().findViewById<TextView>(ViewIds.tvOriginalPrice).apply {
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                // No member discount applies: only the actual amount is shown, and the
                // original-price view is made invisible.
                requireView().findViewById<TextView>(ViewIds.tvCurrentPrice)
                    .setTextColor(CommonTools.getColor2(R.color.colorFFA100Yellow))
                requireView().findViewById<TextView>(ViewIds.tvOriginalPrice).visibility =
                    View.INVISIBLE
                requireView().findViewById<TextView>(ViewIds.tvTotal).text = "合计："
                requireView().findViewById<TextView>(ViewIds.tvCurrentPrice).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tvCurrentPrice).text =
                    CommonTools.addYuanPrefix(cashierCart.actualAmount)
            }
            requireView().findViewById<TextView>(ViewIds.tvKindCount)
                .setTextColor(CommonTools.getColor2(R.color.colorTextDefault))
        }
    }

    /**
     * Exactly one of the list container and the empty placeholder is visible at a time;
     * showCartList sets the opposite pair.
     */
    private fun showEmptyCart() {
        requireView().findViewById<LinearLayout>(ViewIds.llRecyclerView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.llEmptyView).visibility = View.VISIBLE
    }

    private fun showCartList() {
        requireView().findViewById<LinearLayout>(ViewIds.llRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.llEmptyView).visibility = View.GONE
    }

    /**
     * Resets the cart to the no-member values that refreshTotalPrice tests: memberId -1, an empty
     * pointPayCode and null discount and level. hideMemberNumber then redraws the totals so the
     * member price disappears.
     */
    private fun clearMemberState() {
        val cart = CashierCart.getInstance()
        cart.memberId = -1L
        cart.pointPayCode = ""
        cart.memberDiscount = null
        cart.memberLevel = null
        hideMemberNumber()
    }

    /**
     * Must run after initViews. The scan helper comes first so that the keyboard watcher is active
     * before any search field interaction.
     */
    fun initListeners() {
        initScanHelper()
        requireView().findViewById<TextView>(ViewIds.tvMemberCancel).setOnClickAction {
            clearMemberState()
        }

        // Opens ReturnActivity through the app's ActivityManager.
        requireView().findViewById<LinearLayout>(ViewIds.llReCash).setOnClickAction {
            ActivityManager.getInstance()
                .jumpToActivity(ReturnActivity::class.java, true, null)
        }
        // The confirmation appears only for a non-empty cart. dialogShowing is raised after show()
        // so that scans are ignored while the dialog is up, and each button lowers it again.
        requireView().findViewById<ImageView>(ViewIds.imClear).setOnClickAction {
            if (CashierCart.getInstance().totalCount != 0) {
                AlertDialog(activity as Activity,
                    "确定要清空购物车吗",
                    "取消",
                    "确定",
                    object : AlertDialog.ButtonListener {
                        override fun onSure() {
                            // Only the cart is reset here; this handler does not redraw the
                            // screen.
                            CashierCart.getInstance().resetCart()
                            dialogShowing = false
                        }
                        override fun onCancel() {
                            dialogShowing = false
                        }
                    }).show()
                dialogShowing = true
            }
        }

        // The button's isSelected state records whether the flash is on and flips with each tap;
        // startPayOrder and checkout force it back to off.
        requireView().findViewById<TextView>(ViewIds.tvLight).setOnClickAction {
            val tvLight = requireView().findViewById<TextView>(ViewIds.tvLight)
            val scanPreview = requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
            if (tvLight.isSelected) {
                scanPreview.turnOffFlash()
                tvLight.isSelected = false
                tvLight.text = "开灯"
            } else {
                scanPreview.turnOnFlash()
                tvLight.isSelected = true
                tvLight.text = "关灯"
            }
        }

        requireView().findViewById<EditText>(ViewIds.etSearch)
            .setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // A hardware Enter comes here on its key-down and again on its key-up: the
                    // search runs once, on the down (or the keyboard's action, with no event).
                    if (event?.action == KeyEvent.ACTION_UP) {
                        return@setOnEditorActionListener true
                    }
                    // 这个地方来点击搜索事件
                    val str =
                        requireView().findViewById<EditText>(ViewIds.etSearch).text.toString()
                            .trim()
                    // Empty or emoji-containing input shows a toast and returns false without
                    // sending a request.
                    if (TextUtils.isEmpty(str)) {
                        CommonTools.showToast("搜索内容不能为空")
                        return@setOnEditorActionListener false
                    } else {
                        if (CommonTools.containsEmoji(str)) {
                            CommonTools.showToast("搜索内容不能包含特殊字符")
                            return@setOnEditorActionListener false
                        }
                        // Shares the same query path as a camera decode.
                        querySkuOrMember(str)
                    }
                    return@setOnEditorActionListener true
                }
                false
            }
    }

    /**
     * Refreshes pointState and storePayment from the server into the cached login info and stores
     * it back. searchPayment later reads storePayment to decide whether scan-to-pay is allowed.
     */
    private fun loadStorePayment() {
        waitingView!!.show()
        HttpRequestManager.getInstance()
            .postRequestWithTag(ApiUrls.getStorePaymentUrl,
                null,
                GetStorePaymentResponse::class.java,
                object : ResponseCallback<GetStorePaymentResponse?>() {
                    override fun onSuccess(response: GetStorePaymentResponse?, msg: String) {
                        // The callback can arrive after the host activity is gone, so the dialog
                        // and cache work are skipped then.
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                            if (response != null) {
                                val loginInfo = LocalCache.getInstance().loginInfo
                                if (loginInfo != null) {
                                    loginInfo.pointState = response.pointState
                                    loginInfo.storePayment = response.storePayment
                                }
                                LocalCache.getInstance().loginInfo = loginInfo
                            }
                        }
                    }

                    override fun onFailure(response: GetStorePaymentResponse?, msg: String, code: Int) {
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                        }
                    }
                },
                networkTag)
    }

    /**
     * Hints that include member phone numbers are used when member growth is enabled;
     * showGoodsHints is the counterpart for memberGrowth 0 and also shows tvNotMemberView.
     */
    private fun showMemberHints() {
        requireView().findViewById<TextView>(ViewIds.tvNotMemberView).visibility = View.GONE
        requireView().findViewById<EditText>(ViewIds.etSearch).hint = "请输入商品编码/条码/会员手机号"
        requireView().findViewById<TextView>(ViewIds.tvScanText).text = "请将商品条码/会员码放入扫描框"
        requireView().findViewById<TextView>(ViewIds.tvNotMemberView).visibility = View.GONE
    }

    private fun showGoodsHints() {
        requireView().findViewById<TextView>(ViewIds.tvNotMemberView).visibility = View.VISIBLE
        requireView().findViewById<EditText>(ViewIds.etSearch).hint = "请输入商品编码/条码"
        requireView().findViewById<TextView>(ViewIds.tvScanText).text = "请将商品条码放入扫描框"
        requireView().findViewById<TextView>(ViewIds.tvNotMemberView).visibility = View.VISIBLE
    }

    /**
     * Syncs memberGrowth from the server into the cached login object and switches the hints. A
     * change to 0 also clears any bound member, so member pricing cannot remain after the feature
     * is turned off. Example: cached 1 and server 0 gives clearMemberState then showGoodsHints; an
     * unchanged value only reapplies the hints. A null response or null login info changes nothing
     * beyond dismissing the waiting view.
     */
    private fun loadMemberGrowth() {
        waitingView!!.show()
        HttpRequestManager.getInstance()
            .postRequestWithTag(ApiUrls.memberGrowthStatusUrl,
                null,
                GetMemberGrowthStatusResponse::class.java,
                object : ResponseCallback<GetMemberGrowthStatusResponse?>() {
                    override fun onSuccess(
                        response: GetMemberGrowthStatusResponse?,
                        msg: String
                    ) {
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                            if (response != null) {
                                val loginInfo = LocalCache.getInstance().loginInfo
                                if (loginInfo != null) {
                                    if (loginInfo.memberGrowth != response.memberGrowth) {
                                        loginInfo.memberGrowth = response.memberGrowth
                                        if (loginInfo.memberGrowth == 0) {
                                            clearMemberState()
                                            showGoodsHints()
                                        } else {
                                            showMemberHints()
                                        }
                                    } else {
                                        if (loginInfo.memberGrowth == 0) {
                                            showGoodsHints()
                                        } else {
                                            showMemberHints()
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(
                        response: GetMemberGrowthStatusResponse?,
                        msg: String,
                        code: Int
                    ) {
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                        }
                    }
                },
                networkTag)
    }

    /**
     * waitingView and soundPlayer are created before setupScanPreview installs the decode callback
     * that uses both. The adapter is attached and then filled with the cart's sku list.
     * hostContext must be non-null here because of the !!.
     */
    fun initViews() {
        waitingView = WaitingView(hostContext)
        soundPlayer = ScanSoundPlayer(activity)
        //初始化扫码
        setupScanPreview()
        val rvContent = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        rvContent.layoutManager = LinearLayoutManager(hostContext)
        //设置adapter
        cartAdapter = CashierAdapter(hostContext!!)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
            .setAdapter(cartAdapter)
        cartAdapter!!.setData(CashierCart.getInstance().skus)
    }

    /**
     * Called after a member is bound. The totals are recomputed so that refreshTotalPrice can
     * switch to member pricing, and the adapter redraws its rows.
     */
    private fun showMemberBound() {
        requireView().findViewById<LinearLayout>(ViewIds.llMemberNumber).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.tvMemberNumber).text =
            "当前会员：" + CashierCart.getInstance().pointPayCode
        refreshTotalPrice()
        cartAdapter!!.notifyDataSetChanged()
    }

    private fun hideMemberNumber() {
        requireView().findViewById<LinearLayout>(ViewIds.llMemberNumber).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.tvMemberNumber).text = ""
        refreshTotalPrice()
        cartAdapter!!.notifyDataSetChanged()
    }

    /**
     * A null response only schedules the scan restart. A member flag other than 200 shows the
     * server message in a dialog whose confirm resumes decoding. On success the member fields are
     * copied into the cart, with memberName stored as pointPayCode so the member row shows that
     * name. The member code is marked not expired, which startPayOrder and checkout check.
     */
    fun applyMemberInfo(key: String, memberResp: CashSkuOrMemberInfoResponse?) {
        if (memberResp == null) {
            scheduleScanRestart()
        } else {
            if (memberResp.memberServerFlag != 200) {
                showErrorDialog(memberResp.memberServerMessage)
            } else {
                val cart = CashierCart.getInstance()
                cart.pointPayCode = memberResp.memberInfo.memberName
                cart.memberDiscount = memberResp.memberInfo.memberDiscount
                cart.memberLevel = memberResp.memberInfo.memberLevel
                cart.memberId = memberResp.memberInfo.memberId
                cart.isMemberCodeExpire = false
                showMemberBound()
                requireView().findViewById<EditText>(ViewIds.etSearch).setText("")
                scheduleScanRestart()
            }
        }
    }

    /**
     * Sets up the camera preview. The capture rectangle is given in dp and converted to pixels.
     * Decoded images are not kept because setNeedPicture is false.
     */
    private fun setupScanPreview() {
        val scanPreview: ScanPreview =
            requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
        scanPreview.setCaptureAreaPx(
            CommonTools.dpToPx(16f),
            CommonTools.dpToPx(96f),
            CommonTools.dpToPx(328f),
            CommonTools.dpToPx(144f)
        )
        scanPreview.setNeedPicture(false)
        scanPreview.setCallback(object : ScanPreviewCallback {
            override fun ondecode(result: Result?, bitmap: Bitmap?): Boolean {
                // Results are dropped while dialogShowing is true or when the text is null or
                // empty; in those cases the method returns false.
                if (dialogShowing
                    || result == null || TextUtils.isEmpty(result.text)
                ) {
                    return false
                }
                // The query is sent before the beep; true is returned only for a result that was
                // acted on.
                querySkuOrMember(result.text)
                soundPlayer?.playScan()
                return true
            }
        })
        // The surface is toggled here only when the permission is already granted. Otherwise a
        // later grant reaches onRequestPermissionsResult, which shows the surface.
        if (CommonTools.isPermissionGranted(
                CommonTools.requestFragmentPermissions(
                    this,
                    0
                )
            )
        ) {
            scanPreview.toggleSurface()
        }
    }

    /**
     * Resumes decoding 1500 ms after a flow ends, so the same barcode still in view is not read
     * again at once. Every call posts the same Runnable, and two calls within the delay post it
     * twice. The task looks the view up through requireView when it runs, and onDestroy removes
     * it.
     */
    private fun scheduleScanRestart() {
        if (restartScanTask == null) {
            restartScanTask = Runnable {
                val preview = requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
                preview.resumeDecoding()
            }
        }
        mainHandler.postDelayed(restartScanTask!!, 1500)
    }

    /**
     * Entry for a scanned payment code. The flash is turned off first. An empty cart, a
     * non-positive amount, or an amount that cannot be read shows a toast and reopens scanning.
     * Example: actualAmount "0.00" compares as not greater than 0 and is rejected.
     */
    fun startPayOrder(payCode: String) {
        val scanPreview = requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
        scanPreview.turnOffFlash()
        requireView().findViewById<TextView>(ViewIds.tvLight).isSelected = false
        val cart = CashierCart.getInstance()
        if (cart.totalCount == 0) {
            CommonTools.showToast("请添加商品")
            scheduleScanRestart()
        } else {
            try {
                if (CommonTools.compareMoney(cart.actualAmount!!.toDouble(), 0.0) <= 0) {
                    CommonTools.showToast("收银金额不能等于或小于0")
                    scheduleScanRestart()
                    return
                }
            } catch (e:Exception) {
                CommonTools.showToast("收银金额不能等于或小于0")
                scheduleScanRestart()
                return
            }
            // An expired member code blocks payment. Confirming opens VipCashActivity, and
            // cancelling reopens scanning.
            if (cart.isMemberCodeExpire) {
                AlertDialog(activity!!,
                    "会员码过期，请重新扫描",
                    "取消",
                    "确定",
                    object : AlertDialog.ButtonListener {
                        override fun onSure() {
                            ActivityManager.getInstance().jumpToActivity(
                                VipCashActivity::class.java,
                                true,
                                null
                            )
                        }

                        override fun onCancel() {
                            scheduleScanRestart()
                        }
                    }).show()
            } else {
                // Each attempt that gets this far creates a fresh trade id, passed to
                // PayOrderActivity together with the scanned pay code.
                val tradeUuid = UUID.randomUUID().toString()
                val bundle = Bundle()
                bundle.putString("TradeUuid", tradeUuid)
                bundle.putString("PayCode", payCode)
                ActivityManager.getInstance()
                    .jumpToActivity(PayOrderActivity::class.java, true, bundle)
            }
        }
    }

    /**
     * Applies the same checks as startPayOrder, but never schedules a scan restart and passes no
     * PayCode. On success it opens PayActivity with a new trade id.
     */
    fun checkout() {
        Analytics.trackEvent("点击去收银")
        val scanPreview = requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
        scanPreview.turnOffFlash()
        requireView().findViewById<TextView>(ViewIds.tvLight).isSelected = false
        val cart = CashierCart.getInstance()
        if (cart.totalCount == 0) {
            CommonTools.showToast("请添加商品")
        } else {
            try{
                if (CommonTools.compareMoney(cart.actualAmount!!.toDouble(), 0.0) <= 0) {
                    CommonTools.showToast("收银金额不能等于或小于0")
                    return
                }
            } catch (e:Exception) {
                CommonTools.showToast("收银金额不能等于或小于0")
                return
            }
            if (cart.isMemberCodeExpire) {
                AlertDialog(activity!!,
                    "会员码过期，请重新扫描",
                    "取消",
                    "确定",
                    object : AlertDialog.ButtonListener {
                        override fun onSure() {
                            ActivityManager.getInstance().jumpToActivity(
                                VipCashActivity::class.java,
                                true,
                                null
                            )
                        }

                        override fun onCancel() {}
                    }).show()
            } else {
                val tradeUuid = UUID.randomUUID().toString()
                val bundle = Bundle()
                bundle.putString("TradeUuid", tradeUuid)
                ActivityManager.getInstance()
                    .jumpToActivity(PayActivity::class.java, true, bundle)
            }
        }
    }

    /**
     * Shown when no search type applies. Its only button reopens scanning after the usual delay.
     */
    private fun showNotFoundDialog() {
        val emptyDialog =
            AlertDialog(context!!, "未找到相关商品", "", "知道了", object : AlertDialog.ButtonListener {
                override fun onSure() {
                    scheduleScanRestart()
                }

                override fun onCancel() {}
            })
        emptyDialog.setCancel(false)
        emptyDialog.show()
    }

    /**
     * Lists which interpretations of the code are possible. Payment is included when getCardType
     * gives anything but -1. Member is left out only when the member flag is 200 and memberInfo is
     * null. Goods is left out only when the sku flag is 200 and the list is null or empty. A null
     * response therefore offers member and goods. Example: member flag 200 with null memberInfo,
     * sku flag 200 with 2 skus and card type -1 gives goods only.
     */
    private fun buildSearchTypes(
        code: String,
        response: CashSkuOrMemberInfoResponse?
    ): java.util.HashMap<String, String> {
        val cardType = CommonTools.getCardType(code)
        val searchTypes = java.util.HashMap<String, String>()
        //不可用的就不显示
        if (cardType != -1) {
            searchTypes[paymentKey] = paymentKey
        }
        // && binds tighter than ||, so the last term reads (flag == 200 && memberInfo != null).
        if (response == null || response.memberServerFlag != 200 || response.memberServerFlag == 200 && response.memberInfo != null) {
            searchTypes[memberKey] = memberKey
        }
        if (response == null || response.querySkuServerFlag != 200 || (response.querySkuVos != null && response.querySkuVos.size != 0) && response.querySkuServerFlag == 200) {
            searchTypes[goodsKey] = goodsKey
        }
        return searchTypes
    }

    /**
     * With member growth off, an error dialog is shown instead. When there is no cached login
     * info, nothing is called, including no scan restart.
     */
    private fun searchMember(code: String, response: CashSkuOrMemberInfoResponse?) {
        val loginInfo = LocalCache.getInstance().loginInfo
        if (loginInfo != null) {
            if (loginInfo.memberGrowth == 0) {
                showErrorDialog("您暂未开通会员功能，请联系运营同学开通~")
            } else {
                applyMemberInfo(code, response)
            }
        }
    }

    private fun searchSku(code: String, response: CashSkuOrMemberInfoResponse?) {
        handleSkuResults(code, response)
    }

    /**
     * Goes to startPayOrder only when scan-to-pay is enabled and PayScanFragment.detectPayType
     * recognises the code; each refusal shows an error dialog whose confirm resumes decoding.
     */
    private fun searchPayment(code: String) {
        val loginInfo = LocalCache.getInstance().loginInfo
        if (loginInfo != null) {
            if (loginInfo.storePayment == 0) {
                showErrorDialog("未开通扫码付")
            } else {
                val payType = PayScanFragment.detectPayType(code)
                if (payType == -1) {
                    showErrorDialog("请展示支付宝付款或微信付款二维码~")
                } else {
                    startPayOrder(code)
                }
            }
        }
    }

    /**
     * Zero options show the not-found dialog, and one option is dispatched directly without a
     * dialog. Two or more open a CenterListDialog whose items are numbered from 0 in the fixed
     * order 会员, 商品, 支付. Example: member plus goods gives item 0 "会员" and item 1 "商品". The items
     * reach the dialog as a JSON string under "list".
     */
    private fun showSearchChoice(code: String, response: CashSkuOrMemberInfoResponse?) {
        var index = 0
        val searchTypes = buildSearchTypes(code, response)

        val choiceDialog = CenterListDialog()
        val tempList = ArrayList<CenterListDialog.ItemModel>()
        val list: MutableList<String> = ArrayList()
        if (searchTypes.containsKey(memberKey)) {
            list.add("会员")
        }
        if (searchTypes.containsKey(goodsKey)) {
            list.add("商品")
        }
        if (searchTypes.containsKey(paymentKey)) {
            list.add("支付")
        }
        if (list.size == 0) {
            showNotFoundDialog()
            return
        } else if (list.size == 1) {
            val type = list[0]
            when (type) {
                "会员" -> searchMember(code, response)
                "商品" -> searchSku(code, response)
                "支付" -> searchPayment(code)
            }
            return
        } else {
            // Item ids are numbered only for the dialog; the selection is dispatched by the item's
            // name, not its id.
            for (type in list) {
                val item = CenterListDialog.ItemModel()
                item.itemId = (index++).toLong()
                item.name = type
                tempList.add(item)
            }
        }
        val bundle = Bundle()
        val json = GsonHelper.getInstance().toJson(tempList)
        bundle.putString("list", json)

        choiceDialog.setTitle("您输入了 $code\n是否想要搜索：")
        choiceDialog.arguments = bundle
        choiceDialog.setListener(object : CenterListDialog.OnItemSelectedListener {
            override fun onItemSelected(item: CenterListDialog.ItemModel) {
                if (item != null) {
                    if ("会员" == item.name) {
                        searchMember(code, response)
                    } else if ("商品" == item.name) {
                        searchSku(code, response)
                    } else if ("支付" == item.name) {
                        searchPayment(code)
                    }
                }
            }

            // Cancelling dismisses the chooser and schedules the scan restart; a selection
            // dispatches through the same three search methods as the single-option path.
            override fun onCancel() {
                choiceDialog.dismissSafely()
                scheduleScanRestart()
            }
        })
        // Uses the platform fragment manager of the activity. When there is no activity, the
        // chooser is not shown and no restart is scheduled.
        val transaction = activity?.fragmentManager?.beginTransaction()
        transaction?.add(choiceDialog, "choose")
        transaction?.commitAllowingStateLoss()
    }

    /**
     * Sends the code as skuKey, and one response answers member, sku and payment questions
     * together. Both outcomes clear the search box and hide the soft keyboard. Success goes to
     * showSearchChoice even with a null response. Failure records a zero-result search and shows
     * the server message in an error dialog.
     */
    private fun querySkuOrMember(code: String) {
        waitingView!!.show()
        val request = CashQuerySkuOrMemberInfoRequest()
        request.skuKey = code

        HttpRequestManager.getInstance()
            .postRequestWithTag(ApiUrls.querySkuOrMemberInfoUrl,
                request,
                CashSkuOrMemberInfoResponse::class.java,
                object : ResponseCallback<CashSkuOrMemberInfoResponse?>() {
                    override fun onSuccess(
                        response: CashSkuOrMemberInfoResponse?,
                        msg: String
                    ) {
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                            val etSearch = requireView().findViewById<EditText>(ViewIds.etSearch)
                            etSearch.setText("")
                            showSearchChoice(code, response)
                            CommonTools.hideSoftInput(activity, etSearch)
                        }
                    }

                    override fun onFailure(
                        response: CashSkuOrMemberInfoResponse?,
                        msg: String,
                        errorCode: Int
                    ) {
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                            val etSearch = requireView().findViewById<EditText>(ViewIds.etSearch)
                            etSearch.setText("")
                            CommonTools.hideSoftInput(activity, etSearch)
                            SearchAnalytics.trackSearch(code, "收银页面搜索", 0)
                            showErrorDialog(msg)
                        }
                    }
                },
                networkTag)
    }

    /**
     * Handles the goods choice. Since buildSearchTypes offers goods with flag 200 only for a
     * non-empty list, the flag-200 branch here receives at least one sku. Exactly one sku is added
     * directly, or a put-away prompt is shown when its status is not 1. Two or more open a
     * chooser. Any other flag records a zero-result search and shows the server message.
     */
    private fun handleSkuResults(code: String, response: CashSkuOrMemberInfoResponse?) {
        if (response == null) {
            scheduleScanRestart()
        } else {
            if (response.querySkuServerFlag == 200) {
                SearchAnalytics.trackSearch(
                    code,
                    "收银页面搜索",
                    response.querySkuVos.size
                )
                if (response.querySkuVos.size == 1) {
                    val sku = response.querySkuVos[0]
                    if (sku.skuStatus != 1) {
                        AlertDialog(context!!,
                            "该商品还未上架，是否上架并加入收银列表",
                            "取消",
                            "上架并添加",
                            object : AlertDialog.ButtonListener {
                                override fun onSure() {
                                    putAwaySku(sku)
                                }

                                override fun onCancel() {
                                    scheduleScanRestart()
                                }
                            }).show()
                    } else {
                        // Each add passes a count of 1; how repeated adds combine is left to
                        // CashierCart.addSku.
                        sku.count = 1
                        CashierCart.getInstance().addSku(sku)
                        requireView().findViewById<EditText>(ViewIds.etSearch).setText("")
                        scheduleScanRestart()
                    }
                } else {
                    val tempList = ArrayList<ListChooseDialog.ChooseItem>()
                    // Maps chooser ids back to skus by saleSkuId. If two skus share an id, the
                    // later one wins, and picking either row adds that sku.
                    val map = HashMap<Long, CartSkuBean>()
                    for (sku in response.querySkuVos) {
                        val item = ListChooseDialog.ChooseItem()
                        item.name = sku.skuName
                        // The chooser's code field carries the price prefixed with ¥ for display.
                        item.code = "¥" + sku.salesPrice
                        item.id = sku.saleSkuId
                        tempList.add(item)
                        map[sku.saleSkuId] = sku
                    }
                    val dialog = ListChooseDialog()
                    val bundle = Bundle()
                    val json = GsonHelper.getInstance().toJson(tempList)
                    bundle.putString("list", json)
                    dialog.setLayoutStyle(2)
                    dialog.setArguments(bundle)
                    dialog.setCancelable(true)
                    dialog.setCancelableOnTouchOutside()
                    // Dismissing the chooser reopens scanning after the usual delay, while
                    // onDismissItems below resumes decoding at once.
                    dialog.setDismissListener(object : ListChooseDialog.DismissListener {
                        override fun onDismiss() {
                            scheduleScanRestart()
                        }
                    })
                    dialog.setItemListener(object : ListChooseDialog.ItemSelectListener {
                        override fun onItemSelected(item: ListChooseDialog.ChooseItem) {
                            if (map.containsKey(item.id)) {
                                val sku = map[item.id]
                                if (sku!!.skuStatus != 1) {
                                    AlertDialog(context!!,
                                        "该商品还未上架，是否上架并加入收银列表",
                                        "取消",
                                        "上架并添加",
                                        object : AlertDialog.ButtonListener {
                                            override fun onSure() {
                                                putAwaySku(sku)
                                            }
                                            override fun onCancel() {
                                                scheduleScanRestart()
                                            }
                                        }).show()
                                } else {
                                    sku.count = 1
                                    CashierCart.getInstance().addSku(sku)
                                    requireView().findViewById<EditText>(ViewIds.etSearch).setText("")
                                    scheduleScanRestart()
                                }
                            }
                        }

                        override fun onDismissItems() {
                            val preview = requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
                            preview.resumeDecoding()
                        }
                    })
                    val activity = activity!!
                    val fragmentManager = activity.fragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    transaction.add(dialog, "listSkuDialog")
                    transaction.commitAllowingStateLoss()
                    // Decoding is paused after the chooser is committed. It resumes through
                    // onDismiss or onDismissItems.
                    val preview = requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
                    // Decoding is paused so that scans cannot start a new query while the chooser
                    // is open.
                    preview.pauseDecoding()
                }
            } else {
                SearchAnalytics.trackSearch(code, "收银页面搜索", 0)
                showErrorDialog(response.querySkuServerMessage)
            }
        }
    }

    /**
     * Asks the server to put the sku on sale, sending its sale id, store sku id and version. The
     * response body is ignored. Success adds the sku with count 1, and failure shows the message
     * as a toast. Both outcomes reopen scanning.
     */
    private fun putAwaySku(sku: CartSkuBean) {
        waitingView!!.show()
        val request = SkuPutAwayRequest()
        request.saleSkuId = sku.saleSkuId
        request.storeSkuId = sku.storeSkuId
        request.version = sku.version
        HttpRequestManager.getInstance()
            .postRequestWithTag(ApiUrls.skuPutawayUrl,
                request,
                Any::class.java,
                object : ResponseCallback<Any?>() {
                    override fun onSuccess(respBase: Any?, msg: String) {
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                            sku.count = 1
                            CashierCart.getInstance().addSku(sku)
                            requireView().findViewById<EditText>(ViewIds.etSearch).setText("")
                            scheduleScanRestart()
                        }
                    }

                    override fun onFailure(respBase: Any?, msg: String, code: Int) {
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                            CommonTools.showToast(msg)
                            scheduleScanRestart()
                        }
                    }
                },
                networkTag)
    }

    /**
     * The confirm button resumes decoding at once, unlike the delayed scheduleScanRestart. Many
     * refusal paths in this screen end here.
     */
    private fun showErrorDialog(msg: String) {
        val errorDialog =
            AlertDialog(activity!!, msg, "", "知道了", object : AlertDialog.ButtonListener {
                override fun onSure() {
                    val preview = requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
                    preview.resumeDecoding()
                }

                override fun onCancel() {}
            })
        errorDialog.setCancel(false)
        errorDialog.show()
    }

    // ---------------------------------------Fragment Life  cycle ------------------------------
    override fun onPause() {
        super.onPause()
        // The surface is hidden on every pause; onResume shows it again unless the fragment is
        // hidden.
        val scanPreview = requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
        scanPreview.hideSurface()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the watcher and sound player and cancels a pending restart so that it does not
        // call requireView after the view is gone. The shared cart is then cleared.
        keyboardWatcher?.unregister()
        soundPlayer?.close()
        restartScanTask?.let { mainHandler.removeCallbacks(it) }
        CashierCart.getInstance().clearCart()
    }

    override fun onResume() {
        super.onResume()
        // Both flags are reloaded on every resume, because they can change while the user is on
        // another screen.
        loadMemberGrowth()
        loadStorePayment()
        // Example: on the first resume, isFirstResume is true, so only the flag is cleared and
        // setupScanPreview's toggle stands. On a later resume while hidden, the else branch runs
        // as a no-op, and onHiddenChanged(false) shows the surface afterwards.
        if (!isFirstResume && !isHidden) {
            requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
                .showSurface()
        } else {
            isFirstResume = false
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // isHidden is updated before anything else so that a following onResume sees the current
        // value.
        isHidden = hidden
        super.onHiddenChanged(hidden)
        if (hidden) {
            requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
                .hideSurface()
        } else {
            // Returning to view reloads the flags, as onResume does, and shows the surface again.
            loadMemberGrowth()
            loadStorePayment()
            requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
                .showSurface()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 37 is handled. A granted CAMERA entry shows the surface, and the loop
        // stops once two camera or storage entries have been seen.
        if (37 == requestCode &&
            permissions.isNotEmpty() && grantResults.isNotEmpty()) {
            var count = 0
            for (i in permissions.indices) {
                if (Manifest.permission.CAMERA == permissions[i]) {
                    // getOrNull guards against a grant array shorter than the permission array; a
                    // missing entry counts as not granted.
                    if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) {
                        val scanPreview = requireView().findViewById<ScanPreview>(ViewIds.scanPreview)
                        scanPreview.showSurface()
                    }
                    count += 1
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permissions[i] ||
                    Manifest.permission.READ_EXTERNAL_STORAGE == permissions[i]) {
                    count += 1
                }
                if (count >= 2) break
            }
        }
    }

    companion object {
        /**
         * A single Handler shared by every instance of this class. It is created when the class is
         * initialised, with no-argument Handler() binding to that thread's Looper, so scan
         * restarts run on that thread.
         */
        private val mainHandler = Handler()
    }
}
