/*
 * Builds the business analysis screen: a top tab layout whose four tabs each show a
 * BusinessTrendFragment, run by ReportTabManager inside businessFragmentContainer.
 * onActivityCreated builds the tab manager first and then registers with the default EventBus,
 * while onDestroyView unregisters, so main-thread ChartItem events only arrive once tabManager
 * exists. A ChartItem whose count equals TimeselectorActivity.SOURCE_FIRST switches to the custom
 * tab, and the toolbar back arrow finishes the last activity through ActivityManager.
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoro.fstorenew.MPChart.ChartItem
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.tabs.ReportTabManager
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import kotlinx.android.synthetic.main.fragment_business_analysis.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BusinessAnalysisFragment : NetworkFragment() {

    companion object

    var currentIndex: Int = 0
    private var tabManager: ReportTabManager? = null
    private val tabTitles = listOf("销售额", "毛利率", "销量", "毛利率")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_business_analysis, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Checked first because registration happens in onActivityCreated, not when the view is
        // made, so the fragment may not be registered yet.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDateEvent(event: ChartItem) {
        if (TimeselectorActivity.SOURCE_FIRST == event.count) {
            // Never null by now, because onActivityCreated() builds tabManager before subscribing. Moving the
            // subscription earlier would make this throw.
            tabManager!!.showCustomTab()
        }
    }

    private fun setupTabs() {
        // Four entries, all the same class; ReportTabManager receives classes, not instances.
        val fragments = mutableListOf(BusinessTrendFragment::class.java,
                BusinessTrendFragment::class.java,
                BusinessTrendFragment::class.java,
                BusinessTrendFragment::class.java)

        tabManager = ReportTabManager(businessTopTabLayout, fragments, this, R.id.businessFragmentContainer)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupTabs()
        // Guarded because onActivityCreated can run again for the same fragment instance, and
        // EventBus throws if one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        activity_commodity_toolbar.setNavigationOnClickListener(BackClickListener)
    }

    /**
     * A stateless singleton object, so the listener keeps no reference to the fragment.
     */
    private object BackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ActivityManager.getInstance().finishLast()
        }

    }
}
