/*
 * Shows a member-analysis screen with one statistic block and one trend line chart, driven by two
 * tab rows: a date-range row (four ranges) and a metric row (the four memberTypeLabels). A tab
 * change updates dayIndex or statisticIndex, and then reloadData, loadStatistic or loadLineChart
 * either serves cached results or posts a network request built from those indices and
 * startDate/endDate. A custom range comes back as a ChartItem EventBus event, which resets the
 * custom-range caches and reloads. Results are cached per range index and, for the chart, per
 * metric index as well.
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.MPChart.ChartItem
import com.ixvoro.fstorenew.MPChart.LineChartHelper
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.ChartStatisticModel
import com.ixvoro.fstorenew.bean.request.LineChartMemberRequest
import com.ixvoro.fstorenew.bean.request.StatisticMemberRequest
import com.ixvoro.fstorenew.bean.response.DataMemberResponse
import com.ixvoro.fstorenew.bean.response.LineChartMemberResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.DisplayConstants
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.chart.bestChart.BestLineChart
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.widget.DynamicLayout
import com.ixvoro.fstorenew.widget.TabHelper
import com.ixvoro.fstorenew.widget.WaitingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MemberAnalysisFragment : NetworkFragment() {
  companion object {
    /**
     * Indexed by statisticIndex. Each label is written into the dataType of every fetched chart
     * point and shown as the legend text.
     */
    val memberTypeLabels = listOf("活跃会员", "新增会员", "会员客单价", "消费金额")
  }

  private lateinit var lineChartHelper: LineChartHelper
  private lateinit var tabController: ChartTabHelper
  private lateinit var statisticAdapter: ChartStatisticAdapter
  private lateinit var dynamicLayout: DynamicLayout<ChartStatisticModel>
  private lateinit var waitingView: WaitingView

  /**
   * The two request objects are reused and changed in place by every load, so each call overwrites
   * the fields the last call set.
   */
  private var lineChartRequest = LineChartMemberRequest()
  private var lineChartResponse = LineChartMemberResponse()

  private var dataResponse = DataMemberResponse()
  private var statisticRequest = StatisticMemberRequest()

  /**
   * -1 in both startDate and endDate means no custom range has been picked yet. The tab listeners
   * test for this before loading the custom tab.
   */
  private var startDate: Long = -1
  private var endDate: Long = -1
  private var startDateText: String? = null
  private var endDateText: String? = null
  /**
   * Makes only the first visit to the custom tab open the time selector on its own.
   */
  private var firstTimeSelect = true

  /**
   * Maps dayIndex to one of lineCache0..lineCache3 by reference. Clearing lineCache3 therefore
   * also empties what this map returns for index 3.
   */
  private var lineCacheByDay = HashMap<Int, Map<Int, List<LineChartMemberResponse>>>()
  /**
   * Keyed by dayIndex only, because the statistic block does not depend on the selected metric.
   */
  private var statisticCache = HashMap<Int, DataMemberResponse>()

  private var lineCache0 = HashMap<Int, List<LineChartMemberResponse>>()
  private var lineCache1 = HashMap<Int, List<LineChartMemberResponse>>()
  private var lineCache2 = HashMap<Int, List<LineChartMemberResponse>>()
  private var lineCache3 = HashMap<Int, List<LineChartMemberResponse>>()

  /**
   * Passed to buildMemberModels. Set by the range-tab listener from dayIndex.
   */
  private var dateRangeLabel: String = ""
  /**
   * dayIndex is 0..3 and indexes rangeTitles. statisticIndex is 0..3 and indexes memberTypeLabels.
   */
  private var dayIndex = 1
  private var statisticIndex = 0
  private var rangeTitles =
      arrayOf("昨日", "近7日", "近30日", "自定义")

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_member_analysis, container, false)
    dynamicLayout = view.findViewById(R.id.dynamicLayout)
    return view
  }

  /**
   * Runs after onCreateView, so dynamicLayout is already bound and view is non-null for the
   * lookups here. The isRegistered check avoids registering twice when the view is recreated.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    waitingView = WaitingView(hostContext)
    lineChartHelper = LineChartHelper(context,
        view!!.findViewById(ViewIds.lineChartMemberAnalysis), "自定义")

    statisticAdapter = ChartStatisticAdapter(hostContext)
    dynamicLayout.setAdapter(statisticAdapter)

    setupTabs()
    setupListeners()
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
  }

  /**
   * Unregisters together with the view, because the subscriber method writes into that view.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  /**
   * Both date bars open the same selector source. The boolean differs: false from the bar that
   * shows a range, true from the "no selection" bar.
   */
  fun setupListeners() {
    view!!.findViewById<Toolbar>(ViewIds.chart_member_toolbar)
        .setNavigationOnClickListener(BackNavigationClickListener)
    view!!.findViewById<LinearLayout>(ViewIds.llDateSelector).setOnClickAction {
      TimeselectorActivity.openActivity(
          TimeselectorActivity.SOURCE_THIRD, false)
    }
    view!!.findViewById<LinearLayout>(ViewIds.llNoSelect).setOnClickAction {
      TimeselectorActivity.openActivity(
          TimeselectorActivity.SOURCE_THIRD, true)
    }
  }

  /**
   * Ignores events from other selector sources. When selected is false, a new range was chosen:
   * the custom-range caches are dropped, then the range is stored, shown and reloaded. When
   * selected is true, the selector closed without a new range: if enabled, the screen shows "no
   * selection"; otherwise it shows the previous range again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onReceiveDateEvent(event: ChartItem) {
    if (TimeselectorActivity.SOURCE_THIRD == event.count) {
      if (!event.selected) {
        // Clearing lineCache3 in place is enough, because lineCacheByDay holds the same map object
        // for index 3.
        lineCache3.clear()
        statisticCache.remove(3)
        startDate = event.startTime
        endDate = event.endTime
        startDateText = event.title
        endDateText = event.text
        showDateRange(startDateText!!, endDateText!!)
        reloadData()
      } else {
        if (event.enabled) {
          showNoSelection()
        } else {
          showDateRange(startDateText!!, endDateText!!)
          reloadData()
        }
      }
    }
  }

  /**
   * Registers the per-range map for dayIndex on first use. It then stores the list under
   * statisticIndex, replacing any earlier entry. A dayIndex outside 0..3 stores nothing.
   */
  private fun cacheLineData(dayIndex: Int, statisticIndex: Int,
                            list: List<LineChartMemberResponse>) {
    var copies = ArrayList<LineChartMemberResponse>()
    for (item in list) {
      copies.add(LineChartMemberResponse(item.date, item.statistic, item.dataType))
    }
    if (!lineCacheByDay.containsKey(dayIndex)) {
      when (dayIndex) {
        0 -> {
          lineCacheByDay.put(dayIndex, lineCache0)
        }
        1 -> {
          lineCacheByDay.put(dayIndex, lineCache1)
        }
        2 -> {
          lineCacheByDay.put(dayIndex, lineCache2)
        }
        3 -> {
          lineCacheByDay.put(dayIndex, lineCache3)
        }
      }
    }
    when (dayIndex) {
      0 -> {
        lineCache0.put(statisticIndex, list)
      }
      1 -> {
        lineCache1.put(statisticIndex, list)
      }
      2 -> {
        lineCache2.put(statisticIndex, list)
      }
      3 -> {
        lineCache3.put(statisticIndex, list)
      }
    }
  }

  /**
   * On a cache hit, the result is shown with no request. On a miss, dayIndex maps to dateType
   * (0→1, 1→7, 2→30, 3→-1), and startDate/endDate are sent for every range.
   */
  fun loadStatistic() {
    if (statisticCache.containsKey(dayIndex)) {
      showStatistic(statisticCache[dayIndex]!!)
    } else {
      when (dayIndex) {
        0 -> {
          statisticRequest.dateType = 1
        }
        1 -> {
          statisticRequest.dateType = 7
        }
        2 -> {
          statisticRequest.dateType = 30
        }
        3 -> {
          statisticRequest.dateType = -1
        }
      }
      statisticRequest.startDate = startDate
      statisticRequest.endDate = endDate
      // Captured so the response is cached under the range that asked for it, even if dayIndex
      // changes before the reply arrives.
      val requestDay = dayIndex
      waitingView.show()
      HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.memberStatisticUrl,
          statisticRequest, DataMemberResponse::class.java,
          object : ResponseCallback<DataMemberResponse>() {
            override fun onSuccess(response: DataMemberResponse?, message: String?) {
              // Callbacks that arrive after the activity is gone do nothing, so no views are
              // touched.
              if (isActivityAlive()) {
                waitingView.dismiss()
                if (response != null) {
                  // The cache stores the result of cloneModel, while the response object itself is
                  // displayed.
                  var model = response.cloneModel()
                  statisticCache.put(requestDay, model)
                  showStatistic(response)
                }
              }
            }

            override fun onFailure(response: DataMemberResponse?, err: String?, code: Int) {
              if (isActivityAlive()) {
                waitingView.dismiss()
                // On failure, the statistic block is rebuilt from an empty DataMemberResponse and
                // nothing is cached, so the next visit asks again.
                showEmptyStatistic()
                CommonTools.showToast(err)
              }
            }
          }, networkTag
      )
    }
  }

  /**
   * The cache is looked up by both indices. On a miss, statisticIndex 0..3 maps to statisticType
   * 1..4 and dayIndex maps to dateType as in loadStatistic. For example, the "近30日" range with the
   * third metric sends dateType 30 and statisticType 3.
   */
  fun loadLineChart() {
    if (hasLineCache()) {
      showLineChart(lineCacheByDay[dayIndex]!![statisticIndex])
    } else {
      when (dayIndex) {
        0 -> {
          lineChartRequest.dateType = 1
        }
        1 -> {
          lineChartRequest.dateType = 7
        }
        2 -> {
          lineChartRequest.dateType = 30
        }
        3 -> {
          lineChartRequest.dateType = -1
        }
      }
      when (statisticIndex) {
        0 -> {
          lineChartRequest.statisticType = 1
        }
        1 -> {
          lineChartRequest.statisticType = 2
        }
        2 -> {
          lineChartRequest.statisticType = 3
        }
        3 -> {
          lineChartRequest.statisticType = 4
        }
      }
      lineChartRequest.startDate = startDate
      lineChartRequest.endDate = endDate
      // Both indices are captured so a late reply is labelled and cached under the tab pair that
      // requested it.
      val requestDay = dayIndex
      val requestStatistic = statisticIndex
      waitingView.show()
      HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.memberLineChartUrl,
          lineChartRequest, LineChartMemberResponse::class.java,
          object : ResponseCallback<List<LineChartMemberResponse>>() {
            override fun onSuccess(response: List<LineChartMemberResponse>?, message: String?) {
              if (isActivityAlive()) {
                waitingView.dismiss()
                // Each point is tagged with its metric label before it is cached or drawn.
                response?.forEach { it.dataType = memberTypeLabels[requestStatistic] }
                // Only non-empty results are cached. An empty result clears the chart and is
                // requested again on the next visit.
                if (response != null && !CommonTools.isListEmpty(response)) {
                  cacheLineData(requestDay, requestStatistic, response)
                }
                showLineChart(response)
              }
            }

            override fun onFailure(response: List<LineChartMemberResponse>?, err: String?,
                                   code: Int) {
              if (isActivityAlive()) {
                waitingView.dismiss()
                lineChartHelper.clearChart()
                CommonTools.showToast(err)
              }
            }
          }.setListMode(true), networkTag
      )
    }
  }

  /**
   * Rebuilds the statistic models, passing 2 and the current range label. The total member count
   * is converted with toInt before display; when it is null, the count sign is hidden and
   * DisplayConstants.placeholder is shown.
   */
  fun showStatistic(response: DataMemberResponse) {
    statisticAdapter.setData(statisticAdapter.buildMemberModels(response, 2, dateRangeLabel))
    if (response.totalMember != null) {
      view!!.findViewById<TextView>(ViewIds.tvMemberNumber).text =
          response.totalMember!!.toInt().toString() + ""
      view!!.findViewById<TextView>(ViewIds.tvNumberSign).visibility = View.VISIBLE
    } else {
      view!!.findViewById<TextView>(ViewIds.tvNumberSign).visibility = View.GONE
      view!!.findViewById<TextView>(ViewIds.tvMemberNumber).text = DisplayConstants.placeholder
    }
  }

  fun showEmptyStatistic() {
    statisticAdapter.setData(statisticAdapter.buildMemberModels(DataMemberResponse(), 2,
        dateRangeLabel))
  }

  /**
   * A null or empty list clears the chart instead of drawing it.
   */
  fun showLineChart(response: List<LineChartMemberResponse>?) {
    if (response != null && !CommonTools.isListEmpty(response)) {
      lineChartHelper.setData(response)
    } else {
      lineChartHelper.clearChart()
    }

  }

  /**
   * Swaps the "no selection" bar for the range bar. When the start and end texts are equal (a
   * single day), the separator and end date are hidden.
   */
  fun showDateRange(startData: String, endData: String) {
    view!!.findViewById<LinearLayout>(ViewIds.llNoSelect).visibility = View.GONE
    view!!.findViewById<LinearLayout>(ViewIds.llDateSelector).visibility = View.VISIBLE
    view!!.findViewById<TextView>(ViewIds.tvStartDate).text = startData
    if (startData == endData) {
      view!!.findViewById<TextView>(ViewIds.tvContent).visibility = View.GONE
      view!!.findViewById<TextView>(ViewIds.tvEndDate).visibility = View.GONE
    } else {
      view!!.findViewById<TextView>(ViewIds.tvEndDate).text = endData
      view!!.findViewById<TextView>(ViewIds.tvContent).visibility = View.VISIBLE
      view!!.findViewById<TextView>(ViewIds.tvEndDate).visibility = View.VISIBLE
    }
  }

  /**
   * Clears both the chart and the statistics, so nothing from an earlier range stays on screen.
   */
  fun showNoSelection() {
    view!!.findViewById<LinearLayout>(ViewIds.llNoSelect).visibility = View.VISIBLE
    view!!.findViewById<LinearLayout>(ViewIds.llDateSelector).visibility = View.GONE
    lineChartHelper.clearChart()
    showEmptyStatistic()
  }

  /**
   * True only if a map exists for dayIndex and that map holds statisticIndex.
   */
  fun hasLineCache(): Boolean {
    if (lineCacheByDay.containsKey(dayIndex)) {
      return lineCacheByDay[dayIndex]!!.containsKey(statisticIndex)
    }
    return false
  }

  /**
   * Used for the first range tab: hides the chart, its legend, spacer and metric tabs, and shows
   * the no-trend layout.
   */
  fun hideChart() {
    view!!.findViewById<BestLineChart>(ViewIds.lineChartMemberAnalysis).visibility = View.GONE
    view!!.findViewById<View>(ViewIds.layoutNoTrend).visibility = View.VISIBLE
    view!!.findViewById<LinearLayout>(ViewIds.llLenged).visibility = View.GONE
    view!!.findViewById<View>(ViewIds.viewSpace).visibility = View.GONE
    view!!.findViewById<TabLayout>(ViewIds.tabLayoutBusiness).visibility = View.GONE
  }

  fun showChart() {
    view!!.findViewById<LinearLayout>(ViewIds.llLenged).visibility = View.VISIBLE
    view!!.findViewById<BestLineChart>(ViewIds.lineChartMemberAnalysis).visibility = View.VISIBLE
    view!!.findViewById<View>(ViewIds.layoutNoTrend).visibility = View.GONE
    view!!.findViewById<View>(ViewIds.viewSpace).visibility = View.VISIBLE
    view!!.findViewById<TabLayout>(ViewIds.tabLayoutBusiness).visibility = View.VISIBLE
  }

  /**
   * Tabs are added in rangeTitles order, so the tab position doubles as dayIndex.
   */
  fun setupTabs() {
    var memberTabLayout = view!!.findViewById<TabLayout>(ViewIds.memberTabLayout)
    for (range in rangeTitles) {
      memberTabLayout.addTab(memberTabLayout.newTab().setText(range))
    }
    var tabHelper = TabHelper(context!!, memberTabLayout, 0, false)
    tabHelper.setTitles(rangeTitles)
    tabHelper.setIndicatorColor(R.color.color275Blue)
    memberTabLayout.addOnTabSelectedListener(tabHelper)
    tabHelper.setOnSelectListener {

      // Position 0 hides the chart and loads only statistics. Position 3 opens the selector on the
      // first visit; later it either shows "no selection" or reloads the stored range. Positions 1
      // and 2 hide both date bars and reload both parts.
      Log.e("member", "select  " + it.position)
      dayIndex = it.position
      dateRangeLabel = when (dayIndex) {
        0 -> "昨日"
        1 -> "近7日"
        2 -> "近30日"
        else -> "自定义"
      }
      if (it.position == 0) {
        hideChart()
        loadStatistic()
      } else if (it.position == 3) {
        showChart()
        if (firstTimeSelect) {
          TimeselectorActivity.openActivity(TimeselectorActivity.SOURCE_THIRD, true)
          firstTimeSelect = false
        } else {
          // The previous startDate/endDate are kept when switching ranges, so returning to the
          // custom tab reuses them.
          if (startDate == -1L && endDate == -1L) {
            showNoSelection()
          } else {
            view!!.findViewById<LinearLayout>(ViewIds.llNoSelect).visibility = View.GONE
            view!!.findViewById<LinearLayout>(ViewIds.llDateSelector).visibility = View.VISIBLE
            reloadData()
          }
        }
      } else {
        showChart()
        view!!.findViewById<LinearLayout>(ViewIds.llDateSelector).visibility = View.GONE
        view!!.findViewById<LinearLayout>(ViewIds.llNoSelect).visibility = View.GONE

        reloadData()
      }
    }

    var tabLayoutBusiness = view!!.findViewById<TabLayout>(ViewIds.tabLayoutBusiness)
    // The metric tabs follow memberTypeLabels order, so the tab position becomes statisticIndex.
    tabController = ChartTabHelper(tabLayoutBusiness, memberTypeLabels, this)
    tabController.tabSelectedCallback = {
      statisticIndex = it.position
      view!!.findViewById<TextView>(ViewIds.tvLenged).text = memberTypeLabels[it.position]
      if (dayIndex == 3 && startDate == -1L && endDate == -1L) {
        // No custom range picked yet, nothing to load
      } else {
        // Reloads only the chart, since the statistic block does not depend on the metric.
        loadLineChart()
      }
    }
    // Selects the second range tab at startup. dayIndex starts at 1 to match.
    memberTabLayout.getTabAt(1)!!.select()
  }

  /**
   * Each load can show waitingView and send its own request, unless its cache already holds the
   * result.
   */
  fun reloadData() {
    loadLineChart()
    loadStatistic()
  }
}
