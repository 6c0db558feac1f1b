/*
 * Lists all stock check orders. From here the user can resume a draft, create a new check, open a
 * check, view details or delete a draft, and each action is handed to CheckListPresenter. onCreate
 * builds the adapter, registers with EventBus, wires the listeners and then loads. The first load,
 * pull-to-refresh and enabled FlagEvents call loadList(true), while load-more calls
 * loadList(false). setList, the empty-view toggles, finishRefresh and showContinueDialog are the
 * public hooks for updating the screen.
 */
package com.ixvoro.fstorenew.view.pandian.view

import android.os.Bundle
import android.view.View

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.CheckListModel
import com.ixvoro.fstorenew.event.FlagEvent
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.mvp.MVPActivity
import com.ixvoro.fstorenew.view.pandian.adapter.CheckListAdapter
import com.ixvoro.fstorenew.view.pandian.presenter.CheckListPresenter
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.ThrottledClickListener

import kotlinx.android.synthetic.main.activity_check_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 全部盘点单
 */
class CheckListActivity : MVPActivity<CheckListPresenter>() {

    /**
     * Created in initView; initListeners dereferences it with !!, so initView must run first, as
     * onCreate does.
     */
    private var adapter: CheckListAdapter? = null

    override fun newPresenter(): CheckListPresenter {
        return CheckListPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_list)
        initView()
        initListeners()
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if registered, mirroring the guard in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Hands the list to the adapter's updateList; the adapter must already exist from initView.
     */
    fun setList(list: List<CheckListModel>) {

        adapter!!.updateList(list)
    }

    fun showEmptyView() {
        // The refresh layout and the empty view are toggled as a pair, so exactly one of them is
        // visible.
        pullToRefreshLayout.visibility = View.GONE
        llEmptyView.visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        pullToRefreshLayout.visibility = View.VISIBLE
        llEmptyView.visibility = View.GONE
    }

    fun initView() {
        adapter = CheckListAdapter(this)
        listView.setShadowVisible(false)
        listView.adapter = adapter
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun loadData() {
        (presenter as CheckListPresenter).loadList(true)
    }

    /**
     * Runs on the main thread. Only events with enabled set trigger a reload, using the same true
     * argument as onRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnEventReceiver(panDianReFreshEvent: FlagEvent) {
        if (panDianReFreshEvent.enabled) {
            (presenter as CheckListPresenter).loadList(true)
        }
    }

    fun finishRefresh() {
        // Both the footer and header indicators are stopped, because the call may be ending either
        // a load-more or a refresh.
        pullToRefreshLayout.finishFooterLoading()
        pullToRefreshLayout.finishHeaderRefresh()
    }

    fun showContinueDialog(draft: CheckListModel) {
        // Cancel does nothing; confirming opens the given draft through the presenter.
        AlertDialog(this, "您还有未完成的盘点单，是否进入草稿并继续盘点商品?", "取消", "继续盘点", object : AlertDialog.ButtonListener {
            override fun onSure() {
                (presenter as CheckListPresenter).openCheck(draft)
            }

            override fun onCancel() {

            }
        }).show()
    }

    fun initListeners() {
        // llAdd calls resumeDraft while tvCommit calls createNewCheck, so the two buttons start
        // different presenter flows.
        llAdd.setOnClickAction {
            (presenter as CheckListPresenter).resumeDraft()
        }

        tvCommit.setOnClickAction {
            // 新建
            (presenter as CheckListPresenter).createNewCheck()
        }

        // Asks for confirmation first, then passes code, orderId, version and position to
        // deleteDraft unchanged. Cancel leaves the draft in place.
        adapter!!.onAdjustClick = { code, orderId, version, position ->
            AlertDialog(this, "是否删除草稿?", "取消", "删除", object : AlertDialog.ButtonListener {
                override fun onSure() {
                    (presenter as CheckListPresenter).deleteDraft(code, orderId, version, position)
                }

                override fun onCancel() {

                }
            }).show()
        }

        // Status 0 reopens the order for further checking. Any other status opens the detail by
        // adjustOrderId and logs an analytics event.
        adapter!!.onModelClick = {
            if (it.status == 0) {
                (presenter as CheckListPresenter).openCheck(it)
            } else {
                (presenter as CheckListPresenter).openDetail(it.adjustOrderId)
                Analytics.trackEvent("点击查看盘点单详情")
            }
        }

        pullToRefreshLayout.setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onLoadMore(pullToRefreshLayout: View) {
                (presenter as CheckListPresenter).loadList(false)
            }

            override fun onRefresh(pullToRefreshLayout: View) {
                (presenter as CheckListPresenter).loadList(true)
            }
        })

        // The navigation icon goes back through the presenter's goBack from onThrottledClick.
        toolBar.setNavigationOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick() {
                (presenter as CheckListPresenter).goBack()
            }
        })
    }
}
