/*
 * Shows one online sale item's details, fetched from the server by id. handleExtras takes the id
 * from the launch extras, stores it in goodId, starts loadGoodDetail and binds the header buttons.
 * loadGoodDetail clears the shared AppFlags stale flag, shows the waiting view and posts the
 * request. The success callback swaps the empty state for content and fills price, stock, status
 * and image views, while failure returns to the empty state. onResume fetches again whenever the
 * stale flag has been set since the last load.
 */
package com.ixvoro.fstorenew.view.online

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.response.OnlineGoodDetailResponse
import com.ixvoro.fstorenew.bean.response.OnlineGoodImageResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.TextBinder
import com.ixvoro.fstorenew.view.ShowBigPictureActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.online.widget.OnlineGoodInfoView
import com.ixvoro.fstorenew.view.online.widget.OnlineImageViewLayout
import com.ixvoro.fstorenew.widget.ThrottledClickListener
import com.ixvoro.fstorenew.widget.WaitingView

class OnlineGoodDetailActivity : BaseActivity() {
    
    /**
     * Stays null until the extras carry goodIdKey; the edit button and the onResume reload both do
     * nothing while it is null.
     */
    var goodId: Long? = null
    /**
     * Created in onCreate and dereferenced with !! in loadGoodDetail and both callbacks, so no
     * load may start before onCreate.
     */
    var waitingView: WaitingView? = null

