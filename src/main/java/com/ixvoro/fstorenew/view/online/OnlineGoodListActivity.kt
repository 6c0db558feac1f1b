/*
 * Shows the store's online goods in two panes: an expandable category list on the left and a paged
 * goods list on the right, both narrowed by a putaway-status filter. Loading runs as a chain.
 * requestSkuStatus builds the filter tags, and its success calls requestCategories. That success
 * expands a group, whose expand listener picks a category and calls loadGoods. loadGoods serves
 * goods from the per-category cache goodsByCategory or fetches them with requestGoodList, which
 * fills both the cache and the adapter. Picking a filter tag, changing one good's status, or
 * resuming with the stale flag set restarts the chain from requestSkuStatus.
 */
package com.ixvoro.fstorenew.view.online

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlineGoodListRequest
import com.ixvoro.fstorenew.bean.request.OnlineStatusSkuParamRequest
import com.ixvoro.fstorenew.bean.request.OnlineUpdateStatusRequest
import com.ixvoro.fstorenew.bean.request.QueryCategoryRequest
import com.ixvoro.fstorenew.bean.response.OnlineCategoryResponse
import com.ixvoro.fstorenew.bean.response.OnlineGoodListResponse
import com.ixvoro.fstorenew.bean.response.OnlineItemGoodResponse
import com.ixvoro.fstorenew.bean.response.SkuStatusResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.online.adapter.OnlineCategoryAdapter
import com.ixvoro.fstorenew.view.online.adapter.OnlineGoodAdapter
import com.ixvoro.fstorenew.view.online.widget.OnlineFilterTagLayout
import com.ixvoro.fstorenew.widget.AnimatedExpandableListView
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView

/**
 * Every network callback here checks isActive before touching views, so a response that arrives
 * after the screen has gone is ignored.
 */
class OnlineGoodListActivity : BaseActivity() {

