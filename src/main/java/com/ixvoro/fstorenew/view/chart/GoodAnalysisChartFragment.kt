/*
 * Shows one bar chart of goods statistics for a date range inside a parent GoodAnalysisFragment,
 * with four tabs that switch between sales amount, gross profit, sales volume and gross margin.
 * The tab index is kept in step with the parent's selectedIndex whenever this fragment is resumed
 * or unhidden. Picking a tab either reuses the cached bar list for that index or posts a request,
 * whose response is turned into BarItems, cached and shown. The detail area above the chart
 * follows the selected bar through showSelectedModel. For the custom range ("自定义"), sticky date
 * events set startDate/endDate and clear the cache, and the comparison figures are hidden.
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoro.fstorenew.MPChart.ChartItem
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.BarChartGoodsRequest
import com.ixvoro.fstorenew.bean.response.BarChartGoodsResponse
import com.ixvoro.fstorenew.util.CommonSign
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.chart.adapter.BarChartAdapter
import com.ixvoro.fstorenew.view.chart.widget.BestBarChart
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.widget.WaitingView
import kotlinx.android.synthetic.main.fragment_good_analysis_seven.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoodAnalysisChartFragment : NetworkFragment() {
    private var tabSelector: ChartTabHelper? = null
    /**
     * A tab's position is also the statistic index used by showNumber, the cache and
     * requestStatistic, which sends it as index + 1.
     */
    private val statisticNames = listOf("销售额", "毛利额", "销量", "毛利率")
    // 选中的标签索引
    private var selectedIndex = 0
    /**
     * -1 means no custom range has arrived yet; requestStatistic returns without a request while
     * either bound is still -1.
     */
    private var startDate = -1L
    private var endDate = -1L
    /**
     * Read from the "name" argument; a missing argument becomes the text "null", which takes the
     * custom branch of every check below.
     */
    private var dateRange: String? = null // 日期范围，昨日，近7日等
    private var legendName: String? = null
    /**
     * While true, tab clicks and syncTab show no data; only date events change it.
     */
    var isNoSelection = false // 是否无选择
        private set
    /**
     * Holds the last onHiddenChanged value so onResume can skip syncing while this fragment is
     * hidden.
     */
    private var hidden = false
    private var waitingView: WaitingView? = null
    private lateinit var mChartAdapter: BarChartAdapter // 柱状图Adapter
    /**
     * Bar lists per statistic index for the current date range. Only successful non-empty
     * responses are stored, so an empty or failed result is requested again on the next visit.
     */
    private val resultCache: HashMap<Int, List<BarChartAdapter.BarItem>?> = HashMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_good_analysis_seven, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        waitingView = WaitingView(context)
        // This label decides the request's dateType, the comparison caption, whether comparison
        // figures show and whether date events are subscribed.
        dateRange = arguments?.get("name").toString()
        setupRecyclerView()
        setupTabs()
        // Must run after dateRange is read. Because the subscriber is sticky, a range posted
        // before this fragment existed is delivered as soon as it registers.
        registerEventBus()
        // 点击选择日期的时候
        llDateSelector.setOnClickAction { TimeselectorActivity.openActivity(TimeselectorActivity.SOURCE_SECOND, false) }
        llNoSelected.setOnClickAction { TimeselectorActivity.openActivity(TimeselectorActivity.SOURCE_SECOND, false) }
    }

    private fun registerEventBus() {
        // Only the custom-range fragment subscribes; preset ranges never receive date events.
        if ("自定义" == dateRange) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun syncTab() {
        // The parent holds the shared tab index. When it differs, selecting that tab runs
        // tabSelectedCallback, which loads data; when it matches, data is shown directly unless no
        // date is chosen.
        if (selectedIndex != (parentFragment as GoodAnalysisFragment).selectedIndex) {
            selectTab((parentFragment as GoodAnalysisFragment).selectedIndex)
        } else if (!isNoSelection) {
            showStatistic((parentFragment as GoodAnalysisFragment).selectedIndex)
        }
    }

    override fun onResume() {
        super.onResume()
        // 只有当自己显示的时候并且父布局也可见的时候
        if (!hidden && !parentFragment!!.isHidden) {
            syncTab()
        }
    }

    private fun selectTab(index: Int) {
        // Throws if called before setupTabs or with an index outside the tabs 0..3.
        tabSelector!!.tabLayout.getTabAt(index)!!.select()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        if (!hidden) {
            syncTab()
        }
    }

    /**
     * 初始化柱状图
     */
    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mChartAdapter = BarChartAdapter(context)
        recyclerView.adapter = mChartAdapter
        // Tapping a bar refreshes the detail area with that bar's values.
        mChartAdapter.setListener(object : BarChartAdapter.OnBarSelectedListener {
            override fun onBarSelected(model: BarChartAdapter.BarItem) {
                showSelectedModel(model)
            }
        })
    }

    /**
     * 显示选中某一组图标显示的数据
     */
    private fun showSelectedModel(item: BarChartAdapter.BarItem) {
        showNumber(item.statistic) // 显示因子/额度数据
        tvCategory.text = item.subtitle // 显示横坐标的补充文字
        // Custom or any other label gives an empty caption.
        tvCompareDay.text = when (dateRange) { // 显示日期相关的文字
            "昨日" -> "比前日"
            "近7日" -> "比前7日"
            "近30日" -> "比前30日"
            else -> ""
        }
        showCompareData(item.changePercent, item.arrowDirection) // 显示相对前一天的比例
        showArrow(item.arrowDirection) // 显示升降的箭头
    }

    /**
     * 只显示开始日期时间
     * @param item
     */
    fun showStartDateOnly(item: ChartItem) {
        // 隐藏--到--
        tvStartDate.text = item.title
        tvContent.visibility = View.GONE
        tvEndDate.visibility = View.GONE
    }

    /**
     * 开始日期-结束日期
     * @param item
     */
    fun showDateRange(item: ChartItem) {
        tvStartDate.text = item.title
        tvEndDate.text = item.text
        tvContent.visibility = View.VISIBLE
        tvEndDate.visibility = View.VISIBLE
    }

    /**
     * 日期选择后的回调，
     * 在主线程中接收粘性事件（sticky=true）
     * @param item
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceiveDateEvent(item: ChartItem) {
        // 只处理对应来源的日期事件
        if (TimeselectorActivity.SOURCE_SECOND == item.count) {
            // A false selected flag is handled as a chosen range. Clearing the cache makes the
            // next showStatistic request data for the new bounds; this handler itself loads
            // nothing.
            if (!item.selected) { // 选中时
                isNoSelection = false
                showDateSelector()
                // 选择日期之后就需要重新获取数据，清除数据缓存
                resultCache.clear()
                startDate = item.startTime
                endDate = item.endTime
                // Equal start and end labels mean a single day, so the "to" text and end date are
                // hidden.
                if (item.title == item.text) {
                    showStartDateOnly(item)
                } else {
                    showDateRange(item)
                }
            } else {
                // 不选中的时候
                if (item.enabled) {
                    // Only events with enabled set switch to the no-date layout and hide the
                    // chart.
                    isNoSelection = true
                    showNoSelection()
                    hideRecyclerView()
                }
            }
        }
    }

    /**
     * 显示未选择日期的布局
     */
    private fun showNoSelection() {
        llNoSelected.visibility = View.VISIBLE
        llDateSelector.visibility = View.GONE
        llBottomLayout.visibility = View.GONE
    }

    private fun showDateSelector() {
        llNoSelected.visibility = View.GONE
        llDateSelector.visibility = View.VISIBLE
        llBottomLayout.visibility = View.VISIBLE
    }

    /**
     * 显示销售额/毛利额/销量/毛利率的数据
     */
    private fun showNumber(value: Double?) {
        // The format follows the parent's index, which tabSelectedCallback sets before loading.
        // Index 3 multiplies the ratio by 100 and appends "%", with no sign when the value is
        // null.
        when ((parentFragment as GoodAnalysisFragment).selectedIndex) {
            0, 1 -> {// 显示“￥”
                tvFrontSign.visibility = View.VISIBLE
                tvBehindSign.visibility = View.GONE
                if (value != null) {
                    tvNumber.text = CommonTools.formatDecimal(value, 2)
                } else {
                    tvNumber.text = CommonSign.EMPTY_DATA
                }
            }
            2 -> {// 显示“件”
                tvFrontSign.visibility = View.GONE
                tvBehindSign.visibility = View.VISIBLE
                tvBehindSign.text = "件"
                if (value != null) {
                    // toInt truncates, so 12.9 shows as "12".
                    tvNumber.text = value.toInt().toString()
                } else {
                    tvNumber.text = CommonSign.EMPTY_DATA
                }
            }
            3 -> {// 占比的时候不显示“￥”
                tvFrontSign.visibility = View.GONE
                if (value != null) {
                    tvNumber.text = CommonTools.formatDecimal(CommonTools.multiplyMoney(value, 100.0, 2), 2)
                    tvBehindSign.text = "%"
                    tvBehindSign.visibility = View.VISIBLE
                } else {
                    tvNumber.text = CommonSign.EMPTY_DATA
                    tvBehindSign.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 显示相对前一天的比例
     * 若自定义时间则为空
     * @param changePercent
     * @param sign
     */
    private fun showCompareData(changePercent: String?, sign: Int) {
        // Custom ranges have no previous period, so the figure is hidden. Sign codes come from
        // parseSignCode: 1 (rise) is red, 2 (fall) is green, anything else is gray.
        if ("自定义" == dateRange) {
            tvCompareData.visibility = View.GONE
        } else {
            tvCompareData.visibility = View.VISIBLE
            tvCompareData.text = if (TextUtils.isEmpty(changePercent)) CommonSign.EMPTY_DATA else changePercent
            if (sign == 1) {
                tvCompareData.setTextColor(CommonTools.getColor2(R.color.redE5D8))

            } else if (sign == 2) {
                tvCompareData.setTextColor(CommonTools.getColor2(R.color.green))

            } else {
                tvCompareData.setTextColor(CommonTools.getColor2(R.color.colorDefaultGray))

            }
        }
    }

    /**
     * 显示升降的箭头
     * 若自定义时间则为空
     * @param sign
     */
    private fun showArrow(sign: Int) {
        // Same rule as showCompareData: hidden for custom ranges, and no arrow for code 0.
        if ("自定义" == dateRange) {
            ivArrow.visibility = View.GONE
        } else {
            ivArrow.visibility = View.VISIBLE
            if (sign == 1) {
                ivArrow.visibility = View.VISIBLE
                ivArrow.background = resources.getDrawable(R.mipmap.chart_arrow_up)
            } else if (sign == 2) {
                ivArrow.visibility = View.VISIBLE
                ivArrow.background = resources.getDrawable(R.mipmap.chart_arrow_down)
            } else {
                ivArrow.visibility = View.GONE
            }
        }
    }

    /**
     * 从总分析中点击不同的标签时触发，
     * 加载数据
     */
    private fun showStatistic(index: Int) {
        // A cached index shows immediately and keeps whichever bar was last flagged selected;
        // otherwise a request runs.
        if (resultCache.containsKey(index)) {
            mChartAdapter.setData(resultCache[index], index)
            showSelectedModel(findSelectedModel(resultCache[index]))
            showRecyclerView()
        } else {
            requestStatistic(index)
        }
    }

    /**
     * 找到选中的model
     */
    private fun findSelectedModel(models: List<BarChartAdapter.BarItem>?): BarChartAdapter.BarItem {
        // Returns the first bar flagged selected. A null list or no flagged bar yields a new empty
        // BarItem, so the detail area shows its defaults.
        models?.forEach {
            if (it.selected) {
                return it
            }
        }
        return BarChartAdapter.BarItem()
    }

    private fun setupTabs() {
        tabSelector = ChartTabHelper(targetTabLayout, statisticNames, this)
        // The index is written to the parent before loading because showNumber reads the parent's
        // value.
        tabSelector!!.tabSelectedCallback = { tab ->
            (parentFragment as GoodAnalysisFragment).selectedIndex = tab.position
            selectedIndex = tab.position
            // 判断是否选中时间，若选中时间再请求数据
            if (!isNoSelection) {
                showStatistic(tab.position)
            }
            legendName = statisticNames[tab.position].trim()
            tvLenged.text = legendName
            tvStatisticName.text = legendName + "："
        }
    }

    /**
     * 获取柱状图数据
     */
    private fun requestStatistic(index: Int) {
        val paramModel = BarChartGoodsRequest()
        if ("昨日" == dateRange) {
            paramModel.dateType = 1
        } else if ("近7日" == dateRange) {
            paramModel.dateType = 7
        } else if ("近30日" == dateRange) {
            paramModel.dateType = 30
        } else {
            // Custom range without both bounds: no request and no loading dialog.
            if (-1L == startDate || -1L == endDate)
                return
            paramModel.dateType = -1
            paramModel.startDate = startDate
            paramModel.endDate = endDate
        }
        // 0为销售额 1为毛利额 2为销售量 3为毛利率
        paramModel.statisticType = index + 1
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag( ApiUrls.shopSkuHistogramUrl,
                paramModel,
                BarChartGoodsResponse::class.java,
                object : ResponseCallback<List<BarChartGoodsResponse>?>() {
                    override fun onSuccess(result: List<BarChartGoodsResponse>?, msg: String) {
                        // Callbacks may arrive after the screen is gone, so the UI is touched only
                        // while the activity is alive.
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                            val models = ArrayList<BarChartAdapter.BarItem>()
                            // Double.MIN_VALUE is the smallest positive double, so the maximum
                            // only changes for statistics above zero and stays at that value
                            // otherwise. Null statistics are skipped.
                            var maxStatistic = Double.MIN_VALUE
                            result?.forEach {
                                val statistic = it.statistic
                                statistic?.run {
                                    if (this > maxStatistic) {
                                        maxStatistic = this
                                    }
                                }
                            }
                            // The first bar starts selected so the detail area has something to
                            // show.
                            result?.forEachIndexed { resultIndex, barChartModel ->
                                val model = BarChartAdapter.BarItem()
                                if (resultIndex == 0) { // 默认选中第一个item 并显示该item的信息
                                    model.selected = true
                                }
                                model.subtitle = barChartModel.categoryName
                                // The change is shown as an absolute percentage while the
                                // direction comes from the sign: "-0.05" gives 5.00% with
                                // arrowDirection 2.
                                model.changePercent = formatRate(barChartModel.linkRelative, true)
                                model.percentInTotal = formatRate(barChartModel.proportion, false)
                                model.statistic = barChartModel.statistic
                                model.value = barChartModel.getValue(maxStatistic)
                                model.arrowDirection = parseSignCode(barChartModel.linkRelative)
                                // The gross margin tab, index 3, uses its own draw type.
                                if (index == 3) {
                                    model.drawType = BestBarChart.DrawType.TYPE_PROFIT_RATE
                                } else {
                                    model.drawType = BestBarChart.DrawType.TYPE_NORMAL
                                }
                                models.add(model)
                            }
                            // Only a non-empty result is cached and shown; an empty one hides the
                            // chart and stays uncached.
                            if (result != null && !CommonTools.isListEmpty(result)) {
                                mChartAdapter.setData(models, index)
                                showRecyclerView()
                                resultCache[index] = models
                                showSelectedModel(findSelectedModel(models))
                            } else {
                                hideRecyclerView()
                            }
                        }
                    }

                    // A failure hides the chart and shows the server message; the cache is left
                    // untouched, so the next visit retries.
                    override fun onFailure(result: List<BarChartGoodsResponse>?, msg: String, errorCode: Int) {
                        if (isActivityAlive()) {
                            waitingView!!.dismiss()
                            hideRecyclerView()
                            CommonTools.showToast(msg)
                        }
                    }
                }.setListMode(true), networkTag
        )
    }

    /**
     * 显示recyclerview，隐藏没有数据图片及文字
     */
    private fun showRecyclerView() {
        recyclerView.visibility = View.VISIBLE
        tvNoData.visibility = View.GONE
        // Restores the bottom area that hideRecyclerView made invisible.
        llBottomLayout.visibility = View.VISIBLE
    }

    /**
     * 隐藏recyclerview，显示没有数据图片及文字
     */
    private fun hideRecyclerView() {
        recyclerView.visibility = View.GONE
        tvNoData.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the bottom area's space in the layout.
        llBottomLayout.visibility = View.INVISIBLE
    }

    /**
     * 解析上升或是下降的标志
     */
    private fun parseSignCode(linkRelative: String?): Int { // 0不变 1上升 2下降
        var code = 0
        if (!TextUtils.isEmpty(linkRelative)) {
            val value = linkRelative!!.toDouble()
            if (value > 0) {
                code = 1
            } else if (value < 0) {
                code = 2
            }
        }
        return code
    }

    /**
     * 格式化数字
     */
    private fun formatRate(rate: String?, isAbs: Boolean): String {
        var formatted: String
        // Empty or null input gives the placeholder instead of a percentage.
        if (TextUtils.isEmpty(rate)) {
            formatted = CommonSign.EMPTY_DATA
        } else {
            var value: Double
            value = if (isAbs) {
                Math.abs(rate!!.toDouble())
            } else {
                rate!!.toDouble()
            }
            // The ratio is multiplied by 100 to two places and formatted with two decimals plus
            // "%".
            formatted = CommonTools.formatDecimal(CommonTools.multiplyMoney(value, 100.0, 2), 2) + "%"
        }
        return formatted
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the subscription made in registerEventBus so the bus keeps no reference to a
        // destroyed view.
        unregisterEventBus()
    }
}
