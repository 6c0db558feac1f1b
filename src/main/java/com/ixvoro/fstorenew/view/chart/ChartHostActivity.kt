/*
 * Hosts the four chart sections behind a custom BottomBar. setupBottomBar sets text size, icon
 * size, colors and the fragment container, registers the business, goods, member and report
 * fragments with their normal and selected icons, and loads them with the first tab selected. Tab
 * clicks go to TabSelectListener, which logs an Analytics event chosen by the clicked fragment's
 * type.
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.support.v4.app.Fragment
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.widget.BottomBar
import kotlinx.android.synthetic.main.activity_chart_host.*

class ChartHostActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart_host)
        setupBottomBar()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setupBottomBar() {
        // Each setter returns the bar, so the whole setup is one chain, and loadTabs comes last,
        // once every setting and tab is in place.
        bottomBar.setTextSize(12)
                .setDefaultIndex(0)
                .setIconWidth(20)
                .setIconHeight(20)
                .setContainerId(R.id.fragmentContainer)
                .setTextColors("#777777", "#2751A3")
                .addTab(BusinessAnalysisFragment::class.java, "经营分析",
                        R.mipmap.chart_business_normal, R.mipmap.chart_business_select)
                .addTab(GoodAnalysisFragment::class.java, "商品分析",
                        R.mipmap.good_analysis_normal, R.mipmap.good_analysis_select)
                .addTab(MemberAnalysisFragment::class.java, "会员分析",
                        R.mipmap.chart_member_normal, R.mipmap.chart_member_select)
                .addTab(ReportParentFragment::class.java, "流水报表",
                        R.mipmap.chart_water_normal, R.mipmap.chart_water_select)
                .loadTabs()

        bottomBar.setTabClickListener(TabSelectListener)
    }

    private object TabSelectListener : BottomBar.OnTabClickListener {
        override fun onTabClick(fragment: Fragment) {
            // Any fragment not matched above, ReportParentFragment included, is logged with the
            // report tab's event, so a fifth tab would be counted under it too.
            when (fragment) {
                is BusinessAnalysisFragment ->
                    Analytics.trackEvent("点击查看经营分析")

                is GoodAnalysisFragment ->
                    Analytics.trackEvent("点击查看商品分析")

                is MemberAnalysisFragment ->
                    Analytics.trackEvent("点击查看会员分析")

                else ->
                    Analytics.trackEvent("点击查看流水报表")

            }
        }

    }

}
