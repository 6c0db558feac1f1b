/*
 * Loads the summary and the paged goods list for one stock adjustment order and passes the results
 * to CheckDetailActivity. onCreate reads adjustOrderId from the bundle and calls refresh. refresh
 * sends the statistics request and the first page request as two separate requests, and loadMore
 * fetches the next page. pageIndex is an item offset that grows by the number of rows each page
 * returns. Both observers stop the view's refresh indicator.
 */
package com.ixvoro.fstorenew.view.pandian.presenter

import android.os.Bundle

import com.ixvoro.fstorenew.api.RequestFactory
import com.ixvoro.fstorenew.network.http.RetrofitHolder
import com.ixvoro.fstorenew.bean.request.CheckDetailListRequest
import com.ixvoro.fstorenew.bean.request.CheckDetailStatisticRequest
import com.ixvoro.fstorenew.bean.response.CheckDetailListModel
import com.ixvoro.fstorenew.bean.response.CheckDetailStatisticResponse
import com.ixvoro.fstorenew.network.ViewObserver
import com.ixvoro.fstorenew.network.rx.TransformerFactory
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.mvp.BasePresenter
import com.ixvoro.fstorenew.view.pandian.StockTakingApi
import com.ixvoro.fstorenew.view.pandian.view.CheckDetailActivity

class CheckDetailPresenter(mView: CheckDetailActivity) : BasePresenter<CheckDetailActivity>(mView) {
    /**
     * Stays 0 until onCreate reads it from the bundle.
     */
    private var adjustOrderId: Long = 0
    private val listRequest: CheckDetailListRequest = CheckDetailListRequest()
    private val statisticRequest: CheckDetailStatisticRequest = CheckDetailStatisticRequest()
    private val pageSize = 20
    /**
     * Holds an item offset, not a page number: after two full pages it is 40.
     */
    var pageIndex = 0

    override fun onCreate(bundle: Bundle) {
        bundle.getLong("adjustOrderId")
        // Bundle.getLong returns 0 when the key is absent.
        adjustOrderId = bundle.getLong("adjustOrderId")
        refresh()
    }

    fun loadMore() {
        loadList(false)
    }

    fun refresh() {
        // The two requests do not wait for each other, and either may finish first; each one stops
        // the refresh indicator itself.
        loadStatistics()
        loadList(true)
    }

    private fun loadStatistics() {
        statisticRequest.adjustOrderId = adjustOrderId
        RetrofitHolder.create(StockTakingApi::class.java)
                .queryCheckOrderDetail(RequestFactory.buildRequest(statisticRequest))
                .compose(TransformerFactory.create())
                .subscribe(object : ViewObserver<CheckDetailStatisticResponse>(CheckDetailStatisticResponse::class.java, mView) {
                    override fun onSuccess(response: CheckDetailStatisticResponse?) {
                        super.onSuccess(response)
                        mView.stopRefreshing()
                        // A null response only stops refreshing and leaves the shown statistics
                        // unchanged.
                        if (response != null) {
                            mView.showStatistic(response)
                            mView.updateNumberAndPrice(response.adjustNum, response.costDifference)
                            // A null or empty remark hides the remark area instead of showing
                            // blank text.
                            if (response.remark.isNullOrEmpty()) {
                                mView.hideRemarks()
                            } else {
                                mView.showRemarks(response.remark)
                            }
                        }
                    }

                    override fun onResult(data: CheckDetailStatisticResponse?, code: Int, message: String?) {
                        super.onResult(data, code, message)
                        // The refresh indicator is also stopped on this path, not only in
                        // onSuccess.
                        mView.stopRefreshing()
                    }
                })
    }

    private fun loadList(reset: Boolean) {
        listRequest.adjustOrderId = adjustOrderId
        listRequest.length = pageSize
        // A reset restarts at offset 0, so a refresh always reloads from the first item.
        if (reset) {
            pageIndex = 0
        }
        // Pages of 20, 20 and 7 items are requested with start 0, 20 and 40, and pageIndex ends at
        // 47.
        listRequest.start = pageIndex
        RetrofitHolder.create(StockTakingApi::class.java)
                .queryCheckSkuList(RequestFactory.buildRequest(listRequest))
                .compose(TransformerFactory.create())
                .subscribe(object : ViewObserver<List<CheckDetailListModel>>(CheckDetailListModel::class.java, true, mView) {
                    override fun onSuccess(data: List<CheckDetailListModel>?) {
                        super.onSuccess(data)
                        if (data != null) {
                            // The offset advances by the number of rows actually returned, and the
                            // reset flag tells the view whether to replace the list or append to
                            // it.
                            pageIndex += data.size
                            mView.showDetailList(reset, data)
                        }
                        mView.stopRefreshing()
                    }

                    override fun onResult(data: List<CheckDetailListModel>?, code: Int, message: String?) {
                        super.onResult(data, code, message)
                        mView.stopRefreshing()
                    }

                })
    }

    fun goBack() {
        // Leaves the screen by finishing the activity that ActivityManager tracks as the last one.
        ActivityManager.getInstance().finishLast()
    }
}
