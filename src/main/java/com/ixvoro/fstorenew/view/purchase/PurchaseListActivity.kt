/*
 * Shows a paged list of purchase orders, driven by a right-side drawer that filters by date range
 * and supplier. When no date range is set, the list is grouped by month, with a statistic header
 * row before each month's goods; with a range, it shows one summed header and a range title. The
 * filter state lives in timeFilter, selectedSupplier and selectedIndex. The drawer's confirm
 * button checks the range, stores it in the adapter's emptySupplier and reloads; closing the
 * drawer copies emptySupplier back into timeFilter. loadGoods builds requestModel from these
 * fields, clears goodsList whenever a filter is switched on or off, and on each response appends
 * header and goods rows to goodsList before handing the whole list to goodsAdapter.
 */
package com.ixvoro.fstorenew.view.purchase

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.PurchaseOrderResquest
import com.ixvoro.fstorenew.bean.response.PurchaseGoodResponse
import com.ixvoro.fstorenew.bean.response.PurchaseGoodResponseList
import com.ixvoro.fstorenew.bean.response.PurchaseStatisticsResponse
import com.ixvoro.fstorenew.bean.response.SupplierListResponse.Supplier
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.TimeUtil
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.BaseActivity
import com.ixvoro.fstorenew.view.purchase.adapter.PurchaseListAdapter
import com.ixvoro.fstorenew.view.purchase.adapter.SupplierDateRangeAdapter
import com.ixvoro.fstorenew.widget.PinnerListView
import com.ixvoro.fstorenew.widget.PullToRefreshLayout
import com.ixvoro.fstorenew.widget.WaitingView
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.picker.wheel.adapter.ListWheelAdapter
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 说明：入库管理列表界面
 */
class PurchaseListActivity : BaseActivity() {
    /** 入库列表适配器 */
    var goodsAdapter: PurchaseListAdapter? = null
        private set
    /**年 月 日 view 使用的适配器 */
    private lateinit var yearAdapter: ListWheelAdapter<String>
    private lateinit var monthAdapter: ListWheelAdapter<String>
    private lateinit var dayAdapter: ListWheelAdapter<String>
    /**供应商 lauoutManager*/
    private lateinit var layoutManager: LinearLayoutManager
    /**侧滑供应商列表过滤器adapter*/
    var supplierAdapter: SupplierDateRangeAdapter? = null
        private set
    /** 网络加载提示 */
    var waitingView: WaitingView? = null
        private set
    /** 上一个已插入合计的月份 */
    var lastHeaderMonth: Long = 0
    /**
     * Records whether the previous loadGoods call sent a date range; when this flips, loadGoods
     * drops the accumulated rows and restarts paging at 0, so month-grouped rows and range rows
     * never mix.
     */
    private var hasTimeFilter = false // 之前用过时间过滤
    /**
     * Same as hasTimeFilter, but for the supplier filter; a flip also resets statisticAdded.
     */
    private var hasSupplierFilter = false // 之前用过供应商过滤
    /**
     * Set by initYearWheel (calendar year) and by refreshMonthWheel (zero-based Calendar.MONTH,
     * only while the latest year is selected); refreshDayWheel uses both to stop the wheels at
     * today.
     */
    private var currentYear = 0
    private var currentMonth = 0
    /**
     * In range mode, makes sure the single summed header is added only on the first page, so
     * load-more pages do not add it again; it is cleared on refresh and on supplier-filter
     * changes.
     */
    var statisticAdded = false

    /** 供应商 列表 */
    var supplierList: MutableList<Supplier>? = null
    /**
     * modeRefresh (1) and modeLoadMore (2) are the values passed to loadGoods. defaultSupplierName
     * is the name of the "all suppliers" entry; a selectedSupplier with this name means no
     * supplier filter.
     */
    companion object {
        private const val TAG = "PurchaseListActivity"
        private var defaultSupplierName = "全部供应商"
        var modeRefresh = 1
            private set
        var modeLoadMore = 2
            private set
    }

