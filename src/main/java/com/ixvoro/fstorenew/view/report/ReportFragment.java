/*
 * Hosts two report pages behind a tab bar and one shared filter popup: the first tab filters by
 * payment method, the second by shelf status and product category. Each tab has its own option
 * list, its own list of confirmed selections and its own active flag, while one grid adapter shows
 * whichever option list the current tab needs. Taps inside the popup change isSelected on the
 * option models in place. Confirming copies the selected models into the tab's confirmed list,
 * recomputes its flag and writes the conditions into the matching child fragment's request objects
 * before that fragment reloads. The search button passes the time range and confirmed category
 * conditions to a search screen through a Bundle, and tab switches and onResume ask the visible
 * child page to re-check its date range.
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
import android.widget.PopupWindow;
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
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.NetworkFragment;
import com.ixvoro.fstorenew.widget.NoScrollViewPager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表(废弃)
 * 放置了流水、销售两个Tab以及其搜索，筛选功能
 */
@Deprecated
public class ReportFragment extends NetworkFragment implements View.OnClickListener {

    /**
     * The views below are injected by ButterKnife.bind in onCreateView, so they stay null before
     * that call; refreshCurrentFragment tests mVerpager for null before using the pager.
     */
    @BindView(R.id.report_fragment_tablayout)
    TabLayout mTablayout;
    @BindView(R.id.report_fragment_verpager)
    NoScrollViewPager mVerpager;
    /**
     * Together with mIvScreen this forms the filter indicator: blue text and a selected icon while
     * the popup is open or the current tab's filter is active, gray text and an unselected icon
     * otherwise.
     */
    @BindView(R.id.report_fragment_tv_screen)
    TextView mTvScreen;
    @BindView(R.id.report_fragment_iv_screen)
    ImageView mIvScreen;
    /**
     * Tapping this area opens or closes the popup through refreshScreenState(true).
     */
    @BindView(R.id.report_fragment_ll_screen_parent)
    LinearLayout mLlScreenParent;
    @BindView(R.id.report_fragment_ll_search_parent)
    LinearLayout mLlSearchParent;
    /**
     * Anchor view; the popup is shown as a drop-down below it.
     */
    @BindView(R.id.reprot_fragment_ll_parent)
    LinearLayout mLLParent;
    /**
     * Titles are indexed the same way as fragments and the pager pages, so tab position 0 is the
     * flow report and 1 is the sales report throughout the branches below.
     */
    private String[] tabTitles = new String[]{"流水报表", "商品销售"};
    /**
     * Holds WaterReportFragment at index 0 and SaleFragment at index 1; applyFilter and
     * refreshCurrentFragment cast by this order.
     */
    private List<Fragment> fragments;
    /**
     * A new PopupWindow is created on each opening, but every one wraps the same screenView.
     */
    private PopupWindow screenPopup;
    /**
     * One adapter serves both tabs; toggleScreenPopup and syncScreenSelection switch its item list
     * so that a click position indexes the current tab's option list.
     */
    private ScreenAdapter screenAdapter;
    private RecyclerView screenRecyclerView;
    /**
     * Layout built by loadCategoryScreen: 0 shelf title, 1 shelf 全部, 2 已上架, 3 未上架, 4 category
     * title, 5 category 全部, then server categories from index 6. The click handling uses index 4
     * as the border between the shelf row and the category section.
     */
    private List<Object> screenItems;
    /**
     * Layout built by initPayModes: 0 title, 1 全部 with id "0", then eight payment methods.
     */
    private List<Object> payModeItems;//支付方式集合
    /**
     * Filled only on confirm and never holds 全部; after resetScreenSelection or syncScreenSelection
     * it holds Gson copies instead of the option objects themselves.
     */
    private List<ScreenLabModel> selectedPayModes = new ArrayList<>();//已选择的支付方式
    /**
     * Unlike selectedPayModes this includes 全部 entries; because it is built in option-list order,
     * index 0 is the shelf choice and index 1 is the first choice from the category section.
     */
    private List<ScreenLabModel> selectedCategories = new ArrayList<>();//已选择的分类
    /**
     * Both flags change only when the confirm button runs; they drive the indicator, applyFilter
     * and the search Bundle.
     */
    private boolean payModeFilterActive;//支付方式筛选是否已生效
    private boolean categoryFilterActive;//分类筛选是否已生效
    private View screenView;
    private View screenMask;
    private TextView confirmButton;
    private TextView resetButton;


    public int reportType;//报表搜索时的时间同步标识(1:流水,2:销售)

    /**
     * Boxed so that null means no range: the search button puts them into the Bundle only when
     * non-null, and applyFilter copies them into a page only when both are set and reportType
     * matches that page.
     */
    public Long startTime, endTime;//报表搜索时的时间同步


