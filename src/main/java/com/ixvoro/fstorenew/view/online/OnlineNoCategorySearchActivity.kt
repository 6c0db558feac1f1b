/*
 * Searches online goods by keyword, regardless of category, and lets a tap on a result add that
 * SKU to the category whose id arrived in the extras. handleExtras stores that id, and onCreate
 * wires the search box, the list and pull-to-refresh. loadGoods posts a paged list request and
 * either replaces or extends the adapter's items. addToCategory posts the add, then reloads the
 * first page and raises list flags in AppFlags; loadGoods clears noCategorySearchStale, and
 * onResume reloads only when another screen has raised it again. No load happens until a keyword
 * has been set.
 */
package com.ixvoro.fstorenew.view.online

import android.os.Bundle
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
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.AddNoCategoryRequest
import com.ixvoro.fstorenew.bean.request.OnlineGoodListRequest
import com.ixvoro.fstorenew.bean.response.OnlineGoodListResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.online.adapter.OnlineGoodAdapter2
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView

class OnlineNoCategorySearchActivity : BaseActivity() {

    companion object {
        val SEARCH_KEY = "key_oline_no_category_search"
    }

    private var adapter: OnlineGoodAdapter2? = null
    private var waitingView: WaitingView? = null
    /**
     * Target category for adds; it stays null when the extras lack SEARCH_KEY, and then taps on
     * results send nothing.
     */
    private var categoryId: Long? = null
    /**
     * Last searched text, trimmed; it is null until the first search, which keeps onResume from
     * loading.
     */
    private var keyword: String? = null

    private object BackClickListener : View.OnClickListener {
        override fun onClick(p0: View?) {
            ActivityManager.getInstance().finishLast()
        }
    }

    fun getAdapter(): OnlineGoodAdapter2? {
        return adapter
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_no_category_search)
        waitingView = WaitingView(this)

        findViewById<TextView>(ViewIds.tvSearchCancel).text = "取消"
        // The cancel button only hides the soft keyboard; it neither clears the text nor closes
        // the screen.
        findViewById<TextView>(ViewIds.tvSearchCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                CommonTools.hideSoftInputFromView(this@OnlineNoCategorySearchActivity, findViewById<TextView>(ViewIds.tvSearchCancel))
            }
        })

        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(BackClickListener)

        initRecyclerView()

        findViewById<EditText>(ViewIds.edt_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Acts on unspecified or search actions, and only when a KeyEvent came with the
                // action; text that is empty after trimming is ignored. Returning false leaves the
                // action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event != null) {
                        val currentKey = findViewById<EditText>(ViewIds.edt_search).text.toString()
                        if (!TextUtils.isEmpty(currentKey.trim())) {
                            setKeyword(findViewById<EditText>(ViewIds.edt_search).text.toString().trim())
                            loadGoods(false)
                        }
                    }
                }
                return false
            }
        })
    }

    fun initRecyclerView() {
        adapter = OnlineGoodAdapter2(this)
        findViewById<RecyclerView>(ViewIds.rvSearch).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvSearch).adapter = adapter
        // A tap on a row adds that row's basicSkuId to categoryId through addToCategory.
        adapter!!.onItemClick = { onlineGood ->
            val basicSkuId = onlineGood.basicSkuId
            addToCategory(basicSkuId)
        }

        // Pulling down reloads from offset 0, while pulling up appends the next page.
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onLoadMore(p0: View?) {
                loadGoods(true)
            }

            override fun onRefresh(p0: View?) {
                loadGoods(false)
            }
        })
    }

    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        if (extras != null && extras.containsKey(SEARCH_KEY)) {
            categoryId = extras.getLong(SEARCH_KEY)
        }
    }

    fun showList() {
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.GONE
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).visibility = View.VISIBLE
    }

    fun showEmpty() {
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.VISIBLE
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).visibility = View.GONE
    }

    fun loadGoods(loadMore: Boolean) {
        // With a null or empty keyword, no request is sent and the waiting view is not shown.
        if (!TextUtils.isEmpty(keyword)) {
            // Cleared before the request, so that onResume does not repeat a load this call
            // already covers.
            AppFlags.setNoCategorySearchStale(false)
            val request = OnlineGoodListRequest()
            request.length = 20
            if (loadMore) {
                // The offset is the number of rows already shown; for example, with 40 rows the
                // request asks for start 40 and length 20.
                request.start = adapter!!.items.size
            } else {
                request.start = 0
            }
            // Both filters are sent as -1, with the keyword as skuKey.
            request.categoryId = -1
            request.putawayStatus = -1
            request.skuKey = keyword
            waitingView!!.show()
            HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineSkuListUrl,
                    request,
                    OnlineGoodListResponse::class.java,
                    object : ResponseCallback<OnlineGoodListResponse>() {
                        override fun onSuccess(t: OnlineGoodListResponse?, message: String?) {
                            // Every callback first checks isActive, so no views are touched after
                            // the screen is gone.
                            if (this@OnlineNoCategorySearchActivity.isActive()) {
                                if (t != null && !CommonTools.isListEmpty(t.skuList)) {
                                    hideLoading()
                                    showList()
                                    for (item in t.skuList) {
                                        // Each row gets the response-wide onlineStockAvailable
                                        // value and categoryId -1 before it reaches the adapter.
                                        item.onlineStockAvailable = t.onlineStockAvailable
                                        item.categoryId = -1
                                    }
                                    if (loadMore) {
                                        adapter!!.addItems(t.skuList)
                                    } else {
                                        adapter!!.replaceItems(t.skuList)
                                    }
                                } else {
                                    hideLoading()
                                    // An empty page during load-more keeps the current rows; an
                                    // empty first page shows the empty view instead of the list.
                                    if (!loadMore) showEmpty()
                                }

                            }
                        }

                        override fun onFailure(t: OnlineGoodListResponse?, message: String?, statusCode: Int) {
                            if (this@OnlineNoCategorySearchActivity.isActive()) {
                                // On failure the current rows stay and only the loading indicators
                                // are cleared.
                                hideLoading()
                            }
                        }

                    },
                    className)
        }
    }

    /**
     * Ends both the header and footer animations, since either a refresh or a load-more may have
     * started the request.
     */
    fun hideLoading() {
        waitingView!!.dismiss()
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).finishFooterLoading()
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).finishHeaderRefresh()
    }

    fun addToCategory(basicSkuId: Long) {
        if (categoryId != null) {
            val request = AddNoCategoryRequest()
            request.categoryId = categoryId
            request.basicSkuIds = ArrayList<Long>()
            request.basicSkuIds.add(basicSkuId)
            // No response class is passed, and the callback is typed as String.
            HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.addUnclassifiedSkuUrl, request,
                    null, object : ResponseCallback<String>() {
                override fun onSuccess(t: String?, message: String?) {
                    if (this@OnlineNoCategorySearchActivity.isActive()) {
                        CommonTools.showSuccessToast("添加成功")
                        // The first page is reloaded so the list reflects the add; setSearchFlags
                        // then marks the list screens as stale.
                        loadGoods(false)
                        AppFlags.setSearchFlags()
                    }
                }

                override fun onFailure(t: String?, message: String?, statusCode: Int) {
                    if (this@OnlineNoCategorySearchActivity.isActive()) {
                        // The server's message is shown as it is.
                        CommonTools.showToast(message)
                    }
                }
            }, className)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads only if noCategorySearchStale was raised since the last load and a keyword was
        // entered.
        if (AppFlags.isNoCategorySearchStale() && keyword != null) loadGoods(false)
    }
}
