/*
 * Drives a four-tab report TabLayout and swaps the matching child fragments inside one container
 * of the parent fragment. The constructor builds custom tab views, creates one fragment per class
 * with its title as the "name" argument, and selects tab 1. That selection reaches selectTab
 * through the tab listener. Fragments are added lazily and count as added once they carry a tag.
 * The custom tab at index 3 first opens TimeselectorActivity instead, and showCustomTab adds it
 * later.
 */
package com.ixvoro.fstorenew.util.tabs

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.chart.BusinessAnalysisFragment
import com.ixvoro.fstorenew.view.chart.GoodAnalysisFragment

class ReportTabManager(
    tabLayout: TabLayout?,
    mFragmentClassList: List<@JvmSuppressWildcards Class<out Fragment>>,
    mParent: Fragment,
    containerId: Int
) {
    private var tabLayout: TabLayout? = tabLayout
    private var fragmentClasses: List<Class<out Fragment>> = mFragmentClassList
    val parentFragment: Fragment = mParent
    private var containerId: Int = containerId
    private var fragments: MutableList<Fragment> = mutableListOf()
    private var currentFragment: Fragment? = null
    private var currentIndex = -1

    /**
     * Titles pair with fragmentClasses by index; index 3 is the custom range tab.
     */
    private var tabTitles: List<String> = listOf("昨日", "近7日", "近30日", "自定义")
    private var anchorFragment = mParent
    var onTabSelected: ((TabLayout.Tab) -> Unit)? = null
        private set

    /**
     * setupTabs runs first so the selection listener exists when tab 1 is selected. That selection
     * calls selectTab(1), which adds the fragment because currentFragment is still null.
     */
    init {
        setupTabs()

        //1. 初始化fragment
        for ((index, klass) in fragmentClasses.withIndex()) {
            // newInstance needs each class to have an accessible no-argument constructor.
            val fragment: Fragment = klass.newInstance()
            val b = Bundle()
            b.putString("name", tabTitles[index])
            fragment.arguments = b
            fragments.add(fragment)
        }
        //2. 默认选中
        tabLayout!!.getTabAt(1)!!.select()

        anchorFragment = parentFragment
    }

    /*
    * 自定义页尚未添加时将其显示
    * */
    fun showCustomTab() {
        // Index 3 is the custom tab. It is added at most once, hiding whatever is current.
        val f = fragments[3]
        if (!f.isAdded) {
            showFragment(f, 3)
        }
    }

    private fun setupTabs() {
        // needsTabSetup returns true when tabs cannot be built: either there is no TabLayout, or
        // the class list is not exactly four long.
        if (needsTabSetup()) return

        for ((position, tab) in tabTitles.withIndex()) {
            tabLayout?.newTab()?.setText(tab)?.apply {
                tabLayout?.addTab(this)
            }
            val layout = LayoutInflater.from(parentFragment.context).inflate(
                R.layout.view_report_index_tab_layout, null
            )
            val title: TextView = layout.findViewById(R.id.tab_item_text)
            val indicator: View = layout.findViewById(R.id.tab_item_indicator)
            val count: TextView = layout.findViewById(R.id.count)
            indicator.visibility = View.INVISIBLE
            count.visibility = View.GONE
            title.text = tab
            tabLayout?.getTabAt(position)?.customView = layout
        }

        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val layout = tab?.customView?.findViewById<View>(R.id.tab_item_indicator)
                layout?.visibility = View.INVISIBLE
                val title = tab?.customView?.findViewById<View>(R.id.tab_item_text) as TextView
                title.setTextColor(parentFragment.resources.getColor(R.color.colorTextDefault))
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Highlights the tab, then switches fragments through selectTab before notifying
            // onTabSelected.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val layout = tab?.customView?.findViewById<View>(R.id.tab_item_indicator)
                layout?.visibility = View.VISIBLE
                val title = tab?.customView?.findViewById<View>(R.id.tab_item_text) as TextView
                title.setTextColor(parentFragment.resources.getColor(R.color.color275Blue))
                selectTab(tab!!.position)
                onTabSelected?.invoke(tab)
            }

        })
    }

    private fun needsTabSetup(): Boolean {
        return tabLayout == null || CommonTools.isListEmpty(fragmentClasses) || fragmentClasses.size != 4
    }

    /**
     * Selecting the fragment that is already current does nothing. Otherwise there are four cases.
     * The very first fragment is added. A tagged fragment is shown and the current one hidden. An
     * untagged custom tab opens the time selector for BusinessAnalysisFragment or
     * GoodAnalysisFragment parents and commits nothing. Any other untagged fragment is added after
     * hiding the current one.
     */
    fun selectTab(position: Int) {
        val newFragment = fragments[position]
        if (newFragment != currentFragment) {
            val transaction: FragmentTransaction =
                parentFragment.childFragmentManager.beginTransaction()
            if (currentFragment == null) {
                //1. 第一次进入
                transaction.add(containerId, fragments[position], makeFragmentTag(position))
            } else if (isTagged(newFragment)) {
                //2.Fragment已经添加
                transaction.hide(currentFragment!!)
                    .show(newFragment)
            } else if (position == 3 && !fragments[3].isAdded) {
                //3.当自定义为选中时，拉出选择器
                if (anchorFragment is BusinessAnalysisFragment) {
                    TimeselectorActivity.openActivity(TimeselectorActivity.SOURCE_FIRST, true)
                } else if (anchorFragment is GoodAnalysisFragment) {
                    TimeselectorActivity.openActivity(TimeselectorActivity.SOURCE_SECOND, true)
                }
                // Returning early leaves currentFragment on the previous page, which stays
                // visible.
                return
            } else {
                transaction.hide(currentFragment!!)
                transaction.add(containerId, newFragment, makeFragmentTag(position))
            }
            transaction.commit()

            // Only a fragment carrying a tag becomes current, and the add calls above pass one.
            if (isTagged(newFragment)) {
                currentIndex = position

                currentFragment = newFragment
            }
        }
    }

    /**
     * Requires currentFragment to be set already, which the initial selection of tab 1 provides;
     * currentIndex is not touched here.
     */
    fun showFragment(mFragment: Fragment, position: Int) {
        val transaction: FragmentTransaction =
            parentFragment.childFragmentManager.beginTransaction()
        transaction.hide(currentFragment!!)
            .add(containerId, mFragment, makeFragmentTag(position))
            .commit()

        currentFragment = mFragment
    }

    /**
     * 已经被添加的Fragment带有Tag，以此判断Fragment是否已添加。
     *
     * @param fragment 被检测的Fragment。
     *
     * @return true :is Tagged。<br></br>false: no Tagged。
     */
    fun isTagged(fragment: Fragment): Boolean {
        return !TextUtils.isEmpty(fragment.tag)
    }

    /**
     * 创建Fragment的Tag，方便FragmentManager管理
     *
     * @param position 加载到的位置.
     *
     * @return tag。
     */
    private fun makeFragmentTag(position: Int): String {
        // For example, a fragment whose simple class name is Foo at position 2 gets the tag Foo2.
        // This keeps tags distinct even when one class is used at two positions.
        return fragments[position].javaClass.simpleName + position
    }

    companion object {
    }
}