    /**
     * Holds no state, so one shared object serves as the back listener; it closes the screen
     * through ActivityManager's finishLast rather than finish().
     */
    private object BackClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            ActivityManager.getInstance().finishLast()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_good_detail)
        waitingView = WaitingView(this)

        // The empty layout stays visible until a successful response calls showContent.
        showEmpty()
    }

    /**
     * Run from handleExtras, so the buttons get listeners only when an extras bundle is present.
     */
    private fun bindClickListeners() {
        findViewById<TextView>(ViewIds.tvEdit).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick() {
                if (goodId != null) {
                    val b = Bundle()
                    b.putLong(OnlineGoodEditActivity.getGoodIdKey(), goodId!!)
                    ActivityManager.getInstance().jumpToActivity(OnlineGoodEditActivity::class.java, false, b)
                }
            }
        })
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(BackClickListener)
    }

    /**
     * A bundle without goodIdKey still binds the buttons but loads nothing, leaving the empty
     * state on screen.
     */
    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        extras?.let {
            if (it.containsKey(goodIdKey)) {
                goodId = it.getLong(goodIdKey)
                loadGoodDetail(it.getLong(goodIdKey))
            }
            bindClickListeners()
        }
    }

    fun loadGoodDetail(goodId: Long) {
        // Cleared before the request goes out, so onResume will not fetch again until something
        // sets the flag anew.
        AppFlags.setGoodDetailStale(false)
        waitingView!!.show()
        val postData: MutableMap<String, Any> = HashMap()
        postData["saleSkuId"] = goodId
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineSkuDetailUrl, postData, OnlineGoodDetailResponse::class.java, object : ResponseCallback<OnlineGoodDetailResponse>() {
            override fun onSuccess(response: OnlineGoodDetailResponse?, message: String?) {
                // Once the activity is no longer active, the response is dropped without touching
                // any view.
                if (!isActive()) return
                waitingView!!.dismiss()
                showContent()
                findViewById<OnlineGoodInfoView>(ViewIds.onlineGoodView).setValue(response!!)
                showImages(response.imageList)

                // Only a categoryId of exactly -1 hides the state row and its divider; null or any
                // other value shows them.
                if (response.categoryId != null && response.categoryId == -1L) {
                    findViewById<LinearLayout>(ViewIds.lLState).visibility = View.GONE
                    findViewById<View>(ViewIds.viewState).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(ViewIds.lLState).visibility = View.VISIBLE
                    findViewById<View>(ViewIds.viewState).visibility = View.VISIBLE
                }

                // Statuses 1, 2 and 0 each set a fixed label; any other value leaves the label's
                // previous text in place.
                if (response.putawayStatus == 1) {
                    TextBinder.setTextOrDash(findViewById<TextView>(ViewIds.tvOnlineStatus), "已上架")
                } else if (response.putawayStatus == 2) {
                    TextBinder.setTextOrDash(findViewById<TextView>(ViewIds.tvOnlineStatus), "已下架")
                } else if (response.putawayStatus == 0) {
                    TextBinder.setTextOrDash(findViewById<TextView>(ViewIds.tvOnlineStatus), "未上架")
                }

                // Only 0 hides the stock row; null or any other value shows it. The displayed
                // count prefers onlineStockNum, then stockNum, then a dash.
                if (response.onlineStockAvailable == 0) {
                    hideInventory()
                } else {
                    showInventory()
                    when {
                        response.onlineStockNum != null -> findViewById<TextView>(ViewIds.tvOnlineInv).text = response.onlineStockNum.toString()
                        response.stockNum != null -> {
                            // Copied back into the response because the out-of-stock tip below
                            // reads onlineStockNum. For example, with onlineStockNum null and
                            // stockNum 0, the row shows "0" and the tip becomes visible.
                            response.onlineStockNum = response.stockNum
                            findViewById<TextView>(ViewIds.tvOnlineInv).text = response.stockNum.toString()
                        }
                        else -> findViewById<TextView>(ViewIds.tvOnlineInv).setText("--")
                    }
                }
                // This check runs even when the stock row is hidden, so the tip's visibility
                // follows the count alone.
                if (response.onlineStockNum != null) {
                    if (response.onlineStockNum!! <= 0) {
                        findViewById<TextView>(ViewIds.tvInventoryTip).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.tvInventoryTip).visibility = View.GONE
                    }
                } else {
                    findViewById<TextView>(ViewIds.tvInventoryTip).visibility = View.GONE
                }
                // Same fallback as stock: salesOnlinePrice first, then salesprice copied into it,
                // then a dash; a price of 12.5 shows as "¥12.5".
                if (response.salesOnlinePrice != null) {
                    findViewById<TextView>(ViewIds.tvPriceOnline).text = "¥" + response.salesOnlinePrice
                } else if (response.salesprice != null) {
                    response.salesOnlinePrice = response.salesprice
                    findViewById<TextView>(ViewIds.tvPriceOnline).text = "¥" + response.salesprice
                } else {
                    findViewById<TextView>(ViewIds.tvPriceOnline).text = "--"
                }
                if (response.setSalesPrice == null) {
                    findViewById<TextView>(ViewIds.tvOriginPrice).text = "--"
                } else {
                    findViewById<TextView>(ViewIds.tvOriginPrice).text = "¥" + response.setSalesPrice
                }

            }

            // Any failure hides the content, including content already shown by an earlier
            // successful load.
            override fun onFailure(response: OnlineGoodDetailResponse?, message: String?, code: Int) {
                if (!isActive()) return
                waitingView!!.dismiss()
                showEmpty()
            }
        }, className)
    }

    /**
     * The no-image tip shows when the list is empty. Only the first three images are passed on, so
     * a list of five shows items 0 to 2; subList yields a view over data rather than a new list.
     */
    fun showImages(data: List<OnlineGoodImageResponse>) {
        if (CommonTools.isListEmpty(data)) {
            findViewById<TextView>(ViewIds.tvTipNoImg).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.tvTipNoImg).visibility = View.GONE
        }
        // 仅展示前三张, 超过3张的进行截断

        // 对data 进行截断
        val onlineGoodImageList = if (data.size > 3) data.subList(0, 3) else data
        findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout).loadImages(onlineGoodImageList, false)
        // The add button is appended after the loaded images.
        findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout).addAddImageButton()

        // Tapping an image opens the large-picture screen with the tapped item.
        findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout).normalImageClick = {
            ShowBigPictureActivity.launch(ShowBigPictureActivity.detailActivityName, it)
        }

        // Opens the same edit screen as the header button, with the current goodId.
        findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout).addImageClick = {
            val b = Bundle()
            b.putLong(OnlineGoodEditActivity.getGoodIdKey(), goodId!!)
            ActivityManager.getInstance().jumpToActivity(OnlineGoodEditActivity::class.java, false, b)
        }
    }

    /**
     * showContent and showEmpty are exact opposites, so exactly one of the scroll content and the
     * empty layout is visible.
     */
    fun showContent() {
        findViewById<ScrollView>(ViewIds.scrollView).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.GONE
    }

    fun showEmpty() {
        findViewById<ScrollView>(ViewIds.scrollView).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()

        // Reuses the stored goodId, which handleExtras must already have set.
        if (AppFlags.isGoodDetailStale()) {
            if (goodId != null) loadGoodDetail(goodId!!)
        }
    }

    /**
     * The row and its separator view are hidden and shown together.
     */
    fun hideInventory() {
        findViewById<LinearLayout>(ViewIds.lLInventory).visibility = View.GONE
        findViewById<View>(ViewIds.viewInventory).visibility = View.GONE
    }

    fun showInventory() {
        findViewById<LinearLayout>(ViewIds.lLInventory).visibility = View.VISIBLE
        findViewById<View>(ViewIds.viewInventory).visibility = View.VISIBLE
    }

    companion object {

        private val TAG = "OnlineGoodActivity"
        /**
         * The extras key under which handleExtras looks for the item id.
         */
        var goodIdKey: String = "onlineGoodId"
        var keyFromKey: String = "onlineGoodKeyFrom"
        var sourceTypeList: Int = 1
        var requestCode: Int = 17

    }

}
