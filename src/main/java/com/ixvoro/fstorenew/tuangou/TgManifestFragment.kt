/*
 * Shows one tab of a paged manifest list. The tab type comes from the fragment arguments, and each
 * load posts a signed request for one page and feeds the result into a ManifestListAdapter.
 * onActivityCreated builds the views, then loads the first page; pull-to-refresh reloads from the
 * start and load-more fetches the next page. Each response ends the waiting view and both refresh
 * indicators, then replaces or appends the adapter's items or shows an empty view backed by a
 * ViewStub.
 */
package com.ixvoro.fstorenew.tuangou

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.TGManifestListRequest
import com.ixvoro.fstorenew.bean.response.tuangou.TGManifestList
import com.ixvoro.fstorenew.cache.LocalCache
import com.ixvoro.fstorenew.tuangou.adapter.ManifestListAdapter
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.widget.DividerItemDecoration
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.fragment_tg_menifest.*

class TgManifestFragment : NetworkFragment() {

    private var tabType: Int = 0

    var adapter: ManifestListAdapter? = null
        private set
    private var waitingView: WaitingView? = null
    private var emptyView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments; newInstance supplies them under
        // ARG_KEY.
        tabType = arguments!!.getInt(ARG_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_tg_menifest, container, false)
    }

    // Must run before loadManifest, which dereferences waitingView and adapter with !!;
    // onActivityCreated keeps that order.
    fun initViews() {
        waitingView = WaitingView(context)
        tgMenifetRv.addItemDecoration(DividerItemDecoration(context, 0, CommonTools.dpToPx(16f), Color.parseColor("#FAFAFA")))
        tgMenifetRv.layoutManager = LinearLayoutManager(context)
        adapter = ManifestListAdapter(context!!)
        tgMenifetRv.adapter = adapter
        pullToRefresh.setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onRefresh(view: View) {
                loadManifest(true)
            }

            override fun onLoadMore(view: View) {
                loadManifest(false)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        loadManifest(true)
    }

    // reset=true asks for the first page and replaces the list; reset=false asks for the page
    // after the rows already shown and appends it.
    fun loadManifest(reset: Boolean) {
        var startIndex = 0
        val request = TGManifestListRequest()
        if (tabType == STATUS_PENDING) {
            request.status = 1
        } else {
            request.status = null
        }
        request.length = PAGE_SIZE
        if (reset) {
            startIndex = 0
        } else {
            // The offset is the count of loaded rows: with 40 rows shown, the request asks for
            // start 40, length 20.
            startIndex = adapter!!.getItems().size
        }
        request.start = startIndex
        request.storeId = LocalCache.getInstance().storeId
        // This sets the status that is sent: null for the all tab, 1 for any other tab type.
        request.status = if (tabType == STATUS_ALL) null else 1
        waitingView!!.show()
        HttpRequestManager.getInstance().postSignedRequest(
                ApiUrls.storeOrderListUrl, request, TGManifestList::class.java,
                object : ResponseCallback<TGManifestList?>() {
                    override fun onSuccess(model: TGManifestList?, msg: String?) {
                        // Replies that arrive after the activity is gone are dropped before any
                        // view is touched.
                        if (!isActivityAlive()) return
                        stopRefreshing()
                        if (model != null && !CommonTools.isListEmpty(model.list)) {
                            hideEmptyView()
                            if (reset) {
                                adapter!!.setItems(model.list)
                            } else {
                                adapter!!.addItems(model.list)
                            }
                        } else {
                            // An empty page on load-more keeps the rows already shown; only a
                            // reset with no data shows the empty view.
                            if (reset) {
                                showEmptyView()
                            }
                        }
                    }

                    override fun onFailure(model: TGManifestList?, msg: String?, code: Int) {
                        if (!isActivityAlive()) return
                        stopRefreshing()
                        // A failed first-page load clears the list behind the empty view; a failed
                        // load-more keeps it. Either way the server message is toasted.
                        if (reset) {
                            showEmptyView()
                        }
                        CommonTools.showToast(msg)
                    }

                }, networkTag
        )

    }

    fun hideEmptyView() {
        if (emptyView != null) {
            emptyView!!.visibility = View.GONE
        }
    }

    fun showEmptyView() {
        if (emptyView == null) {
            // Making a ViewStub visible inflates its layout the first time, so the stub is looked
            // up once per view hierarchy.
            emptyView = (view!!.findViewById<ViewStub>(R.id.stubEmpty))
        }
        emptyView!!.visibility = View.VISIBLE
        adapter!!.clearItems()
    }

    fun stopRefreshing() {
        waitingView!!.dismiss()
        pullToRefresh.finishFooterLoading()
        pullToRefresh.finishHeaderRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the stub reference so a recreated view looks up its own stub instead of the old
        // one.
        emptyView = null
    }

    // The public getters expose the private tab and argument constants to callers, for example to
    // build a tab with newInstance(statusPending).
    companion object {
        val statusAll: Int
            get() = STATUS_ALL
        val statusPending: Int
            get() = STATUS_PENDING
        val argKey: String
            get() = ARG_KEY
        private val STATUS_ALL = 0

        private val STATUS_PENDING = 1

        private val ARG_KEY = "menifest"

        private val PAGE_SIZE = 20

        fun newInstance(type: Int): TgManifestFragment {
            val fragment = TgManifestFragment()
            val args = Bundle()
            args.putInt(ARG_KEY, type)
            fragment.arguments = args
            return fragment
        }
    }
}
