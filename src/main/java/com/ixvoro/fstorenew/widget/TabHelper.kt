package com.ixvoro.fstorenew.widget

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixvoro.fstorenew.R

/**
 * Gives each tab of a TabLayout a custom view: a title, an indicator bar under the selected tab
 * and, when showBadge is true, a count badge. Pass it to addOnTabSelectedListener so the selected
 * tab is highlighted and the select listener is told.
 *
 * @param defaultIndex the tab shown as selected by setTitles when the layout has no selection yet
 * @param showBadge whether setBadge shows counts on the tabs
 */
class TabHelper(
    private val context: Context,
    private val tabLayout: TabLayout,
    private val defaultIndex: Int = 0,
    private val showBadge: Boolean = false
) : TabLayout.OnTabSelectedListener {

    private var selectedColor: Int = ContextCompat.getColor(context, R.color.color275Blue)
    private val normalColor: Int = ContextCompat.getColor(context, R.color.colorTextDefault)
    private var selectListener: ((TabLayout.Tab) -> Unit)? = null

    /**
     * Uses the tabs already in the layout (e.g. from setupWithViewPager) and adds missing ones.
     */
    fun setTitles(titles: Array<String>) {
        for ((index, title) in titles.withIndex()) {
            val tab = tabLayout.getTabAt(index) ?: tabLayout.newTab().also { tabLayout.addTab(it) }
            val view = LayoutInflater.from(context).inflate(R.layout.view_report_index_tab_layout, null)
            view.findViewById<TextView>(R.id.tab_item_text).text = title
            view.findViewById<View>(R.id.count).visibility = View.GONE
            tab.customView = view
        }
        // The custom indicator replaces the layout's own one.
        tabLayout.setSelectedTabIndicatorHeight(0)
        refreshTabs()
    }

    /**
     * @param colorRes colour resource of the selected title and indicator
     */
    fun setIndicatorColor(colorRes: Int) {
        selectedColor = ContextCompat.getColor(context, colorRes)
        refreshTabs()
    }

    fun setOnSelectListener(listener: (TabLayout.Tab) -> Unit) {
        selectListener = listener
    }

    fun setOnTabSelected(listener: (TabLayout.Tab) -> Unit) = setOnSelectListener(listener)

    /**
     * Shows count on the tab at index; 0 or less hides the badge, more than 99 shows "99+".
     */
    fun setBadge(index: Int, count: Int) {
        val badge = tabLayout.getTabAt(index)?.customView?.findViewById<TextView>(R.id.count) ?: return
        if (showBadge && count > 0) {
            badge.text = if (count > 99) "99+" else count.toString()
            badge.visibility = View.VISIBLE
        } else {
            badge.visibility = View.GONE
        }
    }

    private fun refreshTabs() {
        val selected = if (tabLayout.selectedTabPosition >= 0) tabLayout.selectedTabPosition else defaultIndex
        for (i in 0 until tabLayout.tabCount) {
            showState(tabLayout.getTabAt(i), i == selected)
        }
    }

    private fun showState(tab: TabLayout.Tab?, selected: Boolean) {
        val view = tab?.customView ?: return
        view.findViewById<TextView>(R.id.tab_item_text)?.setTextColor(if (selected) selectedColor else normalColor)
        view.findViewById<View>(R.id.tab_item_indicator)?.apply {
            setBackgroundColor(selectedColor)
            visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        showState(tab, true)
        if (tab != null) {
            selectListener?.invoke(tab)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        showState(tab, false)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