    /*过滤条件及刷新商品列表便捷属性*/
    /** 供应商过滤默认对象 */
    var selectedSupplier = Supplier(defaultSupplierName,true)
    /**
     * Holds the date range, with -1L meaning unset. The same object becomes element 0 of
     * supplierList in loadSuppliers, so changes made through the drawer list land here.
     */
    var timeFilter: Supplier = Supplier(-1L,-1L)//用来存储用户选取的日期
        private set
    /**
     * One request object is reused for every page; start and length do the paging and are changed
     * in place by loadGoods and the pull listeners.
     */
    var requestModel: PurchaseOrderResquest = PurchaseOrderResquest()
        private set
    private var pendingStartTime: Long? = -1
    private var pendingEndTime: Long? = -1

    /** 选中供应商索引 */
    var selectedIndex = 1
    /**
     * Collects the rows across all loaded pages: header rows (viewType 2) mixed with goods rows
     * (viewType 1). The whole list is passed to goodsAdapter after each response.
     */
    var goodsList:MutableList<PurchaseGoodResponse> = mutableListOf()
        private set

    /*日期相关*/
    private val START_YEAR = 2015
    private var firstLoad = true
    private val startTimeKey = "startTime"
    private val endTimeKey = "endTime"
    private val nullText = "null"
    private val NO_TIME = -1L
    /**
     * 86,400,000 ms. loadGoods uses it to move the range end to the last millisecond of its day,
     * and the confirm check uses it to take one day off the three-month limit.
     */
    private val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L
    private var placeholder = nullText
    private var yearItems = arrayListOf<String>()
    private var monthItems = arrayListOf<String>()
    private var dayItems = arrayListOf<String>()

