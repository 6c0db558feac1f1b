/*
 * Builds a purchase order from scanned or typed barcodes, then saves it to the server or saves and
 * submits it. Each barcode goes through searchByBarcode, which adds a good to PurchaseGoodAdapter,
 * asks the user to pick among several results, or falls back to addGoodByBarcode and the new-goods
 * page. The adapter's goods drive the bottom totals and fill the saved request, and
 * PurchaseCounter events arrive over EventBus only between onResume and onPause. Scanning is
 * paused while a lookup or dialog is active and resumed one second later through mainHandler,
 * whose queued resume pauseScan cancels. Editing starts from a purchaseDetail extra, which fills
 * the page and supplies the version sent back on save.
 */
package com.ixvoro.fstorenew.view.purchase

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvoro.android.bscan.core.scan.ScanPreviewCallback
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.BarcodeRequest
import com.ixvoro.fstorenew.bean.request.PurchaseGoodSubmitRequest
import com.ixvoro.fstorenew.bean.request.PurchaseSaveGoodsRequest
import com.ixvoro.fstorenew.bean.response.PurchaseDetailResp
import com.ixvoro.fstorenew.bean.response.PurchaseQueryNoCodeItem
import com.ixvoro.fstorenew.bean.response.ShelfSkuSearchResp
import com.ixvoro.fstorenew.bean.response.ShortcutSkuListResponse
import com.ixvoro.fstorenew.bean.response.SupplierListResponse.Supplier
import com.ixvoro.fstorenew.bscan.ScanPreview
import com.ixvoro.fstorenew.bscan.ScanSoundPlayer
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.KeyboardVisibilityWatcher
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.analytics.NavigationAnalytics
import com.ixvoro.fstorenew.util.analytics.SearchAnalytics
import com.ixvoro.fstorenew.view.goods.GoodsNewActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.purchase.adapter.PurchaseGoodAdapter
import com.ixvoro.fstorenew.view.purchase.adapter.PurchaseNoCodeSearchAdapter
import com.ixvoro.fstorenew.view.purchase.adapter.ShortGoodAdapter
import com.ixvoro.fstorenew.view.purchase.adapter.SupplierAdapter
import com.ixvoro.fstorenew.view.purchase.bean.PurchaseCounter
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.ListChooseDialog
import com.ixvoro.fstorenew.widget.ListChooseDialog.ChooseItem
import com.ixvoro.fstorenew.widget.WaitingView
import com.google.zxing.Result

import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 新增或编辑入库单页面
 */
class PurchaseAddActivity : BaseActivity() {
    /**
     * Holds the extra key for the page type and its two values, 0 for a new order and 1 for
     * editing, for callers that start this page; handleExtras reads the same key.
     */
    companion object AddTypeHolder {
        private var PAGE_KEY = "purchaseAddActivity"  //传入页面类型的key
        private val ADD_TYPE_NEW = 0
        private var ADD_TYPE_EDIT = 1 //0表示新增，1表示编辑
        fun getNewTypeValue(): Int = ADD_TYPE_NEW
        fun getEditTypeValue(): Int = ADD_TYPE_EDIT
        fun getPageKeyValue(): String = PAGE_KEY
    }

