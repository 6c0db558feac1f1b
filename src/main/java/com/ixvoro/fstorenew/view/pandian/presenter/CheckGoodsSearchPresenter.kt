/*
 * Looks up goods by an SKU key for the stocktake search screen and records a chosen result in
 * StockCheckManager. searchGoods empties the adapter, sends the key and shows the non-null
 * results. A code of 601 sends the user back to inventory check with the key; any other failure
 * shows the message as a toast. Both outcomes hide the soft keyboard, and a keyboard watcher
 * rebuilt on each onStart moves focus back to the list when the keyboard hides.
 */
package com.ixvoro.fstorenew.view.pandian.presenter

import android.os.Bundle

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.RequestFactory
import com.ixvoro.fstorenew.network.http.RetrofitHolder
import com.ixvoro.fstorenew.bean.request.CheckSearchSingleGoodsRequest
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.network.ViewObserver
import com.ixvoro.fstorenew.network.rx.TransformerFactory
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.KeyboardVisibilityWatcher
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.mvp.BasePresenter
import com.ixvoro.fstorenew.view.pandian.StockTakingApi
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager
import com.ixvoro.fstorenew.view.pandian.view.CheckGoodsSearchActivity
import com.ixvoro.fstorenew.view.pandian.view.InventoryCheckActivity
import com.ixvoro.fstorenew.widget.SearchTitleLayout

class CheckGoodsSearchPresenter(view: CheckGoodsSearchActivity) : BasePresenter<CheckGoodsSearchActivity>(view) {
    /**
     * Reused for every search; only skuKey changes between requests.
     */
    private val searchRequest: CheckSearchSingleGoodsRequest
    private val searchView: CheckGoodsSearchActivity?
    private var keyboardWatcher: KeyboardVisibilityWatcher? = null
    fun returnToInventoryCheck() {
        CommonTools.hideSoftInputFromView(mView, mView.findViewById<SearchTitleLayout>(R.id.searchTitleLayout))
        val bundle = Bundle()
        bundle.putString("key_Refresh", "key_Refresh")
        ActivityManager.getInstance().jumpToActivity(InventoryCheckActivity::class.java, true, bundle)
    }

    /**
     * Returns whatever StockCheckManager.recordItem reports for this model, with true as its first
     * argument.
     */
    fun addGoods(model: CheckSearchSingleGoodsModel): Boolean {
        return StockCheckManager.instance.recordItem(true, model)
    }

    override fun onStart() {
        super.onStart()
        initKeyboardWatcher()
    }

    /**
     * Registered on every onStart and unregistered in onDestroy, so a fresh watcher exists each time
     * the screen starts.
     */
    fun initKeyboardWatcher() {
        keyboardWatcher = KeyboardVisibilityWatcher(mView)
        keyboardWatcher?.register(mView)
        keyboardWatcher?.setOnHideListener { mView.focusRecyclerView() }
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardWatcher?.unregister()
    }

    /**
     * A null key does nothing at all, while an empty string is still sent as a search.
     */
    fun searchGoods(skuKey: String?) {
        if (null != skuKey) {
            // Old results are cleared before the request, so they are not left on screen while
            // waiting or after a failed search.
            mView.adapter!!.clearGoods()
            searchRequest.skuKey = skuKey
            RetrofitHolder.create(StockTakingApi::class.java)
                .querySkuInfoAndStock(RequestFactory.create(searchRequest))
                .compose(TransformerFactory.create())
                .subscribe(object : ViewObserver<List<CheckSearchSingleGoodsModel?>?>(CheckSearchSingleGoodsModel::class.java, true, mView) {
                    override fun onSuccess(t: List<CheckSearchSingleGoodsModel?>?) {
                        super.onSuccess(t)
                        if (null != t) {
                            // Null entries are dropped before the list reaches the view.
                            mView.setSearchResults(t.filterNotNull())
                        }
                        CommonTools.hideSoftInput(mView, mView.findViewById<SearchTitleLayout>(R.id.searchTitleLayout).editText)
                    }

                    override fun onResult(t: List<CheckSearchSingleGoodsModel?>?, code: Int, msg: String?) {
                        // Loading is hidden here without calling the parent's onResult.
                        mView.hideLoading()
                        CommonTools.hideSoftInput(mView, mView.findViewById<SearchTitleLayout>(R.id.searchTitleLayout).editText)
                        // For code 601 the searched key is passed as key_sku_key, so the inventory
                        // check screen receives the key that was typed.
                        if (code == 601) {
                            val bundle = Bundle()
                            bundle.putString("key_sku_key", skuKey)
                            ActivityManager.getInstance().jumpToActivity(InventoryCheckActivity::class.java, true, bundle)
                        } else {
                            CommonTools.showToast(msg)
                        }
                    }
                })
        }
    }

    init {
        searchRequest = CheckSearchSingleGoodsRequest()
        searchView = view
    }
}
