/*
 * Hosts three order lists in a non-swipeable pager driven by a tab layout, and shows count badges
 * on the second and third tabs. onCreate registers with EventBus, builds the fragments, then sets
 * up views and click actions. Counts are fetched when the screen opens, whenever a tab is
 * selected, and when a matching refresh event arrives. Other screens can open it on a chosen tab
 * through startWithTab, whose bundle handleExtras reads.
 */
package com.ixvoro.fstorenew.tuangou

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.CStoreIdRequest
import com.ixvoro.fstorenew.bean.response.tuangou.TGOrderNumberResponse
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.event.TGReFreshEvent
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.widget.NoScrollViewPager
import com.ixvoro.fstorenew.widget.PagerTabAdapter
import com.ixvoro.fstorenew.widget.TabHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TGOrderActivity : BaseActivity() {
    private var tabHelper: TabHelper? = null

    private val titles: Array<String> = arrayOf("全部", "待分拣", "待提货")
    /**
     * Order must match titles: the fragment at index i is shown under titles[i].
     */
    private val fragments = mutableListOf<NetworkFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tg_order)

        EventBus.getDefault().register(this)
        // Must run before initView, because the adapter is built from this list; an empty list
        // would give a pager with no pages.
        initFragments()
        initView()
        initListener()
    }

    fun initListener() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickAction { ActivityManager.getInstance().finishLast() }
        findViewById<LinearLayout>(ViewIds.searchLayout).setOnClickAction {
            ActivityManager.getInstance().jumpToActivity(TGOrderSearchActivity::class.java, false, null)
        }
    }

    fun initView() {
        val adapter = PagerTabAdapter(supportFragmentManager, fragments, titles)

        findViewById<NoScrollViewPager>(ViewIds.viewpager).apply {
            this.adapter = adapter
            // With three pages, a limit of 2 keeps every page alive, so switching tabs does not
            // recreate fragments.
            offscreenPageLimit = 2
            setNoScroll(true)
        }

        findViewById<TabLayout>(ViewIds.tab_layout).setupWithViewPager(findViewById(ViewIds.viewpager))

        // The helper is also added as a listener on the same tab layout, so each tab selection
        // calls loadOrderNumbers.
        tabHelper = TabHelper(this, findViewById(ViewIds.tab_layout), 0, true).apply {
            setTitles(titles)

            setOnTabSelected { loadOrderNumbers() }
        }.apply {
            findViewById<TabLayout>(ViewIds.tab_layout).addOnTabSelectedListener(this)
        }

        loadOrderNumbers()
    }

    fun initFragments() {
        // The arguments 0, 1 and 2 match the tab positions the fragments are added at.
        val fragment1 = TgOrderFragment.newInstance(0)
        val fragment2 = TgOrderFragment.newInstance(1)
        val fragment3 = TgOrderFragment.newInstance(2)

        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)
    }

    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        if (extras?.containsKey(TAB) == true) {
            val selectTabIndex = extras.getInt(TAB)
            findViewById<TabLayout>(ViewIds.tab_layout).apply {
                // The index must be a tab position from 0 to 2; otherwise getTabAt returns null
                // and the !! throws.
                getTabAt(selectTabIndex)!!.select()
            }
        }
    }

    /**
     * 获取订单数量
     */
    fun loadOrderNumbers() {
        val request = CStoreIdRequest().apply {
            storeId = SPConfig.getInstance().storeId
        }
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.purchaseOrderCountUrl,
                request, TGOrderNumberResponse::class.java, object : ResponseCallback<TGOrderNumberResponse>() {
            override fun onSuccess(response: TGOrderNumberResponse?, msg: String?) {
                // Skips view updates once the activity is no longer active, since the reply can
                // arrive after the screen has gone.
                if (!isActive) return

                response?.let {
                    // Only tabs 1 and 2 get badges; tab 0 has none, and a null response leaves
                    // both badges unchanged.
                    tabHelper!!.setBadge(1, it.payNum)
                    tabHelper!!.setBadge(2, it.deliveryNum)
                }
            }

            override fun onFailure(response: TGOrderNumberResponse?, msg: String?, errorCode: Int) {
                if (!isActive) return

                CommonTools.showToast(msg)
            }
        }, className)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TGReFreshEvent) {
        // Events with any other tag are ignored.
        if (event.tag == TGReFreshEvent.RefreshTag.TG_ORDER_UPDATE
                || event.tag == TGReFreshEvent.RefreshTag.TG_ORDER_REFRESH) {
            loadOrderNumbers()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * The same key is written by startWithTab and read by handleExtras.
         */
        private const val TAB = "tgOrderActivity"

        fun startWithTab(tabIndex: Int) {
            val bundle = Bundle()
            bundle.putInt(TAB, tabIndex)
            ActivityManager.getInstance().jumpToActivity(TGOrderActivity::class.java, false, bundle)
        }
    }
}
