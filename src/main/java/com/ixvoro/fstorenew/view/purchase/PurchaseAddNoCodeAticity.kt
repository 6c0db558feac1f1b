/*
 * Screen for adding goods without a barcode to a purchase order. One request loads the shortcut
 * categories together with every sku across them. Categories appear in a left list, and the skus
 * of the selected category are filtered locally into a two-column grid. A search mode swaps the
 * title bar, posts the trimmed keyword to a second endpoint, and shows the hits in a list that is
 * created lazily. initViews starts the only load, and showSkusOfShortcut has nothing to show until
 * that load has filled shortcutSkuList.
 */
package com.ixvoro.fstorenew.view.purchase

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.response.PurchaseQueryNoCodeItem
import com.ixvoro.fstorenew.bean.response.PurchaseSkuListResponse
import com.ixvoro.fstorenew.bean.response.ShortcutListResponse
import com.ixvoro.fstorenew.bean.response.ShortcutSkuListResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.analytics.NavigationAnalytics
import com.ixvoro.fstorenew.util.analytics.SearchAnalytics
import com.ixvoro.fstorenew.view.goods.GoodsNewActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.purchase.adapter.PurchaseNoCodeSearchAdapter
import com.ixvoro.fstorenew.view.purchase.adapter.ShortGoodAdapter
import com.ixvoro.fstorenew.view.purchase.adapter.ShortcutTagAdapter
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.activity_purchase_add_no_code.*

/**
 * 进货单 添加无码商品
 */
class PurchaseAddNoCodeAticity : BaseActivity() {

    // Tag taps are routed back to showSkusOfShortcut through the listener set in initViews.
    val tagAdapter: ShortcutTagAdapter = ShortcutTagAdapter(this)
    private val goodsAdapter: ShortGoodAdapter = ShortGoodAdapter(this)

    // Stays null until initViews runs; every show and dismiss call is null-safe for that reason.
    var loadingView: WaitingView? = null
        private set

    // Created on the first non-empty search result and reused for every later search.
    var searchAdapter: PurchaseNoCodeSearchAdapter? = null

