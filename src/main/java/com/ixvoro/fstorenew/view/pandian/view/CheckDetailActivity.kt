/*
 * Shows one stocktake's detail list as a passive view of CheckDetailPresenter. Toolbar back,
 * pull-to-refresh and load-more go to the presenter, which pushes statistics, pages of rows,
 * remarks and difference totals back through the public methods. The adapter is built in onCreate
 * before the listeners are attached, so every adapter!! call assumes onCreate has run.
 */
package com.ixvoro.fstorenew.view.pandian.view

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.CheckDetailListModel
import com.ixvoro.fstorenew.bean.response.CheckDetailStatisticResponse
import com.ixvoro.fstorenew.view.manager.mvp.MVPActivity
import com.ixvoro.fstorenew.view.pandian.adapter.CheckDetailAdapter
import com.ixvoro.fstorenew.view.pandian.presenter.CheckDetailPresenter
import com.ixvoro.fstorenew.view.pandian.helper.DiffTextStyler
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import kotlinx.android.synthetic.main.activity_check_detail.*

class CheckDetailActivity : MVPActivity<CheckDetailPresenter>() {

    // Null until initRecyclerView runs; showStatistic and showDetailList dereference it with !!.
    private var adapter: CheckDetailAdapter? = null
    override fun getPresenter(): CheckDetailPresenter = CheckDetailPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_detail)
        initRecyclerView()
        initListeners()
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CheckDetailAdapter(this)
        recyclerView.adapter = adapter
    }

    fun showRemarks(string: String) {
        llMarkView.visibility = View.VISIBLE
        // Prefixes the text with a remarks label and makes the row visible, even for an empty
        // string.
        tvRemarks.text = "备注：$string"
    }

    fun hideRemarks() {
        llMarkView.visibility = View.GONE

    }

    fun initListeners() {
        toolBar.setNavigationOnClickListener {
            currentPresenter().goBack()
        }
        pullToRefreshLayout.setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onRefresh(pullToRefreshLayout: View) {
                currentPresenter().refresh()
            }

            override fun onLoadMore(pullToRefreshLayout: View) {
                currentPresenter().loadMore()
            }
        })
    }

    fun updateNumberAndPrice(number: Long, price: Double) {
        // Formatting of both values is delegated to DiffTextStyler, which CheckDifferenceActivity
        // uses the same way.
        DiffTextStyler.setDiffNumberAndAmount(number, tvNumber, price, tvPrice)
    }

    fun stopRefreshing() {
        // Both indicators are finished, so the caller need not track whether a refresh or a
        // load-more was running.
        pullToRefreshLayout.finishHeaderRefresh()
        pullToRefreshLayout.finishFooterLoading()
    }

    fun showStatistic(model: CheckDetailStatisticResponse) {
        adapter!!.setStatistic(model)
    }

    // true discards the current rows, as after a refresh; false adds the page to the end, as after
    // load-more.
    fun showDetailList(replace: Boolean, listModel: List<CheckDetailListModel>) {
        if (replace) {
            adapter!!.replaceItems(listModel)
        } else {
            adapter!!.appendItems(listModel)
        }
    }
}
