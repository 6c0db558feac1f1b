/*
 * Loads the paged list of stocktake orders and inserts a month header row before each new month.
 * It also tracks whether a draft order exists. loadList asks for 20 rows from the current offset,
 * and a refresh resets the offset, the month tracker and the list. Every list response, success or
 * failure, then calls loadDraft, which clears and refetches draftModel, and resumeDraft either
 * offers that draft or starts a new check. deleteDraft reloads from the first page on success. The
 * companion refresh reopens the list screen with a key that makes onCreate load page one.
 */
package com.ixvoro.fstorenew.view.pandian.presenter

import android.os.Bundle
import android.util.Log

import com.ixvoro.fstorenew.api.RequestFactory
import com.ixvoro.fstorenew.network.http.RetrofitHolder
import com.ixvoro.fstorenew.bean.request.CheckDeleteDraftRequest
import com.ixvoro.fstorenew.bean.request.CheckListRequest
import com.ixvoro.fstorenew.bean.response.CheckDraftSearchResponse
import com.ixvoro.fstorenew.bean.response.CheckListModel
import com.ixvoro.fstorenew.network.ViewObserver
import com.ixvoro.fstorenew.network.rx.TransformerFactory
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.DateUtils
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.mvp.BasePresenter
import com.ixvoro.fstorenew.view.pandian.StockTakingApi
import com.ixvoro.fstorenew.view.pandian.view.CheckDetailActivity
import com.ixvoro.fstorenew.view.pandian.view.CheckListActivity
import com.ixvoro.fstorenew.view.pandian.view.InventoryCheckActivity

class CheckListPresenter(mView: CheckListActivity) : BasePresenter<CheckListActivity>(mView) {
    private val listRequest: CheckListRequest
    private val deleteDraftRequest: CheckDeleteDraftRequest
    /**
     * The offset of the next page, advanced only by the rows the server returned; header rows are
     * not counted.
     */
    private var start: Int = 0
    /**
     * Start of month of the last item added; 0 makes the first item of a refresh always get a
     * header.
     */
    private var lastOperateMonth: Long = 0
    /**
     * Holds header rows and order rows mixed together, in display order, across all loaded pages.
     */
    private val checkList: MutableList<CheckListModel?>?
    private var draftModel: CheckListModel? = null
    /**
     * draftModel is null both when there is no draft and while a loadDraft request is still
     * pending, so in either case a new check is started.
     */
    fun resumeDraft() {
        if (null == draftModel) {
            createNewCheck()
        } else {
            mView.showContinueDialog(draftModel!!)
        }
    }

    /**
     * Only adjustUuid, adjustOrderId and version are copied, which is what the continue dialog
     * receives.
     */
    fun toDraftModel(responseData: CheckDraftSearchResponse): CheckListModel? {
        val model = CheckListModel()
        model.adjustUuid = responseData.adjustUuid
        model.adjustOrderId = responseData.adjustOrderId
        model.version = responseData.version
        return model
    }

    fun createNewCheck() {
        Analytics.trackEvent("点击新增盘点单")
        InventoryCheckActivity.startInventoryCheck()
    }

    fun deleteDraft(adjustOrderCode: String, adjustOrderId: Long, version: Long, position: Int) {
        deleteDraftRequest.adjustOrderCode = adjustOrderCode
        deleteDraftRequest.adjustOrderId = adjustOrderId
        deleteDraftRequest.version = version
        RetrofitHolder.create(StockTakingApi::class.java)
            .deleteDraftCheckOrder(RequestFactory.create(deleteDraftRequest))
            .compose(TransformerFactory.create())
            .subscribe(object : ViewObserver<String?>(String::class.java, mView) {
                override fun onSuccess(s: String?) {
                    super.onSuccess(s)
                    // After a delete the list is reloaded from the first page, which also
                    // refetches the draft.
                    loadList(true)
                }
            })
    }

    fun openDetail(orderId: Long) {
        val bundle = Bundle()
        bundle.putLong("adjustOrderId", orderId)
        ActivityManager.getInstance().jumpToActivity(CheckDetailActivity::class.java, false, bundle)
    }

    fun openCheck(model: CheckListModel) {
        InventoryCheckActivity.startAdjustCheck(model)
    }

    fun goBack() {
        ActivityManager.getInstance().finishLast()
    }