    /**
     * Only inflates and binds; initViews runs later from onActivityCreated because it needs the
     * bound views and getActivity().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    /**
     * Order matters: the two option lists are created before loadCategoryScreen and initPayModes
     * fill them, the popup views are inflated once and reused by every PopupWindow, and listeners
     * are attached only after every view they touch exists.
     */
    private void initViews() {
        screenItems = new ArrayList<>();
        payModeItems = new ArrayList<>();


        // Adds the six fixed category entries at once; server categories are appended later by the
        // request callback.
        loadCategoryScreen();//加载分类筛选集合

        //初始化支付方式筛选条件
        initPayModes();

        // Inflated with no parent because the view becomes the content of a PopupWindow rather
        // than part of this layout.
        screenView = LayoutInflater.from(getActivity()).inflate(R.layout.screen_item, null);
        screenMask = screenView.findViewById(R.id.screen_item_view);
        resetButton = screenView.findViewById(R.id.screen_item_tv_reset);
        confirmButton = screenView.findViewById(R.id.screen_item_tv_confrim);
        screenRecyclerView = screenView.findViewById(R.id.screen_item_recylcerview);

        //筛选框布局管理器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Three columns with a span lookup: titles take all 3 spans so each section header gets
        // its own row, and options wrap three to a row, e.g. 全部, 现金 and 银行卡 share the first row
        // under 支付方式.
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        //布局管理器
        screenRecyclerView.setLayoutManager(gridLayoutManager);
        //适配器
        screenAdapter = new ScreenAdapter(getActivity());
        screenRecyclerView.setAdapter(screenAdapter);

        //刚进入界面时默认展示分类筛选条件
        screenAdapter.setItems(screenItems);

        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int viewType = screenAdapter.getItemViewType(i);
                //标题占满一行
                return viewType == screenAdapter.viewTypeTitle ? 3 : 1;
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        // The same lookup is also handed to the adapter.
        screenAdapter.setSpanSizeLookup(spanSizeLookup);

        //适配器数据集合
        fragments = new ArrayList<>();
        // Added in the same order as tabTitles so tab position, page index and list index agree.
        fragments.add(new WaterReportFragment());
        fragments.add(new SaleFragment());


        final ReportPagerAdapter adapter = new ReportPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        mVerpager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both child fragments attached once created.
        mVerpager.setOffscreenPageLimit(1);
        mVerpager.setNoScroll(true);

        // Creates the tabs from the adapter's titles; the loop below then replaces each tab's view
        // with the custom layout, and getTabAt(i) returns a tab for every i below getCount because
        // both come from the same adapter.
        mTablayout.setupWithViewPager(mVerpager);

        mLlScreenParent.setOnClickListener(this);
        mLlSearchParent.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        screenMask.setOnClickListener(this);

        // Each position keeps a fixed background (left shape for 0, right shape for 1); only the
        // selected state and text color change, starting with tab 0 shown as selected.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            tab.setCustomView(R.layout.tab_item_layout);
            View tabView = tab.getCustomView();
            TextView mTv = tabView.findViewById(R.id.tab_item_layout_tv_name);
            //默认第一个标题被选中
            if (i == 0) {
                mTv.setBackground(getResources().getDrawable(R.drawable.blue_report_selector));
                mTv.setSelected(true);
                mTv.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                mTv.setBackground(getResources().getDrawable(R.drawable.blue_report_right_selector));
                mTv.setSelected(false);
                mTv.setTextColor(getResources().getColor(R.color.color275Blue));
            }
            mTv.setText(tabTitles[i]);
        }
        mTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView mTv = tabView.findViewById(R.id.tab_item_layout_tv_name);
                if (tab.getPosition() == 0) {
                    mTv.setBackground(getResources().getDrawable(R.drawable.blue_report_selector));
                } else {
                    mTv.setBackground(getResources().getDrawable(R.drawable.blue_report_right_selector));
                }
                mTv.setSelected(true);
                mTv.setTextColor(getResources().getColor(R.color.colorWhite));
                // On a tab switch the page changes first, then the indicator is recomputed from
                // the new tab's flag and any open popup is closed, then the new page re-checks its
                // date range.
                mVerpager.setCurrentItem(tab.getPosition());


