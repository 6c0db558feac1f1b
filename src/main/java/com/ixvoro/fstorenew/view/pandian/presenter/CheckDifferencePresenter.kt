/*
 * Drives the stocktake difference screen by building one CheckSubmitRequest from restored order
 * state and the items held in StockCheckManager, then sending it. onCreate must restore the order
 * uuid, version and adjust order id from the saved Bundle before submit runs, because submit
 * copies them into the request. submit checks the remark, fills the request's header fields and
 * both item lists on an io thread, then issues the submit call from the main thread. On success
 * StockCheckManager is cleared and the check list is reopened through CheckListPresenter.refresh;
 * on failure the message is shown and a FlagEvent is posted.
 */
package com.ixvoro.fstorenew.view.pandian.presenter

import android.app.Activity
import android.os.Bundle

import com.ixvoro.fstorenew.api.RequestFactory
import com.ixvoro.fstorenew.network.http.RetrofitHolder
import com.ixvoro.fstorenew.bean.request.CheckSingleGoodsSubmitModel
import com.ixvoro.fstorenew.bean.request.CheckSubmitDeleteItem
import com.ixvoro.fstorenew.bean.request.CheckSubmitRequest
import com.ixvoro.fstorenew.event.FlagEvent
import com.ixvoro.fstorenew.network.ResponseSubscriber
import com.ixvoro.fstorenew.network.rx.TransformerFactory
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.KeyboardVisibilityWatcher
import com.ixvoro.fstorenew.util.analytics.StocktakeAnalytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.mvp.BasePresenter
import com.ixvoro.fstorenew.view.pandian.StockTakingApi
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager
import com.ixvoro.fstorenew.view.pandian.view.CheckDifferenceActivity
import com.ixvoro.fstorenew.view.pandian.view.CheckNoDiffActivity
import com.ixvoro.fstorenew.view.pandian.view.InventoryCheckActivity

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class CheckDifferencePresenter(mView: CheckDifferenceActivity) : BasePresenter<CheckDifferenceActivity>(mView) {
    private var keyboardWatcher: KeyboardVisibilityWatcher? = null
    var stockTakingUuid: String? = null
        private set
    var version: Long = 0
        private set
    /**
     * The value -1 means there is no adjust order, and submit then sends a null adjustOrderId
     * instead of a number.
     */
    var adjustOrderId: Long = -1
        private set
    var noCheckGoodsCount: Long = 0
        private set
    /**
     * One request object is reused for every submit; each attempt overwrites its remark, header
     * fields and both lists, so nothing from an earlier attempt is carried over.
     */
    val submitRequest: CheckSubmitRequest
    /**
     * Set just before the request is emitted, so getElapsedSeconds measures from request building
     * to the server's answer.
     */
    var startTime: Long = 0

    fun navigateToInventoryCheck() {
        val bundle = Bundle()
        bundle.putString("key_Refresh", "key_Refresh")
        ActivityManager.getInstance().jumpToActivity(InventoryCheckActivity::class.java, true, bundle)
    }

    fun navigateToNoDiff() {
        ActivityManager.getInstance().jumpToActivity(CheckNoDiffActivity::class.java, false, null)
    }

    /**
     * Saved items go into deleteList as bare saleSkuId and itemId pairs, while checked items
     * become full submit models. Fresh lists replace the old ones so that calling this again does
     * not append duplicates.
     */
    fun fillSubmitLists() {
        submitRequest.deleteList = ArrayList()
        submitRequest.list = ArrayList()
        for (item in StockCheckManager.instance.getSavedItems()) {
            val submitItem = CheckSubmitDeleteItem()
            submitItem.saleSkuId = item.saleSkuId
            submitItem.itemId = item.itemId
            submitRequest.deleteList.add(submitItem)
        }
        for (item in StockCheckManager.instance.getCheckedItems()) {
            val submitItem = CheckSingleGoodsSubmitModel()
            submitItem.barCode = item.barCode
            submitItem.costprice = item.costprice
            submitItem.currStockTime = item.currStockTime
            submitItem.itemId = item.itemId
            submitItem.saleSkuId = item.saleSkuId
            // The server takes an int flag here, so hasAdjust true gives 1 and false gives 0.
            submitItem.isAdjust = if (item.hasAdjust()) 1 else 0
            submitItem.skuCode = item.skuCode
            // The item's current stock is sent as the after value, next to its recorded before
            // value.
            submitItem.stockafter = item.currentStock
            submitItem.stockbefore = item.stockbefore
            submitItem.salesprice = item.salesprice
            submitItem.version = item.version
            submitRequest.list.add(submitItem)
        }
    }

    /**
     * A null or empty remark is sent as null, and a remark with an emoji stops the submit before
     * loading is shown. Any other remark is trimmed, so "  " is sent as an empty string, not null.
     */
    fun submit(remark: String?, zeroUnchecked: Boolean) {
        if (remark.isNullOrEmpty()) {
            submitRequest.remark = null
        } else if (CommonTools.containsEmoji(remark)) {
            CommonTools.showToast("差异原因不能包含表情符号")
            return
        } else {
            submitRequest.remark = remark!!.trim()
        }
        mView?.showLoading()
        Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<CheckSubmitRequest> ->
            submitRequest.stockTakingOrderUUID = stockTakingUuid
            submitRequest.version = version
            submitRequest.keyToZero = zeroUnchecked
            // The -1 sentinel is turned into null so that no adjust order id is sent for a new
            // order.
            if (adjustOrderId != -1L) {
                submitRequest.adjustOrderId = adjustOrderId
            } else {
                submitRequest.adjustOrderId = null
            }
            fillSubmitLists()
            startTime = System.currentTimeMillis()
            emitter.onNext(submitRequest)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { stocks: CheckSubmitRequest ->
                RetrofitHolder.create(StockTakingApi::class.java)
                    .submitCheckOrder(RequestFactory.create(submitRequest))
                    .compose(TransformerFactory.create())
                    .subscribe(object : ResponseSubscriber<String?>(String::class.java) {
                        override fun onSubscribe(disposable: Disposable) {
                            // The subscription is handed to the view so it can be disposed
                            // together with the screen.
                            mView?.addDisposable(disposable)
                        }

                        override fun onSuccess(s: String?) {
                            mView?.hideLoading()
                            // The analytics label depends on whether unchecked goods were zeroed;
                            // on success the message and code are passed as null.
                            if (!zeroUnchecked) StocktakeAnalytics.trackSubmit("确认提交", getElapsedSeconds(), null, null ) else StocktakeAnalytics.trackSubmit("置零未盘点部分并提交",getElapsedSeconds(), null, null)
                            CommonTools.showSuccessToast("盘点完成")
                            // Clearing the stored items after success keeps them from being
                            // resubmitted; the check list is then reopened with its refresh key.
                            StockCheckManager.instance.clearAll()
                            CheckListPresenter.refresh()
                        }

                        override fun onResult(t: String?, code: Int, msg: String?) {
                            mView?.hideLoading()
                            CommonTools.showToast(msg)
                            if (!zeroUnchecked) StocktakeAnalytics.trackSubmit("确认提交", getElapsedSeconds(), msg, code) else StocktakeAnalytics.trackSubmit("置零未盘点部分并提交", getElapsedSeconds(), msg, code)
                            EventBus.getDefault().post(FlagEvent(true))
                        }
                    })
            })
    }

    override fun onStart() {
        super.onStart()
        initKeyboardWatcher()
    }

    fun initKeyboardWatcher() {
        // The watcher is rebuilt on every onStart and unregistered in onDestroy, so only one is
        // registered while the screen is started.
        keyboardWatcher = KeyboardVisibilityWatcher(mView as Activity)
        // The watcher takes an Activity, so the view is cast to one.
        keyboardWatcher?.register(mView as Activity)
        keyboardWatcher?.setOnHideListener { mView.focusRecyclerView() }
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardWatcher?.unregister()
    }

    /**
     * Each value is read only if its key is present, so missing keys keep the defaults, such as
     * version 0 and adjustOrderId -1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("key_no_check_good_count")) noCheckGoodsCount = savedInstanceState.getLong("key_no_check_good_count")
            if (savedInstanceState.containsKey("key_version")) version = savedInstanceState.getLong("key_version")
            if (savedInstanceState.containsKey("adjustOrderId")) adjustOrderId = savedInstanceState.getLong("adjustOrderId")
            if (savedInstanceState.containsKey("key_uuid")) stockTakingUuid = savedInstanceState.getString("key_uuid")
        }
    }

    init {
        submitRequest = CheckSubmitRequest()
    }
    /**
     * Integer division truncates, so 2999 ms gives 1 second and 999 ms gives 0.
     */
    fun getElapsedSeconds(): Long {
        return (System.currentTimeMillis() - startTime) / 1000
    }
}
