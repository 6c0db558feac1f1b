/*
 * Runs a two-page sales report screen: a tab bar drives a pager whose page 0 is
 * WaterReportFragment and page 1 is SaleFragment, and the same full-screen filter popup shows
 * either payment methods (tab 0) or shelf status plus categories (tab 1). Grid taps flip
 * isSelected on the shared model objects held in payItems or shelfItems. Confirm copies the
 * selected models into selectedPayModels or selectedGoodsModels and sets that tab's active flag.
 * applyFilters then writes those choices, plus any date range delivered through handleMapData,
 * into the current fragment's request objects and asks it to reload. The search button passes the
 * same state to ReportSearchActivity in a Bundle, and almost every method branches on the selected
 * tab position.
 */
package com.ixvoro.fstorenew.view.report;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.api.ApiUrls;
import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.api.ResponseCallback;
import com.ixvoro.fstorenew.bean.ScreenLabModel;
import com.ixvoro.fstorenew.bean.ScreenTitelModel;
import com.ixvoro.fstorenew.bean.response.GoodsTypeResponse;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.FilterPopupWindow;
import com.ixvoro.fstorenew.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State is shared between both tabs; the selected tab position (0 pay-flow report, 1 goods sales)
 * decides which item list, saved selection and active flag each method reads or writes.
 */