    var scanHelper: ScanSoundPlayer? = null
    var goodsAdapter: PurchaseGoodAdapter? = null
    var supplier: Supplier? = null
    var waitingView: WaitingView? = null
    /**
     * Tracks whether the flash was turned on, so the light button can toggle it and keep its label
     * in step.
     */
    var lightOn = false
    private var keyboardWatcher: KeyboardVisibilityWatcher? = null
    private var supplierList: MutableList<Supplier> = ArrayList()
    /**
     * One request object serves every save attempt; its UUID, order id and order code persist
     * between attempts, and save overwrites the remaining fields each time.
     */
    val saveRequest: PurchaseSaveGoodsRequest = PurchaseSaveGoodsRequest()
    var addType: Int = ADD_TYPE_NEW
    /**
     * -1 means no server version is known yet; only fillFromDetail replaces it, and save then
     * sends it instead of null.
     */
    private var purchaseVersion = -1
    /**
     * pauseScan clears every callback on mainHandler, so queued scan resumes die there; the
     * button-enabling runnable lives on delayHandler and survives pauseScan.
     */
    private val mainHandler = Handler()
    private val delayHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_add)
        // A fresh UUID is attached before any save; it is replaced after every save response,
        // success or failure, so each attempt carries its own value.
        saveRequest.purchaseOrderUUID = UUID.randomUUID().toString()
        initScanPreview()  //初始化扫描窗口
        initScanHelper()//初始化扫描音效
        // The adapter and waiting view must exist before listeners or searches run, since
        // refreshTotals, the scroll listener and searchByBarcode dereference them with !!.
        initRecyclerAndWaiting()
        initListeners()
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
        // Decoding restarts on every resume, and the EventBus registration pairs with the
        // unregister in onPause, so PurchaseCounter events are handled only while the page is in
        // the foreground.
        findViewById<ScanPreview>(ViewIds.scanPreview).resumeDecoding()
        EventBus.getDefault().register(this)
        if (addType == ADD_TYPE_NEW) {
            Analytics.trackLoaded("新增入库单页")
        } else if (addType == ADD_TYPE_EDIT) {
            Analytics.trackLoaded("编辑入库单页")
        }
    }

    override fun onPause() {
        super.onPause()
        pauseScan()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Requires a non-null bundle. Each key is checked independently, so one bundle can both set
     * the supplier and trigger searches; purchaseDetail is checked last and forces edit mode
     * whatever PAGE_KEY held.
     */
    override fun handleExtras(bundle: Bundle?) {
        super.handleExtras(bundle)
        if (bundle!!.containsKey(PAGE_KEY)) {
            addType = bundle.getInt(PAGE_KEY)
        }
        // A supplier chosen on the selection page arrives as JSON and its name is shown at once.
        if (bundle.containsKey(SupplierAdapter.getSupplierKey())) {
            val supplierStr = bundle.getString(SupplierAdapter.getSupplierKey())
            supplier = GsonHelper.getGson().fromJson(supplierStr, Supplier::class.java)
            findViewById<TextView>(ViewIds.tvSupplier).text = supplier!!.supplierName
        }
        // Shortcut picks and no-code picks arrive as JSON, and each adds one unit of its barcode.
        if (bundle.containsKey(ShortGoodAdapter.searchKey)) {
            val skuStr = bundle.getString(ShortGoodAdapter.searchKey)
            searchByBarcode(GsonHelper.getGson().fromJson(skuStr, ShortcutSkuListResponse::class.java).barCode, 1)
        }
        if (bundle.containsKey(PurchaseNoCodeSearchAdapter.searchKey)) {
            val noCodeSkuStr = bundle.getString(PurchaseNoCodeSearchAdapter.searchKey)
            searchByBarcode(GsonHelper.getGson().fromJson(noCodeSkuStr, PurchaseQueryNoCodeItem::class.java).barCode, 1)
        }
        // Goods created elsewhere come back with a barcode and quantity; without the quantity key,
        // Bundle.getInt yields 0.
        if (bundle.containsKey("addGoodBarCode")) {
            findViewById<EditText>(ViewIds.etSearch).setText("")
            searchByBarcode(bundle.getString("addGoodBarCode"), bundle.getInt("buynum"))
        }
        if (bundle.containsKey("noCodeSkuCode")) {
            searchByBarcode(bundle.getString("noCodeSkuCode"), bundle.getInt("noCodeNumber"))
        }
        // Edit mode shows the list straight away and loads supplier, identifiers, version and
        // goods from the detail JSON.
        if (bundle.containsKey("purchaseDetail")) {
            addType = ADD_TYPE_EDIT
            showListView()
            val str = bundle.getString("purchaseDetail")
            fillFromDetail(GsonHelper.getGson().fromJson(str, PurchaseDetailResp::class.java))
        }
    }

    /**
     * 用入库单详情填充页面数据
     */
    fun fillFromDetail(model: PurchaseDetailResp) {
        // Replaces supplier with one holding only id and name, and records the version and ids
        // that save reuses. It copies each detail line into a submit request, swaps the whole
        // adapter list and recomputes totals. Runs on entering edit mode and again after
        // loadPurchaseDetail succeeds.
        purchaseVersion = model.version
        val sup = Supplier()
        supplier = sup
        supplier?.id = model.supplierId
        supplier?.supplierName = model.supplier
        findViewById<TextView>(ViewIds.tvSupplier).text = sup.supplierName
        saveRequest.orderCode = model.orderCode
        saveRequest.purchaseOrderId = model.purchaseOrderId
        val list = ArrayList<PurchaseGoodSubmitRequest>()
        model.list.forEach {
            val good = PurchaseGoodSubmitRequest()
            good.buynum = it.buynum
            good.costprice = it.costprice
            good.amount = it.amount
            good.barcode = it.barcode
            good.itemId = it.itemId
            good.saleSkuId = it.saleSkuId
            good.skuName = it.skuName
            good.standardName = it.standardName
            good.standardNum = it.standardNum
            good.unit = it.unit
            list.add(good)
        }
        goodsAdapter!!.setGoods(list)
        refreshTotals()
    }


    private fun initListeners() {
        // Focus moves to the list, off the search field, before the no-code page opens.
        findViewById<TextView>(ViewIds.tvAddNoCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RecyclerView>(ViewIds.rvPurchase).requestFocus()
                ActivityManager.getInstance().jumpToActivity(PurchaseAddNoCodeAticity::class.java, false, null)
            }
        })
        findViewById<LinearLayout>(ViewIds.llSuplier).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The current supplier name is passed so the selection page receives it; with no
                // supplier the bundle is empty.
                var bundle = Bundle()
                if (supplier != null) {
                    bundle.putString("SelectSupplierName", supplier?.supplierName)
                    ActivityManager.getInstance().jumpToActivity(SupplierSelectActivity::class.java, false, bundle)
                } else {
                    ActivityManager.getInstance().jumpToActivity(SupplierSelectActivity::class.java, false, bundle)
                }
            }
        })
        findViewById<ImageView>(ViewIds.ivAddBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                confirmExit()
            }
        })
        // Toggles the flash and keeps lightOn and the button label in step with it.
        findViewById<LinearLayout>(ViewIds.ll_light).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!lightOn) {
                    findViewById<ScanPreview>(ViewIds.scanPreview).turnOnFlash()
                    findViewById<TextView>(ViewIds.btn_light).text = "关灯"
                    lightOn = true
                } else {
                    findViewById<ScanPreview>(ViewIds.scanPreview).turnOffFlash()
                    findViewById<TextView>(ViewIds.btn_light).text = "开灯"
                    lightOn = false
                }
            }
        })
        findViewById<TextView>(ViewIds.tvSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Analytics.trackClick("保存入库单")
                save(false)
            }
        })
        findViewById<TextView>(ViewIds.tvSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Analytics.trackClick("保存并提交入库单")
                save(true)
            }
        })
        findViewById<EditText>(ViewIds.etSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A search runs only when the action is unspecified or search, a KeyEvent comes
                // with it and the field is not empty; that search adds one unit. Returning false
                // leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) { //软键盘的搜索按钮
                    if (event != null) {
                        if (!TextUtils.isEmpty(findViewById<EditText>(ViewIds.etSearch).getText().toString())) {//搜索条码不为空
                            CommonTools.hideSoftInput(this@PurchaseAddActivity, findViewById<EditText>(ViewIds.etSearch))
                            searchByBarcode(findViewById<EditText>(ViewIds.etSearch).getText().toString(), 1)
                        }
                    }
                }
                return false
            }
        })
        // Cancel hides the keyboard, clears the field, parks focus on the search bar container and
        // restarts decoding.
        findViewById<TextView>(ViewIds.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CommonTools.hideSoftInput(this@PurchaseAddActivity, findViewById<EditText>(ViewIds.etSearch))
                findViewById<EditText>(ViewIds.etSearch).setText("")
                findViewById<LinearLayout>(ViewIds.ll_search).requestFocus()
                findViewById<ScanPreview>(ViewIds.scanPreview).resumeDecoding()
            }
        })
        // Gaining focus pauses scanning. Losing focus does nothing here; the keyboard-hide and
        // cancel handlers resume it.
        findViewById<EditText>(ViewIds.etSearch).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    pauseScan()
                }
            }
        })
        keyboardWatcher = KeyboardVisibilityWatcher(this)
        keyboardWatcher?.register(this)
        // Scanning stays paused while the soft keyboard is up. On hide, decoding resumes, focus
        // returns to the list and totals are recomputed from the adapter's goods.
        keyboardWatcher?.setOnShowListener {
            pauseScan()
        }
        keyboardWatcher?.setOnHideListener {
            findViewById<ScanPreview>(ViewIds.scanPreview).resumeDecoding()
            findViewById<RecyclerView>(ViewIds.rvPurchase).requestFocus()
            refreshTotals()
        }
    }


    fun initRecyclerAndWaiting() {
        waitingView = WaitingView(this)
        // Save and submit are set enabled one second after creation; onDestroy removes this
        // runnable if the page closes first.
        delayHandler.postDelayed(object : Runnable {
            override fun run() {
                findViewById<TextView>(ViewIds.tvSubmit).isEnabled = true
                findViewById<TextView>(ViewIds.tvSave).isEnabled = true
            }
        }, 1000)
        goodsAdapter = PurchaseGoodAdapter(this)
        // Only scrolls of more than 10 pixels either way, e.g. dy = 11 or -11, flush the adapter's
        // pending notifications, hide the keyboard and recompute totals; dy between -10 and 10 is
        // ignored.
        findViewById<RecyclerView>(ViewIds.rvPurchase).setOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if(dy>10 || dy<-10) {
                    goodsAdapter!!.postPendingNotifications()
                    CommonTools.hideSoftInputFromView(this@PurchaseAddActivity, findViewById<RecyclerView>(ViewIds.rvPurchase))
                    refreshTotals()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        findViewById<RecyclerView>(ViewIds.rvPurchase).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvPurchase).adapter = goodsAdapter
        refreshTotals()
    }

    /**
     * 确认退出
     */
    fun confirmExit() {
        // The warning appears only when goods exist and a supplier is set; an empty list, or goods
        // with no supplier, exit at once.
        if (goodsAdapter!!.getGoods().isNotEmpty() && supplier != null) {
            AlertDialog(this, "您还未保存已添加的商品信息，确定要退出吗？", "取消", "确定", ExitConfirmListener()).show()
        } else {
            ActivityManager.getInstance().finishLast()
        }
    }

    fun initScanPreview() {
        // The capture area is given as 0 dp, 60 dp, the screen width and 150 dp, each converted to
        // pixels.
        findViewById<ScanPreview>(ViewIds.scanPreview).setCaptureAreaPx(CommonTools.dpToPx(0f), CommonTools.dpToPx(60f),
                CommonTools.getScreenWidth(), CommonTools.dpToPx(150f))
        findViewById<ScanPreview>(ViewIds.scanPreview).setCallback(object : ScanPreviewCallback {
            // rawResult must be non-null. Empty decoded text returns false and starts nothing;
            // otherwise a beep plays and one unit of the barcode is searched.
            override fun ondecode(rawResult: Result?, barcode: Bitmap?): Boolean {
                var have = true
                if (TextUtils.isEmpty(rawResult!!.text)) {
                    have = false
                } else {
                    scanHelper!!.playScan()
                    NavigationAnalytics.trackScan("入库管理新增商品")
                    searchByBarcode(rawResult.text, 1)
                }
                return have
            }
        })
        findViewById<ScanPreview>(ViewIds.scanPreview).toggleSurface()
    }

    private fun initScanHelper() {
        scanHelper = ScanSoundPlayer(this)
    }

    /**
     * Folds each line's amount into the total through CommonTools.addMoney, passing 2 as the last
     * argument. An empty list gives the range 0..-1, which runs no iterations, so the result is
     * 0.0.
     */
    fun calcTotalPrice(): Double {
        var total = 0.0
        var list = goodsAdapter!!.getGoods()
        for (i in 0..(list.size - 1)) {
            val amount = list[i].amount
            total = CommonTools.addMoney(amount.toDouble(), total, 2)
        }
        return total
    }

    /**
     * Adds buynum over all lines; e.g. lines with 2 and 3 units give 5, and an empty list gives 0.
     */
    fun calcTotalCount(): Int {
        var list = goodsAdapter!!.getGoods()
        var total = 0
        for (i in 0..(list.size - 1)) {
            total = total +list[i].buynum
        }
        return total
    }

    /**
     * 刷新底部bar的总数和总价
     */
    fun refreshTotals() {
        findViewById<TextView>(ViewIds.tvCount).text = calcTotalCount().toString()
        // The price appears with two decimals after a ￥ sign.
        findViewById<TextView>(ViewIds.tvTotolPrice).text = "￥" + CommonTools.formatDecimal(calcTotalPrice(), 2)
    }

    /**
     * Handles PurchaseCounter events on the main thread while the page is registered. It refreshes
     * totals and shows either the empty view or the list, depending on whether the adapter holds
     * goods. A count of 0 shows the success toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PurchaseCounter) {
        refreshTotals()
        if (goodsAdapter!!.getGoods().size == 0) {
            showEmptyView()
        } else {
            showListView()
        }

        if (event.count == 0) {
            CommonTools.showCustomToast("商品添加成功", true)
        }
        if (event.count == 1) {

        }

    }


    /**
     * Checks before sending: a missing supplier is reported first, then an empty goods list, each
     * with a one-button dialog and no request. submit sets approve, so the same endpoint either
     * saves or saves and submits.
     */
    fun save(submit: Boolean) {
        if (supplier == null) {
            AlertDialog(this, "请选择进货供应商", "", "知道了", null).show()
            return
        }
        if (goodsAdapter!!.getGoods().isEmpty()) {
            AlertDialog(this, "请扫描添加需要入库的商品", "", "知道了", null).show()
            return
        }
        saveRequest.approve = submit
        saveRequest.supplierId = supplier!!.id
        saveRequest.list = goodsAdapter!!.getGoods()
        saveRequest.type = 0
        // totalAmount is sent as the two-decimal formatted total, and type is always 0 from this
        // page.
        saveRequest.totalAmount = CommonTools.formatDecimal(calcTotalPrice(), 2)
        // The version is sent only after a detail has been loaded; a new order sends null.
        if (purchaseVersion != -1) {
            saveRequest.version = purchaseVersion
        } else {
            saveRequest.version = null
        }
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.updatePurchaseOrderUrl,
                saveRequest, null, object : ResponseCallback<String>() {
            override fun onSuccess(data: String?, message: String?) {
                // Callbacks do nothing once the page is no longer active. On success the list page
                // opens, with addType telling it whether an order was created (0) or edited (1).
                if (isActive()) {
                    waitingView!!.dismiss()
                    saveRequest.purchaseOrderUUID = UUID.randomUUID().toString()
                    var bundle = Bundle()
                    if (addType == AddTypeHolder.getNewTypeValue()) {
                        bundle.putInt("addType", AddTypeHolder.getNewTypeValue())
                    } else {
                        bundle.putInt("addType", AddTypeHolder.getEditTypeValue())
                    }
                    if (submit) {
                        Analytics.trackEvent("保存并提交入库单成功")
                        CommonTools.showCustomToast("提交成功", true)
                    } else {
                        Analytics.trackEvent("保存入库单成功")
                        CommonTools.showCustomToast("保存成功", true)
                    }
                    ActivityManager.getInstance().jumpToActivity(PurchaseListActivity::class.java, true, bundle)
                }
            }

            override fun onFailure(data: String?, message: String?, code: Int) {
                if (isActive()) {
                    Analytics.trackFailure("保存并提交入库单失败", message, code)
                    waitingView!!.dismiss()
                    saveRequest.purchaseOrderUUID = UUID.randomUUID().toString()
                    // For code 312, the dialog's confirm reloads the order detail, which replaces
                    // goods and version. For 901 it jumps to the order list with the
                    // needRefreshList extra. Any other code shows the message as a toast.
                    if (code == 312) {
                        AlertDialog(this@PurchaseAddActivity, message, "", "知道了", object : AlertDialog.ButtonListener {
                            override fun onSure() {
                                loadPurchaseDetail()
                            }

                            override fun onCancel() {

                            }
                        }).show()
                    } else if (code == 901) {
                        AlertDialog(this@PurchaseAddActivity, message, "", "知道了", ListRefreshListener()).show()
                    } else {
                        CommonTools.showToast(message)
                    }
                }
            }
        }, className)
    }

    /**
     * Looks up a barcode or typed key and adds count units of a single usable result. Scanning is
     * paused and the search field cleared before the request. Outcomes end in scheduleScanResume,
     * a dialog whose buttons resume scanning, or navigation to another page.
     */
    fun searchByBarcode(barcode: String?, count: Int) {
        waitingView!!.show()
        var map = HashMap<String, Any?>()
        map.put("skuKey", barcode)
        pauseScan()
        findViewById<EditText>(ViewIds.etSearch).setText("")
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.allBarcodeSkuForPurchaseOrderUrl, map,
                PurchaseGoodSubmitRequest::class.java, object : ResponseCallback<List<PurchaseGoodSubmitRequest>>() {
            override fun onSuccess(data: List<PurchaseGoodSubmitRequest>?, message: String?) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    // A null or empty result is tracked as a zero-hit search and only resumes
                    // scanning.
                    if(data!=null&&!CommonTools.isListEmpty(data)) {
                        SearchAnalytics.trackSearch(barcode, "入库页面搜索", data!!.size)
                        if (data!!.size == 1) {
                            // A single weighed good (isBulk 1) is refused with a dialog that
                            // cannot be cancelled; any other single result is added with the
                            // requested count.
                            if (data!![0].isBulk == 1) {
                                val alertDialog = AlertDialog(this@PurchaseAddActivity, "计重商品无法入库", "", "知道了", object : AlertDialog.ButtonListener {
                                    override fun onSure() {
                                        scheduleScanResume()
                                    }

                                    override fun onCancel() {
                                        scheduleScanResume()
                                    }
                                })
                                alertDialog.setCancel(false)
                                alertDialog.show()
                            } else {
                                val good = data!![0]
                                goodsAdapter!!.addGood(good, count)
                                scheduleScanResume()
                            }
                        } else { //如果搜索结果有多条
                            val bulkGoods = ArrayList<PurchaseGoodSubmitRequest>()
                            val recommended = ArrayList<PurchaseGoodSubmitRequest>()
                            val notRecommended = ArrayList<PurchaseGoodSubmitRequest>()
                            // Results are split into weighed goods (bulkGoods), skuStatus 1
                            // (recommended) and everything else (notRecommended).
                            data.forEach {
                                if (it.isBulk == 1) {
                                    bulkGoods.add(it)
                                } else {
                                    if (it.skuStatus == 1) {
                                        recommended.add(it)
                                    } else {
                                        notRecommended.add(it)
                                    }
                                }

                            }
                            // Recommended goods push the non-recommended ones out of the choice
                            // list. For results A (skuStatus 1), B (skuStatus 0) and C (weighed),
                            // the list is A then C; without A it is B then C. Weighed goods are
                            // always listed last.
                            val chooseItems = ArrayList<ChooseItem>()
                            if (recommended.size > 0) {
                                recommended.forEach {
                                    val chooseItem = ChooseItem()
                                    chooseItem.name = it.skuName + "        ¥" + it.costprice
                                    chooseItem.id = it.saleSkuId
                                    chooseItems.add(chooseItem)
                                }
                                bulkGoods.forEach {
                                    val chooseItem = ChooseItem()
                                    chooseItem.name = it.skuName + "        ¥" + it.costprice
                                    chooseItem.id = it.saleSkuId
                                    chooseItems.add(chooseItem)
                                }
                            } else {
                                notRecommended.forEach {
                                    val chooseItem = ChooseItem()
                                    chooseItem.name = it.skuName + "        ¥" + it.costprice
                                    chooseItem.id = it.saleSkuId
                                    chooseItems.add(chooseItem)
                                }
                                bulkGoods.forEach {
                                    val chooseItem = ChooseItem()
                                    chooseItem.name = it.skuName + "        ¥" + it.costprice
                                    chooseItem.id = it.saleSkuId
                                    chooseItems.add(chooseItem)
                                }
                            }
                            // With several choices the user picks one, and the pick is matched
                            // back to the results by saleSkuId. A match adds exactly one unit
                            // whatever count was, and a weighed pick is refused. Dismissing the
                            // dialog resumes scanning.
                            if(chooseItems.size>1) {
                                val listChooseDialog = ListChooseDialog()
                                val bundle = Bundle()
                                bundle.putString("list", GsonHelper.getGson().toJson(chooseItems))
                                listChooseDialog.arguments = bundle
                                listChooseDialog.setCancelable(true)
                                listChooseDialog.setDismissListener(object : ListChooseDialog.DismissListener {
                                    override fun onDismiss() {
                                        scheduleScanResume()
                                    }

                                })
                                listChooseDialog.setItemListener(object : ListChooseDialog.ItemSelectListener {
                                    override fun onItemSelected(item: ListChooseDialog.ChooseItem) {
                                        data.forEach {
                                            if (it.saleSkuId == item.id) {
                                                if (it.isBulk == 1) {
                                                    val alertDialog = AlertDialog(this@PurchaseAddActivity, "计重商品无法入库", "", "知道了", object : AlertDialog.ButtonListener {
                                                        override fun onSure() {
                                                            scheduleScanResume()
                                                        }

                                                        override fun onCancel() {
                                                            scheduleScanResume()
                                                        }
                                                    })
                                                    alertDialog.setCancel(false)
                                                    alertDialog.show()
                                                } else {
                                                    goodsAdapter!!.addGood(it, 1)
                                                    scheduleScanResume()
                                                }
                                            }
                                        }
                                    }

                                    override fun onDismissItems() {
                                        scheduleScanResume()
                                    }

                                })
                                // The commit allows state loss, so adding the dialog does not
                                // throw if the activity's state was already saved.
                                val ft = fragmentManager.beginTransaction()
                                ft.add(listChooseDialog, "AddPurchaseGoodDialog")
                                ft.commitAllowingStateLoss()
                            } else if(chooseItems.size==1) {
                                if(recommended.size ==1) {
                                    val good = recommended[0]
                                    goodsAdapter!!.addGood(good, count)
                                    scheduleScanResume()
                                } else if(bulkGoods.size ==1) {
                                    val alertDialog = AlertDialog(this@PurchaseAddActivity, "计重商品无法入库", "", "知道了", object : AlertDialog.ButtonListener {
                                        override fun onSure() {
                                            scheduleScanResume()
                                        }

                                        override fun onCancel() {
                                            scheduleScanResume()
                                        }
                                    })
                                    alertDialog.setCancel(false)
                                    alertDialog.show()
                                } else if(notRecommended.size==1) {
                                    val good = data[0]
                                    goodsAdapter!!.addGood(good, count)
                                    scheduleScanResume()
                                }
                            }
                        } //end of 搜索结果为多条

                    } else {
                        SearchAnalytics.trackSearch(barcode, "入库页面搜索", 0)
                        scheduleScanResume()
                    }
                }
            }

            // Any failure is tracked as a zero-hit search. Code 601 leads toward creating a new
            // good; other codes show the server message and resume scanning.
            override fun onFailure(data: List<PurchaseGoodSubmitRequest>?, message: String?, code: Int) {
                if (isActive()) {
                    SearchAnalytics.trackSearch(barcode, "入库页面搜索", 0)
                    waitingView!!.dismiss()
                    if (code == 601) {
                        // A barcode that fails CommonTools.isNumericCode goes straight to the
                        // new-goods prompt. Other barcodes are first looked up through
                        // addGoodByBarcode.
                        if (!CommonTools.isNumericCode(barcode)) {
                            // This path opens the new-goods page without passing the barcode,
                            // unlike the prompts in addGoodByBarcode.
                            var alertDialog = AlertDialog(this@PurchaseAddActivity, "系统库中无此条码商品，请手动填写商品信息后新增商品",
                                    "取消", "新增商品", object : AlertDialog.ButtonListener {
                                override fun onSure() {
                                    NavigationAnalytics.trackAdd("入库管理新增商品")
                                    val bundle = Bundle()
                                    bundle.putString("purcahseAddActivity", "purchase")
                                    ActivityManager.getInstance().jumpToActivity(GoodsNewActivity::class.java, false, bundle)
                                }

                                override fun onCancel() {
                                    scheduleScanResume()
                                }
                            })
                            alertDialog.setCancel(false)
                            alertDialog.show()
                        } else {
                            addGoodByBarcode(barcode)
                        }
                    } else {    //其他错误直接提示
                        CommonTools.showToast(message)
                        scheduleScanResume()
                    }
                }
            }
        }.setListMode(true), className)
    }

    /**
     * 延时1s恢复扫描
     */
    fun scheduleScanResume() {
        // Restarts decoding after 1000 ms on mainHandler; a pauseScan before then, e.g. from a new
        // search, cancels it.
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                findViewById<ScanPreview>(ViewIds.scanPreview).resumeDecoding()
            }
        }, 1000)
    }

    fun pauseScan() {
        // Clearing every mainHandler callback drops any queued resume, so decoding stays paused
        // until something resumes it explicitly.
        mainHandler.removeCallbacksAndMessages(null)
        findViewById<ScanPreview>(ViewIds.scanPreview).pauseDecoding()
    }

    /**
     * 添加商品流程
     */
    fun addGoodByBarcode(barcode: String?) {
        // Called from searchByBarcode's 601 branch for numeric barcodes; it queries the basic SKU
        // detail by barcode. Both outcomes offer the new-goods page with the barcode, with a
        // different message depending on whether the lookup returned any goods. Declining, or a
        // request failure, resumes scanning.
        val request = BarcodeRequest()
        request.barCode = barcode
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.basicSkuDetailByBarCodeUrl, request,
                ShelfSkuSearchResp::class.java, object : ResponseCallback<ShelfSkuSearchResp>() {
            override fun onSuccess(data: ShelfSkuSearchResp?, message: String?) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    if (data == null || CommonTools.isListEmpty(data.list)) {
                        val alertDialog = AlertDialog(this@PurchaseAddActivity, "系统库中无此条码商品，请手动填写商品信息后新增商品", "取消",
                                "新增商品", object : AlertDialog.ButtonListener {
                            override fun onSure() {
                                NavigationAnalytics.trackAdd("入库管理新增商品")
                                val bundle = Bundle()
                                bundle.putString("purcahseAddActivity", "purchase")
                                bundle.putString("searchBarCode", barcode)
                                ActivityManager.getInstance().jumpToActivity(GoodsNewActivity::class.java, false, bundle)
                            }

                            override fun onCancel() {
                                scheduleScanResume()
                            }
                        })
                        alertDialog.setCancel(false)
                        alertDialog.show()
                    } else {    //获取到了商品信息
                        val alertDialog = AlertDialog(this@PurchaseAddActivity, "该商品未在本店出售过，请填写售价后新增商品", "取消",
                                "新增商品", object : AlertDialog.ButtonListener {
                            override fun onSure() {
                                NavigationAnalytics.trackAdd("入库管理新增商品")
                                val bundle = Bundle()
                                bundle.putString("purcahseAddActivity", "purchase")
                                bundle.putString("searchBarCode", barcode)
                                ActivityManager.getInstance().jumpToActivity(GoodsNewActivity::class.java, false, bundle)
                            }

                            override fun onCancel() {
                                scheduleScanResume()
                            }

                        })
                        alertDialog.setCancel(false)
                        alertDialog.show()
                    }
                }
            }

            override fun onFailure(data: ShelfSkuSearchResp?, message: String?, code: Int) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    CommonTools.showToast(message)
                    scheduleScanResume()
                }
            }
        }, className)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending resumes and the button-enabling runnable are removed so they never touch views
        // after destruction; then the sound player is closed and the keyboard watcher
        // unregistered.
        mainHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
        scanHelper!!.close()
        keyboardWatcher?.unregister()
    }

    /**
     * 获取详情
     */
    fun loadPurchaseDetail() {
        // Reloads the order whose id fillFromDetail stored in saveRequest; a non-null response
        // runs fillFromDetail again, replacing supplier, goods and version.
        var map: MutableMap<String, Any?> = HashMap()
        map.put("id", saveRequest.purchaseOrderId)
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.purchaseOrderDetailItemUrl, map,
                PurchaseDetailResp::class.java, object : ResponseCallback<PurchaseDetailResp>() {
            override fun onFailure(data: PurchaseDetailResp?, message: String?, code: Int) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    CommonTools.showToast(message)
                }
            }

            override fun onSuccess(data: PurchaseDetailResp?, message: String?) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    if (data != null) {
                        fillFromDetail(data)
                    }
                }
            }
        }, className)
    }

    override fun onBackPressed() {
        // Back always goes through confirmExit, which either warns or finishes.
        confirmExit()
    }

    /**
     * This method and showListView each leave exactly one of the empty placeholder and the goods
     * list visible.
     */
    fun showEmptyView() {
        findViewById<LinearLayout>(ViewIds.llRootEmpty).visibility = View.VISIBLE
        findViewById<RecyclerView>(ViewIds.rvPurchase).visibility = View.GONE
    }

    fun showListView() {
        findViewById<LinearLayout>(ViewIds.llRootEmpty).visibility = View.GONE
        findViewById<RecyclerView>(ViewIds.rvPurchase).visibility = View.VISIBLE

    }

}