    // Replaced only when a load returns a non-empty shortcut list; otherwise it keeps its previous
    // value.
    var shortcutList: List<ShortcutListResponse> = ArrayList()
    // Holds the skus of all categories, so switching tags filters this list and sends no new
    // request.
    var shortcutSkuList: List<ShortcutSkuListResponse> = ArrayList() //所有的商品 用来做分类

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_add_no_code)
        // Runs after setContentView because the synthetic view references need the inflated
        // layout.
        initViews()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackLoaded("添加无码商品")
    }

    fun initViews() {
        // Created before loadPurchaseSkus so that the loading indicator can be shown for the first
        // request.
        loadingView = WaitingView(this)

        tagRecyclerView.layoutManager = LinearLayoutManager(this)
        tagAdapter.listener = (object : ShortcutTagAdapter.OnTagSelectListener {
            override fun onTagSelected(model: ShortcutListResponse) {
                showSkusOfShortcut(model.shortcutId)
            }
        })
        tagRecyclerView.adapter = tagAdapter

        goodRecyclerView.layoutManager = GridLayoutManager(this,2)
        goodRecyclerView.adapter = goodsAdapter

        // This is the only call that loads categories, so it runs once per activity creation.
        loadPurchaseSkus()

        ivBack.setOnClickListener(BackClickListener)
        ivBackSearch.setOnClickListener(CloseSearchClickListener)
        llSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSearchTitle()
            }
        })

        tvSearchCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideSearchTitle()
            }
        })

        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // IME_NULL covers the Enter key, and IME_ACTION_SEARCH covers the keyboard's
                // search button.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // If the action arrives without a KeyEvent, this block is skipped and no
                    // search is sent.
                    event?.let {
                        val keyword = etSearch.text.toString()
                        // A keyword made only of whitespace, such as "  ", is ignored.
                        if (!TextUtils.isEmpty(keyword.trim())) {
                            this@PurchaseAddNoCodeAticity.searchNoCodeItems()
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false
            }
        })

        llAdd.setOnClickListener(NewGoodsClickListener)
        tv_add_no_code_sku.setOnClickListener(NewSkuClickListener)
    }

    // Posts with no parameters; one response carries both the category list and the sku list.
    fun loadPurchaseSkus() {
        loadingView?.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.shortcutSkuListUrl,
                null,
                PurchaseSkuListResponse::class.java,
                object : ResponseCallback<PurchaseSkuListResponse>() {
                    override fun onSuccess(response: PurchaseSkuListResponse?, message: String?) {
                        // Once the activity is no longer active, the response is dropped without
                        // touching any views.
                        if (isActive()) {
                            loadingView?.dismiss()
                            response?.let {
                                // If the category list is empty, the screen keeps its previous
                                // tags and grid; only the loading indicator is dismissed.
                                if (!CommonTools.isListEmpty(response.shortcutList)) {
                                    shortcutList = response.shortcutList

                                    // A null sku list becomes an empty list, so the !! below
                                    // cannot throw; in that case every tag shows the empty panel.
                                    if (response.shortcutSkuList == null) {
                                        response.shortcutSkuList = ArrayList()
                                    }
                                    shortcutSkuList = response.shortcutSkuList!!

                                    // The first tag is marked selected before the adapter receives
                                    // the list, so it is highlighted and its skus are shown
                                    // straight away.
                                    val firstShort = shortcutList!![0]
                                    firstShort.isSelected = true
                                    tagAdapter.setItems(shortcutList)

                                    showSkusOfShortcut(firstShort.shortcutId)
                                }
                            }
                        }
                    }

                    override fun onFailure(response: PurchaseSkuListResponse?, message: String?, code: Int) {
                        if (isActive()) {
                            loadingView?.dismiss()
                            CommonTools.showToast(message)
                        }
                    }

                }, className)
    }

    // Sends the trimmed keyword under "skuKey". The callback is flagged as list mode, while the
    // element class is passed as the type.
    fun searchNoCodeItems() {
        loadingView?.show()
        val params = HashMap<String, String>()
        val keyword = etSearch.text.toString()
        params.put("skuKey", keyword.trim())
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.skuBySkuNameUrl,
                params,
                PurchaseQueryNoCodeItem::class.java,
                object : ResponseCallback<List<PurchaseQueryNoCodeItem>>() {
                    override fun onSuccess(response: List<PurchaseQueryNoCodeItem>?, message: String?) {
                        if (isActive()) {
                            loadingView?.dismiss()
                            // Both a null and an empty response are tracked with a count of 0 and
                            // lead to the empty search view.
                            if (CommonTools.isListEmpty(response)) {
                                SearchAnalytics.trackSearch(etSearch.text.toString().trim(),"无码商品新建搜索",0)
                                showSearchEmpty()
                            } else {
                                // The logged keyword is read again from the field, so it matches
                                // what is shown at the time the response arrives.
                                SearchAnalytics.trackSearch(etSearch.text.toString().trim(),"无码商品新建搜索",response!!.size)
                                hideSearchEmpty()
                                if (searchAdapter == null) {
                                    searchAdapter = PurchaseNoCodeSearchAdapter(this@PurchaseAddNoCodeAticity)
                                    rvSearch.layoutManager = LinearLayoutManager(this@PurchaseAddNoCodeAticity)
                                    rvSearch.adapter = searchAdapter
                                }
                                // Replaces the adapter's previous results rather than appending to
                                // them.
                                searchAdapter!!.setItems(response)
                            }
                        }
                    }

                    override fun onFailure(response: List<PurchaseQueryNoCodeItem>?, message: String?, code: Int) {
                        if (isActive()) {
                            loadingView?.dismiss()
                            CommonTools.showToast(message)
                        }
                    }

                }.setListMode(true), className)
    }


    // Focus is requested before the soft keyboard is shown so that input goes to etSearch.
    fun showSearchTitle() {
        rlNormalTitle.visibility = View.GONE
        llSearchTitle.visibility = View.VISIBLE
        etSearch.requestFocus()
        CommonTools.showSoftInput2(this, etSearch)
    }

    // Resets every panel that showSearchEmpty and hideSearchEmpty change, so the category view is
    // fully restored.
    fun hideSearchTitle() {
        rlNormalTitle.visibility = View.VISIBLE
        llSearchTitle.visibility = View.GONE
        llContent.visibility = View.VISIBLE
        llSearchEmpty.visibility = View.GONE
        rlContent.visibility = View.VISIBLE
        CommonTools.hideSoftInput(this, etSearch)
    }

    // Linear scan by shortcutId. For example, skus with ids 1, 1 and 2 give two items for id 1 and
    // the empty panel for id 3. On an empty result the grid keeps its old items but is hidden.
    fun showSkusOfShortcut(shortcutId: Long) {
        val showList = ArrayList<ShortcutSkuListResponse>()
        for (skuResponse in shortcutSkuList) {
            if (skuResponse.shortcutId == shortcutId) {
                showList.add(skuResponse)
            }
        }
        if (showList.size == 0) {
            showRightEmpty()
        } else {
            hideRightEmpty()
            goodsAdapter.setItems(showList)
        }
    }

    fun showRightEmpty() {
        llRightEmpty.visibility = View.VISIBLE
        goodRecyclerView.visibility = View.GONE
    }

    fun hideRightEmpty() {
        llRightEmpty.visibility = View.GONE
        goodRecyclerView.visibility = View.VISIBLE
    }

    // Hides the category content as well as the result list, so only the empty message remains.
    fun showSearchEmpty() {
        llSearchEmpty.visibility = View.VISIBLE
        rlContent.visibility = View.GONE
        rvSearch.visibility = View.GONE
    }

    // The result list takes the place of the category content; rlContent stays hidden until
    // hideSearchTitle.
    fun hideSearchEmpty() {
        llSearchEmpty.visibility = View.GONE
        rlContent.visibility = View.GONE
        rvSearch.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Closes the keyboard whenever the screen leaves the foreground, including in search mode.
        CommonTools.hideSoftInput(this, etSearch)
    }

    // These object singletons hold no reference to the activity; closing is handled by
    // ActivityManager.finishLast instead of finish().
    private object BackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ActivityManager.getInstance().finishLast()
        }
    }

    // Behaves the same as the back button: it closes the screen through ActivityManager.
    private object CloseSearchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ActivityManager.getInstance().finishLast()
        }
    }

    // Opens GoodsNewActivity with a "noCode" string extra and logs the same analytics label as
    // NewSkuClickListener.
    private object NewGoodsClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            NavigationAnalytics.trackAdd("无码商品新增商品")
            val bundle = Bundle()
            bundle.putString("noCode","noCode")
            ActivityManager.getInstance().jumpToActivity(GoodsNewActivity::class.java,true,bundle)
        }
    }
    // Identical to NewGoodsClickListener, so both add entries open the same screen with the same
    // extra.
    private object NewSkuClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            NavigationAnalytics.trackAdd("无码商品新增商品")
            val bundle = Bundle()
            bundle.putString("noCode","noCode")
            ActivityManager.getInstance().jumpToActivity(GoodsNewActivity::class.java,true,bundle)
        }
    }
}