    fun loadDraft() {
        // Cleared before the request, so a failed response or a non-zero status leaves no draft
        // from an earlier load.
        draftModel = null
        RetrofitHolder.create(StockTakingApi::class.java)
            .getDraftCheckOrder(RequestFactory.create(null))
            .compose(TransformerFactory.create())
            .subscribe(object : ViewObserver<CheckDraftSearchResponse?>(CheckDraftSearchResponse::class.java, mView) {
                override fun onSuccess(t: CheckDraftSearchResponse?) {
                    super.onSuccess(t)
                    mView.finishRefresh()
                    // Only a response with status 0 is treated as an open draft.
                    if (null != t && t.status == 0) {
                        draftModel = toDraftModel(t)
                    }
                }

                override fun onResult(t: CheckDraftSearchResponse?, code: Int, msg: String?) {
                    super.onResult(t, code, msg)
                    mView.finishRefresh()
                }
            })
    }

    fun loadList(refresh: Boolean) {
        // The page size is fixed at 20 on every call.
        listRequest.length = 20
        if (refresh) {
            listRequest.start = 0
            start = 0
            lastOperateMonth = 0L
            // The accumulated rows are dropped so the first page rebuilds the list from scratch.
            checkList!!.clear()
        } else {
            listRequest.start = start
        }
        RetrofitHolder.create(StockTakingApi::class.java)
            .queryCheckOrderList(RequestFactory.create(listRequest))
            .compose(TransformerFactory.create())
            .subscribe(object : ViewObserver<MutableList<CheckListModel?>?>(CheckListModel::class.java, true, mView) {
                override fun onSuccess(t: MutableList<CheckListModel?>?) {
                    super.onSuccess(t)
                    // The draft is refetched after every page, not only after a refresh.
                    loadDraft()
                    if (null != t) {
                        // For example, a first page of 20 rows sets start to 20, so the next page
                        // asks from offset 20.
                        start += t.size
                        groupByOperateMonth(t)
                        // The empty view is shown only on a refresh. An empty later page leaves
                        // the rows already loaded on screen, and otherwise the whole accumulated
                        // list is passed to the view.
                        if (CommonTools.isListEmpty(checkList)) {
                            if (refresh) {
                                mView.showEmptyView()
                            }
                        } else {
                            mView.hideEmptyView()
                            mView.setList(checkList!!.filterNotNull())
                        }
                    }
                }

                override fun onResult(t: MutableList<CheckListModel?>?, code: Int, msg: String?) {
                    super.onResult(t, code, msg)
                    loadDraft()
                }
            })
    }

    // Adds a header row before each item whose period differs from the previous one
    private fun groupByOperateMonth(t: MutableList<CheckListModel?>?) {
        // lastOperateMonth survives across pages, so a page that continues the previous month adds
        // no new header. Only a refresh resets it. E.g. months 3, 3, 4 give header, item, item,
        // header, item.
        for (model in t!!) {
            // Rows are grouped by start of month.
            if (DateUtils.getStartOfMonth(model!!.operateTime) != lastOperateMonth) {
                // A header row is a plain model carrying only the month's first operateTime, with
                // type 0 and status 1.
                val headerModel = CheckListModel()
                headerModel.operateTime = model.operateTime
                headerModel.type = 0
                headerModel.status = 1
                checkList!!.add(headerModel)
                // The tracker moves to the new month, so later items in the same month get no
                // further header.
                lastOperateMonth = DateUtils.getStartOfMonth(model.operateTime)
                Log.e("time", "" + DateUtils.getStartOfMonth(model.operateTime))
            }
            checkList!!.add(model)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key is present only when the screen was opened through refresh below.
        if (null != savedInstanceState && savedInstanceState.containsKey("key_check_list_refresh")) {
            loadList(true)
        }
    }

    init {
        listRequest = CheckListRequest()
        deleteDraftRequest = CheckDeleteDraftRequest()
        checkList = ArrayList()
    }

    companion object {
        /**
         * Reopens the list screen with key_check_list_refresh in the Bundle; the key's value is
         * empty because only its presence is checked.
         */
        fun refresh() {
            val bundle = Bundle()
            bundle.putString("key_check_list_refresh", "")
            ActivityManager.getInstance().jumpToActivity(CheckListActivity::class.java, true, bundle)
        }
    }
}