    /**
     * The order matters. initViews creates waitingView and goodsAdapter, and initDrawerLayout
     * creates supplierAdapter, before anything dereferences them with !!. The first loadGoods runs
     * unfiltered, because timeFilter starts at -1 and selectedSupplier is the default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_list)
        initViews()
        initDrawerLayout()
        initTimeSelector()
        initListeners()
        loadGoods(modeRefresh)
        loadSuppliers()
    }

    private fun initDrawerLayout() {
        // Locked closed, so the user cannot swipe it open; the filter button opens it with
        // openDrawer.
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        supplierAdapter = SupplierDateRangeAdapter(this, findViewById(R.id.llWheelView))
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerSupplier).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerSupplier).adapter = supplierAdapter
        // Any scroll of the supplier list hides an open date wheel, which also switches the
        // adapter to end-select mode.
        findViewById<RecyclerView>(R.id.recyclerSupplier).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                hideWheelView()
            }
        })

        findViewById<TextView>(R.id.tvClose).setOnClickAction {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.RIGHT)
        }
        // Does nothing until loadSuppliers has filled supplierList. The checks run in order, and
        // the first failing one shows a toast and keeps the drawer open. With both stamps at -1
        // (no range), every check passes, so confirming with only a supplier works.
        findViewById<TextView>(R.id.tvConfirm).setOnClickAction {
            if (!CommonTools.isListEmpty(supplierList)) {
                val startStamp = timeFilter.startTimeStamp
                val endStamp = timeFilter.endTimeStamp
                if (timeFilter.startTimeStamp == -1L && timeFilter.endTimeStamp!=-1L){
                    CommonTools.showToast("请选择开始时间")
                    return@setOnClickAction
                }
                if (timeFilter.endTimeStamp == -1L && timeFilter.startTimeStamp!=-1L){
                    CommonTools.showToast("请选择结束时间")
                    return@setOnClickAction
                }
                if (startStamp>endStamp){
                    CommonTools.showToast("开始时间不能大于结束时间~")
                    return@setOnClickAction
                }
                // Three-month limit: a start on the 15th of one month gives a limit of the 14th
                // three months later, at the same time of day. An end stamp past that limit is
                // rejected.
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = startStamp
                calendar.add(Calendar.MONTH,3)
                val t = calendar.time
                val withinThreeMonths: Boolean = endStamp <= (t.time - ONE_DAY_MILLIS)
                if (!withinThreeMonths){
                    CommonTools.showToast("时间范围不能大于3个月~")
                    return@setOnClickAction
                }
                // An end stamp later than today's zero point is rejected; an end exactly at
                // today's zero point passes.
                val todayStartStamp = TimeUtil.getTodayZeroPointTimestamps()
                if (endStamp > todayStartStamp){
                    CommonTools.showToast("暂不能提供当天的统计数据，请重新选择时间~")
                    return@setOnClickAction
                }
                // emptySupplier keeps the confirmed range; onDrawerClosed copies it back into
                // timeFilter, so only confirmed values survive closing. selectedSupplier is taken
                // from the adapter and asserted non-null.
                supplierAdapter!!.emptySupplier.startTimeStamp = startStamp
                supplierAdapter!!.emptySupplier.endTimeStamp = endStamp
                selectedSupplier = supplierAdapter!!.selectedSupplier!!
                selectedIndex = findCheckedIndex()
                loadGoods(modeRefresh)
                //收起抽屉
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.RIGHT)
            }
        }
        // Clears only the working state (timeFilter and the checks), not emptySupplier, and does
        // not reload. Closing the drawer without confirming therefore restores the last confirmed
        // range and checks.
        findViewById<TextView>(R.id.tvReset).setOnClickAction {
            resetTimeFilter()
            resetSupplierChoice()
            findViewById<RecyclerView>(R.id.recyclerSupplier).scrollToPosition(0)  // 显示第一条
        }
        //DrawerListener就是抽屉打开状态的监听器，它分别监听到滑块位置改变、打开、关闭和滑动状态改变4个状态。
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerOpened(drawerView: View) {
                findViewById<RecyclerView>(R.id.recyclerSupplier).scrollToPosition(0)
            }

            // Rolls the working filter back to the last confirmed state: the range from
            // emptySupplier and the check marks from selectedIndex. It then colours the filter
            // label and icon by whether any confirmed filter is active.
            override fun onDrawerClosed(drawerView: View) {
                timeFilter.startTimeStamp = supplierAdapter!!.emptySupplier.startTimeStamp
                timeFilter.endTimeStamp = supplierAdapter!!.emptySupplier.endTimeStamp
                updateSupplierChecks()
                hideWheelView()
                if (hasActiveFilter()) {
                    findViewById<TextView>(R.id.tvFilter).setTextColor(resources.getColor(R.color.color275Blue))
                    findViewById<ImageView>(R.id.ivFilter).isSelected = true
                } else {
                    findViewById<TextView>(R.id.tvFilter).setTextColor(resources.getColor(R.color.colorSix6Gray))
                    findViewById<ImageView>(R.id.ivFilter).isSelected = false
                }
            }
        })
    }
    /**
     * 判断日期侧滑栏或者供应商列表是否有过滤数据
     */
    private fun hasActiveFilter(): Boolean {
        // A range counts only when both ends are set.
        if (timeFilter.startTimeStamp != -1L && timeFilter.endTimeStamp != -1L) {
            return true
        }
        return !selectedSupplier.supplierName.equals(defaultSupplierName)
    }
    /**
     * Leaves only the entry at selectedIndex checked. Index 0 is the timeFilter row and index 1 is
     * "all suppliers".
     */
    private fun updateSupplierChecks() {
        supplierList?.let {
            for ((index, supplier) in it.withIndex()){
                supplier.isCheck = index == selectedIndex
            }
        }
    }

