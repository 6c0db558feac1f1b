/*
 * Shows the goods held by CheckSearchAdapter2, or an empty view when the adapter reports zero
 * goods. The back arrow uses BackClickListener to close the most recent activity.
 */
package com.ixvoro.fstorenew.view.pandian.view

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.view.manager.CommonActivity
import com.ixvoro.fstorenew.view.pandian.adapter.CheckSearchAdapter2

import kotlinx.android.synthetic.main.activity_check_no_diff.*

class CheckNoDiffActivity : CommonActivity() {
    private var adapter: CheckSearchAdapter2? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_no_diff)
        initAdapter()
        initToolbar()
    }
    fun initAdapter() {
        adapter = CheckSearchAdapter2(this)
        // The count is checked once, at creation. With zero goods the recycler view stays hidden
        // and never gets a layout manager or adapter.
        if (adapter!!.countGoods() == 0) {
            showEmptyView()
        } else {
            showList()
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
        }
    }
    fun showEmptyView() {
        recyclerView.visibility = View.GONE
        llEmptyView.visibility = View.VISIBLE
    }
    fun showList() {
        recyclerView.visibility = View.VISIBLE
        llEmptyView.visibility = View.GONE
    }
    fun initToolbar() {
        toolbar.setNavigationOnClickListener(BackClickListener)
    }
}
