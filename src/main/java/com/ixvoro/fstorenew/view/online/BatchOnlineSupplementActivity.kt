/*
 * Shows a fixed list of goods passed in as JSON extras, lets the user edit them, and submits them
 * all in one batch update request. onCreate builds the layout and the adapter, handleExtras fills
 * the adapter and wires the confirm button, and confirmSelection hands the adapter's goods to
 * submitBatchEdit. On success the screen closes and a stale flag is set. When the server reports
 * code 1702 with the failed goods, the screen reopens itself with just those goods and the same
 * stock and category settings.
 */
package com.ixvoro.fstorenew.view.online

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlineBatchEditRequest
import com.ixvoro.fstorenew.bean.request.OnlineBatchItemRequest
import com.ixvoro.fstorenew.bean.response.OnlineItemGoodResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.online.adapter.GoodsAdapter
import com.ixvoro.fstorenew.widget.WaitingView
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_batch_online_edit.*

class BatchOnlineSupplementActivity : BaseActivity() {

    // Filled from extras and stamped onto every loaded good. The partial-failure path unwraps it
    // with !!, so it must have been supplied by the caller.
    var categoryId: Long? = null
        private set
    private var goodList: MutableList<OnlineItemGoodResponse> = mutableListOf()

    // 门店库存是否可见 1：可见;0:不可见
    var stockAvailable: Int = 1
        private set
    var categoryName: String? = ""
        private set
    private var adapter: GoodsAdapter? = null
    // Created in onCreate. It is shown before the batch request and dismissed in either callback,
    // but only while the activity is still active.
    var waitingView: WaitingView? = null
        private set

    // Callers use these same keys to build the extras, and the failure path reuses them to reopen
    // this screen.
    companion object {
        private var KEY_SUPPLEMENT = "batch_online_supplement_key"
        private var KEY_STOCK_AVAILABLE = "batch_good_stock_available"

        private var KEY_CATEGORY_NAME = "key_category_name"
        private var KEY_CATEGORY_ID = "key_category_id"

        fun getSupplementKey() = KEY_SUPPLEMENT
        fun getStockAvailableKey() = KEY_STOCK_AVAILABLE

        fun getCategoryNameKey() = KEY_CATEGORY_NAME
        fun getCategoryIdKey() = KEY_CATEGORY_ID

    }

