/*
 * Searches online SKUs by keyword, shows them in a paged list and lets the user take items off
 * sale or put them on sale. A submitted keyword is stored and passed to search(). Pull-to-refresh
 * reuses that keyword, and load-more starts at the adapter's current size. Results are copied into
 * OnlineItemGoodResponse items, then replace or extend the adapter. A status change posts an
 * update, reruns the search from the box text and raises goodListStale. onResume reruns the stored
 * keyword when searchStale is set, and every search clears that flag.
 */
package com.ixvoro.fstorenew.view.online

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlineSkuSearchRequest
import com.ixvoro.fstorenew.bean.request.OnlineStatusSkuParamRequest
import com.ixvoro.fstorenew.bean.request.OnlineUpdateStatusRequest
import com.ixvoro.fstorenew.bean.response.OnlineItemGoodResponse
import com.ixvoro.fstorenew.bean.response.OnlineSkuSearchResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.online.adapter.OnlineGoodAdapter
import com.ixvoro.fstorenew.widget.DividerItemDecoration
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.activity_online_good_search.*

class OnlineGoodSearchActivity : BaseActivity() {
    // Created in initRecyclerView during onCreate; later code dereferences it with !!, so it must
    // not be used before then.
    var adapter: OnlineGoodAdapter? = null
        private set
    var waitingView: WaitingView? = null
        private set
    // Last trimmed, non-blank keyword submitted from the search box; null until the first search,
    // and reused by refresh, load-more and onResume.
    var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_good_search)
        waitingView = WaitingView(this)

        tvSearchCancel.text = "取消"

        // The empty view stays up until a search returns at least one item.
        showEmptyView()
        initRecyclerView()
        initListeners()
    }

    private fun initListeners() {
        tvSearchCancel.setOnClickListener {
            // Cancel only hides the keyboard; it neither clears the query nor closes the screen.
            CommonTools.hideSoftInputFromView(this, tvSearchCancel)
        }

        ivBack.setOnClickListener {
            goBack();
        }

        edt_search.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search runs only when a key event is present; an action reported with a null
                // event does nothing, and false is returned either way.
                if (null != event) {
                    val search = edt_search.text.toString().trim()
                    if (!TextUtils.isEmpty(search)) {
                        // Blank input leaves the previous keyword untouched.
                        keyword = edt_search.text.toString().trim()
                        search(keyword, false)
                    }
                }
                return@OnEditorActionListener false
            }
            false;
        })

        pullToRefresh.setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onLoadMore(pullToRefreshLayout: View?) {
                // Before any submitted search the keyword is null, and the request is still sent
                // with a null skuKey.
                search(keyword,true)
            }

            override fun onRefresh(pullToRefreshLayout: View?) {
                search(keyword,false)
            }

        })
    }

    fun goBack() {
        ActivityManager.getInstance().finishLast();
    }

    fun initRecyclerView() {
        rvResult.addItemDecoration(DividerItemDecoration(this, 0, CommonTools.dpToPx(10.0f), Color.parseColor("#FAFAFA")))
        rvResult.layoutManager = LinearLayoutManager(this)
        adapter = OnlineGoodAdapter(this, OnlineGoodAdapter.getModeManage())
        // The position argument is ignored; 0 means take off sale and 1 means put on sale, as
        // noted above updateSkuStatus.
        adapter!!.onOfflineClick = { item, position -> updateSkuStatus(item,0) }
        adapter!!.onPutawayClick = { item, position -> updateSkuStatus(item,1) }
        rvResult.adapter = adapter
    }

    fun showEmptyView() {
        llSearchEmpty.visibility = View.VISIBLE
        rvResult.visibility = View.GONE
    }

    fun showResultView() {
        llSearchEmpty.visibility = View.GONE
        rvResult.visibility = View.VISIBLE
    }

    fun search(skuKey: String?, loadMore: Boolean) {
        // Any search consumes a pending searchStale flag, so onResume does not repeat it.
        AppFlags.setSearchStale(false)
        waitingView!!.show()

        val request = OnlineSkuSearchRequest()
        if (loadMore) {
            // The offset is the number of items already held. After two full pages it is 40, and
            // 20 more are requested.
            request.start = adapter!!.items.size
        } else {
            request.start = 0
        }
        request.length = 20
        request.skuKey = skuKey

        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineSkuSearchUrl,
                request,
                OnlineSkuSearchResponse::class.java,
                object : ResponseCallback<OnlineSkuSearchResponse>() {

                    override fun onSuccess(response: OnlineSkuSearchResponse?, message: String?) {
                        // Callbacks that arrive after the screen is inactive make no UI changes.
                        if (!isActive()) {
                            return
                        }

                        // An empty page during load-more keeps the current list. During a fresh
                        // search it switches to the empty view, and the old adapter items stay
                        // hidden behind it.
                        if (null == response || CommonTools.isListEmpty(response.skuList)) {
                            stopLoading()
                            if (!loadMore) {
                                showEmptyView()
                            }
                            return
                        }

                        stopLoading()

                        val items = ArrayList<OnlineItemGoodResponse>()
                        response.skuList?.forEach {
                            val item = OnlineItemGoodResponse()
                            item.imageUrl = it.imageUrl
                            item.o2oSkuVersion = it.o2oSkuVersion
                            item.onlineStockNum = it.onlineStockNum
                            // Stock availability comes from the response as a whole, so every item
                            // in a page gets the same value.
                            item.onlineStockAvailable = response.onlineStockAvailable
                            item.salesOnlinePrice = it.salesOnlinePrice
                            item.skuName = it.skuName
                            item.putawayStatus = it.putawayStatus
                            item.saleSkuId = it.saleSkuId
                            item.skuVersion = it.skuVersion
                            item.categoryId = it.categoryId
                            item.o2oSkuId = it.o2oSkuId
                            items.add(item)
                        }

                        // A fresh search replaces the list, and load-more appends to it.
                        if (loadMore) {
                            adapter!!.addItems(items)
                        } else {
                            adapter!!.setItems(items)
                        }
                        showResultView()
                    }

                    override fun onFailure(response: OnlineSkuSearchResponse?, message: String?, code: Int) {
                        if (!isActive()) {
                            return
                        }
                        // Failure stops the indicators and shows no message; the list stays as it
                        // was.
                        stopLoading()
                    }
                },
                className)
    }

    // Ends the waiting dialog and both pull indicators, whichever one started the load.
    fun stopLoading() {
        waitingView!!.dismiss()
        pullToRefresh.finishFooterLoading()
        pullToRefresh.finishHeaderRefresh()
    }

    /* 更新上下架状态 0 下架 1 上架 */
    fun updateSkuStatus(item: OnlineItemGoodResponse, operationType: Int) {
        // The version sent is skuVersion, not o2oSkuVersion.
        val skuParam = OnlineStatusSkuParamRequest()
        skuParam.saleSkuId = item.saleSkuId
        skuParam.version = item.skuVersion
        skuParam.o2oSkuId = item.o2oSkuId

        val request = OnlineUpdateStatusRequest()
        request.operationType = operationType
        request.skuParam = skuParam

        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.updateOnlineSkuStatusUrl,
                request,
                null,
                object : ResponseCallback<String>() {
                    // The response body is not read; only success or failure matters.
                    override fun onSuccess(response: String?, message: String?) {
                        if (!isActive()) {
                            return
                        }
                        waitingView!!.dismiss()
                        if (operationType == 0) {
                            CommonTools.showSuccessToast("下架成功")
                        } else {
                            CommonTools.showSuccessToast("上架成功")
                        }
                        // The list reloads from the current box text, which may differ from
                        // keyword if edited without submitting. It restarts at offset 0, so pages
                        // loaded beyond the first 20 items are dropped.
                        search(edt_search.text.toString().trim(), false)
                        // Raise goodListStale so the status change is reloaded where that flag is
                        // read.
                        AppFlags.setGoodListStale(true)
                    }

                    override fun onFailure(response: String?, message: String?, code: Int) {
                        if (!isActive()) {
                            return
                        }
                        // Failure shows the server's message and leaves the list unchanged.
                        CommonTools.showToast(message)
                        waitingView!!.dismiss()
                    }
                },
                className);
    }

    override fun onResume() {
        super.onResume()
        // With no stored keyword there is nothing to rerun, so the flag is only cleared.
        if (AppFlags.isSearchStale()) {
            if (TextUtils.isEmpty(keyword)) {
                AppFlags.setSearchStale(false)
            } else {
                search(keyword, false)
            }
        }
    }
}