                //tab切换变化筛选状态
                refreshScreenState(false);
                //切换刷新
                refreshCurrentFragment();


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                View tabView = tab.getCustomView();
                TextView mTv = tabView.findViewById(R.id.tab_item_layout_tv_name);
                if (tab.getPosition() == 0) {
                    mTv.setBackground(getResources().getDrawable(R.drawable.blue_report_selector));
                } else {
                    mTv.setBackground(getResources().getDrawable(R.drawable.blue_report_right_selector));
                }
                mTv.setSelected(false);
                mTv.setTextColor(getResources().getColor(R.color.color275Blue));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //按钮点击回调
        screenAdapter.setOnItemClickListener(new ScreenAdapter.OnItemClickListener() {
            // The position indexes the list the adapter currently shows, which toggleScreenPopup
            // set to the current tab's option list when the popup opened.
            @Override
            public void onItemClick(int position) {

                ScreenLabModel screenLabModel = null;

                if (mTablayout.getSelectedTabPosition() == 0) {
                    screenLabModel = (ScreenLabModel) payModeItems.get(position);
                } else {
                    screenLabModel = (ScreenLabModel) screenItems.get(position);
                }

                if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
                    // Tapping 全部 toggles it and clears every other method, e.g. with 现金 and 微信
                    // selected and 全部 off, one tap leaves only 全部 selected and a second tap leaves
                    // nothing selected.
                    if (screenLabModel.isFirstAll == 1) {//全部
                        for (Object obj : payModeItems) {
                            if (obj instanceof ScreenLabModel) {
                                ScreenLabModel model = (ScreenLabModel) obj;
                                if (model.isFirstAll == 1) {
                                    model.isSelected = !model.isSelected;
                                } else {
                                    model.isSelected = false;//其他项依据全选效果更改
                                }
                            }
                        }
                    } else {//其他
                        // Tapping a specific method first clears 全部 (the loop stops at the single
                        // 全部 entry) and then toggles the tapped one, so several methods can be
                        // combined.
                        for (Object obj : payModeItems) {
                            if (obj instanceof ScreenLabModel) {
                                ScreenLabModel model = (ScreenLabModel) obj;
                                if (model.isFirstAll == 1) {//全部项更改状态
                                    model.isSelected = false;
                                    break;
                                }
                            }
                        }
                        screenLabModel.isSelected = !screenLabModel.isSelected;
                    }
                    screenAdapter.notifyDataSetChanged();

                } else {//分类
                    if (screenLabModel.isFirstAll == 1) {//全部
                        // Position 1 is the shelf 全部; any other 全部 is the category 全部 at index 5.
                        // Start 4 with direction 1 covers indices 0 to 4 (the shelf row), and with
                        // direction 2 covers index 4 onward (the category section).
                        if (position == 1) {//货架的【全部】项
                            resetCategorySelection(4, 1);
                        } else {
                            resetCategorySelection(4, 2);
                        }
                    } else {

                        //点击单行和多行的逻辑（从上往下）
                        if (position >= 4) {//多行条目

                            // Scanning from the end stops at the first 全部 found; server categories
                            // are created without setting isFirstAll, so this reaches the category
                            // 全部 at index 5 and leaves the shelf 全部 alone.
                            for (int i = screenItems.size() - 1; i > 0; i--) {
                                if (screenItems.get(i) instanceof ScreenLabModel) {
                                    ScreenLabModel item = (ScreenLabModel) screenItems.get(i);
                                    if (item.isFirstAll == 1) {//全部项更改状态
                                        item.isSelected = false;
                                        break;
                                    }
                                }
                            }

                        } else {//单行条目
                            // Only indices 0 to 3 (the shelf row) are visited. The tapped shelf
                            // item is itself single-line, so it is cleared here and the toggle
                            // below always leaves it selected, which makes the row behave as a
                            // radio group: tapping 已上架 twice keeps it selected, while tapping 未上架
                            // clears 已上架 and selects 未上架.
                            for (int i = 0; i < screenItems.size(); i++) {
                                if (i >= 4) {
                                    break;
                                }
                                if (screenItems.get(i) instanceof ScreenLabModel) {
                                    ScreenLabModel item = (ScreenLabModel) screenItems.get(i);
                                    if (item.isFirstAll == 1) {//全部项更改状态
                                        item.isSelected = false;
                                    } else {
                                        if (item.isSingeline != 0) {//要求单选的更改状态

                                            if (item.isSelected) {
                                                item.isSelected = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // For category items this toggle allows multiple selection and
                        // deselection; for shelf items it follows the clearing above.
                        screenLabModel.isSelected = !screenLabModel.isSelected;

                    }
                    // Both branches only change isSelected in place and repaint; nothing is
                    // applied until the confirm button.
                    screenAdapter.notifyDataSetChanged();
                }
            }
        });


    }

    /**
     * 加载分类检索条件
     */
    private void loadCategoryScreen() {
        // The shelf entries carry shelvesType 1 and isSingeline 1, which the click handling,
        // syncScreenSelection and applyFilter use to tell shelf choices from category choices.
        // Both 全部 entries use screenId "-1", so screenId alone cannot tell them apart.
        for (int i = 0; i < 6; i++) {

            if (i == 0) {
                ScreenTitelModel screenTitelModel = new ScreenTitelModel();
                screenTitelModel.titleName = "选择货架";
                screenItems.add(screenTitelModel);
            } else if (i == 1) {
                ScreenLabModel screenLabModel = new ScreenLabModel();
                screenLabModel.isFirstAll = 1;
                screenLabModel.isSelected = true;
                screenLabModel.screenName = "全部";
                screenLabModel.screenId = "-1";
                screenLabModel.isSingeline = 1;
                screenLabModel.shelvesType = 1;
                screenItems.add(screenLabModel);
            } else if (i == 2) {
                ScreenLabModel screenLabModel = new ScreenLabModel();
                screenLabModel.isSelected = false;
                screenLabModel.screenName = "已上架";
                screenLabModel.screenId = "1";
                screenLabModel.isSingeline = 1;
                screenLabModel.shelvesType = 1;
                screenItems.add(screenLabModel);
            } else if (i == 3) {
                ScreenLabModel screenLabModel = new ScreenLabModel();
                screenLabModel.isSelected = false;
                screenLabModel.screenName = "未上架";
                screenLabModel.screenId = "3";
                screenLabModel.isSingeline = 1;
                screenLabModel.shelvesType = 1;
                screenItems.add(screenLabModel);
            } else if (i == 4) {
                ScreenTitelModel screenTitelModel = new ScreenTitelModel();
                screenTitelModel.titleName = "选择类目";
                screenItems.add(screenTitelModel);
            } else if (i == 5) {

                //手动添加类目集合中的第一个全选按钮
                ScreenLabModel screenLabModel = new ScreenLabModel();
                screenLabModel.screenId = "-1";
                screenLabModel.screenName = "全部";
                screenLabModel.isSelected = true;
                screenLabModel.isFirstAll = 1;
                screenItems.add(screenLabModel);
            }
        }


        //添加网络上的分类数据

        HttpRequestManager httpRequestManager = HttpRequestManager.getInstance();
        // The null body requests the full first-level category list; setListMode(true) with
        // GoodsTypeResponse.class makes the callback receive a list, and networkTag comes from
        // NetworkFragment.
        httpRequestManager.postRequest(ApiUrls.firstCategoryListUrl, null
                , GoodsTypeResponse.class, new ResponseCallback<List<GoodsTypeResponse>>() {
                    @Override
                    public void onSuccess(List<GoodsTypeResponse> data, String errMsg) {
                        // The reply can arrive after the screen has gone, so it returns before
                        // touching screenItems.
                        if (!isActivityAlive()) {
                            return;
                        }
                        if (CommonTools.isListEmpty(data)) {
                            return;
                        }
                        // Each category's code becomes its screenId, the value later sent as a
                        // category code. No adapter refresh is issued here; the entries show up
                        // when the popup next sets its items.
                        for (GoodsTypeResponse goodsTypeResponse : data) {
                            ScreenLabModel screenLabModel = new ScreenLabModel();
                            screenLabModel.screenId = goodsTypeResponse.categoryCode;
                            screenLabModel.screenName = goodsTypeResponse.categoryName;
                            screenItems.add(screenLabModel);
                        }
                    }

                    @Override
                    public void onFailure(List<GoodsTypeResponse> data, String errMsg, int errCode) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        CommonTools.showToast(errMsg);
                    }
                }.setListMode(true), networkTag);
    }

    /**
     * 还原选项选择,选中条目支持反选
     *
     * @param start       分界位置
     * @param orientation 方向(1代表分界位置及之前的条目,2代表分界位置及之后的条目)
     */
    private void resetCategorySelection(int start, int orientation) {

        // Direction 1 visits indices 0 to start inclusive and direction 2 visits start to the end;
        // any other direction visits the whole list. Within the range every non-全部 option is
        // cleared.
        for (int i = 0; i < screenItems.size(); i++) {
            if (orientation == 1) {
                if (i > start) {
                    break;
                }
            } else if (orientation == 2) {
                if (i < start) {
                    continue;
                }
            }

            if (screenItems.get(i) instanceof ScreenLabModel) {
                ScreenLabModel item = (ScreenLabModel) screenItems.get(i);
                // A 全部 with isSingeline non-zero (the shelf 全部) is forced false and then toggled,
                // so it always ends selected; a 全部 with isSingeline 0 is just toggled, so tapping
                // it while selected turns it off.
                if (item.isFirstAll == 1) {//全部项更改状态

                    if (item.isSingeline != 0) {
                        item.isSelected = false;
                    }
                    item.isSelected = !item.isSelected;
                } else {
                    item.isSelected = false;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.report_fragment_ll_screen_parent://筛选
                refreshScreenState(true);
                break;
            case R.id.report_fragment_ll_search_parent://搜索
                // True for every page except index 1, the sales page.
                boolean isFromReport = (mVerpager.getCurrentItem() == 0) || (mVerpager.getCurrentItem() != 1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromReport", isFromReport);
                if (startTime != null) {
                    bundle.putLong("start", startTime);
                }
                if (endTime != null) {
                    bundle.putLong("end", endTime);
                }

                //搜索时的默认参数
                String skuStatus = "";
                List<String> categoryCodes = new ArrayList<>();
                // Category conditions are added only when the confirmed category filter is active.
                // The shelf choice becomes skuStatus and every confirmed category other than 全部
                // becomes a code, e.g. 已上架 plus categories A and B give skuStatus "1" and the JSON
                // array ["A","B"]. Payment-method selections are not passed.
                if (categoryFilterActive && !CommonTools.isListEmpty(selectedCategories)) {
                    for (ScreenLabModel item : selectedCategories) {
                        if (item != null) {
                            if (item.shelvesType == 1) {//全部，上架，未上架
                                skuStatus = item.screenId;
                            } else if (item.shelvesType == 0) {
                                if (item.isFirstAll == 0) {
                                    categoryCodes.add(item.screenId);
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(skuStatus)) {
                        bundle.putString("skuStatus", skuStatus);
                    }
                    if (!CommonTools.isListEmpty(categoryCodes)) {
                        bundle.putString("categoryCodes", GsonHelper.getGson().toJson(categoryCodes));
                    }
                }

                ActivityManager.getInstance().jumpToActivity(ReportSearchActivity.class, true, bundle);
                break;
            case R.id.screen_item_tv_confrim://筛选确定

                //比对选中的数据、及非选中数据
                if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
                    // The confirmed list for the current tab is rebuilt from scratch out of the
                    // isSelected flags, in option-list order.
                    selectedPayModes.clear();
                } else {//分类
                    selectedCategories.clear();
                }
                List<Object> itemsList = null;
                if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
                    itemsList = payModeItems;
                } else {//分类
                    itemsList = screenItems;
                }
                for (int i = 0; i < itemsList.size(); i++) {
                    if (itemsList.get(i) instanceof ScreenLabModel) {
                        ScreenLabModel model = (ScreenLabModel) itemsList.get(i);
                        if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
                            // 全部 is left out, so an empty payment list means no payment condition
                            // and the flag goes false.
                            if (model.isSelected && model.isFirstAll != 1) {//剔除【全部】按钮
                                selectedPayModes.add(model);
                            }
                        } else {
                            if (model.isSelected) {
                                selectedCategories.add(model);
                            }
                        }

                    }
                }

                //刷新筛选条件的有效性
                if (mTablayout.getSelectedTabPosition() == 0) {//支付方式

                    if (!CommonTools.isListEmpty(selectedPayModes)) {
                        payModeFilterActive = true;
                    } else {
                        payModeFilterActive = false;
                    }
                } else {

                    //只选中了一项时，补上类目的【全部】项
                    if (selectedCategories.size() == 1) {

                        // The shelf row keeps exactly one item selected through the click
                        // handling, so a single entry means no category-section item is on; the
                        // category 全部 is then reselected and appended so that index 1 below
                        // exists.
                        for (int i = itemsList.size() - 1; i > 0; i--) {
                            if (itemsList.get(i) instanceof ScreenLabModel) {
                                ScreenLabModel model = (ScreenLabModel) itemsList.get(i);
                                if (model.isFirstAll == 1) {
                                    model.isSelected = true;

                                    selectedCategories.add(model);
                                    break;
                                }
                            }
                        }



                    }



                    //对选中的货架和分类重新分类用以确定筛选启动的有效性
                    ScreenLabModel shelfConditionModel = selectedCategories.get(0);
                    // Index 0 is the shelf choice and index 1 the first category-section choice.
                    // Shelf 全部 with category 全部 leaves the filter inactive; shelf 全部 with one
                    // category, or 已上架 with category 全部, makes it active.
                    ScreenLabModel categoryConditionModel = selectedCategories.get(1);
                    if (shelfConditionModel.isFirstAll == 1 && categoryConditionModel.isFirstAll == 1) {//没有选择任何选项
                        categoryFilterActive = false;
                    } else {//已选择其他选项
                        categoryFilterActive = true;
                    }

                }

                //应用选择的筛选条件，开始检索
                applyFilter();
                // Applies the new conditions to the current page, then closes the popup and
                // repaints the indicator from the new flag.
                refreshScreenState(false);
                break;
            case R.id.screen_item_tv_reset://筛选重置
                // Resetting only changes the popup's option states; confirmed lists and flags stay
                // as they are until the confirm button.
                resetScreenSelection();
                break;
            case R.id.screen_item_view://空白处点击

                // Closing through the blank area applies nothing; the next opening restores either
                // the confirmed choices or the defaults.
                refreshScreenState(false);
                break;
            default:
                break;
        }
    }


    /**
     * 恢复筛选条件的选中状态
     */
    private void refreshScreenState(boolean togglePopup) {
        // The indicator always reflects the confirmed flag of the current tab, not what is ticked
        // in the popup.
        if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
            mIvScreen.setSelected(payModeFilterActive);
            if (payModeFilterActive) {
                mTvScreen.setTextColor(getActivity().getResources().getColor(R.color.color275Blue));
            } else {
                mTvScreen.setTextColor(getActivity().getResources().getColor(R.color.colorSix7Gray));
            }
        } else {//分类
            mIvScreen.setSelected(categoryFilterActive);
            if (categoryFilterActive) {
                mTvScreen.setTextColor(getActivity().getResources().getColor(R.color.color275Blue));
            } else {
                mTvScreen.setTextColor(getActivity().getResources().getColor(R.color.colorSix7Gray));
            }
        }

        // With false the popup is only closed. With true toggleScreenPopup opens or closes it, and
        // the tab's flag decides whether an opening restores the confirmed choices or the 全部
        // defaults.
        if (!togglePopup) {
            if (screenPopup != null && screenPopup.isShowing()) {
                screenPopup.dismiss();
            }
        } else {//重新打开筛选框需要还原选中状态
            if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
                toggleScreenPopup(payModeFilterActive);
            } else {//分类
                toggleScreenPopup(categoryFilterActive);
            }
        }
    }

    /**
     * 恢复筛选条件状态(点击重置)
     */
    private void resetScreenSelection() {
        // The confirmed list holds the same objects as the option list (they were added at
        // confirm), so the reset loop below would also change them. Serializing to JSON first
        // keeps their current isSelected values, and the list is then refilled with the
        // deserialized copies. An empty confirmed list leaves the string empty and skips the
        // restore.
        String itemsJson = "";
        if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
            if (!CommonTools.isListEmpty(selectedPayModes)) {
                itemsJson = GsonHelper.getGson().toJson(selectedPayModes);
            }
        } else {
            if (!CommonTools.isListEmpty(selectedCategories)) {
                itemsJson = GsonHelper.getGson().toJson(selectedCategories);
            }
        }

        //未选中除【全部】项以外的项,【全部】项视为默认。点击重置按钮时，支付方式、分类的【全部】按钮始终为选中状态
        List<Object> objectList = mTablayout.getSelectedTabPosition() == 0 ? payModeItems : screenItems;
        // Every 全部 entry ends selected and every other option cleared; in the category list this
        // selects both the shelf and the category 全部.
        for (Object obj : objectList) {
            if (obj instanceof ScreenLabModel) {
                ScreenLabModel model = (ScreenLabModel) obj;
                if (model.isFirstAll == 1) {
                    model.isSelected = true;
                } else {
                    model.isSelected = false;
                }
            }
        }
        screenAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(itemsJson)) {

            List<ScreenLabModel> itemsList = GsonHelper.getGson().fromJson(itemsJson, new TypeToken<List<ScreenLabModel>>() {
            }.getType());
            if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
                selectedPayModes.clear();
                selectedPayModes.addAll(itemsList);
            } else {//分类
                selectedCategories.clear();
                selectedCategories.addAll(itemsList);
            }
        }
    }

    /**
     * 弹出或关闭popupwindow
     *
     * @param useSavedSelection 为true时按已生效的筛选条件还原选中状态，否则恢复为默认的【全部】选中状态
     */
    private void toggleScreenPopup(boolean useSavedSelection) {
        if (screenPopup != null && screenPopup.isShowing()) {
            // This checks both tabs' flags, so the indicator is grayed only when neither tab has
            // an active filter.
            if (!(payModeFilterActive || categoryFilterActive)) {//没有选择任何有效筛选条件
                mIvScreen.setSelected(false);
                mTvScreen.setTextColor(getActivity().getResources().getColor(R.color.colorSix7Gray));
            }
            screenPopup.dismiss();
        } else {
            // The background drawable is set before showing, and the popup fills the parent size,
            // below mLLParent.
            screenPopup = new PopupWindow(screenView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            screenPopup.setBackgroundDrawable(new BitmapDrawable());
            screenPopup.showAsDropDown(mLLParent);
            // The indicator turns blue while the popup is open, whether or not a filter is active.
            mIvScreen.setSelected(true);
            mTvScreen.setTextColor(getActivity().getResources().getColor(R.color.color275Blue));
            if (useSavedSelection) {
                syncScreenSelection();
            } else {
                //弹框 还原条件选中状态
                if (mTablayout.getSelectedTabPosition() == 0) {//支付方式

                    // The option lists always hold their fixed entries, so this guard passes in
                    // practice; the adapter is switched to the current tab's list here so that
                    // click positions match it.
                    if (!CommonTools.isListEmpty(payModeItems)) {

                        for (Object obj : payModeItems) {
                            if (obj instanceof ScreenLabModel) {
                                ScreenLabModel model = (ScreenLabModel) obj;
                                if (model.isFirstAll == 1) {
                                    model.isSelected = true;
                                } else {
                                    model.isSelected = false;
                                }
                            }
                        }
                        screenAdapter.setItems(payModeItems);
                    }

                } else {//分类
                    if (!CommonTools.isListEmpty(screenItems)) {
                        for (Object obj : screenItems) {
                            if (obj instanceof ScreenLabModel) {
                                ScreenLabModel model = (ScreenLabModel) obj;
                                if (model.isFirstAll == 1) {
                                    model.isSelected = true;
                                } else {
                                    model.isSelected = false;
                                }
                            }
                        }
                        screenAdapter.setItems(screenItems);
                    }
                }

            }
        }
    }

    /**
     * tab停留在筛选条件时，切换筛选框后，同步选中状态
     */
    private void syncScreenSelection() {
        // The confirmed entries may be the very objects cleared just below, so they are serialized
        // first. Gson writes an empty list as "[]", which is not empty, so the restore step runs
        // on every call.
        String itemsJson = "";
        if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
            itemsJson = GsonHelper.getGson().toJson(selectedPayModes);
        } else {
            itemsJson = GsonHelper.getGson().toJson(selectedCategories);
        }
        List<Object> objectList = mTablayout.getSelectedTabPosition() == 0 ? payModeItems : screenItems;
        for (Object obj : objectList) {
            if (obj instanceof ScreenLabModel) {
                ScreenLabModel model = (ScreenLabModel) obj;
                model.isSelected = false;
            }
        }
        if (!TextUtils.isEmpty(itemsJson)) {

            List<ScreenLabModel> itemsList = GsonHelper.getGson().fromJson(itemsJson, new TypeToken<List<ScreenLabModel>>() {
            }.getType());
            if (mTablayout.getSelectedTabPosition() == 0) {//支付方式
                selectedPayModes.clear();
                selectedPayModes.addAll(itemsList);
            } else {//分类
                selectedCategories.clear();
                selectedCategories.addAll(itemsList);
            }
        }

        // Each confirmed entry is matched to a shown option by screenId. Shown shelf options
        // (shelvesType 1) match only confirmed shelf entries, because both 全部 entries share "-1".
        // For example, a confirmed category 全部 skips indices 1 to 3 and lands on index 5, while a
        // confirmed shelf 全部 stops at index 1.
        List<ScreenLabModel> confirmedModels = mTablayout.getSelectedTabPosition() == 0 ? selectedPayModes : selectedCategories;
        for (ScreenLabModel screenLabModel : confirmedModels) {
            List<Object> objList = mTablayout.getSelectedTabPosition() == 0 ? payModeItems : screenItems;
            for (Object obj : objList) {
                if (obj instanceof ScreenLabModel) {
                    ScreenLabModel shownModel = (ScreenLabModel) obj;
                    if (shownModel.shelvesType == 1) {
                        if (screenLabModel.shelvesType == 1) {
                            if (shownModel.screenId.equals(screenLabModel.screenId)) {
                                shownModel.isSelected = screenLabModel.isSelected;
                                shownModel.shelvesType = screenLabModel.shelvesType;
                                break;
                            }
                        }

                    } else {
                        // Options without shelvesType 1 (payment methods and categories) match on
                        // screenId alone, and the first match ends the inner loop.
                        if (shownModel.screenId.equals(screenLabModel.screenId)) {
                            shownModel.isSelected = screenLabModel.isSelected;
                            break;
                        }
                    }
                }
            }
        }

        // The adapter list is set last so that the popup shows the rebuilt selection state.
        screenAdapter.setItems(mTablayout.getSelectedTabPosition() == 0 ? payModeItems : screenItems);
    }


    /**
     * 添加支付方式
     */
    private void initPayModes() {
        // Ten steps build the title, 全部 and eight methods in a fixed order. 全部 uses id "0", and
        // because it never enters selectedPayModes, only the ids of the eight methods can be sent
        // as payment conditions.
        for (int j = 0; j < 10; j++) {
            switch (j) {
                case 0:
                    ScreenTitelModel titel = new ScreenTitelModel();
                    titel.titleName = "支付方式";
                    payModeItems.add(titel);
                    break;
                case 1:
                    ScreenLabModel model = new ScreenLabModel();
                    model.isFirstAll = 1;
                    model.isSelected = true;
                    model.screenName = "全部";
                    model.screenId = "0";
                    payModeItems.add(model);
                    break;
                case 2:
                    ScreenLabModel cash = new ScreenLabModel();
                    cash.screenId = "1";
                    cash.screenName = "现金";
                    cash.isSelected = false;
                    payModeItems.add(cash);
                    break;
                case 3:
                    ScreenLabModel bankCard = new ScreenLabModel();
                    bankCard.screenId = "2";
                    bankCard.screenName = "银行卡";
                    bankCard.isSelected = false;
                    payModeItems.add(bankCard);
                    break;

                case 4:
                    ScreenLabModel wechat = new ScreenLabModel();
                    wechat.screenId = "6";
                    wechat.screenName = "微信";
                    wechat.isSelected = false;
                    payModeItems.add(wechat);
                    break;
                case 5:
                    ScreenLabModel alipay = new ScreenLabModel();
                    alipay.screenId = "7";
                    alipay.screenName = "支付宝";
                    alipay.isSelected = false;
                    payModeItems.add(alipay);
                    break;
                case 6:
                    ScreenLabModel alipayTransfer = new ScreenLabModel();
                    alipayTransfer.screenId = "3";
                    alipayTransfer.screenName = "支付宝转账";
                    alipayTransfer.isSelected = false;
                    payModeItems.add(alipayTransfer);
                    break;
                case 7:
                    ScreenLabModel wechatTransfer = new ScreenLabModel();
                    wechatTransfer.screenId = "5";
                    wechatTransfer.screenName = "微信转账";
                    wechatTransfer.isSelected = false;
                    payModeItems.add(wechatTransfer);
                    break;
                case 8:
                    ScreenLabModel meituan = new ScreenLabModel();
                    meituan.screenId = "10";
                    meituan.screenName = "美团外卖";
                    meituan.isSelected = false;
                    payModeItems.add(meituan);
                    break;
                case 9:
                    ScreenLabModel eleme = new ScreenLabModel();
                    eleme.screenId = "11";
                    eleme.screenName = "饿了么外卖";
                    eleme.isSelected = false;
                    payModeItems.add(eleme);
                    break;
            }
        }
    }

    /**
     * The fragment is taken by pager index while the branch uses the tab position; the two stay
     * equal because the tabs were set up from this pager. The method writes into the child's
     * public request objects and then asks the child to reload.
     */
    public void applyFilter() {
        Fragment fragment = fragments.get(mVerpager.getCurrentItem());
        if (mTablayout.getSelectedTabPosition() == 0) {//水单
            WaterReportFragment waterReportFragment = (WaterReportFragment) fragment;
            if (waterReportFragment != null) {

                // The time range is copied only when both ends are set and reportType is 1, and
                // paging restarts at 0 so the list reloads from its first page.
                if (startTime != null && endTime != null && reportType == 1) {
                    waterReportFragment.selectedStartTime = startTime;
                    waterReportFragment.selectedEndTime = endTime;

                    waterReportFragment.listRequest.start = 0;
                }

                // New lists are created on each apply so that earlier payment modes do not pile
                // up, and the sum and list requests receive the same ids. When the flag is off,
                // empty lists remove the payment condition.
                if (payModeFilterActive) {
                    if (!CommonTools.isListEmpty(selectedPayModes)) {

                        waterReportFragment.sumRequest.payModes = new ArrayList<>();
                        waterReportFragment.listRequest.payModes = new ArrayList<>();
                        waterReportFragment.listRequest.start = 0;//重新检索时初始start

                        for (ScreenLabModel item : selectedPayModes) {
                            if (item != null) {

                                waterReportFragment.sumRequest.payModes.add(item.screenId);
                                waterReportFragment.listRequest.payModes.add(item.screenId);
                            }
                        }
                    }
                } else {
                    waterReportFragment.sumRequest.payModes = new ArrayList<>();
                    waterReportFragment.listRequest.payModes = new ArrayList<>();
                }

                waterReportFragment.reloadWithSelectedRange();
            }
        } else if (mTablayout.getSelectedTabPosition() == 1) {//销售
            // The sales page follows the same pattern, with time copied only when reportType is 2.
            SaleFragment saleFragment = (SaleFragment) fragment;
            if (saleFragment != null) {

                //重置时间
                if (startTime != null && endTime != null && reportType == 2) {
                    saleFragment.customStartTime = startTime;
                    saleFragment.customEndTime = endTime;
                    saleFragment.listRequest.start = 0;
                }
                if (categoryFilterActive) {
                    if (!CommonTools.isListEmpty(selectedCategories)) {

                        saleFragment.sumRequest.categoryCodes = new ArrayList<>();
                        saleFragment.listRequest.categoryCodes = new ArrayList<>();
                        saleFragment.listRequest.start = 0;//重新检索时初始start

                        for (ScreenLabModel item : selectedCategories) {
                            if (item != null) {
                                // skuStatus takes the shelf choice's id ("-1" for 全部, "1" for 已上架,
                                // "3" for 未上架). Category codes skip the category 全部, so choosing
                                // only 全部 in that section sends an empty code list.
                                if (item.shelvesType == 1) {//全部，上架，未上架
                                    saleFragment.sumRequest.skuStatus = item.screenId;
                                    saleFragment.listRequest.skuStatus = item.screenId;
                                } else if (item.shelvesType == 0) {
                                    if (item.isFirstAll == 0) {
                                        saleFragment.sumRequest.categoryCodes.add(item.screenId);
                                        saleFragment.listRequest.categoryCodes.add(item.screenId);
                                    }
                                }
                            }
                        }
                    }
                } else {//恢复默认值
                    // The inactive state sends "-1", the same id as the shelf 全部, together with
                    // empty category lists.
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
     * On every resume the visible page re-checks its date range.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCurrentFragment();
    }

    /**
     * mVerpager is null until onCreateView binds it. Each page is called only once isAdded is
     * true, and any page that is not WaterReportFragment is treated as SaleFragment, which matches
     * the two-entry fragments list.
     */
    public void refreshCurrentFragment() {
        //刷新当前显示的报表页
        if (mVerpager != null) {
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


}
