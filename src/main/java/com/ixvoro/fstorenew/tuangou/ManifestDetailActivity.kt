/*
 * Screen that loads one store order's manifest by the id passed in its launch extras, lists it,
 * and lets the user submit receipt. handleExtras reads the id and posts a signed detail request.
 * On success the response is kept, and status 1 shows the pending-receive area with a summary and
 * a commit button. Any other status shows the completed state, and the adapter gets the data
 * either way. Submitting posts the kept response's sku activities and then opens the complete
 * screen. Keyboard hiding and list drags keep the total text in step with the adapter.
 */
package com.ixvoro.fstorenew.tuangou

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.StoreOrderDetailRequest
import com.ixvoro.fstorenew.bean.request.TGRecevingRequest
import com.ixvoro.fstorenew.bean.response.tuangou.TGMenifestDetailResponse
import com.ixvoro.fstorenew.tuangou.adapter.ManifestDetailAdapter
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.KeyboardVisibilityWatcher
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.widget.WaitingView

class ManifestDetailActivity : BaseActivity() {
    var adapter: ManifestDetailAdapter? = null
        private set
    /**
     * Set from the extras in handleExtras and reused by submitReceive; it stays 0 if no extras
     * arrive.
     */
    private var storeOrderId: Long = 0
    var waitingView: WaitingView? = null
        private set
    private var keyboardWatcher: KeyboardVisibilityWatcher? = null
    /**
     * Last successful detail response, which submitReceive dereferences.
     */
    var response: TGMenifestDetailResponse? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manifest_detail)
        initViews()
        initListeners()
    }

    private fun initListeners() {
        findViewById<Toolbar>(R.id.tool_bar).setNavigationOnClickListener { ActivityManager.getInstance().finishLast() }
        keyboardWatcher = KeyboardVisibilityWatcher(this)
        // Registered here and unregistered in onDestroy.
        keyboardWatcher?.register(this)
        // When the keyboard closes, the total text takes focus and is rebuilt from the adapter's
        // summary.
        keyboardWatcher?.setOnHideListener{
            focusTotalText()
            updateTotalText()
        }
        findViewById<RecyclerView>(R.id.recyclerView).setOnTouchListener(object : View.OnTouchListener {
            var lastY = 0f
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastY = event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        // hide the soft keyboard once the list has been dragged
                        val y = Math.abs(event.y - lastY)
                        // Raw Y distance in pixels: down at 200 and up at 215 gives 15, which
                        // hides the keyboard; up at 205 gives 5, which keeps it.
                        if (y > 10) {
                            CommonTools.hideSoftInputFromView(this@ManifestDetailActivity, findViewById<RecyclerView>(R.id.recyclerView))
                        }
                    }
                }
                // Returning false leaves the event to the RecyclerView, so scrolling still works.
                return false
            }
        })
    }

    private fun initViews() {
        waitingView = WaitingView(this)
        adapter = ManifestDetailAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        if (extras != null) {
            // getLong returns 0 when the key is absent, and the request is still sent.
            storeOrderId = extras.getLong(manifestDetailIdKey)
            loadManifestDetail(storeOrderId)
        }
    }

    fun loadManifestDetail(storeOrderId: Long?) {
        val request = StoreOrderDetailRequest()
        request.storeOrderId = (storeOrderId)
        // Shown before posting; each callback dismisses it only while isActive() is true, so views
        // are not touched after the screen is gone.
        waitingView!!.show()
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.storeOrderDetailUrl,
                request, TGMenifestDetailResponse::class.java, object : ResponseCallback<TGMenifestDetailResponse>() {
            override fun onFailure(response: TGMenifestDetailResponse?, message: String?, state: Int) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    CommonTools.showToast(message)
                }
            }

            override fun onSuccess(response: TGMenifestDetailResponse?, message: String?) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    // A null response on success dismisses the waiting view but leaves the screen
                    // unchanged.
                    if (response != null) {
                        this@ManifestDetailActivity.response = response
                        when (this@ManifestDetailActivity.response!!.status) {
                            1 -> {
                                showPendingReceive()
                                // Summary from the server counts: countStore 3 and skuNumStore 12
                                // give "实收：合计3种商品，共12件".
                                findViewById<TextView>(R.id.tvShiShou).text = buildSummaryText(this@ManifestDetailActivity.response!!.countStore, this@ManifestDetailActivity.response!!.skuNumStore)
                            }
                            else -> showCompletedState()
                        }
                        // The adapter is filled after the state switch, for every status.
                        adapter!!.setData(this@ManifestDetailActivity.response!!)
                    }
                }
            }
        }, className)
    }

    fun showCompletedState() {
        findViewById<TextView>(R.id.tvYiYanShou).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.lLDaiYanShou).visibility = View.GONE
    }

    fun showPendingReceive() {
        findViewById<LinearLayout>(R.id.lLDaiYanShou).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvYiYanShou).visibility = View.GONE
        // Commit is wired only here, after response is set, so submitReceive finds a response.
        findViewById<TextView>(R.id.btnCommit).setOnClickAction { submitReceive() }
    }

    fun buildSummaryText(countStore: Long?, skuNum: Long?): String {
        // A null count is concatenated as the text null.
        return "实收：" + "合计" + countStore + "种商品，" + "共" + skuNum + "件"
    }

    fun submitReceive() {
        waitingView!!.show()
        val request = TGRecevingRequest()
        request.storeOrderId = storeOrderId
        // Sends the sku activities of the stored response along with the order id.
        request.skuActivities = response!!.skuActivities
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.receivingGoodsUrl, request,
                String::class.java, object : ResponseCallback<String>() {
            override fun onSuccess(response: String?, message: String?) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    ActivityManager.getInstance().jumpToActivity(TGMenifestCompleteActivity::class.java, false, null)
                }
            }

            override fun onFailure(response: String?, message: String?, state: Int) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    CommonTools.showToast(message)
                }
            }
        }, className)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the watcher registered in initListeners.
        keyboardWatcher?.unregister()
    }
    fun updateTotalText() {
        // Replaces the server's summary with the adapter's own summary text.
        findViewById<TextView>(R.id.tvShiShou).setText(adapter!!.getSummaryText())
    }

    fun focusTotalText() {
        // Making the view focusable in touch mode lets requestFocus take focus from the edited
        // field.
        findViewById<TextView>(R.id.tvShiShou).setFocusableInTouchMode(true)
        findViewById<TextView>(R.id.tvShiShou).requestFocus()
    }

    companion object {
        private val manifestDetailIdKey = "manifestDetailId"
        /**
         * Key under which callers put the order id into the extras that handleExtras reads.
         */
        fun getKey(): String {
            return manifestDetailIdKey
        }
    }


}