@Deprecated
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tapping this container calls updateScreenButton(true), which opens or closes the filter
     * popup.
     */
    @BindView(R.id.report_fragment_ll_screen_parent)
    LinearLayout mLlScreenParent;//筛选
    /**
     * Selected state shows that the current tab has an active filter or that the popup is open;
     * the text colour changes with it.
     */
    @BindView(R.id.report_fragment_iv_screen)
    ImageView mIvScreen;
    @BindView(R.id.report_fragment_tv_screen)
    TextView mTvScreen;
    @BindView(R.id.report_fragment_tablayout)
    TabLayout mTablayout;
    /**
     * Anchor view below which the filter popup is dropped in showScreenPopup.
     */
    @BindView(R.id.reprot_actvity_ll_parent)
    LinearLayout mLLParent;
    /**
     * Swiping is turned off in initViews, so pages change only through the tab bar and the pager
     * position always equals the selected tab.
     */
    @BindView(R.id.report_fragment_verpager)
    NoScrollViewPager mVerpager;
    @BindView(R.id.report_fragment_ll_search_parent)
    LinearLayout mLlSearchParent;
    @BindView(R.id.activity_report_iv_back)
    ImageView mIvBack;
    /**
     * Indexed by pager position; applyFilters and refreshFragment cast the entry at the current
     * item to the matching fragment type.
     */
    private List<Fragment> fragments;

    /**
     * Index i labels tab i and pager page i.
     */
    private String[] tabTitles = new String[]{"流水报表", "商品销售"};

    /**
     * Inflated once in initViews and reused as the content of every FilterPopupWindow that
     * showScreenPopup creates.
     */
    private View screenPopupView;
    private TextView resetView;
    private TextView confrimView;
    private RecyclerView screenRecyclerView;
    /**
     * Layout: 0 shelf title, 1 shelf "all" (screenId "-1"), 2 on-shelf ("1"), 3 off-shelf ("3"), 4
     * category title, 5 category "all" ("-1"); server categories are appended after index 5 once
     * the request returns.
     */
    private List<Object> shelfItems;
    /**
     * One adapter serves both tabs; setItems swaps between payItems and shelfItems.
     */
    private ScreenAdapter screenAdapter;
    /**
     * Title rows span maxVisibleCount - 1 = 3 cells, which is the grid's full width. The click
     * handler also uses 4 as the index where the category section begins.
     */
    private final int maxVisibleCount = 4;
    private FilterPopupWindow screenPopup;
    private View screenContentView;

    /**
     * Layout: 0 title, 1 "all" (screenId "0"), 2 to 9 eight payment modes whose screenId is the
     * code sent in payModes.
     */
    private List<Object> payItems;
    //是否选择了筛选项
    private boolean payFilterActive;
    /**
     * Filled at confirm with the selected payItems models, excluding "all", so an empty list means
     * no payment filter.
     */
    private List<ScreenLabModel> selectedPayModels = new ArrayList<>();

    /**
     * Filled at confirm with every selected shelfItems model, including the "all" entries, in list
     * order: the shelf entry comes first, then the category entries.
     */
    private List<ScreenLabModel> selectedGoodsModels = new ArrayList<>();

    /**
     * Set at confirm; false only when the first two saved goods models are both "all" entries.
     */
    private boolean goodsFilterActive;
    //选择从什么时间回来
    public Long startTime;
    public Long endTime;
    //从哪儿返回的，
    //1：流水报表，2：销售报表
    public int reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must run before initViews, because initViews uses the bound views.
        setContentView(R.layout.activity_report);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity is torn down, so its window does not outlive
        // the activity's window.
        if (screenPopup != null && screenPopup.isShowing()) {
            screenPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds both filter lists, sets up the popup grid, the pager and the tabs, and installs every
     * listener, including the grid's selection logic.
     */
    private void initViews() {
        // Both lists are created before the init methods fill them; the category request started
        // in initShelfItems appends to this same shelfItems instance later.
        shelfItems = new ArrayList<>();
        payItems = new ArrayList<>();
        initShelfItems();
        initPayItems();
        // Inflated with no parent because the view becomes the popup's content rather than part of
        // the activity layout.
        screenPopupView = LayoutInflater.from(this).inflate(R.layout.screen_item, null);
        screenContentView = screenPopupView.findViewById(R.id.screen_item_view);
        resetView = screenPopupView.findViewById(R.id.screen_item_tv_reset);
        confrimView = screenPopupView.findViewById(R.id.screen_item_tv_confrim);
        screenRecyclerView = screenPopupView.findViewById(R.id.screen_item_recylcerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        screenRecyclerView.setLayoutManager(gridLayoutManager);
        screenAdapter = new ScreenAdapter(this);
        screenRecyclerView.setAdapter(screenAdapter);
        // Starts on the goods list; showScreenPopup and restoreSelection replace it with the
        // current tab's list every time the popup opens.
        screenAdapter.setItems(shelfItems);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a title row gets 4 - 1 = 3 of the 3 columns and fills a whole row,
                // while each label takes 1 cell, so labels sit three per row.
                return screenAdapter.getItemViewType(position) == screenAdapter.viewTypeTitle
                        ? maxVisibleCount - 1 : 1;
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        // The same lookup is also handed to the adapter, so grid and adapter agree on span sizes.
        screenAdapter.setSpanSizeLookup(spanSizeLookup);

        fragments = new ArrayList<>();
        fragments.add(new WaterReportFragment());
        fragments.add(new SaleFragment());
        ReportPagerAdapter reportPagerAdapter =
                new ReportPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        mVerpager.setAdapter(reportPagerAdapter);
        // With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
        mVerpager.setOffscreenPageLimit(1);
        //设置不能滑动
        mVerpager.setNoScroll(true);
        // Creates one tab per adapter page; the loop below then replaces each tab's default view
        // with a custom layout.
        mTablayout.setupWithViewPager(mVerpager);
        mLlScreenParent.setOnClickListener(this);
        mLlSearchParent.setOnClickListener(this);
        confrimView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        screenContentView.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        // Tab 0 starts selected with white text and tab 1 starts unselected with blue text; the
        // left and right tabs use different background selectors so the pair looks like one joined
        // control.
        for (int i = 0; i < reportPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            // getTabAt is non-null here because i is below the adapter's page count and
            // setupWithViewPager has created exactly that many tabs.
            tab.setCustomView(R.layout.tab_item_layout);
            TextView tv = tab.getCustomView().findViewById(R.id.tab_item_layout_tv_name);
            if (i == 0) {
                tv.setBackground(getResources().getDrawable(R.drawable.blue_report_selector));

                tv.setSelected(true);
                tv.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                tv.setBackground(getResources().getDrawable(R.drawable.blue_report_right_selector));
                tv.setSelected(false);
                tv.setTextColor(getResources().getColor(R.color.color275Blue));

            }
            tv.setText(tabTitles[i]);
        }
        mTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the tab's side-specific background and switches it to its selected look
                // before moving the pager to the same page.
                TextView tv = tab.getCustomView().findViewById(R.id.tab_item_layout_tv_name);
                if (tab.getPosition() == 0) {
                    tv.setBackground(getResources().getDrawable(R.drawable.blue_report_selector));
                } else {
                    tv.setBackground(getResources().getDrawable(R.drawable.blue_report_right_selector));
                }
                tv.setSelected(true);
                tv.setTextColor(getResources().getColor(R.color.colorWhite));
                mVerpager.setCurrentItem(tab.getPosition());
                // Passing false repaints the filter button using the newly selected tab's flag and
                // closes any open popup, so a popup built for one tab is never shown over the
                // other.
                updateScreenButton(false);
                // Lets the page just shown run its own date-range check, the same step onResume
                // performs.
                refreshFragment();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected tabs go back to blue text while keeping their side-specific
                // background.
                TextView tv = tab.getCustomView().findViewById(R.id.tab_item_layout_tv_name);
                if (tab.getPosition() == 0) {
                    tv.setBackground(getResources().getDrawable(R.drawable.blue_report_selector));
                } else {
                    tv.setBackground(getResources().getDrawable(R.drawable.blue_report_right_selector));
                }
                tv.setSelected(false);
                tv.setTextColor(getResources().getColor(R.color.color275Blue));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        screenAdapter.setOnItemClickListener(new ScreenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the current tab's list, which is the list last passed to
                // the adapter by showScreenPopup or restoreSelection.
                ScreenLabModel item = (ScreenLabModel) ((mTablayout.getSelectedTabPosition() ==
                        0 ? payItems.get(position) : shelfItems.get(position)));
                //点击的是流水报表
                if (mTablayout.getSelectedTabPosition() == 0) {
                    // Tapping pay "all" flips it and clears every other mode. Example: cash and
                    // WeChat are selected; tapping "all" turns both off and turns "all" on.
                    if (item.isFirstAll == 1) {
                        for (Object o : payItems) {
                            if (o instanceof ScreenLabModel) {
                                if (((ScreenLabModel) o).isFirstAll == 1) {
                                    ((ScreenLabModel) o).isSelected = !((ScreenLabModel) o)
                                            .isSelected;
                                } else {
                                    ((ScreenLabModel) o).isSelected = false;
                                }
                            }
                        }
                    } else {
                        // Tapping a specific mode first clears "all" (the loop stops at the first
                        // isFirstAll entry), then flips the tapped mode, so several modes can be
                        // chosen at once.
                        for (Object o : payItems) {
                            if (o instanceof ScreenLabModel) {
                                if (((ScreenLabModel) o).isFirstAll == 1) {
                                    ((ScreenLabModel) o).isSelected = false;
                                    break;
                                }
                            }
                        }
                        item.isSelected = !item.isSelected;
                    }
                    screenAdapter.notifyDataSetChanged();
                } else {
                    //点击的是商品销售
                    //如果点击了全部，那么就选中了全部，其他就都不选中
                    if (item.isFirstAll == 1) {
                        // Position 1 is the shelf "all": updateShelfSelection(4, 1) touches
                        // indices 0 to 4. Any other "all" is the category one at index 5: (4, 2)
                        // touches index 4 onward, so the other section keeps its choices.
                        if (position == 1) {
                            updateShelfSelection(4, 1);
                        } else {
                            updateShelfSelection(4, 2);
                        }

                    } else if (position < 4) {
                        //从左到右
                        for (int i = 0; i < shelfItems.size(); i++) {
                            // Index 4 is the category title, where the shelf section ends.
                            if (i < maxVisibleCount) {
                                if (shelfItems.get(i) instanceof ScreenLabModel) {
                                    ScreenLabModel labModel = (ScreenLabModel) shelfItems.get(i);
                                    if (labModel.isFirstAll == 1) {
                                        labModel.isSelected = false;
                                    } else {
                                        // Only shelf entries set isSingeline, so this check limits
                                        // the clearing to them.
                                        if (labModel.isSingeline != 0) {
                                            if (labModel.isSelected) {
                                                labModel.isSelected = false;
                                            }
                                        }
                                    }
                                }

                            } else {
                                break;
                            }

                        }
                        item.isSelected = !item.isSelected;

                    } else {
                        //从右到左
                        for (int i = shelfItems.size() - 1; i > 0; i--) {
                            if (shelfItems.get(i) instanceof ScreenLabModel) {
                                ScreenLabModel lastLabModel = (ScreenLabModel) shelfItems.get(i);
                                if (lastLabModel.isFirstAll == 1) {
                                    lastLabModel.isSelected = false;
                                    break;
                                }
                            }
                        }
                        item.isSelected = !item.isSelected;

                    }
                    screenAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Adds the six fixed shelf and category entries synchronously, then requests the first-level
     * categories and appends them when the reply arrives.
     */
    private void initShelfItems() {
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                //选择货架头部
                ScreenTitelModel titelModel = new ScreenTitelModel();
                titelModel.titleName = "选择货架";
                shelfItems.add(titelModel);
            } else if (i == 1) {
                //全部
                ScreenLabModel labModel = new ScreenLabModel();
                labModel.isFirstAll = 1;
                labModel.isSelected = true;
                labModel.screenName = "全部";
                // applyFilters sends this id as skuStatus when the shelf "all" is confirmed.
                labModel.screenId = "-1";
                labModel.isSingeline = 1;
                // shelvesType 1 marks shelf-status entries. applyFilters and the search button
                // send these as skuStatus, while entries with shelvesType 0 are sent as category
                // codes.
                labModel.shelvesType = 1;
                shelfItems.add(labModel);
            } else if (i == 2) {
                //已上架  false 表示未被选中，true 表示被选中
                ScreenLabModel onShelf = new ScreenLabModel();
                onShelf.isSelected = false;
                onShelf.screenName = "已上架";
                onShelf.screenId = "1";
                onShelf.isSingeline = 1;
                onShelf.shelvesType = 1;
                shelfItems.add(onShelf);
            } else if (i == 3) {
                //未上架
                ScreenLabModel offShelf = new ScreenLabModel();
                offShelf.isSelected = false;
                offShelf.screenName = "未上架";
                offShelf.screenId = "3";
                offShelf.isSingeline = 1;
                offShelf.shelvesType = 1;
                shelfItems.add(offShelf);
            } else if (i == 4) {
                //选择类目
                ScreenTitelModel titelModel = new ScreenTitelModel();
                titelModel.titleName = "选择类目";
                shelfItems.add(titelModel);
            } else if (i == 5) {
                //全部
                ScreenLabModel labModel = new ScreenLabModel();
                // Shares screenId "-1" with the shelf "all" but sets no shelvesType;
                // restoreSelection relies on that difference to tell the two apart.
                labModel.screenId = "-1";
                labModel.screenName = "全部";
                labModel.isSelected = true;
                labModel.isFirstAll = 1;
                shelfItems.add(labModel);
            }
        }

        // Sends no request body; the call is tagged with className.
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.firstCategoryListUrl, null,
                GoodsTypeResponse.class, new ResponseCallback<List<GoodsTypeResponse>>() {
                    @Override
                    public void onSuccess(List<GoodsTypeResponse> data, String message) {
                        // The reply can arrive after the activity is no longer active; in that
                        // case the callback returns without touching the list or showing a toast.
                        if (!isActive()) {
                            return;
                        }
                        // A null or empty result leaves only the six fixed entries.
                        if (!CommonTools.isListEmpty(data)) {
                            for (GoodsTypeResponse item : data) {
                                ScreenLabModel labModel = new ScreenLabModel();
                                // categoryCode becomes screenId, which is the value later sent in
                                // categoryCodes.
                                labModel.screenId = item.categoryCode;
                                labModel.screenName = item.categoryName;
                                shelfItems.add(labModel);
                            }
                        }
                    }

                    @Override
                    public void onFailure(List<GoodsTypeResponse> data, String message, int code) {
                        if (!isActive()) {
                            return;
                        }
                        CommonTools.showToast(message);
                    }
                }.setListMode(true), className);
    }

    /**
     * Builds ten fixed entries: a title, "all", then eight payment modes. Their list order does
     * not follow their screenId order, so code must match modes by screenId, not by position.
     */
    private void initPayItems() {
        for (int i = 0; i < 10; i++) {
            switch (i) {
                case 0:
                    //支付方式
                    ScreenTitelModel titelModel = new ScreenTitelModel();
                    titelModel.titleName = "支付方式";
                    payItems.add(titelModel);
                    break;
                case 1:
                    //全部
                    ScreenLabModel labModel = new ScreenLabModel();
                    labModel.isFirstAll = 1;
                    labModel.isSelected = true;
                    labModel.screenName = "全部";
                    // Never sent to the server, because confirm leaves isFirstAll models out of
                    // selectedPayModels.
                    labModel.screenId = "0";
                    payItems.add(labModel);
                    break;
                case 2:
                    //"1"：现金
                    ScreenLabModel xianjin = new ScreenLabModel();
                    xianjin.screenId = "1";
                    xianjin.screenName = "现金";
                    xianjin.isSelected = false;
                    payItems.add(xianjin);
                    break;
                case 3:
                    //"2"：银行卡
                    ScreenLabModel card = new ScreenLabModel();
                    card.screenId = "2";
                    card.screenName = "银行卡";
                    card.isSelected = false;
                    payItems.add(card);
                    break;
                case 4:
                    //"6"：微信
                    ScreenLabModel weixin = new ScreenLabModel();
                    weixin.screenId = "6";
                    weixin.screenName = "微信";
                    weixin.isSelected = false;
                    payItems.add(weixin);
                    break;
                case 5:
                    // "7"：支付宝
                    ScreenLabModel zhifub = new ScreenLabModel();
                    zhifub.screenId = "7";
                    zhifub.screenName = "支付宝";
                    zhifub.isSelected = false;
                    payItems.add(zhifub);
                    break;
                case 6:
                    //"3"：支付宝转账
                    ScreenLabModel zhifubTran = new ScreenLabModel();
                    zhifubTran.screenId = "3";
                    zhifubTran.screenName = "支付宝转账";
                    zhifubTran.isSelected = false;
                    payItems.add(zhifubTran);
                    break;
                case 7:
                    //"5" : "微信转账",
                    ScreenLabModel weixinTran = new ScreenLabModel();
                    weixinTran.screenId = "5";
                    weixinTran.screenName = "微信转账";
                    weixinTran.isSelected = false;
                    payItems.add(weixinTran);
                    break;
                case 8:
                    //"10" : "美团外卖"
                    ScreenLabModel meituan = new ScreenLabModel();
                    meituan.screenId = "10";
                    meituan.screenName = "美团外卖";
                    meituan.isSelected = false;
                    payItems.add(meituan);
                    break;
                case 9:
                    //"11" : "饿了么外卖"
                    ScreenLabModel elem = new ScreenLabModel();
                    elem.screenId = "11";
                    elem.screenName = "饿了么外卖";
                    elem.isSelected = false;
                    payItems.add(elem);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes the screen through ActivityManager.finishLast instead of calling super, the same path
     * the back icon uses.
     */
    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishLast();
    }

    @Override
    public void handleMapData(HashMap<String, Object> map) {
        // Reads "type" only when both "start" and "end" are present; the cast unboxes it, so
        // "type" must then hold an Integer. Stores the range and reapplies filters to the current
        // page.
        if (map != null && map.containsKey("start") && map.containsKey("end")) {
            reportType = (int) map.get("type");
            startTime = (Long) map.get("start");
            endTime = (Long) map.get("end");
            applyFilters();
        }
    }

    /**
     * Repaints the filter button from the current tab's active flag. With false it also closes an
     * open popup; with true it toggles the popup, using that flag to decide whether to restore the
     * saved selection.
     */
    private void updateScreenButton(boolean togglePopup) {
        if (mTablayout.getSelectedTabPosition() == 0) {
            mIvScreen.setSelected(payFilterActive);
            if (payFilterActive) {
                mTvScreen.setTextColor(getResources().getColor(R.color.color275Blue));
            } else {
                mTvScreen.setTextColor(getResources().getColor(R.color.colorSix7Gray));
            }
        } else {
            mIvScreen.setSelected(goodsFilterActive);
            if (goodsFilterActive) {
                mTvScreen.setTextColor(getResources().getColor(R.color.color275Blue));
            } else {
                mTvScreen.setTextColor(getResources().getColor(R.color.colorSix7Gray));
            }
        }

        if (!togglePopup) {
            if (screenPopup != null && screenPopup.isShowing()) {
                screenPopup.dismiss();
            }
        } else {
            if (mTablayout.getSelectedTabPosition() == 0) {
                showScreenPopup(payFilterActive);
            } else {
                showScreenPopup(goodsFilterActive);
            }
        }
    }

    /**
     * Toggles the popup. Closing resets the button to grey only when neither tab has an active
     * filter. Opening creates a new FilterPopupWindow around the shared view and drops it below
     * mLLParent.
     */
    private void showScreenPopup(boolean useSavedSelection) {
        if (screenPopup != null && screenPopup.isShowing()) {

            if (!payFilterActive && !goodsFilterActive) {
                mIvScreen.setSelected(false);
                mTvScreen.setTextColor(getResources().getColor(R.color.colorSix7Gray));
            }
            screenPopup.dismiss();
        } else {
            screenPopup = new FilterPopupWindow(screenPopupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            screenPopup.setBackgroundDrawable(new BitmapDrawable());
            screenPopup.showAsDropDown(mLLParent);
            mIvScreen.setSelected(true);
            mTvScreen.setTextColor(getResources().getColor(R.color.color275Blue));
            // With an active filter, the last confirmed choices are restored. Otherwise the list
            // is reset so only the "all" entries are selected, which discards taps that were never
            // confirmed.
            if (useSavedSelection) {
                restoreSelection();
            } else if (mTablayout.getSelectedTabPosition() == 0) {
                if (!CommonTools.isListEmpty(payItems)) {
                    for (Object object : payItems) {
                        if (object instanceof ScreenLabModel) {
                            if (((ScreenLabModel) object).isFirstAll != 1) {
                                ((ScreenLabModel) object).isSelected = false;
                            } else {
                                ((ScreenLabModel) object).isSelected = true;
                            }
                        }
                    }
                    screenAdapter.setItems(payItems);
                }
            } else {
                if (!CommonTools.isListEmpty(shelfItems)) {
                    for (Object object : shelfItems) {
                        if (object instanceof ScreenLabModel) {
                            if (((ScreenLabModel) object).isFirstAll != 1) {
                                ((ScreenLabModel) object).isSelected = false;
                            } else {
                                ((ScreenLabModel) object).isSelected = true;
                            }
                        }
                    }
                    screenAdapter.setItems(shelfItems);
                }
            }

        }
    }

    /**
     * Round-trips the saved list through Gson, so the saved list then holds separate copies
     * instead of the live list's objects. It then clears every live label and copies isSelected
     * from each saved model onto the live model with the same screenId.
     */
    private void restoreSelection() {
        String cacheJson = "";
        if (mTablayout.getSelectedTabPosition() == 0) {
            cacheJson = GsonHelper.getGson().toJson(selectedPayModels);
        } else {
            cacheJson = GsonHelper.getGson().toJson(selectedGoodsModels);
        }
        // Every label is cleared first, so only saved choices end up selected.
        for (Object object : mTablayout.getSelectedTabPosition() == 0 ? payItems : shelfItems) {
            if (object instanceof ScreenLabModel) {
                ((ScreenLabModel) object).isSelected = false;
            }
        }
        if (!TextUtils.isEmpty(cacheJson)) {
            List<ScreenLabModel> cachedModels = GsonHelper.getGson().fromJson(cacheJson,
                    new com.google.gson.reflect.TypeToken<List<ScreenLabModel>>() {
                    }.getType());
            if (mTablayout.getSelectedTabPosition() == 0) {
                selectedPayModels.clear();
                selectedPayModels.addAll(cachedModels);
            } else {
                selectedGoodsModels.clear();
                selectedGoodsModels.addAll(cachedModels);
            }
        }

        for (ScreenLabModel item : (mTablayout.getSelectedTabPosition() == 0 ? selectedPayModels :
                selectedGoodsModels)) {
            for (Object object :
                    (mTablayout.getSelectedTabPosition() == 0 ? payItems : shelfItems)) {
                if (object instanceof ScreenLabModel) {
                    // Both "all" entries have screenId "-1". A saved category "all" skips indices
                    // 1 to 3 here and matches index 5, while a saved shelf "all" (shelvesType 1)
                    // matches index 1; without this check the category "all" would select the
                    // shelf "all".
                    if (((ScreenLabModel) object).shelvesType == 1) {
                        if (item.shelvesType != 1) {
                            continue;
                        }
                        if ((((ScreenLabModel) object).screenId.equals(item.screenId))) {
                            ((ScreenLabModel) object).isSelected = item.isSelected;
                            ((ScreenLabModel) object).shelvesType = item.shelvesType;
                            break;
                        }
                    } else {
                        if ((((ScreenLabModel) object).screenId.equals(item.screenId))) {
                            ((ScreenLabModel) object).isSelected = item.isSelected;
                            break;
                        }
                    }
                }
            }
        }
        screenAdapter.setItems(mTablayout.getSelectedTabPosition() == 0 ? payItems : shelfItems);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the popup's backdrop view closes the popup without saving.
            case R.id.screen_item_view:
                updateScreenButton(false);
                break;
            case R.id.screen_item_tv_reset:
                resetFilters();
                break;
            case R.id.screen_item_tv_confrim:
                // Confirm rebuilds the current tab's saved list from the live selections.
                if (mTablayout.getSelectedTabPosition() == 0) {
                    selectedPayModels.clear();
                } else {
                    selectedGoodsModels.clear();
                }
                List<Object> items = mTablayout.getSelectedTabPosition() == 0 ? payItems :
                        shelfItems;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof ScreenLabModel) {
                        ScreenLabModel model = ((ScreenLabModel) items.get(i));
                        if (mTablayout.getSelectedTabPosition() == 0) {
                            if (model.isSelected) {
                                // Pay "all" is left out, so selecting only "all" leaves the list
                                // empty and the pay filter inactive.
                                if (model.isFirstAll != 1) {
                                    selectedPayModels.add(model);
                                }
                            }
                        } else {
                            if (model.isSelected) {
                                selectedGoodsModels.add(model);
                            }
                        }
                    }
                }
                if (mTablayout.getSelectedTabPosition() == 0) {
                    if (!CommonTools.isListEmpty(selectedPayModels)) {
                        payFilterActive = true;
                    } else {
                        payFilterActive = false;
                    }
                } else {
                    // When only one goods entry is selected, the category "all" found by the
                    // backward scan is selected and appended. Example: only on-shelf is chosen and
                    // no category is chosen, so the list becomes [on-shelf, category all].
                    if (selectedGoodsModels.size() == 1) {
                        for (int i = items.size() - 1; i > 0; i--) {
                            if (items.get(i) instanceof ScreenLabModel) {
                                ScreenLabModel lastLabModel = (ScreenLabModel) items.get(i);
                                if (lastLabModel.isFirstAll == 1) {
                                    lastLabModel.isSelected = true;
                                    selectedGoodsModels.add(lastLabModel);
                                    break;
                                }
                            }
                        }
                    }
                    // Reads the first two saved entries. Example: [shelf all, category all] makes
                    // the filter inactive; [on-shelf, category all] makes it active.
                    if ((selectedGoodsModels.get(0).isFirstAll == 1) && (
                            (selectedGoodsModels.get(1).isFirstAll == 1))) {
                        goodsFilterActive = false;
                    } else {
                        goodsFilterActive = true;
                    }


                }
                // Filters are applied before the popup closes, and updateScreenButton then
                // repaints the button from the new flag.
                applyFilters();
                updateScreenButton(false);
                break;
            case R.id.activity_report_iv_back:
                //返回
                ActivityManager.getInstance().finishLast();
                break;
            case R.id.report_fragment_ll_screen_parent:
                // Opens the popup, or closes it if it is already showing.
                updateScreenButton(true);

                break;
            case R.id.report_fragment_ll_search_parent:
                //先确保栏目是哪个的
                boolean isFromPayReport = (mVerpager.getCurrentItem() == 0
                        || mVerpager.getCurrentItem() != 1);
                //bundle：跟进参数区分是搜索哪个页面的，销售报表要求传过来的参数较多
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromReport", isFromPayReport);
                // The range keys are left out until handleMapData has delivered a range.
                if (startTime != null)
                    bundle.putLong("start", startTime);
                if (endTime != null)
                    bundle.putLong("end", endTime);
                String status = "";
                List<String> category = new ArrayList<>();
                // Goods choices are forwarded only while the goods filter is active. The shelf
                // entry becomes "skuStatus", and categories other than "all" are sent as a JSON
                // array string under "categoryCodes".
                if (goodsFilterActive) {
                    if (!CommonTools.isListEmpty(selectedGoodsModels)) {
                        for (ScreenLabModel model : selectedGoodsModels) {
                            if (model != null) {
                                if (model.shelvesType == 1) {
                                    //1：已上架，3：未上架，-1：不区分
                                    status = model.screenId;
                                } else if (model.shelvesType == 0) {
                                    //isFirstAll：是否表示全部，1 表示全部
                                    if (model.isFirstAll == 0) {
                                        category.add(model.screenId);
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(status)) {
                            bundle.putString("skuStatus", status);
                        }
                        if (!CommonTools.isListEmpty(category))
                            bundle.putString("categoryCodes", GsonHelper.getGson().toJson(category));
                    }
                }
                ActivityManager.getInstance().jumpToActivity(ReportSearchActivity.class,
                        true, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * With type 1, indices 0 through position are processed; with type 2, indices from position to
     * the end. In that range every non-"all" label is cleared. An "all" that has isSingeline is
     * forced off and then flipped, so the shelf "all" always ends selected, while the category
     * "all" simply flips.
     */
    private void updateShelfSelection(int position, int type) {
        for (int i = 0; i < shelfItems.size(); i++) {
            if (type == 1) {
                if (i > position) {
                    break;
                }
            } else if (type == 2) {
                if (i < position) {
                    continue;
                }
            }
            if (shelfItems.get(i) instanceof ScreenLabModel) {
                ScreenLabModel labModel = (ScreenLabModel) shelfItems.get(i);
                if (labModel.isFirstAll != 1) {
                    //不管选中不选中，都全部设置为不选中
                    labModel.isSelected = false;
                } else {
                    if (labModel.isSingeline != 0) {
                        labModel.isSelected = false;
                    }
                    labModel.isSelected = !labModel.isSelected;
                }
            }
        }
    }

    /**
     * The fragment comes from the pager's current item and is cast by tab position; the two match
     * because the tabs were set up with the pager. The method writes the date range and the filter
     * choices into the fragment's requests, then triggers its reload.
     */
    public void applyFilters() {
        Fragment fragment = fragments.get(mVerpager.getCurrentItem());

        /**
         * fragment也要根据选中的是的时间去跟新自动的数据
         */
        if (mTablayout.getSelectedTabPosition() == 0) {
            WaterReportFragment waterReportFragment = (WaterReportFragment) fragment;
            if (waterReportFragment != null) {
                // The range applies only when reportType names this page; resetting
                // listRequest.start to 0 makes the list start over under the new range.
                if (startTime != null && endTime != null && reportType == 1) {//1:流水报表，2：商品报表
                    waterReportFragment.selectedStartTime = startTime;
                    waterReportFragment.selectedEndTime = endTime;
                    waterReportFragment.listRequest.start = 0;
                }
                // When the filter is active, payModes are rebuilt from the saved models and the
                // list restarts at 0. When it is inactive, both requests get empty payModes lists.
                if (payFilterActive) {
                    if (!CommonTools.isListEmpty(selectedPayModels)) {
                        waterReportFragment.sumRequest.payModes = new ArrayList<>();
                        waterReportFragment.listRequest.payModes = new ArrayList<>();
                        waterReportFragment.listRequest.start = 0;
                        for (ScreenLabModel model : selectedPayModels) {
                            if (model != null) {
                                waterReportFragment.sumRequest.payModes.add(model.screenId);
                                waterReportFragment.listRequest.payModes.add(model.screenId);
                            }
                        }
                    }
                } else {
                    waterReportFragment.sumRequest.payModes = new ArrayList<>();
                    waterReportFragment.listRequest.payModes = new ArrayList<>();
                }
                // Called after both requests are updated, so the reload uses the new range and
                // payment modes.
                waterReportFragment.reloadWithSelectedRange();
            }
        } else if (mTablayout.getSelectedTabPosition() == 1) {
            SaleFragment saleFragment = (SaleFragment) fragment;
            if (saleFragment != null) {
                // Same rule as the pay page, keyed to reportType 2.
                if (startTime != null && endTime != null && reportType == 2) {//1:流水报表，2：商品报表
                    saleFragment.customStartTime = startTime;
                    saleFragment.customEndTime = endTime;
                    saleFragment.listRequest.start = 0;
                }
                if (goodsFilterActive) {
                    if (!CommonTools.isListEmpty(selectedGoodsModels)) {
                        saleFragment.sumRequest.categoryCodes = new ArrayList<>();
                        saleFragment.listRequest.categoryCodes = new ArrayList<>();
                        saleFragment.listRequest.start = 0;
                        for (ScreenLabModel model : selectedGoodsModels) {
                            if (model != null) {
                                // The saved shelf entry sets skuStatus on both requests; category
                                // entries other than "all" are added to categoryCodes.
                                if (model.shelvesType == 1) {
                                    //1：已上架，3：未上架，-1：不区分
                                    saleFragment.sumRequest.skuStatus = model.screenId;
                                    saleFragment.listRequest.skuStatus = model.screenId;
                                } else if (model.shelvesType == 0) {
                                    //isFirstAll：是否表示全部，1 表示全部
                                    if (model.isFirstAll == 0) {
                                        saleFragment.sumRequest.categoryCodes.add(model.screenId);
                                        saleFragment.listRequest.categoryCodes.add(model.screenId);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no goods filter, skuStatus goes back to "-1" and both category lists
                    // are emptied.
                    saleFragment.sumRequest.skuStatus = "-1";
                    saleFragment.listRequest.skuStatus = "-1";
                    saleFragment.sumRequest.categoryCodes = new ArrayList<>();
                    saleFragment.listRequest.categoryCodes = new ArrayList<>();
                }
                saleFragment.applyDateRange();
            }
        }
    }

    /**
     * Returns the live labels to an "all"-only selection and redraws the grid. It does not change
     * the active flags or apply anything, so the confirmed filter stays in force until confirm is
     * pressed; a non-empty saved list is replaced with Gson copies of itself.
     */
    private void resetFilters() {
        String cacheJson = "";
        if (mTablayout.getSelectedTabPosition() == 0) {
            if (!CommonTools.isListEmpty(selectedPayModels)) {
                cacheJson = GsonHelper.getGson().toJson(selectedPayModels);
            }
        } else {
            if (!CommonTools.isListEmpty(selectedGoodsModels)) {
                cacheJson = GsonHelper.getGson().toJson(selectedGoodsModels);
            }
        }
        for (Object object : (mTablayout.getSelectedTabPosition() == 0 ? payItems : shelfItems)) {
            if (object instanceof ScreenLabModel) {
                if (((ScreenLabModel) object).isFirstAll != 1) {
                    ((ScreenLabModel) object).isSelected = false;
                } else {
                    ((ScreenLabModel) object).isSelected = true;
                }
            }

        }
        screenAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(cacheJson)) {
            List<ScreenLabModel> cachedModels = GsonHelper.getGson().fromJson(cacheJson,
                    new com.google.gson.reflect.TypeToken<List<ScreenLabModel>>() {
                    }.getType());
            if (mTablayout.getSelectedTabPosition() == 0) {
                selectedPayModels.clear();
                selectedPayModels.addAll(cachedModels);
            } else {
                selectedGoodsModels.clear();
                selectedGoodsModels.addAll(cachedModels);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen: records an analytics event, then has the current
        // page re-check its date range.
        super.onResume();
        //统计报表加载完成事件
        Analytics.trackEvent("销售报表加载完成");
        //当前Fragment也应该走一遍逻辑。
        refreshFragment();
    }

    /**
     * Returns while the pager is not bound. Runs the fragment's date range check only when its isAdded()
     * returns true.
     */
    public void refreshFragment() {
        if (mVerpager == null) {
            return;
        }
        // A page that is not WaterReportFragment is cast to SaleFragment, the only other page the
        // pager holds.
        Fragment fragment = fragments.get(mVerpager.getCurrentItem());
        if (fragment instanceof WaterReportFragment) {
            WaterReportFragment waterReportFragment = (WaterReportFragment) fragment;
            if (waterReportFragment.isAdded()) {
                waterReportFragment.clampDateRange();
            }
        } else {
            SaleFragment saleFragment = (SaleFragment) fragment;
            if (saleFragment.isAdded()) {
                saleFragment.checkDateRange();
            }
        }
    }
}
