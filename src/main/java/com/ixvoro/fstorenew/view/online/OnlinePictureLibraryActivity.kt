/*
 * Shows a paged, three-column grid of pictures for a standard and passes the picked ones to the
 * goods edit screen as JSON. All setup runs in handleExtras: it fills the shared
 * OnlinePicLibRequest from the extras, works out how many pictures may still be picked, builds the
 * adapter and loads the first page. Each loadPictures call uses the adapter's current picture
 * count as the offset, and results are only appended.
 */
package com.ixvoro.fstorenew.view.online

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlinePicLibRequest
import com.ixvoro.fstorenew.bean.response.OnlineGoodPicResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.online.adapter.OnlinePicAdapter
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView

class OnlinePictureLibraryActivity : BaseActivity() {

    companion object {
        val STAND_ID_KEY = "key_stand_id"
        val LIBRARY_IMAGE_KEY = "key_library_image"
        val SELECT_COUNT_KEY = "key_select_count"
        val RELATION_STANDARD_KEY = "key_relation_standard_id"
    }

    private var adapter: OnlinePicAdapter? = null
    /**
     * The number of pictures that may still be picked, which is handed to the adapter; it stays 0
     * when SELECT_COUNT_KEY is absent.
     */
    private var selectCount = 0
    private var waitingView: WaitingView? = null
    /**
     * One request object is reused across pages, and only its start changes between calls.
     */
    private val request = OnlinePicLibRequest()

    private object BackClickListener : View.OnClickListener {
        override fun onClick(p0: View?) {
            ActivityManager.getInstance().finishLast()
        }
    }

    fun getAdapter(): OnlinePicAdapter? {
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_picture_library)

        waitingView = WaitingView(this)

        findViewById<TextView>(ViewIds.tvSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The adapter's selectedPics are serialized with Gson and passed under
                // LIBRARY_IMAGE_KEY to OnlineGoodEditActivity.
                val pics = GsonHelper.getGson().toJson(adapter!!.selectedPics)

                val bundle = Bundle()
                bundle.putString(LIBRARY_IMAGE_KEY,pics)

                ActivityManager.getInstance().jumpToActivity(OnlineGoodEditActivity::class.java, true, bundle)
            }
        })

        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(BackClickListener)
    }

    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        // With null extras, no adapter is built and nothing is loaded.
        if (extras != null) {
            if (extras.containsKey(STAND_ID_KEY)) {
                request.standardId = extras.getLong(STAND_ID_KEY)
                // The page length is set only when a standard id was passed.
                request.length = 20
            }
            if (extras.containsKey(RELATION_STANDARD_KEY)) {
                request.relationStandardId = extras.getLong(RELATION_STANDARD_KEY)
            }

            if (extras.containsKey(SELECT_COUNT_KEY)) {
                val maxSelect = extras.getInt(SELECT_COUNT_KEY)
                showSelectedCount(maxSelect)
                // The passed count is shown as the number already chosen, and 3 minus it as the
                // most that can still be chosen. For example, 1 shows one chosen and at most 2.
                selectCount = 3 - maxSelect
                showMostSelect(selectCount)
            }

            // Header refresh is off and onRefresh does nothing, so only a pull-up loads more.
            findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).setHeaderRefresh(false)
            findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
                override fun onLoadMore(p0: View?) {
                    loadPictures()
                }

                override fun onRefresh(p0: View?) {

                }
            })

            findViewById<RecyclerView>(ViewIds.rvPicture).layoutManager = GridLayoutManager(this, 3)
            // The adapter is built after selectCount is known, so it receives the computed limit;
            // the selection callback is a no-op.
            adapter = OnlinePicAdapter(selectCount, this)
            adapter!!.onSelectionChanged = { }
            findViewById<RecyclerView>(ViewIds.rvPicture).adapter = adapter
            loadPictures()
        }
    }

    fun loadPictures() {
        waitingView!!.show()
        // The offset equals the pictures already held; for example, after one page of 20 the next
        // request starts at 20.
        request.start = adapter!!.pics.size
        // The element class is passed while the callback is typed as a list, and list mode is set
        // on that callback.
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineSkuImageListUrl, request,
                OnlineGoodPicResponse::class.java,
                object : ResponseCallback<List<OnlineGoodPicResponse>>() {
                    override fun onSuccess(t: List<OnlineGoodPicResponse>?, message: String?) {
                        if (this@OnlinePictureLibraryActivity.isActive()) {
                            hideLoading()
                            // An empty or null page adds nothing; only the loading indicators are
                            // cleared.
                            if (!CommonTools.isListEmpty(t)) {
                                adapter!!.addPics(t!!)
                            }
                        }
                    }

                    override fun onFailure(t: List<OnlineGoodPicResponse>?, message: String?, statusCode: Int) {
                        if (this@OnlinePictureLibraryActivity.isActive()) {
                            hideLoading()
                        }
                    }

                }.setListMode(true), className)
    }

    fun showSelectedCount(count: Int) {
        findViewById<TextView>(ViewIds.tvImageCount).text = "请选择合适的商品图片（已选" + count + "张）"
    }

    fun showMostSelect(count: Int) {
        findViewById<TextView>(ViewIds.tvMostSelect).text = "商品图片（最多" + count + "张）"
    }


    /**
     * Dismisses the waiting view and ends both pull animations, whichever one is running.
     */
    fun hideLoading() {
        waitingView!!.dismiss()
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).finishFooterLoading()
        findViewById<PullToRefreshLayout>(ViewIds.pullToRefresh).finishHeaderRefresh()
    }
}
