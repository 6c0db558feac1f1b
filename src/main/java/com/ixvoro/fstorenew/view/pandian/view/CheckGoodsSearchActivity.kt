/*
 * Search screen for adding goods to a stock check. Typed or spoken queries go to
 * CheckGoodsSearchPresenter.searchGoods, and setSearchResults puts a result list into
 * CheckGoodsSearchAdapter, whose add callback sends the chosen model to the presenter's addGoods.
 * While the screen is resumed, StockCheckManager's shared onSkuUpdated callback points here and
 * raises a duplicate-barcode dialog. onPause stops recognition and clears that callback, and
 * onDestroy releases the speech controller. putAwaySku is a separate network path that reports its
 * outcome to a caller-supplied PutAwayListener.
 */
package com.ixvoro.fstorenew.view.pandian.view

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.View

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.RequestFactory
import com.ixvoro.fstorenew.network.http.RetrofitHolder
import com.ixvoro.fstorenew.bean.request.SkuPutAwayRequest
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.network.ViewObserver
import com.ixvoro.fstorenew.network.rx.TransformerFactory
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.speech.SpeechButtonController
import com.ixvoro.fstorenew.view.manager.mvp.MVPActivity
import com.ixvoro.fstorenew.view.pandian.StockTakingApi
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager
import com.ixvoro.fstorenew.view.pandian.adapter.CheckGoodsSearchAdapter
import com.ixvoro.fstorenew.view.pandian.presenter.CheckGoodsSearchPresenter
import com.ixvoro.fstorenew.widget.AlertDialog

import kotlinx.android.synthetic.main.activity_check_goods_search.*

/**
 * 盘点商品搜索页面
 */
class CheckGoodsSearchActivity : MVPActivity<CheckGoodsSearchPresenter>() {
    // Public getter with a private setter; stays null until initRecyclerView runs.
    var adapter: CheckGoodsSearchAdapter? = null
        private set
    // Stays null until initRecyclerView runs; the safe calls in onPause and onDestroy tolerate
    // that.
    var speechController: SpeechButtonController? = null
        private set

    override fun newPresenter(): CheckGoodsSearchPresenter {
        return CheckGoodsSearchPresenter(this)
    }

    // Opts this screen in to the base class's data saving.
    override fun shouldSaveData(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_goods_search)
        initRecyclerView()
        initListeners()
    }

    override fun onResume() {
        super.onResume()
        // Opens the keyboard on the search field every time the screen comes back to the
        // foreground.
        CommonTools.showSoftInput2(this, searchTitleLayout.editText)
        // This callback is installed on each resume and cleared in onPause, so duplicate warnings
        // appear only while this screen is in front.
        StockCheckManager.instance.onSkuUpdated = {
            showDuplicateDialog(it.skuName)
        }
    }

    fun initRecyclerView() {
        adapter = CheckGoodsSearchAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only scrolls of more than 10 pixels in either direction count, so small jitters
                // keep the keyboard open. If the list takes focus, the search field loses it, and
                // its focus listener below then hides the speech button.
                if (Math.abs(dy) > 10) {
                    recyclerView!!.requestFocus()
                    CommonTools.hideSoftInput(this@CheckGoodsSearchActivity, searchTitleLayout.editText)
                }
            }
        })
        // The speech controller must exist before initListeners runs, because initListeners
        // dereferences it with !!.
        speechController = SpeechButtonController()
        speechController!!.attachActivity(this).attachContainer(flContainer).setup()
        searchTitleLayout.editText!!.run {
            // The speech button is visible only while the search field has focus; losing focus
            // also hides the button and resets the controller.
            onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    speechController?.showSpeechButton()
                } else {
                    speechController?.hideSpeechButton()
                    speechController?.reset()
                }
            }
        }
    }

    /**
     * 提示重复商品弹窗
     */
    private fun showDuplicateDialog(name: String) {
        val text ="相同条码商品【$name】已存在，无法添加到盘点单。请删除已存在商品后，重新扫码"
        // ConfirmDialogListener does nothing on either button, so this dialog only informs the
        // user and closes.
        AlertDialog(this, text, "", "知道了", ConfirmDialogListener()).show()
    }

    fun initListeners() {
        // A recognised phrase is written into the search field and searched at once, so it takes
        // the same path as a typed query.
        speechController!!.setResultCallback { result ->
            searchTitleLayout.editText!!.text = Editable.Factory.getInstance().newEditable(result)
            (presenter as CheckGoodsSearchPresenter).searchGoods(result)
        }
        // Runs when the title layout submits a query; the string goes to the presenter unchanged.
        searchTitleLayout.mListener = {
            // 搜索
            (presenter as CheckGoodsSearchPresenter).searchGoods(it)
        }
        searchTitleLayout.showCancelButton()
        // The title-bar back action and onBackPressed both call returnToInventoryCheck instead of
        // finishing directly.
        searchTitleLayout.backListener = {
            // 返回
            (presenter as CheckGoodsSearchPresenter).returnToInventoryCheck()
        }

        // Cancel only hides the keyboard; the search text and results stay as they are.
        searchTitleLayout.cancelListener = {
            // 取消
            CommonTools.hideSoftInputFromView(this, searchTitleLayout)
        }

        // The row position is ignored; only the goods model is passed to addGoods.
        adapter!!.addGoodsCallback = {goodsModel,position->
            // 加入盘点单
            (presenter as CheckGoodsSearchPresenter).addGoods(goodsModel)
        }
    }

    fun setSearchResults(list: List<CheckSearchSingleGoodsModel>) {
        adapter!!.setGoodsList(list)
    }

    override fun onBackPressed() {
        (presenter as CheckGoodsSearchPresenter).returnToInventoryCheck()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 38 is handled. An empty or denied first result shows a toast, and no
        // new request is made.
        if (38 == requestCode) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonTools.showToast("请打开录音权限")
            }
        }
    }

    fun focusRecyclerView() {
        recyclerView.requestFocus()
    }

    override fun onPause() {
        super.onPause()
        speechController?.stopRecognition()
        // Clearing the shared callback pairs with onResume, so StockCheckManager keeps no
        // reference to this activity while it is paused.
        StockCheckManager.instance.onSkuUpdated = null
    }

    override fun onDestroy() {
        super.onDestroy()
        speechController?.destroy()
    }

    interface PutAwayListener {
        fun onPutAwaySuccess()
        fun onPutAwayFailed()
    }
    // Builds a put-away request from the SKU's saleSkuId, storeSkuId and version, and posts it
    // through StockTakingApi via RetrofitHolder.
    fun putAwaySku(sku: CheckSearchSingleGoodsModel, putAwayListener: PutAwayListener) {
        val req = SkuPutAwayRequest()
        req.saleSkuId = sku.saleSkuId
        req.storeSkuId = sku.storeSkuId
        req.version = sku.version
        RetrofitHolder.getInstance(StockTakingApi::class.java)
            .putAwaySku(RequestFactory.create(req))
            .compose(TransformerFactory.create())
            .subscribe(object : ViewObserver<Any>(Any::class.java, this@CheckGoodsSearchActivity) {
                // Each override calls super first so that ViewObserver's own handling runs before
                // the listener is told. onSuccess reports success and onResult reports failure.
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    putAwayListener.onPutAwaySuccess()
                }

                override fun onResult(t: Any?, code: Int, msg: String?) {
                    super.onResult(t, code, msg)
                    putAwayListener.onPutAwayFailed()
                }
            })
    }
}
