/*
 * Hosts three order-list fragments in a ViewPager that cannot be swiped, with a TabLayout whose
 * tabs use custom views holding a title, an indicator and a count badge. `onCreate` reads intent
 * extras, then builds fragments, tabs and toolbar in that order. The tab listener restyles tabs
 * and logs clicks, and public methods let other code update badges, reload lists or switch tabs.
 * `tabTitles` and `fragments` share indexes, so position 0, 1 or 2 means the same page in both.
 */
package com.ixvoro.fstorenew.view.order

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import kotlinx.android.synthetic.main.activity_online_order.*

class OnlineOrderActivity : BaseActivity() {

    private val fragments = mutableListOf<OnlineOrderBaseFragment>()
    private val tabTitles = arrayOf("待接单", "已接单", "全部")
    // Tab index to open when `switchTab` is true, limited to 0 or 2.
    private var tabType: Int = 0
    private var switchTab: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_order)

        getIntent().extras?.let {
            // A missing extra reads as 0, which selects the first tab.
            tabType = it.getInt("messageType")
            switchTab = it.getBoolean("is_switch_tab", false)
            // Any type other than 2 falls back to the first tab
            if (tabType != 2)
                tabType = 0
            else
                tabType = 2
        }

        // Fragments must exist before `initTabs` hands the list to the adapter.
        initFragments()
        initTabs()
        initToolbar()
    }

    private fun initFragments() {
        fragments.add(OnlineWaitFragment())
        fragments.add(AlreadyOrderFragment())
        fragments.add(AllOrderFragment())
    }

    private fun initTabs() {
        viewpager.adapter = OrderFragmentPagerAdapter(supportFragmentManager, fragments, tabTitles)
        // With three pages, a limit of 2 keeps every fragment alive from any position, so
        // `refreshFragments` can reach all of them.
        viewpager.offscreenPageLimit = 2
        viewpager.setNoScroll(true)
        tab_layout.setupWithViewPager(viewpager)
        // Each tab gets a custom view, so the listener below and `updateTabCounts` must find child
        // views by id, not use the tab's own text.
        for (index in tabTitles.indices) {
            val tab = tabTitles[index]
            val tabView = LayoutInflater.from(this).inflate(R.layout.view_index_online_shop_tab_layout, null)
            val tabItemText = tabView.findViewById<TextView>(R.id.tab_item_text)
            val tabItemImageIndicator = tabView.findViewById<View>(R.id.tab_item_indicator)
            val count = tabView.findViewById<TextView>(R.id.count)
            // Index 0 is styled as selected because the TabLayout starts on the first tab after
            // setup.
            if (index == 0) {
                tabItemImageIndicator.visibility = View.VISIBLE
                tabItemText.setTextColor(resources.getColor(R.color.color275Blue))
                count.setBackgroundResource(R.drawable.bg_blue_index_shape_check)
            } else {
                tabItemImageIndicator.visibility = View.INVISIBLE
                count.setBackgroundResource(R.drawable.bg_yellow_index_shape_uncheck)
            }

            // The third tab never shows a badge, and `updateTabCounts` never writes to it.
            if (index == 2) {
                count.visibility = View.GONE
            }

            tabItemText.text = tab
            tab_layout.getTabAt(index)?.setCustomView(tabView)
        }
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Matches on the shown title text, so renaming an entry in `tabTitles` silently
                // stops its click tracking.
                when ((tab?.customView?.findViewById<View>(R.id.tab_item_text) as TextView).text.toString().trim()) {
                    "待接单" -> Analytics.trackClick("待接单tab")
                    "已接单" -> Analytics.trackClick("已接单tab")
                    "全部" -> Analytics.trackClick("全部线上订单tab")
                }
                tab?.customView?.findViewById<View>(R.id.tab_item_indicator)?.visibility = View.VISIBLE
                (tab?.customView?.findViewById<View>(R.id.tab_item_text) as TextView).setTextColor(
                        ContextCompat.getColor(this@OnlineOrderActivity, R.color.color275Blue))
                tab?.customView?.findViewById<TextView>(R.id.count)?.setBackgroundResource(R.drawable.bg_blue_index_shape_check)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.tab_item_indicator)?.visibility = View.INVISIBLE
                (tab?.customView?.findViewById<View>(R.id.tab_item_text) as TextView).setTextColor(ContextCompat.getColor(this@OnlineOrderActivity, R.color.colorTextDefault))
                tab?.customView?.findViewById<TextView>(R.id.count)?.setBackgroundResource(R.drawable.bg_yellow_index_shape_uncheck)
            }

        })
        // Runs after the listener is added, so the selected tab is restyled. With `tabType` 0 the
        // first tab is already selected, and nothing happens.
        if (switchTab) {
            val targetTab = tab_layout.getTabAt(tabType)
            if (targetTab != null) {
                if (!targetTab.isSelected)
                    selectTab(tabType)
            }
        }
    }

    private fun initToolbar() {
        tool_bar.setNavigationOnClickListener { ActivityManager.getInstance().finishLast() }
    }

    // Badges cap at 99: waitingCount 120 shows "99+", while 99 shows "99". Tabs whose custom view
    // is missing are skipped.
    fun updateTabCounts(waitingCount: Int, acceptedCount: Int) {
        for (index in tabTitles.indices) {
            val tab = tab_layout.getTabAt(index)
            if (tab != null) {
                val tabView = tab.customView
                if (tabView != null) {
                    val count = tabView.findViewById<TextView>(R.id.count)
                    if (index == 0) {
                        count.text = if (waitingCount > 99) "99+" else waitingCount.toString()
                    } else if (index == 1) {
                        count.text = if (acceptedCount > 99) "99+" else acceptedCount.toString()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackEvent("线上订单加载完成")
        // `rejectFlag` is shared state on `RejectReasonHelper`. Clearing it after the refresh
        // makes each raised flag trigger one reload.
        if(RejectReasonHelper.rejectFlag){
            refreshFragments()
            RejectReasonHelper.rejectFlag = false
        }
    }

    // Reloads all fragments in list order and stops early once `isActive` becomes false.
    fun refreshFragments() {
        for (fragment in fragments) {
            if (!isActive)
                break
            fragment.loadOrders(true)
        }
    }

    fun selectTab(index: Int) {
        // Posting to the UI thread lets background callbacks call this.
        runOnUiThread {
            val tab = tab_layout.getTabAt(index)
            if (tab != null) {
                tab.select()
            }
        }
    }
    // Same as `refreshFragments` but leaves `AlreadyOrderFragment` unloaded. It checks `isActive`
    // for each fragment instead of breaking out.
    fun refreshExceptAccepted()
    {
        for (fragment in fragments) {
            if(isActive && fragment !is AlreadyOrderFragment)
            {
                fragment.loadOrders(true)
            }
        }
    }

}