    // Goods are loaded only when the goods JSON, stock flag and category id are all present. The
    // category name is handled on its own. The adapter!! call expects initRecyclerView to have run
    // already.
    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        extras?.run {
            if (containsKey(getSupplementKey()) && containsKey(getStockAvailableKey()) && containsKey(getCategoryIdKey())) {
                val goodsStr = getString(getSupplementKey())
                stockAvailable = getInt(getStockAvailableKey())
                categoryId = getLong(getCategoryIdKey())
                // Each parsed good is overwritten with this screen's stock visibility and category
                // id, so later validation uses the screen-wide flag rather than any per-item value
                // from the JSON.
                goodList = GsonHelper.getGson().fromJson<Any>(goodsStr, object : TypeToken<List<OnlineItemGoodResponse>>() {}.type) as MutableList<OnlineItemGoodResponse>
                goodList.forEach {
                    it.onlineStockAvailable = stockAvailable
                    it.categoryId = categoryId
                }
                adapter!!.setGoods(goodList)
            }
            if (containsKey(getCategoryNameKey())) {
                categoryName = getString(getCategoryNameKey())
                toolbar.title = getString(getCategoryNameKey())
            }
            // This listener is set inside extras?.run, so with null extras the confirm button gets
            // no listener.
            tvConfirm.setOnClickListener {
                confirmSelection()
            }

        }
    }
    // setContentView must come before any synthetic view access. initRecyclerView creates the
    // adapter that handleExtras and confirmSelection dereference.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_online_edit)
        waitingView = WaitingView(this)
        showContent()
        toolbar.setNavigationOnClickListener(BackClickListener)
        initRecyclerView()
    }
    fun initRecyclerView() {
        adapter = GoodsAdapter(this)
        rvBatchEdit.layoutManager = LinearLayoutManager(this)
        rvBatchEdit.adapter = adapter
        // Both refresh directions are off because the list comes only from extras, not from
        // paging.
        pullToRefresh.setHeaderRefresh(false)
        pullToRefresh.setFooterRefresh(false)
    }

    fun showContent(){
        pullToRefresh.visibility= View.VISIBLE
        llSearchEmpty.visibility= View.GONE
        flBottom.visibility= View.VISIBLE
    }

    // Every good in the adapter is submitted, with no filtering. An empty adapter shows a toast
    // and sends nothing.
    fun confirmSelection() {
        val confirmedGoods = mutableListOf<OnlineItemGoodResponse>()
        adapter!!.getGoods().forEach {
            confirmedGoods.add(it)
        }
        if (confirmedGoods.size == 0) {
            CommonTools.showToast("请选择需要操作的数据")
            return
        }
        submitBatchEdit(confirmedGoods)
    }

    // Validation happens while the list is built. The first good with visible stock and a stock of
    // null or ≤0 aborts the whole submit with no request. For example, onlineStockAvailable=1 with
    // onlineStockNum=null is treated as 0, which triggers the toast.
    fun submitBatchEdit(list: List<OnlineItemGoodResponse>) {
        val onlineBatchEditRequest = OnlineBatchEditRequest()
        val skuList = mutableListOf<OnlineBatchItemRequest>()
        list.forEach {
            if (it.onlineStockAvailable == 1 && (it.onlineStockNum ?: 0) <= 0) {
                CommonTools.showToast("${it.skuName}商品的库存，不能小于等于0")
                return
            }
            val onlineItemGoodRequest = OnlineBatchItemRequest()
            onlineItemGoodRequest.o2oSkuId = it.o2oSkuId
            onlineItemGoodRequest.saleSkuId = it.saleSkuId
            onlineItemGoodRequest.salesOnlinePrice = it.salesOnlinePrice
            // When stock is hidden, the stock number is sent as null regardless of what the good
            // holds.
            if (it.onlineStockAvailable == 1) {
                onlineItemGoodRequest.onlineStockNum = it.onlineStockNum
            } else {
                onlineItemGoodRequest.onlineStockNum = null
            }
            // A missing version is sent as 0.
            if (null != it.o2oSkuVersion) {
                onlineItemGoodRequest.version = it.o2oSkuVersion
            } else {
                onlineItemGoodRequest.version = 0
            }
            skuList.add(onlineItemGoodRequest)
        }
        onlineBatchEditRequest.skuList = skuList
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.batchUpdateOnlineSkuUrl,
                onlineBatchEditRequest,
                OnlineItemGoodResponse::class.java,
                object : ResponseCallback<List<OnlineItemGoodResponse>>() {
                    override fun onSuccess(data: List<OnlineItemGoodResponse>?, successMsg: String?) {
                        if (isActive) {
                            waitingView!!.dismiss()
                            CommonTools.showSuccessToast("保存成功")
                            // Marks the goods list stale before closing, then finishes the last
                            // activity tracked by ActivityManager.
                            AppFlags.setGoodListStale(true)
                            ActivityManager.getInstance().finishLast()
                        }
                    }

                    override fun onFailure(data: List<OnlineItemGoodResponse>?, failureMsg: String?, code: Int) {
                        if (isActive) {
                            waitingView!!.dismiss()
                            // Code 1702 means a partial failure, and data holds the goods that
                            // failed. If data is null, only the server message is shown.
                            if (code == 1702) {
                                if (data == null) {
                                    CommonTools.showToast(failureMsg)
                                    return
                                }
                                CommonTools.showToast("部分商品编辑失败，请您继续处理未成功的部分")

                                // Reopen this screen with only the goods that failed to save
                                val json = GsonHelper.getGson().toJson(data)
                                val bundle = Bundle()
                                bundle.putString(getSupplementKey(),json)
                                bundle.putInt(getStockAvailableKey(),stockAvailable)
                                bundle.putString(getCategoryNameKey(),categoryName)
                                // This throws if categoryId was never set from extras.
                                bundle.putLong(getCategoryIdKey(),categoryId!!)

                                // The new instance is opened first with the failed goods, and then
                                // this instance finishes, so the user continues on the reduced
                                // list.
                                ActivityManager.getInstance().jumpToActivity(BatchOnlineSupplementActivity::class.java,false,bundle)

                                finish()
                                return
                            }else{
                                CommonTools.showToast(failureMsg)
                            }
                        }
                    }
                }.setListMode(true),
                className)
    }
    // Closes whatever ActivityManager tracks as the last activity, rather than calling finish() on
    // this instance directly.
    private object BackClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            ActivityManager.getInstance().finishLast()
        }
    }

}
