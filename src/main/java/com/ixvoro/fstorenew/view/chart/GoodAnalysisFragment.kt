/*
 * Fragment that hosts a ReportTabManager over four GoodAnalysisChartFragment tabs and wires the
 * toolbar's navigation button to ActivityManager.finishLast(). The order of work is: onCreateView
 * inflates the layout, onActivityCreated registers with EventBus and builds the tabs, ChartItem
 * events arrive on the main thread, and onDestroyView unregisters. Only a ChartItem whose count
 * equals TimeselectorActivity.SOURCE_SECOND has an effect: it makes the tab manager show its
 * custom tab.
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.MPChart.ChartItem
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.tabs.ReportTabManager
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoodAnalysisFragment : NetworkFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated layout must contain dataTabLayout, fragmentContainer and
        // activity_commodity_toolbar, because the lookups below use view!! and expect those views.
        return inflater.inflate(R.layout.fragment_good_analysis, container, false)
    }


    /**
     * Null until setupTabs() runs, and onReceiveDateEvent dereferences it with !!.
     */
    private var tabPager: ReportTabManager? = null

    private fun setupTabs() {
        // The same class appears four times in the list, once for each entry handed to
        // ReportTabManager.
        val fragmentList = listOf(
                GoodAnalysisChartFragment::class.java,
                GoodAnalysisChartFragment::class.java,
                GoodAnalysisChartFragment::class.java,
                GoodAnalysisChartFragment::class.java
        )
        // view!! needs the layout from onCreateView; setupTabs is called only from onActivityCreated(), after
        // super.onActivityCreated().
        tabPager = ReportTabManager(view!!.findViewById<TabLayout>(ViewIds.dataTabLayout), fragmentList, this, R.id.fragmentContainer)
    }

    var selectedIndex: Int = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws when a subscriber registers twice, so registration is guarded in case
        // onActivityCreated() runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Registration and setupTabs() happen in the same main-thread call. A MAIN-mode event can
        // only be handled after this method returns, so tabPager is already assigned by then.
        setupTabs()
        //设置返回键监听
        val toolbar = view!!.findViewById<Toolbar>(ViewIds.activity_commodity_toolbar)
        toolbar.setNavigationOnClickListener(NavigationClickListener)
    }

    /**
     * Because this is a singleton object, it holds no reference to the fragment and can outlive
     * any instance.
     */
    private object NavigationClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ActivityManager.getInstance().finishLast()
        }
    }

    /**
     * Pairs with the registration in onActivityCreated() so no ChartItem reaches tabPager once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * MAIN thread mode keeps tabPager and its views on the UI thread even when the event is posted
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDateEvent(event: ChartItem) {
        // Every other count value is ignored.
        if (TimeselectorActivity.SOURCE_SECOND == event.count) {
            tabPager!!.showCustomTab()
        }
    }

    companion object {}


}