    var waitingView: WaitingView? = null
    var categoryAdapter: OnlineCategoryAdapter? = null
    var goodAdapter: OnlineGoodAdapter? = null
    /**
     * Cache of loaded goods keyed by category id. It is cleared whenever categories reload, a
     * category's entry is dropped before a first-page request, and load-more pages are appended
     * only to an entry that already exists.
     */
    val goodsByCategory = mutableMapOf<Long, MutableList<OnlineItemGoodResponse>>()
    /**
     * Child category id saved across a category reload so the next expand of a group with children
     * reselects it. That expand consumes it and sets it back to null.
     */
    var selectedCategoryId: Long? = null
    var autoExpand = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_good_list)
        waitingView = WaitingView(this)
        initLeftList()
        initRightList()
        initBottomButtons()
        requestSkuStatus()
    }

    /**
     * Another screen can ask for a reload by passing refreshKey in the extras. The selected
     * category's goods are then fetched again from the first page.
     */
    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        if (extras != null && extras.containsKey(refreshKey)) {
            requestGoodList(categoryAdapter!!.getSelectedCategoryId(), false, false)
        }
    }

    fun initLeftList() {
        categoryAdapter = OnlineCategoryAdapter(this)
        val listView = findViewById<AnimatedExpandableListView>(ViewIds.lvLeft)
        listView.setGroupIndicator(null)
        listView.setAdapter(categoryAdapter)
        // Expanding a group is what selects a category. User taps trigger it, and so does the
        // expandGroup call in requestCategories.
        listView.setOnGroupExpandListener { groupPosition ->
            val category = categoryAdapter!!.categories[groupPosition]
            // For a group with children, a different previously selected parent is collapsed so
            // only one group stays open. A child is then selected and its goods are loaded.
            if (!CommonTools.isListEmpty(category.childCategory)) {
                //仅一级联展
                if (categoryAdapter!!.hasSelectedParent() && groupPosition != categoryAdapter!!.getLastSelectedParent()!!.groupPosition) {
                    findViewById<AnimatedExpandableListView>(ViewIds.lvLeft)
                            .collapseGroup(categoryAdapter!!.getLastSelectedParent()!!.groupPosition)
                }

                // After a category reload, the saved child is looked up among this group's
                // children, and the index stays 0 if it is not found. Example: children 11, 12, 13
                // with a saved id of 12 give index 1, so 12 is reselected; a saved id of 99 falls
                // back to 11.
                if (selectedCategoryId != null) {
                    val newSelectedChildId = selectedCategoryId
                    var selectedIndex = 0
                    val selectedId = newSelectedChildId
                    for (i in category.childCategory.indices) {
                        if (newSelectedChildId != null &&
                                category.childCategory[i].categoryId == selectedId) {
                            selectedIndex = i
                            break
                        }
                    }

                    loadGoods(category.childCategory[selectedIndex].categoryId, false)
                    val child = category.childCategory[selectedIndex]
                    categoryAdapter!!.selectChild(category, child)
                    selectedCategoryId = null
                } else {
                    // With no saved id, the first child is selected. childCategory[0] exists
                    // because the emptiness check above passed.
                    val newSelectedChildId = category.childCategory[0].categoryId
                    categoryAdapter!!.selectChild(category, category.childCategory[0])
                    loadGoods(newSelectedChildId, false)
                }
            } else {
                // A group without children is itself the selected category, after a different
                // previously selected parent has been collapsed.
                if (categoryAdapter!!.hasSelectedParent()
                        && groupPosition != categoryAdapter!!.getLastSelectedParent()!!.groupPosition) {
                    findViewById<AnimatedExpandableListView>(ViewIds.lvLeft)
                            .collapseGroup(categoryAdapter!!.getLastSelectedParent()!!.groupPosition)
                }

                categoryAdapter!!.selectParent(category)
                loadGoods(category.categoryId, false)
            }
            //显示新增无类目
            val llLayout = findViewById<LinearLayout>(ViewIds.llAddNoCategory)
            // The add-without-category entry is hidden only for the group whose id is -1 and shown
            // for every other group.
            if (-1L == category.categoryId) {
                llLayout.visibility = View.GONE
            } else {
                llLayout.visibility = View.VISIBLE
            }
        }

        // Tapping a child that is already checked reloads nothing. Returning true marks the click
        // as handled.
        listView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val category = categoryAdapter!!.categories[groupPosition].childCategory[childPosition]
            if (!category.isChecked) {
                categoryAdapter!!.selectChildOnly(category)
                loadGoods(category.categoryId, false)
            }
            true
        }
    }

    /**
     * The row buttons call updateOnlineStatus with operation type 0 to take a good offline and 1
     * to put it on sale.
     */
    fun initRightList() {
        val listView = findViewById<RecyclerView>(ViewIds.rvRight)
        listView.layoutManager = LinearLayoutManager(this)
        goodAdapter = OnlineGoodAdapter(this, OnlineGoodAdapter.getModeSelect())
        listView.adapter = goodAdapter
        goodAdapter!!.onOfflineClick = { data, _ ->
            updateOnlineStatus(data, 0)
        }
        goodAdapter!!.onPutawayClick = { data, _ ->
            updateOnlineStatus(data, 1)
        }
    }

    /**
     * Each batch button reads the adapter's selected category id and name when clicked, not during
     * setup, so it passes the current selection. Add-without-category mode sends -1 as the
     * operation id and the selected category under KEY_ADD_CATEGORY.
     */
    fun initBottomButtons() {
        findViewById<LinearLayout>(ViewIds.llAddNoCategory).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt(BatchOperationActivity.TAG, BatchOperationActivity.MODE_ADD_NO_CATEGORY)
            bundle.putLong(BatchOperationActivity.KEY_OPERATION_ID, -1)
            bundle.putLong(BatchOperationActivity.KEY_ADD_CATEGORY, categoryAdapter!!.getSelectedCategoryId())
            bundle.putString(BatchOperationActivity.KEY_CATEGORY_NAME, categoryAdapter!!.getSelectedCategoryName())
            ActivityManager.getInstance().jumpToActivity(BatchOperationActivity::class.java, false, bundle)
        }
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(BackClickListener())
        findViewById<LinearLayout>(ViewIds.searchLayout).setOnClickListener(SearchClickListener())

        findViewById<TextView>(ViewIds.tvBatchOnline).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt(BatchOperationActivity.TAG, BatchOperationActivity.MODE_PUT_ON)
            bundle.putLong(BatchOperationActivity.KEY_OPERATION_ID, categoryAdapter!!.getSelectedCategoryId())
            bundle.putString(BatchOperationActivity.KEY_CATEGORY_NAME, categoryAdapter!!.getSelectedCategoryName())
            ActivityManager.getInstance().jumpToActivity(BatchOperationActivity::class.java, false, bundle)
        }

        findViewById<TextView>(ViewIds.tvBatchOffline).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt(BatchOperationActivity.TAG,
                    BatchOperationActivity.MODE_PUT_OFF)
            bundle.putLong(BatchOperationActivity.KEY_OPERATION_ID, categoryAdapter!!.getSelectedCategoryId())
            bundle.putString(BatchOperationActivity.KEY_CATEGORY_NAME, categoryAdapter!!.getSelectedCategoryName())
            ActivityManager.getInstance().jumpToActivity(BatchOperationActivity::class.java, false, bundle)
        }

        findViewById<TextView>(ViewIds.tvBatchEdit).setOnClickListener {
            val bundle = Bundle()
            bundle.putLong(BatchOnlineEditActivity.getCategoryIdKey(), categoryAdapter!!.getSelectedCategoryId())
            bundle.putString(BatchOnlineEditActivity.getCategoryNameKey(), categoryAdapter!!.getSelectedCategoryName())
            Analytics.trackEvent("点击批量编辑")
            ActivityManager.getInstance().jumpToActivity(BatchOnlineEditActivity::class.java, false, bundle)
        }

        // Pull-up appends the next page of the selected category. Pull-down reloads it from the
        // first page, dropping its cached entry.
        val pullToRefreshLayout = findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh)
        pullToRefreshLayout.setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onLoadMore(pullToRefreshLayout: View) {
                requestGoodList(categoryAdapter!!.getSelectedCategoryId(), true, false)
            }

            override fun onRefresh(pullToRefreshLayout: View) {
                requestGoodList(categoryAdapter!!.getSelectedCategoryId(), false, false)
            }
        })
    }

    /**
     * Fetches categories for the filter's current putaway status. On success it rebuilds the left
     * list and expands one group, which loads goods. The waiting view shown by requestSkuStatus is
     * left for that goods load to dismiss.
     */
    fun requestCategories() {
        val request = QueryCategoryRequest()
        val tagLayout =
                findViewById<OnlineFilterTagLayout>(ViewIds.filteLayout)
        request.putawayStatus = tagLayout.putawayStatus
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineCategoryUrl,
                request, OnlineCategoryResponse::class.java, object : ResponseCallback<List<OnlineCategoryResponse>>() {
            override fun onSuccess(response: List<OnlineCategoryResponse>?, message: String?) {
                if (!isActive()) {
                    return
                }
                showSearchResult()
                if (response != null) {
                    // Cached goods were fetched under the previous filter, so the cache is emptied
                    // before the categories are replaced.
                    goodsByCategory.clear()
                    // Both selected ids are read before setCategories replaces the adapter's data,
                    // so the selection can be restored afterwards.
                    val lastSelectedCategoryId = categoryAdapter!!.getSelectedFatherId()
                    selectedCategoryId = categoryAdapter!!.getSelectedChildId()
                    categoryAdapter!!.setCategories(response)
                    // Stays at the first group when nothing was selected or the old parent is
                    // missing from the new list.
                    var expandIndex = 0
                    if (lastSelectedCategoryId != OnlineCategoryAdapter.noId) {
                        for (count in categoryAdapter!!.categories.indices) {
                            if (categoryAdapter!!.categories[count].categoryId == lastSelectedCategoryId) {
                                expandIndex = count
                                break
                            }
                        }
                    }
                    autoExpand = false
                    findViewById<AnimatedExpandableListView>(ViewIds.lvLeft).expandGroup(expandIndex)
                }
            }

            override fun onFailure(response: List<OnlineCategoryResponse>?, message: String?, errorCode: Int) {
                if (!isActive()) {
                    return
                }
                showSearchEmpty()
                waitingView!!.dismiss()
                CommonTools.showToast(message)
            }
        }.setListMode(true), className)
    }

    /**
     * Start of the reload chain. The stale flag is cleared first, so onResume does not reload
     * again until something sets the flag.
     */
    fun requestSkuStatus() {
        AppFlags.setGoodListStale(false)
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(
                ApiUrls.onlineSkuStatusUrl, null,
                SkuStatusResponse::class.java,
                object : ResponseCallback<List<SkuStatusResponse>>() {
                    override fun onSuccess(response: List<SkuStatusResponse>?, message: String?) {
                        if (!isActive() || response == null) {
                            return
                        }
                        showSearchResult()
                        // Filter items follow the fixed status order of the array below, not the
                        // response order, and index counts only matched items. Example: a response
                        // with statuses 2 and -1 yields -1 at index 0 and 2 at index 1.
                        val status = mutableListOf<OnlineFilterTagLayout.FilterItem>()
                        val arrays = arrayOf(-1, 4, 5, 1, 2, 3)
                        var index = 0
                        for (category in arrays) {
                            for (item in response) {
                                if (category == item.putawayStatus) {
                                    val bean = OnlineFilterTagLayout.FilterItem()
                                    bean.status = item
                                    bean.index = index++
                                    status.add(bean)
                                }
                            }
                        }
                        val tagLayout = findViewById<OnlineFilterTagLayout>(ViewIds.filteLayout)
                        tagLayout.setCollapsedItems(status)
                        // Picking a tag restarts the whole chain, so tags, categories and goods
                        // all reload for the new status. Categories are requested only after this,
                        // because requestCategories reads the filter's putawayStatus.
                        tagLayout.setListener(object : OnlineFilterTagLayout.OnFilterSelectedListener {
                            override fun onStatusSelected(selectedIndex: Int) {
                                requestSkuStatus()
                            }
                        })
                        requestCategories()
                    }

                    override fun onFailure(response: List<SkuStatusResponse>?, message: String?, errorCode: Int) {
                        if (!isActive()) {
                            return
                        }
                        waitingView!!.dismiss()
                        showSearchEmpty()
                        CommonTools.showToast(message)
                    }
                }.setListMode(true), className)
    }

    /**
     * Loads one page of 20 goods. A load-more starts at the number of items already in the
     * adapter. A first-page load starts at 0 and first removes the category's cache entry.
     * Example: with 40 goods shown, a load-more sends start 40, length 20.
     */
    fun requestGoodList(categoryId: Long, isLoadMore: Boolean, isRefresh: Boolean) {
        waitingView!!.show()
        val request = OnlineGoodListRequest()
        request.length = 20
        val start: Int
        if (isLoadMore) {
            start = goodAdapter!!.items.size
        } else {
            start = 0

            if (goodsByCategory.containsKey(categoryId)) {
                goodsByCategory.remove(categoryId)
            }
        }
        request.start = start
        request.categoryId = categoryId
        val tagLayout =
                findViewById<OnlineFilterTagLayout>(ViewIds.filteLayout)
        request.putawayStatus = tagLayout.putawayStatus
        HttpRequestManager
                .getInstance()
                .postRequestWithTag(
                        ApiUrls.onlineSkuListUrl,
                        request,
                        OnlineGoodListResponse::class.java,
                        object : ResponseCallback<OnlineGoodListResponse>() {
                            override fun onSuccess(response: OnlineGoodListResponse?, message: String?) {
                                if (!isActive()) {
                                    return
                                }
                                // On an empty page, a first-page load swaps the list for the empty
                                // view. A load-more keeps the existing list and only stops the
                                // spinners.
                                if (response == null || CommonTools.isListEmpty(response.skuList)) {
                                    hideLoading()

                                    if (!isLoadMore) {
                                        showEmptyView()
                                    }
                                } else {
                                    showGoodList()

                                    hideLoading()

                                    // Each item is given the page-level stock flag and the
                                    // category it was requested for.
                                    for (goodResponse in response.skuList) {
                                        goodResponse.onlineStockAvailable = response.onlineStockAvailable
                                        goodResponse.categoryId = request.categoryId
                                    }

                                    // A load-more page is appended to the cache only if the
                                    // category still has an entry, and to the adapter only if it
                                    // is still selected. So a late page for a category the user
                                    // has left never enters the visible list.
                                    if (isLoadMore) {
                                        if (goodsByCategory.containsKey(categoryId)) {
                                            goodsByCategory[categoryId]!!.addAll(response.skuList)
                                        }

                                        if (categoryId == categoryAdapter!!.getSelectedCategoryId()) {
                                            goodAdapter!!.addItems(response.skuList)
                                        }
                                    } else {
                                        // The cache is keyed by the requested category id, and the
                                        // list is shown only if that category is still selected.
                                        goodsByCategory[categoryId] = response.skuList
                                        if (categoryId == categoryAdapter!!.getSelectedCategoryId()) {
                                            goodAdapter!!.setItems(response.skuList)
                                        }
                                    }
                                }
                            }

                            // A failed first-page load shows the empty view, while a failed
                            // load-more keeps the current list.
                            override fun onFailure(response: OnlineGoodListResponse?, message: String?,
                                                   errorCode: Int) {
                                if (!isActive()) {
                                    return
                                }
                                hideLoading()

                                if (!isLoadMore) {
                                    showEmptyView()
                                }

                                CommonTools.showToast(message)
                            }
                        }, className)
    }

    /**
     * showEmptyView and showGoodList are exact opposites, swapping the pull-to-refresh list and
     * the empty view.
     */
    fun showEmptyView() {
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh)
                .visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.goodEmptyView)
                .visibility = View.VISIBLE
    }

    fun showGoodList() {
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh)
                .visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.goodEmptyView)
                .visibility = View.GONE
    }

    /**
     * Changes one good's status. The request carries the good's sale sku id, version and o2o sku
     * id. operationType is 0 for offline and 1 for on sale, as set by the adapter callbacks.
     */
    fun updateOnlineStatus(good: OnlineItemGoodResponse, operationType: Int) {
        waitingView!!.show()
        val request = OnlineUpdateStatusRequest()
        request.operationType = operationType
        val skuParam = OnlineStatusSkuParamRequest()
        skuParam.saleSkuId = good.saleSkuId
        skuParam.version = good.skuVersion
        skuParam.o2oSkuId = good.o2oSkuId
        request.skuParam = skuParam

        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.updateOnlineSkuStatusUrl, request,
                null, object : ResponseCallback<String>() {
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

                // Restarts the reload chain so the filter tags, categories and goods reflect the
                // change.
                requestSkuStatus()
            }

            override fun onFailure(response: String?, message: String?, errorCode: Int) {
                if (!isActive()) {
                    return
                }
                waitingView!!.dismiss()
                CommonTools.showToast(message)
            }
        }, className)
    }

    /**
     * Back closes the top activity through ActivityManager.
     */
    private class BackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ActivityManager.getInstance().finishLast()
        }
    }

    private class SearchClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ActivityManager.getInstance().jumpToActivity(
                    OnlineGoodSearchActivity::class.java, false, null)
        }
    }

    /**
     * Ends every loading indicator at once: the waiting view and both the footer and header states
     * of the pull-to-refresh layout. It therefore works whichever gesture started the load.
     */
    fun hideLoading() {
        waitingView!!.dismiss()
        val pullToRefreshLayout =
                findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh)
        pullToRefreshLayout.finishFooterLoading()
        pullToRefreshLayout.finishHeaderRefresh()
    }

    /**
     * Every call shown passes false for isLoadMore, so a category selection never appends. A
     * cached category is shown without a network call.
     */
    fun loadGoods(categoryId: Long, isLoadMore: Boolean) {
        showGoodsForCategory(categoryId, isLoadMore, false)
    }

    /**
     * On a cache hit, the adapter items are replaced with the cached list and the list view is
     * shown. On a miss, requestGoodList is called, and it fills the cache.
     */
    fun showGoodsForCategory(categoryId: Long, isLoadMore: Boolean,
                             isRefresh: Boolean) {
        if (goodsByCategory.containsKey(categoryId)) {
            val goods = goodsByCategory[categoryId]

            showGoodList()

            goodAdapter!!.setItems(goods!!)

        } else {
            this.requestGoodList(categoryId, isLoadMore, isRefresh)
        }
    }

    /**
     * Reloads only when the stale flag has been set. requestSkuStatus clears the flag again.
     */
    override fun onResume() {
        super.onResume()
        Analytics.trackEvent("线上商品加载完成")
        if (AppFlags.isGoodListStale()) {
            requestSkuStatus()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden views' layout space, so switching between the
     * result and empty states does not reflow the screen.
     */
    fun showSearchResult() {
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.INVISIBLE
        findViewById<OnlineFilterTagLayout>(ViewIds.filteLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.llListContent).visibility = View.VISIBLE
    }

    fun showSearchEmpty() {
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.VISIBLE
        findViewById<OnlineFilterTagLayout>(ViewIds.filteLayout).visibility = View.INVISIBLE
        findViewById<LinearLayout>(ViewIds.llListContent).visibility = View.INVISIBLE
    }

    companion object {
        /**
         * Extras key that handleExtras checks to reload the selected category.
         */
        private var refreshKey = "online_list_refresh"
    }
}
