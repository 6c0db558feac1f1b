/*
 * Hosts two report pages, a WaterReportFragment and a SaleFragment, in a tabbed ViewPager, and
 * drives both through one shared filter popup and one date range. Each tab has two lists. The
 * draft list (payScreenItems or goodsScreenItems) is what the popup grid shows. The committed list
 * (selectReportList or selectCommodityList) is rewritten only when the confirm button is pressed.
 * Confirm sets the tab's on/off filter flag, then applySelectionToFragments copies the committed
 * labels and the last date range into the current child's request objects and asks it to reload.
 * Date ranges arrive as DateRangeEvent through EventBus, registered in onActivityCreated and
 * unregistered in onDestroyView.
 */
package com.ixvoro.fstorenew.view.chart

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.ScreenLabModel
import com.ixvoro.fstorenew.bean.ScreenTitelModel
import com.ixvoro.fstorenew.bean.response.GoodsTypeResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonUtil
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.NetworkFragment
import com.ixvoro.fstorenew.view.report.ReportPagerAdapter
import com.ixvoro.fstorenew.view.report.ReportSearchActivity
import com.ixvoro.fstorenew.view.report.SaleFragment
import com.ixvoro.fstorenew.view.report.ScreenAdapter
import com.ixvoro.fstorenew.view.report.WaterReportFragment
import com.ixvoro.fstorenew.widget.FilterPopupWindow
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_water_report_parent.*
import kotlinx.android.synthetic.main.tab_item_layout.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReportParentFragment : NetworkFragment() {

    /**
     * Child pages by pager position: 0 is the WaterReportFragment and 1 the SaleFragment.
     * applySelectionToFragments and refreshCurrentFragment index this list with the pager's
     * current item.
     */
    private lateinit var fragments: MutableList<Fragment>
    private lateinit var resetButton: TextView
    private lateinit var confirmButton: TextView
    private lateinit var screenRecycler: RecyclerView
    /**
     * Last range received through onEvent. Both times stay null until the first DateRangeEvent,
     * and are then passed to the search screen and to the child whose page matches timeType.
     */
    var startTime: Long? = null
        private set
    var endTime: Long? = null
        private set
    /**
     * Popup content, inflated once in initViews and handed to every new FilterPopupWindow, so the
     * grid, its adapter and the button listeners survive closing and reopening the popup.
     */
    private lateinit var filterView: View
    private lateinit var filterBody: View
    private lateinit var screenAdapter: ScreenAdapter
    /**
     * Replaced by a new window on every open in showScreenPopup; null until the popup is first
     * shown.
     */
    private var filterPopup: FilterPopupWindow? = null
    private val tabTitles = arrayOf("流水报表", "商品销售")
    /**
     * Fixed layout built by initGoodsScreenItems: 0 shelf title, 1 shelf "all", 2 and 3 shelf
     * options, 4 category title, 5 category "all", then categories appended when the category
     * request returns. The click handling and applyGoodsRange rely on these positions.
     */
    private val goodsScreenItems: MutableList<Any> = ArrayList()
    /**
     * Payment grid: title at 0, the "all" label at 1, then one label per payment mode, whose
     * screenId becomes a payModes entry on confirm.
     */
    private val payScreenItems: MutableList<Any> = ArrayList()
    // Index of the category title in goodsScreenItems; the shelf items come before it
    private val secondTitlePosition = 4
    private var filterChanged: Boolean? = false
    /**
     * Source tag of the last DateRangeEvent. applySelectionToFragments applies the range to the
     * report page only for SOURCE_HOME_DATE, and to the sales page only for SOURCE_CHART_DATE.
     */
    private var timeType = 0
    /**
     * True after confirm on tab 0 when at least one label other than "all" was chosen. It drives
     * the highlighted filter icon and whether pay modes are sent.
     */
    private var reportFilterOn = false
    /**
     * Set false on confirm only when the first two committed goods labels are both "all" items;
     * otherwise shelf status and category codes are sent.
     */
    private var goodsFilterOn = false
    /**
     * Committed selections per tab. Right after confirm they hold the very label objects of the
     * draft lists; reloadSelectionState and loadSavedSelection replace them with JSON copies.
     */
    private val selectReportList: MutableList<ScreenLabModel> = ArrayList()
    private val selectCommodityList: MutableList<ScreenLabModel> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_water_report_parent, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // greenrobot EventBus rejects a second register of the same subscriber, so this check
        // keeps a repeated onActivityCreated from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // initViews must run first, because it inflates filterView and assigns the buttons that
        // bindListeners attaches handlers to.
        initViews()
        bindListeners()
    }

    override fun onDestroyView() {
        // The popup shows this fragment's filter view; closing it before the view is torn down
        // keeps it from outliving the layout it drops down from.
        if (filterPopup != null && filterPopup!!.isShowing()) {
            filterPopup!!.dismiss()
        }
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun bindListeners() {
        mLlScreenParent.setOnClickAction {
            updateScreenIcon(true)
        }

        mLlSearchParent.setOnClickAction {
            // Any page other than index 1 counts as the report page.
            val isFromReport = ((mVerpager.currentItem == 0) || (mVerpager.currentItem != 1))
            val bundle = Bundle()
            bundle.putBoolean("isFromReport", isFromReport)
            // Times are passed only once a DateRangeEvent has set them; otherwise the search
            // screen gets no start or end key.
            if (startTime != null) bundle.putLong("start", startTime!!)
            if (endTime != null) bundle.putLong("end", endTime!!)
            var onShelves = ""
            val categoryCodes: MutableList<String?> = ArrayList()
            // Only a confirmed goods filter is forwarded; payment choices never reach the search
            // screen. Shelf labels (shelvesType 1) give skuStatus, with the last one in the list
            // winning. Category labels other than "all" give category codes.
            if (goodsFilterOn && !CommonTools.isListEmpty(selectCommodityList)) {
                for (model in selectCommodityList) {
                    if (model != null) {
                        if (model.shelvesType == 1) onShelves = model.screenId
                        else if (model.shelvesType == 0 && model.isFirstAll == 0) categoryCodes.add(model.screenId)
                    }
                }
                if (!TextUtils.isEmpty(onShelves)) bundle.putString("skuStatus", onShelves)
                // The codes travel as a single JSON array string; for example, two chosen
                // categories become a two-element array.
                if (!CommonTools.isListEmpty(categoryCodes)) bundle.putString(
                    "categoryCodes", GsonUtil.getInstance().toJson(categoryCodes)
                )
            }
            ActivityManager.getInstance().jumpToActivity(
                ReportSearchActivity::class.java, true, bundle
            )
        }

        filterBody.setOnClickAction { updateScreenIcon(false) }

        // Confirm rebuilds the current tab's committed list from the draft grid, sets that tab's
        // filter flag, pushes the result to the child fragment and closes the popup.
        confirmButton.setOnClickAction {
            if (mTablayout.selectedTabPosition == 0) {
                selectReportList.clear()
            } else {
                selectCommodityList.clear()
            }
            val source: MutableList<Any> = if (mTablayout.selectedTabPosition == 0) payScreenItems else goodsScreenItems
            for (index in source.indices) {
                if (source[index] is ScreenLabModel) {
                    val label = source[index] as ScreenLabModel
                    if (mTablayout.selectedTabPosition == 0) {
                        // The payment "all" label is never committed, so an "all"-only choice
                        // leaves the list empty and the filter off.
                        if (label.isSelected && label.isFirstAll != 1) selectReportList.add(
                            label
                        )
                    } else {
                        // Goods labels are committed in grid order, including any selected "all"
                        // label, so shelf entries come before category entries.
                        if (label.isSelected) selectCommodityList.add(label)
                    }
                }
            }
            if (mTablayout.selectedTabPosition == 0) {
                reportFilterOn = !CommonTools.isListEmpty(selectReportList)
            } else {
                // With a single committed label, the scan from the end finds the category "all" at
                // index 5 before it reaches the shelf "all" at 1. The scan selects that label and
                // appends it, so the read of index 1 below has an entry.
                if (selectCommodityList.size == 1) {
                    for (index in source.size - 1 downTo 1) {
                        if (source[index] is ScreenLabModel) {
                            val label = source[index] as ScreenLabModel
                            if (label.isFirstAll == 1) {
                                label.isSelected = true
                                selectCommodityList.add(label)
                                break
                            }
                        }
                    }
                }
                val shelves = selectCommodityList[0]
                val category = selectCommodityList[1]
                // Example: with the defaults the list is [shelf "all", category "all"] and the
                // filter is off. Choosing the shelf option with id "1" gives [shelf "1", category
                // "all"], and the filter turns on.
                goodsFilterOn = !(shelves.isFirstAll == 1 && category.isFirstAll == 1)
            }
            // The selection is sent first; then updateScreenIcon(false) redraws the icon from the
            // new flag and closes the popup.
            applySelectionToFragments()
            updateScreenIcon(false)
        }

        resetButton.setOnClickAction {
            // Reset only returns the draft to "all" labels and re-copies the committed list; the
            // confirmed choice still applies to the pages until confirm is pressed.
            loadSavedSelection()
        }

        mIvBack.setOnClickAction { ActivityManager.getInstance().finishLast() }
    }

    private fun initViews() {
        initGoodsScreenItems()
        initPayScreenItems()

        // Inflated without a parent because it becomes the content of a popup window rather than
        // part of this fragment's layout.
        filterView = LayoutInflater.from(getContext()).inflate(R.layout.screen_item, null)
        filterBody = filterView.findViewById(R.id.screen_item_view)
        resetButton = filterView.findViewById(R.id.screen_item_tv_reset)
        confirmButton = filterView.findViewById(R.id.screen_item_tv_confrim)
        screenRecycler = filterView.findViewById(R.id.screen_item_recylcerview)

        // Three columns. The span lookup gives title rows all 3 spans and every label 1, so labels
        // sit three to a row under full-width headings.
        val layoutManager = GridLayoutManager(getContext(), 3)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        screenRecycler.setLayoutManager(layoutManager)
        screenAdapter = ScreenAdapter(getContext())
        screenRecycler.setAdapter(screenAdapter)
        // Starts with the goods list; showScreenPopup swaps in the current tab's list each time it
        // opens.
        screenAdapter.setItems(goodsScreenItems)
        val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = screenAdapter.getItemViewType(position)
                return if (viewType == screenAdapter.viewTypeTitle) 3 else 1
            }
        }
        layoutManager.setSpanSizeLookup(spanSizeLookup)
        screenAdapter.setSpanSizeLookup(spanSizeLookup)

        fragments = ArrayList()
        fragments.add(WaterReportFragment())
        fragments.add(SaleFragment())
        val pagerAdapter = ReportPagerAdapter(getChildFragmentManager(), fragments, tabTitles)
        mVerpager.setAdapter(pagerAdapter)
        // A limit of 1 keeps both pages alive, so each child keeps its request objects across tab
        // switches.
        mVerpager.setOffscreenPageLimit(1)
        mVerpager.setNoScroll(true)
        // setupWithViewPager creates one tab per adapter page. The loop then gives each tab a
        // custom view, styled as selected only for tab 0, which matches the pager's starting page.
        mTablayout.setupWithViewPager(mVerpager)

        for (index in 0 until pagerAdapter.count) {
            val tabAt = mTablayout.getTabAt(index)!!
            tabAt.setCustomView(R.layout.tab_item_layout)
            val mTvName = tabAt.customView!!.tab_item_layout_tv_name
            if (index == 0) {
                mTvName.setBackground(getResources().getDrawable(R.drawable.blue_report_selector))
                mTvName.setSelected(true)
                mTvName.setTextColor(getResources().getColor(R.color.colorWhite))
            } else {
                mTvName.setBackground(getResources().getDrawable(R.drawable.blue_report_right_selector))
                mTvName.setSelected(false)
                mTvName.setTextColor(getResources().getColor(R.color.color275Blue))
            }
            mTvName.setText(tabTitles[index])
        }

        // Tab styling is done by hand in these callbacks because the tabs use custom views.
        mTablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val mTvName = tab.customView!!.tab_item_layout_tv_name
                if (tab.position == 0) mTvName.setBackground(getResources().getDrawable(R.drawable.blue_report_selector))
                else mTvName.setBackground(getResources().getDrawable(R.drawable.blue_report_right_selector))
                mTvName.setSelected(true)
                mTvName.setTextColor(getResources().getColor(R.color.colorWhite))
                // Switching tabs moves the pager, closes any open popup, recolours the filter icon
                // from the new tab's flag, and lets the new page check its date range.
                mVerpager.setCurrentItem(tab.position)
                updateScreenIcon(false)
                refreshCurrentFragment()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val mTextName = tab.customView!!.findViewById<TextView>(R.id.tab_item_layout_tv_name)
                if (tab.position == 0) mTextName.setBackground(getResources().getDrawable(R.drawable.blue_report_selector))
                else mTextName.setBackground(getResources().getDrawable(R.drawable.blue_report_right_selector))
                mTextName.setSelected(false)
                mTextName.setTextColor(getResources().getColor(R.color.color275Blue))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Positions index the current tab's draft list, because that same list is set on the
        // adapter when the popup opens. Clicks edit only draft labels; no child request changes
        // until confirm.
        screenAdapter.setOnItemClickListener(object : ScreenAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val item =
                    if (mTablayout.selectedTabPosition == 0) payScreenItems[position] else goodsScreenItems[position]
                val selection = item as ScreenLabModel
                if (mTablayout.selectedTabPosition == 0) {
                    // Payment rules: a regular label deselects "all" and toggles itself, so
                    // several modes can be chosen together. Clicking "all" clears every regular
                    // label and toggles "all".
                    if (selection.isFirstAll != 1) {
                        for (candidate in payScreenItems) {
                            if ((candidate is ScreenLabModel) && candidate.isFirstAll == 1) {
                                candidate.isSelected = false
                                break
                            }
                        }
                        selection.isSelected = if (selection.isSelected) false else true
                    } else {
                        for (candidate in payScreenItems) {
                            if (candidate is ScreenLabModel) {
                                if (candidate.isFirstAll != 1) candidate.isSelected =
                                    false else candidate.isSelected = !candidate.isSelected
                            }
                        }
                    }
                    screenAdapter.notifyDataSetChanged()
                } else {
                    if (selection.isFirstAll == 1) {
                        // Position 1 is the shelf "all", and any other "all" is the category one,
                        // so the mode picks which section applyGoodsRange resets.
                        if (position == 1) applyGoodsRange(secondTitlePosition, 1)
                        else applyGoodsRange(secondTitlePosition, 2)
                    } else {
                        // Shelf options act as a single choice. The loop over indices 0 to 3
                        // clears the shelf "all" and every selected single-line label, the clicked
                        // one included, so the toggle below always leaves it selected. Example:
                        // with "1" selected, clicking "3" leaves only "3" selected, and clicking
                        // "3" again keeps it.
                        if (position < secondTitlePosition) {
                            for (index in goodsScreenItems.indices.take(secondTitlePosition)) {
                                if (goodsScreenItems[index] is ScreenLabModel) {
                                    val label = goodsScreenItems[index] as ScreenLabModel
                                    if (label.isFirstAll == 1) label.isSelected = false
                                    else if (label.isSingeline != 0 && label.isSelected) label.isSelected =
                                        false
                                }
                            }
                        } else {
                            // Categories are multi-select. The scan from the end reaches the
                            // category "all" before the shelf one, deselects it and stops.
                            for (index in goodsScreenItems.size - 1 downTo 1) {
                                if (goodsScreenItems[index] is ScreenLabModel) {
                                    val label = goodsScreenItems[index] as ScreenLabModel
                                    if (label.isFirstAll == 1) {
                                        label.isSelected = false
                                        break
                                    }
                                }
                            }
                        }
                        selection.isSelected = if (selection.isSelected) false else true
                    }
                    screenAdapter.notifyDataSetChanged()
                }
            }
        })

        // The type argument picks the title and the starting tab. Selecting tab 1 runs the tab
        // listener registered above, which moves the pager.
        if (getArguments() != null) {
            val type = getArguments()!!["type"]
            if (type == WaterAnalysisActivity.getType()) {
                tvTitle.setText("流水报表")
            } else if (type == GoodsSaleAnalysisActivity.getType()) {
                tvTitle.setText("商品销售")
                mTablayout.getTabAt(1)?.select()
            }
        }
    }

    private fun initGoodsScreenItems() {
        // Iteration 4 is secondTitlePosition, so the category title lands at index 4, where the
        // click handling and applyGoodsRange expect it.
        for (i in 0..5) {
            if (i == 0) {
                val title = ScreenTitelModel()
                title.titleName = "选择货架"
                goodsScreenItems.add(title)
            } else if (i == 1) {
                val all = ScreenLabModel()
                all.isFirstAll = 1
                all.isSelected = true
                all.screenName = "全部"
                all.screenId = "-1"
                all.isSingeline = 1
                // shelvesType 1 marks shelf labels; the search, reload and send code tell shelf
                // labels from category labels by this value.
                all.shelvesType = 1
                goodsScreenItems.add(all)
            } else if (i == 2) {
                val upper = ScreenLabModel()
                upper.isSelected = false
                upper.screenName = "已上架"
                upper.screenId = "1"
                upper.isSingeline = 1
                upper.shelvesType = 1
                goodsScreenItems.add(upper)
            } else if (i == 3) {
                val lower = ScreenLabModel()
                lower.isSelected = false
                lower.screenName = "未上架"
                lower.screenId = "3"
                lower.isSingeline = 1
                lower.shelvesType = 1
                goodsScreenItems.add(lower)
            } else if (i == secondTitlePosition) {
                val title = ScreenTitelModel()
                title.titleName = "选择类目"
                goodsScreenItems.add(title)
            } else if (i == secondTitlePosition + 1) {
                val all = ScreenLabModel()
                all.screenId = "-1"
                all.screenName = "全部"
                all.isSelected = true
                all.isFirstAll = 1
                goodsScreenItems.add(all)
            }
        }

        // The category list loads asynchronously and is appended after the fixed six entries;
        // until it returns, the category section holds only its "all" label.
        HttpRequestManager.getInstance().postRequestWithTag(
            ApiUrls.firstCategoryListUrl,
            null,
            GoodsTypeResponse::class.java,
            object : ResponseCallback<List<GoodsTypeResponse>>() {
                override fun onSuccess(data: List<GoodsTypeResponse>?, message: String?) {
                    // Responses that arrive after the host has gone are dropped, together with
                    // their error toasts.
                    if (isActivityAlive()) {
                        if (!CommonTools.isListEmpty(data)) {
                            for (item in data!!) {
                                // Category labels set only id and name, so shelvesType and
                                // isFirstAll keep the model's defaults. The search and sales code
                                // counts a label as a category code only when both are 0.
                                val label = ScreenLabModel()
                                label.screenId = item.categoryCode
                                label.screenName = item.categoryName
                                goodsScreenItems.add(label)
                            }
                        }
                    }
                }

                override fun onFailure(data: List<GoodsTypeResponse>?, message: String?, code: Int) {
                    if (isActivityAlive()) {
                        CommonTools.showToast(message)
                    }
                }
            }.setListMode(true), networkTag
        )
    }

    private fun initPayScreenItems() {
        // Fixed payment grid. The "all" label's id is never sent, because confirm skips "all"
        // labels.
        val method = ScreenTitelModel()
        method.titleName = "支付方式"
        payScreenItems.add(method)

        val all = ScreenLabModel()
        all.isFirstAll = 1
        all.isSelected = true
        all.screenName = "全部"
        all.screenId = "0"
        payScreenItems.add(all)

        val cash = ScreenLabModel()
        cash.screenId = "1"
        cash.screenName = "现金"
        cash.isSelected = false
        payScreenItems.add(cash)

        val bank = ScreenLabModel()
        bank.screenId = "19"
        bank.screenName = "银行卡"
        bank.isSelected = false
        payScreenItems.add(bank)

        val unionPay = ScreenLabModel()
        unionPay.screenId = "2"
        unionPay.screenName = "银联"
        unionPay.isSelected = false
        payScreenItems.add(unionPay)

        val wechat = ScreenLabModel()
        wechat.screenId = "6"
        wechat.screenName = "微信"
        wechat.isSelected = false
        payScreenItems.add(wechat)

        val alipay = ScreenLabModel()
        alipay.screenId = "7"
        alipay.screenName = "支付宝"
        alipay.isSelected = false
        payScreenItems.add(alipay)

        val alipayTransfer = ScreenLabModel()
        alipayTransfer.screenId = "3"
        alipayTransfer.screenName = "支付宝转账"
        alipayTransfer.isSelected = false
        payScreenItems.add(alipayTransfer)

        val wechatTransfer = ScreenLabModel()
        wechatTransfer.screenId = "5"
        wechatTransfer.screenName = "微信转账"
        wechatTransfer.isSelected = false
        payScreenItems.add(wechatTransfer)

        val meituan = ScreenLabModel()
        meituan.screenId = "10"
        meituan.screenName = "美团外卖"
        meituan.isSelected = false
        payScreenItems.add(meituan)

        val eleme = ScreenLabModel()
        eleme.screenId = "11"
        eleme.screenName = "饿了么外卖"
        eleme.isSelected = false
        payScreenItems.add(eleme)
    }

    /**
     * togglePopup false syncs the filter icon and closes the popup. true opens the popup, or
     * closes it if it is already open.
     */
    private fun updateScreenIcon(togglePopup: Boolean) {
        // The icon and its text show the committed flag of the tab on screen, not the draft state
        // in the popup.
        if (mTablayout.selectedTabPosition == 0) {
            mIvScreen.setSelected(reportFilterOn)
            if (reportFilterOn) mTvScreen
                .setTextColor(getResources().getColor(R.color.color275Blue))
            else mTvScreen
                .setTextColor(getResources().getColor(R.color.colorSix7Gray))
        } else {
            mIvScreen.setSelected(goodsFilterOn)
            if (goodsFilterOn) mTvScreen
                .setTextColor(getResources().getColor(R.color.color275Blue))
            else mTvScreen
                .setTextColor(getResources().getColor(R.color.colorSix7Gray))
        }
        if (!togglePopup) {
            if (filterPopup != null && filterPopup!!.isShowing()) {
                filterPopup!!.dismiss()
            }
        } else {
            // Opening with the flag on restores the last confirmed choice; with it off, the grid
            // starts from "all".
            if (mTablayout.selectedTabPosition == 0) showScreenPopup(
                reportFilterOn
            )
            else showScreenPopup(goodsFilterOn)
        }
    }

    private fun showScreenPopup(withSelection: Boolean) {
        // A second tap closes an open popup. The icon is turned off only when neither tab has a
        // confirmed filter; otherwise it keeps its state.
        if (filterPopup != null && filterPopup!!.isShowing()) {
            if (!reportFilterOn && !goodsFilterOn) {
                mIvScreen.setSelected(false)
                mTvScreen
                    .setTextColor(getResources().getColor(R.color.colorSix7Gray))
            }
            filterPopup!!.dismiss()
            return
        }
        // A new window every time, reusing filterView; the icon is highlighted while the popup is
        // open.
        filterPopup = FilterPopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        filterPopup!!.setBackgroundDrawable(BitmapDrawable())
        filterPopup!!.showAsDropDown(mLLParent)
        mIvScreen.setSelected(true)
        mTvScreen
            .setTextColor(getResources().getColor(R.color.color275Blue))
        // Without a confirmed filter, the draft is reset so that only the "all" labels are
        // selected before the list is shown.
        if (withSelection) reloadSelectionState()
        else if (mTablayout.selectedTabPosition == 0) {
            if (!CommonTools.isListEmpty(payScreenItems)) {
                for (candidate in payScreenItems) if (candidate is ScreenLabModel) candidate.isSelected =
                    candidate.isFirstAll == 1
                screenAdapter.setItems(payScreenItems)
            }
        } else {
            if (!CommonTools.isListEmpty(goodsScreenItems)) {
                for (candidate in goodsScreenItems) if (candidate is ScreenLabModel) candidate.isSelected =
                    candidate.isFirstAll == 1
                screenAdapter.setItems(goodsScreenItems)
            }
        }
    }

    private fun reloadSelectionState() {
        // Serialize before the clearing loop below. After confirm the committed list holds the
        // same objects as the draft, so clearing first would also erase the saved choice.
        var savedJson =
            if (mTablayout.selectedTabPosition == 0) GsonUtil.getInstance()
                .toJson(selectReportList) else GsonUtil.getInstance().toJson(selectCommodityList)
        val source: MutableList<Any> = if (mTablayout.selectedTabPosition == 0) payScreenItems else goodsScreenItems
        for (candidate in source) {
            if (candidate is ScreenLabModel) {
                candidate.isSelected = false
            }
        }
        if (!TextUtils.isEmpty(savedJson)) {
            val list =
                GsonUtil.getInstance().fromJson<Any>(
                    savedJson, object : TypeToken<List<ScreenLabModel>>() {}.getType()
                ) as List<ScreenLabModel>
            // The committed list now holds detached copies, so later draft clicks no longer change
            // it.
            if (mTablayout.selectedTabPosition == 0) {
                selectReportList.clear()
                selectReportList.addAll(list)
            } else {
                selectCommodityList.clear()
                selectCommodityList.addAll(list)
            }
        }
        val filterLabels: MutableList<ScreenLabModel> =
            if (mTablayout.selectedTabPosition == 0) selectReportList else selectCommodityList
        for (filterLabel in filterLabels) {
            for (candidate in source) {
                if (candidate is ScreenLabModel) {
                    // Shelf labels match only shelf filter labels by id. Both "all" labels use id
                    // "-1", so without the shelvesType test the category "all" entry would select
                    // the shelf "all" at index 1 instead of the one at index 5.
                    if (candidate.shelvesType == 1) {
                        if (filterLabel.shelvesType == 1 && candidate.screenId == filterLabel.screenId) {
                            candidate.isSelected = filterLabel.isSelected
                            candidate.shelvesType = filterLabel.shelvesType
                            break
                        }
                    } else {
                        if (candidate.screenId == filterLabel.screenId) {
                            candidate.isSelected = filterLabel.isSelected
                            break
                        }
                    }
                }
            }
        }
        // Setting the tab's list again makes the adapter redraw the restored state.
        screenAdapter.setItems(if (mTablayout.selectedTabPosition == 0) payScreenItems else goodsScreenItems)
    }

    // Mode 1 covers the shelf section (up to startIndex), mode 2 the category section (from startIndex):
    // other items in it are cleared and its "all" item is updated
    private fun applyGoodsRange(startIndex: Int, mode: Int) {
        for (index in goodsScreenItems.indices) {
            if (mode == 1) {
                // Mode 1 with startIndex 4 visits indices 0 to 4; mode 2 skips indices 0 to 3.
                if (index > startIndex) return
            } else if (mode == 2) {
                if (index < startIndex) continue
            }
            if (goodsScreenItems[index] is ScreenLabModel) {
                val label = goodsScreenItems[index] as ScreenLabModel
                if (label.isFirstAll != 1) label.isSelected =
                    false else {
                    // A single-line "all" label (the shelf one) is cleared and then toggled, so it
                    // always ends selected. Other "all" labels simply toggle. Example: clicking
                    // the shelf "all" clears both shelf options and leaves "all" selected.
                    if (label.isSingeline != 0) label.isSelected = false
                    label.isSelected = !label.isSelected
                }
            }
        }
    }

    /**
     * Called from confirm and from onEvent. It works only on the child at the pager's current
     * position and expects the selected tab to be that same page.
     */
    fun applySelectionToFragments() {
        val position: Int = mVerpager.currentItem
        val fragment = fragments[position]
        if (mTablayout.selectedTabPosition == 0) {
            val reportFragment = fragment as WaterReportFragment
            // The range is applied only to the page it was chosen for. A SOURCE_HOME_DATE event
            // while the sales page is shown changes nothing there, but the stored times stay for a
            // later call. Paging restarts at start 0 whenever a range is applied.
            if (startTime != null && endTime != null) {
                if (timeType == TimeselectorActivity.SOURCE_HOME_DATE) {
                    reportFragment.selectedStartTime = startTime
                    reportFragment.selectedEndTime = endTime
                    reportFragment.listRequest.start = (0)
                }
            }
            // The same pay-mode ids go to both the sum and the list request. Each request gets a
            // new list, so earlier modes are dropped, and paging restarts at 0.
            if (reportFilterOn) {
                if (!CommonTools.isListEmpty(selectReportList)) {
                    reportFragment.sumRequest.payModes = ArrayList()
                    reportFragment.listRequest.payModes = (ArrayList())
                    reportFragment.listRequest.start = (0)
                    for (label in selectReportList) {
                        if (label != null) {
                            reportFragment.sumRequest.payModes.add(label.screenId)
                            reportFragment.listRequest.payModes.add(label.screenId)
                        }
                    }
                }
            } else {
                // With the filter off, the pay modes are emptied on both requests.
                reportFragment.sumRequest.payModes = ArrayList()
                reportFragment.listRequest.payModes = (ArrayList())
            }
            // The reload call runs on every pass, even when neither the range nor the filter
            // changed.
            reportFragment.reloadWithSelectedRange()
        } else {
            if (mTablayout.selectedTabPosition == 1) {
                val saleFragment = fragment as SaleFragment
                if ((startTime != null) && (endTime != null)) {
                    if (timeType == TimeselectorActivity.SOURCE_CHART_DATE) {
                        saleFragment.customStartTime = startTime
                        saleFragment.customEndTime = endTime
                        saleFragment.listRequest.start = (0)
                    }
                }
                if (goodsFilterOn) {
                    // A shelf label sets skuStatus on both requests, and category labels other
                    // than "all" add codes. The category "all" adds nothing, so choosing it sends
                    // an empty code list.
                    if (!CommonTools.isListEmpty(selectCommodityList)) {
                        saleFragment.sumRequest.categoryCodes = ArrayList()
                        saleFragment.listRequest.categoryCodes = (ArrayList())
                        saleFragment.listRequest.start = (0)
                        for (label in selectCommodityList) {
                            if (label != null) {
                                if (label.shelvesType == 1) {
                                    saleFragment.sumRequest.skuStatus = label.screenId
                                    saleFragment.listRequest.skuStatus = label.screenId
                                } else if (label.shelvesType == 0 && label.isFirstAll == 0) {
                                    saleFragment.sumRequest.categoryCodes.add(label.screenId)
                                    saleFragment.listRequest.categoryCodes.add(label.screenId)
                                }
                            }
                        }
                    }
                } else {
                    // With the filter off, skuStatus takes "-1", the same id as the shelf "all"
                    // label, and both category lists are emptied.
                    saleFragment.sumRequest.skuStatus = "-1"
                    saleFragment.listRequest.skuStatus = "-1"
                    saleFragment.sumRequest.categoryCodes = ArrayList()
                    saleFragment.listRequest.categoryCodes = (ArrayList())
                }
                saleFragment.applyDateRange()
            }
        }
    }

    /**
     * Backs the reset button: the draft returns to "all" only, and the committed list is swapped
     * for a JSON copy of itself. The copy keeps the confirmed choice but no longer shares objects
     * with the draft.
     */
    private fun loadSavedSelection() {
        var savedJson = ""
        // Serialized before the reset loop below, because a just-confirmed list shares label
        // objects with the draft and would otherwise capture the reset state. An empty committed
        // list is left as it is.
        if (mTablayout.selectedTabPosition == 0) {
            if (!CommonTools.isListEmpty(selectReportList)) savedJson =
                GsonUtil.getInstance().toJson(selectReportList)
        } else {
            if (!CommonTools.isListEmpty(selectCommodityList)) savedJson =
                GsonUtil.getInstance().toJson(selectCommodityList)
        }
        for (candidate in (if (mTablayout.selectedTabPosition == 0) payScreenItems else goodsScreenItems)) {
            if (candidate is ScreenLabModel) candidate.isSelected =
                candidate.isFirstAll == 1
        }
        screenAdapter.notifyDataSetChanged()
        if (!TextUtils.isEmpty(savedJson)) {
            val list =
                GsonUtil.getInstance().fromJson<Any>(
                    savedJson, object : TypeToken<List<ScreenLabModel>>() {}.getType()
                ) as List<ScreenLabModel>
            if (mTablayout.selectedTabPosition == 0) {
                selectReportList.clear()
                selectReportList.addAll(list)
            } else {
                selectCommodityList.clear()
                selectCommodityList.addAll(list)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both paths that make the fragment visible again let the current page check its date
        // range.
        if (!isHidden()) refreshCurrentFragment()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refreshCurrentFragment()
    }

    fun refreshCurrentFragment() {
        // The Kotlin synthetic lookup yields null while the fragment has no view, so the refresh
        // is skipped then.
        if (mVerpager == null) return
        val fragment: Fragment = fragments[mVerpager.currentItem]
        // Only a child that is attached is asked. Any page that is not a WaterReportFragment is
        // cast to SaleFragment, since the list holds only these two types.
        if (fragment is WaterReportFragment) {
            if (fragment.isAdded()) fragment.clampDateRange()
        } else {
            if ((fragment as SaleFragment).isAdded()) fragment.checkDateRange()
        }
    }

    /**
     * Delivered on the main thread, which touches the views and child requests. The event's source
     * and range are stored, then applied to the current page. Example: a SOURCE_CHART_DATE event
     * while the sales page is shown sets its custom start and end and restarts paging at 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(waterReportEvent: DateRangeEvent) {
        timeType = waterReportEvent.timeType as Int
        startTime = waterReportEvent.startTime as Long
        endTime = waterReportEvent.endTime as Long
        applySelectionToFragments()
    }
}
