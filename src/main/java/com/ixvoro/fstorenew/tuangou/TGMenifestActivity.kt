/*
 * Hosts two TgManifestFragment pages, one for all statuses and one for the pending status, in a
 * pager that cannot be swiped and is driven by a tab bar. openManifest starts the screen with a
 * tab index in its bundle, and handleExtras reads that index to select the matching tab.
 */
package com.ixvoro.fstorenew.tuangou

import android.os.Bundle
import android.view.View

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.widget.PagerTabAdapter
import com.ixvoro.fstorenew.widget.TabHelper

import kotlinx.android.synthetic.main.activity_tg_menifest.*

class TGMenifestActivity : BaseActivity() {

    // Titles are indexed by tab position and must stay in the same order as the fragments added in
    // initTabs.
    private val tabTitles = arrayOf("全部", "待验收")

    private val fragments = mutableListOf<NetworkFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tg_menifest)
        initTabs()
        initToolbar()
    }

    private fun initTabs() {
        val fragmentAll = TgManifestFragment.newInstance(TgManifestFragment.statusAll)
        val fragmentPendingAccept = TgManifestFragment.newInstance(TgManifestFragment.statusPending)
        fragments.add(fragmentAll)
        fragments.add(fragmentPendingAccept)
        val pagerAdapter = PagerTabAdapter(supportFragmentManager, fragments, tabTitles)
        viewpager.adapter = pagerAdapter
        // 防止回收fragment
        viewpager.offscreenPageLimit = 2
        // 禁止滑动
        viewpager.setNoScroll(true)
        // The tabs are created from the pager adapter here, so TabHelper can only set titles and
        // listen for selection after this call.
        tab_layout.setupWithViewPager(viewpager)
        val tabHelper = TabHelper(this, tab_layout)
        tabHelper.setTitles(tabTitles)
        // listen the tab selection
        tab_layout.addOnTabSelectedListener(tabHelper)
    }

    private fun initToolbar() {
        tool_bar.setNavigationOnClickListener(BackClickListener)
    }

    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        if (extras != null) {
            // A missing key gives 0, which selects the first tab; any index outside 0..1 makes
            // getTabAt return null and the !! throws.
            val index = extras.getInt(EXTRA_MENIFEST_INDEX)

            // 直接选中状态
            tab_layout.getTabAt(index)!!.select()
        }
    }

    companion object {
        private const val EXTRA_MENIFEST_INDEX = "menifest_index"

        /**
         * Works from anywhere without a Context, because the navigation goes through the
         * ActivityManager singleton.
         */
        fun openManifest(index: Int) {
            val bundle = Bundle()
            bundle.putInt(EXTRA_MENIFEST_INDEX, index)
            ActivityManager.getInstance().jumpToActivity(TGMenifestActivity::class.java, false, bundle)
        }
    }

    // A single shared listener that closes the screen through ActivityManager.finishLast instead
    // of calling finish on the activity.
    private object BackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ActivityManager.getInstance().finishLast()
        }
    }
}
