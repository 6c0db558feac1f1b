/*
 * Shows business statistics for one date label taken from the "name" argument, as a summary panel
 * and a per-statistic line chart. fetchData loads the summary into a ChartStatisticAdapter hosted
 * by a DynamicLayout. fetchLineData loads the chart for the selected tab and caches it by tab
 * index. The label selects dateType 1, 7 or 30; any other label uses a custom range that arrives
 * as a sticky EventBus ChartItem. The tab index is shared with the parent BusinessAnalysisFragment
 * through currentIndex. onActivityCreated must finish its setup first, because later calls
 * dereference chartHelper, statisticAdapter and waitingView with !!.
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.MPChart.ChartItem
import com.ixvoro.fstorenew.MPChart.LineChartHelper
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.ChartStatisticModel
import com.ixvoro.fstorenew.bean.request.DataBusinessRequest
import com.ixvoro.fstorenew.bean.request.LineChartBusinessRequest
import com.ixvoro.fstorenew.bean.response.DataBusinessResponse
import com.ixvoro.fstorenew.bean.response.LineChartBusinessResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.chart.bestChart.BestLineChart
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.widget.DynamicLayout
import com.ixvoro.fstorenew.widget.WaitingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BusinessTrendFragment : NetworkFragment() {
    private var tabHelper: ChartTabHelper? = null
    /**
     * Set when a date event is both selected and enabled, meaning no range is chosen; while true,
     * summary fetches and chart loads are skipped.
     */
    private var customDateSelected = false
    /**
     * Guards fetchData so the summary is requested once per range; a failure or a new date event
     * resets it so the next resume or unhide retries.
     */
    private var dataLoaded = false
    private var dateLabel: String? = null
    private var chartHelper: LineChartHelper? = null
    private var waitingView: WaitingView? = null
    private var lineChartRequest = LineChartBusinessRequest()
    private var dataRequest = DataBusinessRequest()
    private var dataResponse = DataBusinessResponse()
    /**
     * -1 means no custom range has arrived yet; both fetch methods return early without a request
     * while either bound is -1.
     */
    private var startDateMillis = -1L
    private var endDateMillis = -1L
    private var statisticAdapter: ChartStatisticAdapter? = null
    private var legendRows: List<List<String>> = mutableListOf()
    private var fragmentHidden = false
    private var selectedTabIndex = 0
    private var dataValues: MutableList<Double> = mutableListOf()
    /**
     * Maps tab index to copies of the last successful line data; cleared when a new custom range
     * arrives so every tab refetches.
     */
    private val cachedLineData = HashMap<Int, List<LineChartBusinessResponse>>()
    private var dynamicLayout: DynamicLayout<ChartStatisticModel>? = null

    fun setDataLoaded(loaded: Boolean) {
        dataLoaded = loaded
    }

    fun isCustomDateSelected(): Boolean = customDateSelected

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_business_analysis_seven, container, false).apply {
            dynamicLayout = findViewById(R.id.dynamicLayout)
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        waitingView = WaitingView(getContext())
        val args = arguments
        // If arguments are null or the key is missing, toString on null yields "null", which
        // matches no label, so the fragment takes the custom-range path.
        dateLabel = args?.get("name").toString()
        chartHelper = LineChartHelper(getContext(), requireView().findViewById<BestLineChart>(ViewIds.lineChart), dateLabel)
        setupTabLayout()
        setupDateClickListeners()
        // setupChartViews creates statisticAdapter, and registration comes after it: a sticky
        // event delivered on register may call statisticAdapter!! right away.
        setupChartViews()
        registerEventBus()
    }

    fun registerEventBus() {
        // Only the "自定义" label subscribes; being sticky, the last posted ChartItem is replayed at
        // registration.
        if (dateLabel == "自定义") {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun refreshData() {
        if (dateLabel != "昨日") {
            // When the parent's shared index differs, the tab is moved to it. Otherwise the
            // current tab's chart is shown from cache or fetched, unless no custom date is
            // selected.
            if (selectedTabIndex != (parentFragment as BusinessAnalysisFragment).currentIndex) {
                selectTab((parentFragment as BusinessAnalysisFragment).currentIndex)
            } else {
                if (!customDateSelected) {
                    showTabData((parentFragment as BusinessAnalysisFragment).currentIndex)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // parentFragment!! requires the fragment to be nested; nothing loads while this or the
        // parent is hidden.
        if (!fragmentHidden && !parentFragment!!.isHidden()) {
            refreshData()
            fetchData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        fragmentHidden = hidden
        if (!fragmentHidden) {
            refreshData()
            fetchData()
        } else {
            // Hiding only clears the chart highlight; cached data and flags are kept.
            chartHelper!!.clearHighlight()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onActivityCreated so a destroyed view receives no date
        // events.
        unregisterEventBus()
    }

    fun showDatePreview(item: ChartItem) {
        // Used when the event's title equals its text: one label is shown and the range separator
        // and end date are hidden.
        requireView().findViewById<TextView>(ViewIds.tvStartDate).text = item.title
        requireView().findViewById<TextView>(ViewIds.tvContent).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.tvEndDate).visibility = View.GONE
    }

    fun showDateRange(item: ChartItem) {
        requireView().findViewById<TextView>(ViewIds.tvStartDate).text = item.title
        requireView().findViewById<TextView>(ViewIds.tvEndDate).text = item.text
        requireView().findViewById<TextView>(ViewIds.tvContent).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.tvEndDate).visibility = View.VISIBLE
    }

    // 使用 EventBus 注册方法来接收其他页面传递的参数
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceiveDateEvent(event: ChartItem) {
        // 仅第一页面
        if (TimeselectorActivity.SOURCE_FIRST == event.count) {
            // An unselected event carries a concrete range. The flags are reset and the cache is
            // cleared, but nothing is fetched here; loading happens on the next onResume or
            // onHiddenChanged.
            if (!event.selected) {
                customDateSelected = false
                dataLoaded = false
                showDateSelectorView()
                cachedLineData.clear()
                startDateMillis = event.startTime
                endDateMillis = event.endTime
                if (event.title == event.text) {
                    showDatePreview(event)
                } else {
                    showDateRange(event)
                }
            } else if (event.enabled) {
                // No range: the prompt replaces the date selector and the summary is rebuilt from
                // an empty DataBusinessResponse.
                customDateSelected = true
                showNoSelectView()
                statisticAdapter!!.setData(statisticAdapter!!.buildBusinessModels(DataBusinessResponse(),1,dateLabel))
            }
        }
    }

    private fun showNoSelectView() {
        requireView().findViewById<LinearLayout>(ViewIds.llNoSelect).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.llDateSelector).visibility = View.GONE
    }

    private fun showDateSelectorView() {
        requireView().findViewById<LinearLayout>(ViewIds.llNoSelect).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.llDateSelector).visibility = View.VISIBLE
    }

    private fun setupChartViews() {
        // "昨日" has no trend, so the chart, legend, spacer and tabs are hidden and only the summary
        // remains.
        if (dateLabel == "昨日") {
            requireView().findViewById<BestLineChart>(ViewIds.lineChart).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.layoutNoTrend).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.llLenged).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.viewSpace).visibility = View.GONE
            requireView().findViewById<TabLayout>(ViewIds.tabLayoutBusiness).visibility = View.GONE
        } else {
            requireView().findViewById<BestLineChart>(ViewIds.lineChart).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.layoutNoTrend).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.llLenged).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.viewSpace).visibility = View.VISIBLE
            requireView().findViewById<TabLayout>(ViewIds.tabLayoutBusiness).visibility = View.VISIBLE
        }
        statisticAdapter = ChartStatisticAdapter(getHostActivity())
        dynamicLayout!!.setAdapter(statisticAdapter)
    }

    fun setupDateClickListeners() {
        // Both containers open the selector with SOURCE_FIRST, matching the filter in
        // onReceiveDateEvent, so only events from this page update it.
        requireView().findViewById<LinearLayout>(ViewIds.llDateSelector).setOnClickAction {
            TimeselectorActivity.openActivity(TimeselectorActivity.SOURCE_FIRST, false)
        }
        requireView().findViewById<LinearLayout>(ViewIds.llNoSelect).setOnClickAction {
            TimeselectorActivity.openActivity(TimeselectorActivity.SOURCE_FIRST, false)
        }
    }

    private fun showTabData(index: Int) {
        // Cache hit: the chart is redrawn without a request or spinner.
        if (cachedLineData.containsKey(index)) {
            val list = cachedLineData[index]
            chartHelper!!.setData(list)
        } else {
            fetchLineData(index)
        }
    }

    private fun fetchLineData(index: Int) {
        // The line request is built the same way as the summary request in fetchData. Custom
        // ranges send dateType -1 with both millisecond bounds.
        if (dateLabel == "昨日") {
            lineChartRequest.dateType = 1
        } else if (dateLabel == "近7日") {
            lineChartRequest.dateType = 7
        } else if (dateLabel == "近30日") {
            lineChartRequest.dateType = 30
        } else {
            if (startDateMillis == -1L || endDateMillis == -1L) {
                return
            }
            lineChartRequest.dateType = -1
            lineChartRequest.startDate = startDateMillis
            lineChartRequest.endDate = endDateMillis
        }
        // 由于 tab代表的是统计类型 1-销售额 2-毛利额 3-毛利率 4-客单价 5-订单数
        lineChartRequest.statisticType = index + 1

        // The spinner is dismissed in both callbacks only while the activity is alive.
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(
            ApiUrls.businessLineChartUrl, lineChartRequest, LineChartBusinessResponse::class.java,
            object : ResponseCallback<List<LineChartBusinessResponse>>() {
                override fun onSuccess(result: List<LineChartBusinessResponse>?, message: String?) {
                    if (isActivityAlive()) {
                        waitingView!!.dismiss()
                        // An empty or null result is not cached, so the next visit to this tab
                        // asks again.
                        if (result == null || CommonTools.isListEmpty(result)) {
                            dataValues.clear()
                            chartHelper!!.clearChart()
                        } else {
                            result.forEach { response ->
                                val statistic = response.statistic
                                // Tab index 2 has its statistic scaled by 100.0 with precision
                                // argument 2 before display and caching.
                                if (index == 2 && statistic != null) {
                                    response.statistic = CommonTools.multiplyMoney(statistic, 100.0, 2)
                                }
                                // Tags each point with the tab title; the cached copies keep this
                                // tag.
                                response.dataType = statisticTitles[index]
                            }
                            // 缓存数据以及更新图表
                            storeLineData(index, result)
                            chartHelper!!.setData(result)
                        }
                    }
                }

                override fun onFailure(result: List<LineChartBusinessResponse>?, message: String?, status: Int) {
                    if (isActivityAlive()) {
                        // 置空数据，绘制空坐标系
                        dataValues.clear()
                        chartHelper!!.clearChart()
                        waitingView!!.dismiss()
                        CommonTools.showToast(message)
                    }
                }
            }.setListMode(true), networkTag
        )
    }

    private fun storeLineData(index: Int, result: List<LineChartBusinessResponse>) {
        val list = mutableListOf<LineChartBusinessResponse>()
        result.forEach {
            val clearBean = LineChartBusinessResponse(it.date, it.statistic, it.dataType)
            list.add(clearBean)
        }
        cachedLineData[index] = list
    }

    fun fetchData() {
        // Skipped once loaded or while no range is selected; the custom branch also returns while
        // no range has arrived.
        if (!dataLoaded && !customDateSelected) {
            when (dateLabel) {
                "昨日" -> {
                    dataRequest.dateType = 1
                }

                "近7日" -> {
                    dataRequest.dateType = 7
                }

                "近30日" -> {
                    dataRequest.dateType = 30
                }

                else -> {
                    if (startDateMillis == -1L || endDateMillis == -1L) {
                        return
                    }
                    dataRequest.dateType = -1
                    dataRequest.startDate = startDateMillis
                    dataRequest.endDate = endDateMillis
                }
            }

            waitingView!!.show()
            HttpRequestManager.getInstance().postRequestWithTag(
                ApiUrls.businessStatisticUrl, dataRequest, dataResponse.javaClass,
                object : ResponseCallback<DataBusinessResponse>() {
                    override fun onSuccess(result: DataBusinessResponse?, message: String?) {
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                            // Marked loaded even when result is null, in which case the panel is
                            // left unchanged.
                            setDataLoaded(true)
                            result?.let {
                                statisticAdapter!!.setData(statisticAdapter!!.buildBusinessModels(it,1,dateLabel))
                            }
                        }
                    }

                    override fun onFailure(result: DataBusinessResponse?, message: String?, status: Int) {
                        if (isActivityAlive()) {
                            // Reset so the next resume or unhide retries, with empty models shown
                            // meanwhile.
                            setDataLoaded(false)
                            statisticAdapter!!.setData(statisticAdapter!!.buildBusinessModels(DataBusinessResponse(),1,dateLabel))
                            waitingView!!.dismiss()
                            CommonTools.showToast(message)
                        }
                    }
                }, networkTag
            )
        }
    }

    private fun setupTabLayout() {
        tabHelper = ChartTabHelper(
            requireView().findViewById<TabLayout>(ViewIds.tabLayoutBusiness),
            statisticTitles,
            this
        )
        // 设置 Tab 选中回调
        tabHelper!!.tabSelectedCallback = { tab ->
            (parentFragment as BusinessAnalysisFragment).currentIndex = tab.getPosition()
            selectedTabIndex = tab.getPosition()
            requireView().findViewById<TextView>(ViewIds.tvLenged).text = statisticTitles[tab.getPosition()]
            if (!isCustomDateSelected() && dateLabel != "昨日") {
                showTabData(tab.getPosition())
            }
        }
    }

    private fun selectTab(index: Int) {
        // getTabAt(index)!! throws if the index is outside the tab count, which is the five
        // statisticTitles.
        tabHelper!!.tabLayout.getTabAt(index)!!.select()
    }

    companion object {
        /**
         * The order defines tab indices: statisticType is index + 1 and the scaling applies to
         * index 2, so reordering changes both.
         */
        val statisticTitles = listOf("销售额", "毛利额", "毛利率", "客单价", "订单数")
    }
}
