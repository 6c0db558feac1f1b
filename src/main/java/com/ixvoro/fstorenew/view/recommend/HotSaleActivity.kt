/*
 * Shows a paged list of hot-selling goods with pull-to-refresh and load-more. onCreate sets up the
 * adapter and listeners, then loads the first page. Both gestures go through refresh, which posts
 * the shared request object; its start offset is reset on refresh and advanced by the size of each
 * page. Each successful page has its image URLs rewritten, then replaces or extends the adapter's
 * rows, and only a refresh decides whether the empty view shows.
 */
package com.ixvoro.fstorenew.view.recommend

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.RequestFactory
import com.ixvoro.fstorenew.network.http.RetrofitHolder
import com.ixvoro.fstorenew.bean.HotSaleSkuModel
import com.ixvoro.fstorenew.bean.request.QueryHotSaleSkuRequest
import com.ixvoro.fstorenew.network.ViewObserver
import com.ixvoro.fstorenew.network.rx.TransformerFactory
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.CommonActivity
import com.ixvoro.fstorenew.view.recommend.adapter.HotSaleAdapter
import com.ixvoro.fstorenew.widget.DebouncedClickListener
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import kotlinx.android.synthetic.main.activity_hot_sale.*

class HotSaleActivity : CommonActivity() {
    // The same object is used for every call, and only start changes here, so it acts as the
    // paging cursor.
    val request = QueryHotSaleSkuRequest()
    var adapter: HotSaleAdapter? = null
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_sale)
        initAdapter()
        initListeners()
        loadData()
    }

    fun initAdapter() {
        adapter = HotSaleAdapter(this)
        recyclerView.adapter = adapter
        recyclerView.setShadowVisible(false)
    }

    fun initListeners() {
        pullToRefresh.setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onLoadMore(v: View?) {
                refresh(false)
            }

            override fun onRefresh(v: View?) {
                refresh(true)
            }
        })
        toolBar.setNavigationOnClickListener(NavigationClickListener())
    }

    fun loadData() {
        refresh(true)
    }

    // isRefresh true restarts from offset 0 and replaces the list; false fetches from the current
    // offset and appends to it.
    fun refresh(isRefresh: Boolean) {
        if (isRefresh) {
            request.start = 0
        }
        val requestBean = RequestFactory.buildRequest<QueryHotSaleSkuRequest>(request)
        RetrofitHolder.createService(HotSaleApi::class.java).queryHotSaleSkuList(requestBean).compose(TransformerFactory.create()).subscribe(object : ViewObserver<List<HotSaleSkuModel>>(HotSaleSkuModel::class.java, true, this) {
            override fun onSuccess(data: List<HotSaleSkuModel>?) {
                super.onSuccess(data)
                // Both indicators are stopped whichever gesture started the call, since this
                // callback does not track which one did.
                pullToRefresh.finishHeaderRefresh()
                pullToRefresh.finishFooterLoading()
                Analytics.trackEvent("同城热销商品列表加载完成")
                // A null page leaves both the rows and the offset as they were.
                if (null != data) {
                    for (model in data) {
                        if (!TextUtils.isEmpty(model.imgUrl)) {
                            // Inserts a prefix before the first "resize", so a/resize,w_100
                            // becomes a/format,webp,image/resize,w_100; URLs without "resize" are
                            // left as they are.
                            val index = model.imgUrl.indexOf("resize")
                            if (index != -1) {
                                val builder = StringBuilder(model.imgUrl)
                                model.imgUrl = builder.insert(index, "format,webp,image/").toString()
                            }
                        }
                    }

                    if (isRefresh) {
                        adapter?.setItems(data)
                        // Only a refresh decides the empty view; an empty load-more page leaves it
                        // as it was.
                        if (data.isEmpty()) {
                            llEmpty.visibility = View.VISIBLE
                        } else {
                            llEmpty.visibility = View.GONE
                        }
                    } else {
                        adapter?.appendItems(data)
                    }
                    // For example, a refresh that returns 20 goods sets start to 20, and a
                    // load-more of 15 moves it to 35. Header rows added by the adapter are not
                    // counted, only the goods returned.
                    request.start = request.start + data.size
                }
            }

            // This also stops both indicators and logs the same event, so neither depends on
            // onSuccess having run.
            override fun onResult(data: List<HotSaleSkuModel>?, status: Int, message: String?) {
                super.onResult(data, status, message)
                pullToRefresh.finishHeaderRefresh()
                pullToRefresh.finishFooterLoading()
                Analytics.trackEvent("同城热销商品列表加载完成")
            }
        })
    }

    class NavigationClickListener : DebouncedClickListener() {
        override fun onSingleClick(v: View?) {
            // Closes the top activity through ActivityManager.
            ActivityManager.getInstance().finishLast()
        }
    }
}
