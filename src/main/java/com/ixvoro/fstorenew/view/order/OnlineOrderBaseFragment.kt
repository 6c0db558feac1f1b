/*
 * Shows a paged list of online orders of one type in a RecyclerView with pull-to-refresh, as a
 * base for the order tabs. onActivityCreated runs initViews, then the subclass hooks setupData and
 * setupListeners. initViews builds the adapter and starts the first load. loadOrders fills the
 * shared request with offset, user name and a status filter taken from the type, then posts it.
 * The response updates the tab counts on the host activity, replaces or extends orderList, and
 * hands that list to the adapter. The host activity must be an OnlineOrderActivity, because it is
 * cast to one.
 */
package com.ixvoro.fstorenew.view.order

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlineOrderListRequest
import com.ixvoro.fstorenew.bean.response.OnlineOrderListResponse
import com.ixvoro.fstorenew.bean.response.OnlineOrderResponse
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.frag_online_order_base.*

abstract class OnlineOrderBaseFragment(private val type: OnlineOrderType) : NetworkFragment() {
    private val logTag = "OnlineOrderBaseFragment"
    protected lateinit var rootView: View
    protected lateinit var mOnlineOrderAdapter: OnlineOrderAdapter
    // The same request object is reused for every load; each call overwrites its start, userName
    // and orderStatus before posting.
    var request = OnlineOrderListRequest()
    private lateinit var waitingView: WaitingView
    // Holds every page loaded so far. On refresh it is replaced by the response's own list object,
    // so later load-more pages are appended into that object.
    private var orderList: MutableList<OnlineOrderResponse> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(logTag, "onCreateView:  " + type.desc);
        rootView = inflater.inflate(R.layout.frag_online_order_base, container, false);
        return rootView
    }


    abstract fun setupData()
    abstract fun setupListeners()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews must run first, because it initialises the adapter and the waiting view that
        // the subclass hooks may use.
        initViews()
        setupData()
        setupListeners()
    }

    private fun initViews() {
        waitingView = WaitingView(activity)
        mOnlineOrderAdapter = OnlineOrderAdapter(context, type)
        recyclerView.setAdapter(mOnlineOrderAdapter)
        // The force-unwrap throws if the fragment has no context at this point.
        recyclerView.layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        pull_View.setOnRefreshListener(object :
            PullToRefreshLayout.RefreshListener {
            override fun onRefresh(view: View) {
                request.start = 0
                loadOrders(true)
            }

            override fun onLoadMore(view: View) {
                // The load-more offset is the number of orders already held. For example, with 20
                // loaded the next request asks from start 20.
                request.start = orderList.size
                loadOrders(false)
            }

        })
        // Every time the view is set up, a first refresh load starts.
        loadOrders(true)
        mOnlineOrderAdapter.setCallback {
            // Every fragment is refreshed through the host activity only while the activity is
            // still alive.
            if (isActivityAlive()) {
                (activity as OnlineOrderActivity).refreshFragments();
            }
        }
    }

    fun loadOrders(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh always restarts at offset 0, even if the caller set another start.
            request.start = 0
        }
        waitingView.show()

        request.userName = SPConfig.getInstance().loginInfo.userName
        // Maps the type to a status filter: Wait sends 0, Already sends 1, and any other type
        // sends -1.
        when (type) {
            OnlineOrderType.Wait -> {
                request.orderStatus = 0
            }
            OnlineOrderType.Already -> {
                request.orderStatus = 1
            }
            else -> {
                request.orderStatus = -1
            }
        }
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineOrderListUrl,
            request,
            OnlineOrderListResponse::class.java,
            object : ResponseCallback<OnlineOrderListResponse>() {
                override fun onSuccess(model: OnlineOrderListResponse?, successMsg: String?) {
                    // Results are dropped once the activity is gone, so no views are touched after
                    // teardown.
                    if (isActivityAlive()) {
                        waitingView.dismiss()
                        // Both the footer and the header indicators are finished, whichever
                        // gesture started the load.
                        pull_View.finishFooterLoading()
                        pull_View.finishHeaderRefresh()
                        model?.let {
                            (activity as OnlineOrderActivity).updateTabCounts(
                                it.pendingOrderNum,
                                it.receivedOrderNum
                            )
                        }
                        // An empty page on refresh shows the no-data view and clears the list. An
                        // empty page on load-more leaves the list and that view as they were. In
                        // both cases the adapter is given the list again.
                        if (CommonTools.isListEmpty(model?.list)) {
                            if (isRefresh) {
                                ll_no_data.visibility = View.VISIBLE
                                orderList.clear()
                            }
                        } else {
                            ll_no_data.visibility = View.GONE
                            if (isRefresh) {
                                orderList = model!!.list
                            } else {
                                orderList.addAll(model!!.list)
                            }
                        }
                        mOnlineOrderAdapter.setOrders(orderList)
                    }
                }

                // On failure the current list stays as it is and only the error message is shown
                // as a toast.
                override fun onFailure(response: OnlineOrderListResponse?, errorMsg: String?, errorCode: Int) {
                    if (isActivityAlive()) {
                        waitingView.dismiss()
                        pull_View.finishFooterLoading()
                        pull_View.finishHeaderRefresh()
                        CommonTools.showToast(errorMsg)
                    }
                }
            }, networkTag)
    }

    override fun onResume() {
        super.onResume()
        Log.i(logTag, "onResume   " + type.desc);
    }

    override fun onStop() {
        super.onStop()
        Log.i(logTag, "onStop:  " + type.desc);
    }
}
