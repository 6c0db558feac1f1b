package com.ixvoro.fstorenew.view.chart

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixvoro.fstorenew.R

/**
 * Adds one tab per title, each with an inflated custom view whose tv_title shows the name. title
 * must not be empty: the first tab's title view is cast to TextView without a null check.
 */
class ChartTabHelper(val tabLayout: TabLayout, title: List<String>, val parent: Fragment) {
    val titles = title

    init {
        for ((index, name) in titles.withIndex()) {
            tabLayout.a(tabLayout.a().a(name))

            val view = LayoutInflater.from(parent.m()).inflate(R.layout.view_fragment_tab_layout, null)
            val tv = view.findViewById<TextView>(R.id.tv_title)
            tv.text = name

            tabLayout.a(index)!!.a(view)
        }

        (tabLayout.a(0)?.b()?.findViewById<View>(R.id.tv_title) as TextView).background = parent.p().getDrawable(R.drawable.background_tv_right_frame)

        tabLayout.a(object : TabLayout.b {
            override fun c(tab: TabLayout.e) {

            }

            override fun b(tab: TabLayout.e) {
                (tab.b()?.findViewById<View>(R.id.tv_title) as TextView).background = parent.p().getDrawable(R.drawable.background_tv_top_frame)
            }

            override fun a(tab: TabLayout.e) {
                tabSelectedCallback?.invoke(tab)
                // The selected tab's background depends on d(): 0 gets the right frame,
                // titles.size - 1 the left frame, anything else the rl frame. With one title, the
                // 0 branch wins.
                if (tab.d() == 0) {
                    (tab.b()!!.findViewById<View>(R.id.tv_title) as TextView).background = parent.p().getDrawable(R.drawable.background_tv_right_frame)
                } else if (tab.d() == titles.size - 1) {
                    (tab.b()!!.findViewById<View>(R.id.tv_title) as TextView).background = parent.p().getDrawable(R.drawable.background_tv_left_frame)
                } else {
                    (tab.b()!!.findViewById<View>(R.id.tv_title) as TextView).background = parent.p().getDrawable(R.drawable.background_tv_rl_frame)
                }
            }

        })


    }


    /**
     * Read only when a selection fires, so a value set after construction is used. null skips the
     * call. It runs before the background is changed.
     */
    var tabSelectedCallback: ((TabLayout.e) -> Unit)? = null


}