    /**
     * Sets up three non-cyclic wheels. Changing the year rebuilds the month and day lists,
     * changing the month rebuilds the days, and every change tells the adapter to enter
     * start-select mode. The wheels start at today.
     */
    private fun initTimeSelector() {
        findViewById<WheelView>(R.id.yearLoopView).setCyclic(false)
        findViewById<WheelView>(R.id.yearLoopView).setGravity(Gravity.CENTER)
        findViewById<WheelView>(R.id.yearLoopView).setLineSpacingMultiplier(2.0f)
        setWheelItemsVisible(findViewById(R.id.yearLoopView))
        findViewById<WheelView>(R.id.monthLoopView).setCyclic(false)
        findViewById<WheelView>(R.id.monthLoopView).setGravity(Gravity.CENTER)
        findViewById<WheelView>(R.id.monthLoopView).setLineSpacingMultiplier(2.0f)
        setWheelItemsVisible(findViewById(R.id.monthLoopView))
        findViewById<WheelView>(R.id.dayLoopView).setCyclic(false)
        findViewById<WheelView>(R.id.dayLoopView).setGravity(Gravity.CENTER)
        findViewById<WheelView>(R.id.dayLoopView).setLineSpacingMultiplier(2.0f)
        setWheelItemsVisible(findViewById(R.id.dayLoopView))

        findViewById<WheelView>(R.id.yearLoopView).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                refreshMonthWheel()
                refreshDayWheel()
                supplierAdapter!!.enterStartSelectMode()
            }
        })
        findViewById<WheelView>(R.id.monthLoopView).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                refreshDayWheel()
                supplierAdapter!!.enterStartSelectMode()
            }
        })
        findViewById<WheelView>(R.id.dayLoopView).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                supplierAdapter!!.enterStartSelectMode()
            }
        })
        val todayStartStamp = TimeUtil.getTodayZeroPointTimestamps()
        setDateFromTimestamp(todayStartStamp)

        findViewById<TextView>(R.id.tvCancel).setOnClickAction {
            hideWheelView()
        }
    }
    /**
     * Acts only when the wheel panel is visible, so enterEndSelectMode is not called for a panel
     * that is already hidden.
     */
    private fun hideWheelView() {
        if (findViewById<LinearLayout>(R.id.llWheelView).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.llWheelView).visibility = View.GONE
            supplierAdapter!!.enterEndSelectMode()
        }
    }

    private fun resetTimeFilter() {
        // 用户点击“重置”后，供应商和日期都要重置
        timeFilter.startTimeStamp = -1L
        timeFilter.endTimeStamp = -1L
    }
    /**
     * Relies on the layout built by loadSuppliers: index 0 is the date row, which is left alone,
     * and index 1 is "all suppliers", which is checked. All real suppliers are unchecked.
     */
    private fun resetSupplierChoice() {
        val suppliers = supplierAdapter!!.supplierList
        if (CommonTools.isListEmpty(suppliers)) return
        val size = suppliers.size
        for (i in 1 until size) {
            suppliers[i].isCheck = false
        }
        suppliers[1].isCheck = true //全部供应商选中
        supplierAdapter!!.resetSelectMode()
    }
    /**
     * 默认选中当前时间
     * @param dateTimestamp
     */
    fun setDateFromTimestamp(dateTimestamp: Long) {
        val info = DateInfo(dateTimestamp)
        applyDateInfo(info)
        initYearWheel(info)
        refreshMonthWheel()
        refreshDayWheel()
    }

    /**
     * Turns a timestamp into zero-based wheel indexes using a Locale.CHINA Calendar. For the 8th
     * day of the third month of year Y, yearOffset is Y−2015, monthOffset is 2 (Calendar.MONTH is
     * already zero-based) and dayOffset is 7.
     */
    class DateInfo(timestamp: Long) {
        private val startTimeKey = "startTime"
        private val endTimeKey = "endTime"
        private val nullKey = "null"
        private var baseYear = 2015
        private var year = 0
        private var month = 0
        private var day = 0
        private var timeMillis: Long = 0
        var yearOffset = 0
            private set
        var monthOffset = 0
            private set
        var dayOffset = 0
            private set

        init {
            updateFromTimestamp(timestamp)
        }

        private fun updateFromTimestamp(timestamp: Long) {
            timeMillis = timestamp
            val calendar = Calendar.getInstance(Locale.CHINA)
            calendar.timeInMillis = timestamp
            val nowYear = calendar.get(Calendar.YEAR)
            val nowMonth = calendar.get(Calendar.MONTH)
            val nowDay = calendar.get(Calendar.DAY_OF_MONTH)
            yearOffset = nowYear - baseYear
            monthOffset = nowMonth
            dayOffset = nowDay - 1
            year = baseYear + yearOffset
            month = monthOffset + 1
            day = dayOffset + 1
        }

    }

    /**
     * Sets WheelView's declared field itemsVisible to 7 through reflection. If the field is
     * missing or cannot be accessed, the stack trace is printed and the wheel keeps its own
     * setting.
     */
    private fun setWheelItemsVisible(wheelView: WheelView) {
        try {
            val field = wheelView.javaClass.getDeclaredField("itemsVisible")
            field.isAccessible = true
            field.set(wheelView, 7)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Adds one item for each year from 2015 through the current year: if the current year is
     * 2015+n, the wheel gets n+1 items. The padding in formatTwoDigits has no effect on four-digit
     * years.
     */
    private fun initYearWheel(info: DateInfo) {
        val calendar = Calendar.getInstance()
        yearItems.clear()
        calendar.timeInMillis = TimeUtil.getTodayZeroPointTimestamps()
        currentYear = calendar[Calendar.YEAR]
        val yearCount = currentYear - START_YEAR + 1
        for (i in 0 until yearCount) {
            yearItems.add(formatTwoDigits(START_YEAR + i) + "年")
        }
        yearAdapter = ListWheelAdapter(yearItems)
        findViewById<WheelView>(R.id.yearLoopView).setAdapter(yearAdapter)
        findViewById<WheelView>(R.id.yearLoopView).currentItem = info.yearOffset
    }

    /**
     * A year before the current one gets all 12 months. The current year, which is the last index,
     * gets January up to the current month; with currentMonth 4, that is 5 items.
     */
    private fun refreshMonthWheel() {
        monthItems = ArrayList()
        if (findViewById<WheelView>(R.id.yearLoopView).currentItem < currentYear - START_YEAR) {
            for (i in 0..11) {
                monthItems.add(formatTwoDigits(i + 1) + "月")
            }
        } else {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = TimeUtil.getTodayZeroPointTimestamps()
            currentMonth = calendar.get(Calendar.MONTH)
            for (i in 0..currentMonth) {
                monthItems.add(formatTwoDigits(i + 1) + "月")
            }
        }
        monthAdapter = ListWheelAdapter(monthItems)
        findViewById<WheelView>(R.id.monthLoopView).setAdapter(monthAdapter)
        findViewById<WheelView>(R.id.monthLoopView).currentItem = findViewById<WheelView>(R.id.monthLoopView).currentItem
    }

    private fun refreshDayWheel() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        dayItems = ArrayList()
        calendar[Calendar.YEAR] = findViewById<WheelView>(R.id.yearLoopView).currentItem + START_YEAR
        calendar[Calendar.MONTH] = findViewById<WheelView>(R.id.monthLoopView).currentItem
        // 根据当前年月获取该月份最大天数
        val maxDay: Int = if (findViewById<WheelView>(R.id.yearLoopView).currentItem < currentYear - START_YEAR || findViewById<WheelView>(R.id.monthLoopView).currentItem < currentMonth) {
            calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        } else {
            calendar.timeInMillis = TimeUtil.getTodayZeroPointTimestamps()
            calendar[Calendar.DAY_OF_MONTH]
        }
        for (i in 0 until maxDay) {
            dayItems.add(formatTwoDigits(i + 1) + "日")
        }
        dayAdapter = ListWheelAdapter(dayItems)
        findViewById<WheelView>(R.id.dayLoopView).setAdapter(dayAdapter)
        findViewById<WheelView>(R.id.dayLoopView).currentItem = findViewById<WheelView>(R.id.dayLoopView).currentItem
    }

    fun applyDateInfo(info: DateInfo) {
        // An offset of -1 leaves that wheel where it is. A timestamp in 2014 gives yearOffset -1.
        if (info.yearOffset != -1) {
            findViewById<WheelView>(R.id.yearLoopView).currentItem = info.yearOffset
        }
        if (info.monthOffset != -1) {
            findViewById<WheelView>(R.id.monthLoopView).currentItem = info.monthOffset
        }
        if (info.dayOffset != -1) {
            findViewById<WheelView>(R.id.dayLoopView).currentItem = info.dayOffset
        }
    }


    /**
     * Pads single digits: 3 becomes "03" and 12 stays "12".
     */
    fun formatTwoDigits(value: Int): String {
        return if (value < 10) "0$value" else "" + value
    }

    /**
     * The waiting view and goods adapter are created here and used with !! elsewhere. A pull-down
     * restarts at 0; load-more sets start to the adapter's countGoodItems() before requesting the
     * next page.
     */
    private fun initViews() {
        waitingView = WaitingView(this)
        goodsAdapter = PurchaseListAdapter(this)
        findViewById<PinnerListView>(R.id.stickListView).setShadowVisible(false)
        findViewById<PinnerListView>(R.id.stickListView).adapter = goodsAdapter
        findViewById<PullToRefreshLayout>(R.id.pullToRefresh).setOnRefreshListener(object : PullToRefreshLayout.RefreshListener {
            override fun onLoadMore(referenceView: View) {
                requestModel.start = goodsAdapter!!.countGoodItems()
                loadGoods(modeLoadMore)
            }

            override fun onRefresh(referenceView: View) {
                requestModel.start = 0
                loadGoods(modeRefresh)
            }
        })
    }

    //获取当前供应商所在索引
    fun findCheckedIndex(): Int {
        supplierList?.let {
            for ((index, supplier) in it.withIndex()){
                if (supplier.isCheck) return index
            }
        }
        return 1
    }

    fun initListeners() {
        findViewById<LinearLayout>(R.id.llAdd).setOnClickListener(AddClickAction())
        // If suppliers are not loaded yet, the drawer opens anyway and loadSuppliers fills the
        // adapter when its response arrives. Otherwise the adapter is refilled and the current
        // index is recorded.
        findViewById<LinearLayout>(R.id.llFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.trackClick("入库筛选")
                if (CommonTools.isListEmpty(supplierList)) {
                    loadSuppliers()
                } else {
                    supplierAdapter!!.updateSuppliers(supplierList!!)
                    selectedIndex = findCheckedIndex()
                }
                findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.RIGHT)
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(NavigationClickAction())
    }

    /**
     * Clears emptySupplier as well as timeFilter, so the next onDrawerClosed does not bring back
     * the old range. It also restores "all suppliers" in the adapter and greys the filter label
     * and icon.
     */
    private fun resetFilters() {
        resetTimeFilter()
        supplierAdapter?.emptySupplier?.startTimeStamp = -1L
        supplierAdapter?.emptySupplier?.endTimeStamp = -1L
        resetSupplierChoice()
        supplierAdapter!!.selectedSupplier = Supplier(defaultSupplierName,true)
        selectedIndex = 1 //全部供应商
        findViewById<TextView>(R.id.tvFilter).setTextColor(resources.getColor(R.color.colorSix6Gray))
        findViewById<ImageView>(R.id.ivFilter).isSelected = false
    }
    /**
     * extras is asserted non-null. Each key is checked separately, so a Bundle carrying several
     * keys starts one loadGoods per matching key. A new entry clears every filter before
     * reloading; an edit reloads with the filters kept.
     */
    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        if (extras!!.containsKey("purchaseDelete")) {
            findViewById<PinnerListView>(R.id.stickListView).setSelection(0)
            loadGoods(modeRefresh)// 重新加载订单列表
        }
        // 新建入库返回时重置筛选项
        if (extras.containsKey("addType")) {
            val type = extras.getInt("addType")
            if (type == PurchaseAddActivity.getNewTypeValue()) {
                findViewById<PinnerListView>(R.id.stickListView).setSelection(0)
                selectedSupplier = Supplier(defaultSupplierName,true)
                pendingStartTime = NO_TIME
                pendingEndTime = NO_TIME
                resetFilters()
                loadGoods(modeRefresh)
            } else if (type == PurchaseAddActivity.getEditTypeValue()) {
                findViewById<PinnerListView>(R.id.stickListView).setSelection(0)
                loadGoods(modeRefresh)
            }
        }
        if (extras.containsKey("needRefreshList")) {
            findViewById<PinnerListView>(R.id.stickListView).setSelection(0)
            loadGoods(modeRefresh)// 重新加载订单列表
            return
        }
    }

    /**
     * 加载入库商品 list 按月分月
     * @param mode
     */
    fun loadGoods(mode: Int) {

        waitingView!!.show()
        requestModel.length = 20
        if (mode == modeRefresh) {
            requestModel.start = 0
        }

        if (!hasTimeFilterSet()) {
            if (hasTimeFilter) {
                goodsList.clear()
                lastHeaderMonth = 0
                requestModel.start = 0
            }
            hasTimeFilter = false
            requestModel.apply {
                startLastUpdateTime = null
                endLastUpdateTime = null
            }
        } else {
            if (!hasTimeFilter) {
                goodsList.clear()
                lastHeaderMonth = 0
                requestModel.start = 0
            }
            hasTimeFilter = true
            requestModel.apply {
                startLastUpdateTime = timeFilter.startTimeStamp
                // Extends the end to its day's last millisecond: an end at midnight becomes
                // 23:59:59.999 of the same day.
                endLastUpdateTime = timeFilter.endTimeStamp + ONE_DAY_MILLIS - 1
            }
        }

        // The default name sends a null supplier, meaning no supplier filter; any other name is
        // sent as is.
        if (selectedSupplier.supplierName.equals(defaultSupplierName)) {
            requestModel.supplier = null
            if (hasSupplierFilter) {
                goodsList.clear()
                lastHeaderMonth = 0
                requestModel.start = 0
                statisticAdded = false
            }
            hasSupplierFilter = false
        } else {
            if (!hasSupplierFilter) {
                goodsList.clear()
                lastHeaderMonth = 0
                requestModel.start = 0
                statisticAdded = false
            }
            hasSupplierFilter = true
            requestModel.supplier = selectedSupplier.supplierName
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.purchaseOrderPageListUrl,requestModel, PurchaseGoodResponseList::class.java,
                object : ResponseCallback<PurchaseGoodResponseList?>() {
                    override fun onSuccess(responseBody: PurchaseGoodResponseList?, responseMessage: String?) {
                       /*判断是否为当前页面*/
                        if (isActive()){
                          finishRefresh()
                          // An empty goods list or an empty statistic list ends processing. The
                          // empty view is shown only for a refresh; a load-more just stops.
                          if (responseBody == null || CommonTools.isListEmpty(responseBody.list) || CommonTools.isListEmpty(responseBody.statisList)){
                              if (mode == modeRefresh){
                                  showEmpty()
                              }
                              return
                          }
                          hideEmpty()
                          val pageGoods = responseBody.list //入库商品列表
                          val monthStatistics = responseBody.statisList  //月份统计
                          if (mode == modeRefresh){
                              lastHeaderMonth = 0 //日期偏移量
                              statisticAdded = false
                              goodsList.clear()
                          }
                          // Month-grouped mode. lastHeaderMonth carries over between pages, so
                          // when a month continues from page 1 onto page 2, no second header is
                          // added; its goods are appended under the existing header.
                          if (requestModel.endLastUpdateTime == null && requestModel.startLastUpdateTime==null){
                              //说明现在进行的数据展示需要分月展示
                              statisticAdded = false //关于合计信息的标识位重置为false
                              //需要按月份进行筛选
                              monthStatistics.forEach { statInfo ->
                                  if (statInfo.month != lastHeaderMonth){//新的月份到来
                                      //将合计插入新的一个月上面
                                      goodsList.add(toStatisticHeader(statInfo))
                                      //更新月份偏移量
                                      lastHeaderMonth = statInfo.month
                                  }
                                  //携带合计信息后面跟着的商品列表
                                  goodsList.addAll(filterGoodsByMonth(statInfo,pageGoods))
                              }
                              //按月分时不需要年月日title
                              goodsAdapter!!.clearTitle()
                          }else{
                              //说明此时得到的数据不需要按月展示
                              //年月日title更改
                              val showTitle = "${TimeUtil.formatDate(Date(requestModel.startLastUpdateTime!!), TimeUtil.dateFormat)}至${TimeUtil.formatDate(Date(requestModel.endLastUpdateTime!!), TimeUtil.dateFormat)}"
                              // Range mode. The title shows the requested start and end; one
                              // summed header goes first, then the page's goods in server order.
                              goodsAdapter!!.showTitle(showTitle)
                              if (!statisticAdded){
                                  //插入合计信息
                                  goodsList.add(sumStatistics(monthStatistics))
                                  statisticAdded = true
                              }
                              goodsList.addAll(pageGoods)
                          }
                          goodsAdapter!!.setItems(goodsList)
                          if (mode == modeRefresh) {
                              findViewById<PinnerListView>(R.id.stickListView).smoothScrollToPosition(0)
                          } // listView 回弹到顶部
                      }

                    }

                    // Shows the server message and stops the loading indicators; goodsList is left
                    // unchanged.
                    override fun onFailure(
                        responseBody: PurchaseGoodResponseList?,
                        responseMessage: String?,
                        responseCode: Int
                    ) {
                        if (isActive()){
                            CommonTools.showToast(responseMessage)
                            finishRefresh()
                        }
                    }
                }, className)
    }

    /**
     * 加载供应商列表
     */
    fun loadSuppliers() {
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequest(ApiUrls.supplierPageListUrl, null, Supplier::class.java,
           object : ResponseCallback<List<Supplier>?>() {
            override fun onSuccess(responseBody: List<Supplier>?, responseMessage: String?) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    if (CommonTools.isListEmpty(responseBody)) return
                    // 首两项为日期筛选和全部供应商
                    supplierList = ArrayList()
                    supplierList!!.add(timeFilter)
                    supplierList!!.add(selectedSupplier)
                    supplierList!!.addAll(responseBody!!)
                    supplierAdapter!!.updateSuppliers(supplierList!!)
                }
            }
            override fun onFailure(
                responseBody: List<Supplier>?,
                responseMessage: String?,
                responseCode: Int
            ) {
                if (isActive()) {
                    waitingView!!.dismiss()
                    CommonTools.showToast(responseMessage)
                }
            }

        }.setListMode(true),className)
    }

    /**
     * 完结下拉加载,上拉刷新
     */
    fun finishRefresh() {
        waitingView!!.dismiss()
        findViewById<PullToRefreshLayout>(R.id.pullToRefresh).finishFooterLoading()
        findViewById<PullToRefreshLayout>(R.id.pullToRefresh).finishHeaderRefresh()
    }

    /**
     * 数据转化为月份合计进行显示
     * @param statistic
     * @return  返回的是一个负载为月份合计的对象
     */
    fun toStatisticHeader(statistic: PurchaseStatisticsResponse):PurchaseGoodResponse{
        val statisticsParent = PurchaseGoodResponse()
        statisticsParent.finishTotalAmount = statistic.finishTotalAmount
        statisticsParent.finishRecordsTotal = statistic.finishRecordsTotal
        statisticsParent.month = statistic.month
        statisticsParent.waitCheckRecordsTotal = statistic.waitCheckRecordsTotal
        statisticsParent.viewType = 2 // 2 表示月份统计 ，1 表示入库信息
        return statisticsParent
    }

    /**
     * 进行多月合计
     * @param totals
     */
    fun sumStatistics(totals:List<PurchaseStatisticsResponse>):PurchaseGoodResponse{
        val statisticsParent = PurchaseGoodResponse()
        var totalMoney = 0.0
        totals.forEach {info->
            statisticsParent.apply {
                finishRecordsTotal += info.finishRecordsTotal
                totalMoney = CommonTools.addMoney(info.finishTotalAmount.toDouble(), totalMoney, 2)
                waitCheckRecordsTotal+=info.waitCheckRecordsTotal
                viewType = 2
            }
        }
        statisticsParent.finishTotalAmount = totalMoney.toString()
        return statisticsParent
    }
    /**
     * 根据ARG_RESPONSE内部返回字段的month属性(long)来选择属于当月的goodList<RPG>
     * @param monthStatistic 合计头部
     * @param goods 所需要过滤的列表，每一个对象都从属一个月
     * @return 将商品按照所属月份进行划分
     */
    fun filterGoodsByMonth(monthStatistic: PurchaseStatisticsResponse,goods:List<PurchaseGoodResponse>):List<PurchaseGoodResponse>{
        val month = monthStatistic.month
        val goodsOfMonth = mutableListOf<PurchaseGoodResponse>()
        for (index in goods.indices){
            if (month.equals(TimeUtil.getStartOfMonth(goods[index].lastUpdateTime))){
                goods[index].viewType = 1
                goodsOfMonth.add(goods[index])
            }
        }
        return goodsOfMonth
    }

    /**
     * 日期过滤器是否设置过
     */
    fun hasTimeFilterSet(): Boolean {
        return timeFilter.startTimeStamp != -1L && timeFilter.endTimeStamp != -1L
    }


    /**
     * The empty view and the pull-to-refresh list replace each other; hideEmpty reverses this.
     */
    fun showEmpty() {
        findViewById<LinearLayout>(R.id.llSearchEmpty).visibility = View.VISIBLE
        findViewById<PullToRefreshLayout>(R.id.pullToRefresh).visibility = View.GONE
    }

    fun hideEmpty() {
        findViewById<LinearLayout>(R.id.llSearchEmpty).visibility = View.GONE
        findViewById<PullToRefreshLayout>(R.id.pullToRefresh).visibility = View.VISIBLE
    }

    /**
     * Sends the load-complete event on every resume, not only the first one.
     */
    override fun onResume() {
        super.onResume()
        Analytics.trackEvent("入库管理加载完成")
    }


}
