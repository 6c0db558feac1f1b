/*
 * Builds one tab per title on the given TabLayout and gives each tab a custom title view. It then
 * restyles each title's background as the selection moves. At construction the first tab gets the
 * right frame. After that the listener gives an unselected tab the top frame and the selected tab
 * a frame chosen by its position. tabSelectedCallback is read on each selection, so it can be
 * assigned after construction.
 */
package com.ixvoro.fstorenew.view.chart

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixvoro.fstorenew.R

class ChartTabHelper(val tabLayout: TabLayout, title: List<String>, val parent: Fragment) {
    val titles = title

    /**
     * With an empty title list, the first-tab styling after the loop fails, because getTabAt(0)
     * yields null and the cast to TextView throws.
     */
    init {
        for ((index, name) in titles.withIndex()) {
            tabLayout.addTab(tabLayout.newTab().setText(name))

            // The view is inflated with a null root, so its layout params come from the tab that
            // hosts it, not from the XML root.
            val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_fragment_tab_layout, null)
            val tv = view.findViewById<TextView>(R.id.tv_title)
            tv.text = name

            // getTabAt(index) matches the tab just added only if tabLayout held no tabs before.
            // Otherwise custom views land on earlier tabs.
            tabLayout.getTabAt(index)!!.setCustomView(view)
        }

        (tabLayout.getTabAt(0)?.getCustomView()?.findViewById<View>(R.id.tv_title) as TextView).background = parent.getResources().getDrawable(R.drawable.background_tv_right_frame)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                (tab.getCustomView()?.findViewById<View>(R.id.tv_title) as TextView).background = parent.getResources().getDrawable(R.drawable.background_tv_top_frame)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The callback runs before the background change below, and it receives the same
                // tab object.
                tabSelectedCallback?.invoke(tab)
                // The selected tab's background depends on getPosition(): 0 gets the right frame,
                // titles.size - 1 the left frame, anything else the rl frame. With one title, the
                // 0 branch wins.
                if (tab.getPosition() == 0) {
                    (tab.getCustomView()!!.findViewById<View>(R.id.tv_title) as TextView).background = parent.getResources().getDrawable(R.drawable.background_tv_right_frame)
                } else if (tab.getPosition() == titles.size - 1) {
                    (tab.getCustomView()!!.findViewById<View>(R.id.tv_title) as TextView).background = parent.getResources().getDrawable(R.drawable.background_tv_left_frame)
                } else {
                    (tab.getCustomView()!!.findViewById<View>(R.id.tv_title) as TextView).background = parent.getResources().getDrawable(R.drawable.background_tv_rl_frame)
                }
            }

        })


    }


    /**
     * Stays null until a caller assigns it, and selections before then reach no callback.
     */
    var tabSelectedCallback: ((TabLayout.Tab) -> Unit)? = null


}
