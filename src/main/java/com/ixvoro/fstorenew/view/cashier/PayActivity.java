/*
 * Builds the checkout screen: a two-tab bar over a non-swipeable pager, with one cash page and one
 * online page. For the online page, PayScanFragment is used when the store's login info has
 * storePayment 1, and WechatOrAlipayFragment otherwise. Tab selection restyles the custom tab
 * views, writes the chosen pay type to LocalCache, switches scanning on the scan page on or off
 * and tracks which page is current. LocalCache's pay type is shared state: PayScanFragment ignores
 * decoded codes while it is "Cash" or empty. Back presses are ignored while the current page shows
 * its payment loading view.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.widget.NoScrollViewPager;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;

public class PayActivity extends BaseActivity {

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tab_pay_type)
    TabLayout tabPayType;
    @BindView(R.id.viewpager)
    NoScrollViewPager viewpager;
    /**
     * Filled by handleExtras from the "TradeUuid" extra and handed to each page in getItem under
     * the key "tradeUUID". getItem reads it only when a page is created, so a page created before
     * it is set gets null.
     */
    private String tradeUuid;
    /**
     * Used both as tab tags and as the value stored in LocalCache; PayScanFragment compares the
     * cached pay type with the literal "Cash".
     */
    private final String cashPayType = "Cash";
    private final String onlinePayType = "OnlinePay";
    private CashFragment cashFragment;
    private WechatOrAlipayFragment wechatOrAlipayFragment;
    private PayScanFragment payScanFragment;
    /**
     * Set to true in getItem(1) when the login info has storePayment 1. It is never reset in this
     * class, so a later re-creation of page 1 builds the scan page again.
     */
    private boolean scanPayEnabled = false;

    public PayActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checkout);
        ButterKnife.bind(this);
        llBack.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick() {
                ActivityManager.getInstance().finishLast();
            }
        });
        // Swiping between pages is turned off, so the page changes only through the tab bar.
        viewpager.setAdapter(new PayPagerAdapter(getSupportFragmentManager()));
        viewpager.setNoScroll(true);
        setupTabs();
    }


    private void setupTabs() {
        tabPayType.addTab(tabPayType.newTab());
        tabPayType.addTab(tabPayType.newTab());
        // setupWithViewPager rebuilds the tabs from the adapter's two pages, which is why the
        // text, tags and custom views are applied after this call and not to the tabs added above.
        tabPayType.setupWithViewPager(viewpager);


        tabPayType.getTabAt(0).setText("现金").setTag(cashPayType);
        tabPayType.getTabAt(1).setText("支付宝/微信").setTag(onlinePayType);

        //添加tabitem及选定事件(现金)
        View view = LayoutInflater.from(this).inflate(R.layout.view_index_tab_layout, null);
        ((TextView) view.findViewById(R.id.tab_item_text)).setText("现金");
        ((TextView) view.findViewById(R.id.tab_item_text)).setTextColor(CommonTools.getColor(R.color.color275Blue));
        view.findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tab_item_indicator).setBackground(CommonTools.getDrawable(R.color.color275Blue));
        // Tab 0 starts with the selected look (blue text, visible indicator) and tab 1 with the
        // unselected look, because the pager opens on page 0 and the listener added below is not
        // called for that initial selection.
        tabPayType.getTabAt(0).setCustomView(view);

        //添加tabitem及选定事件(支付宝/微信)
        View view1 = LayoutInflater.from(this).inflate(R.layout.view_index_tab_layout, null);
        ((TextView) view1.findViewById(R.id.tab_item_text)).setText("支付宝/微信");
        ((TextView) view1.findViewById(R.id.tab_item_text)).setTextColor(CommonTools.getColor(R.color.color35Black));
        view1.findViewById(R.id.tab_item_indicator).setVisibility(View.GONE);
        view1.findViewById(R.id.tab_item_indicator).setBackground(CommonTools.getDrawable(R.color.color275Blue));
        tabPayType.getTabAt(1).setCustomView(view1);

        tabPayType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_item_text)).setTextColor(CommonTools.getColor(R.color.color275Blue));
                    tab.getCustomView().findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
                    // Only one online fragment is created per getItem(1), so at most one of these
                    // two branches can match. Only the scan branch writes "OnlinePay" to the cache
                    // and turns decoding on.
                    if (onlinePayType.equals(tab.getTag()) && payScanFragment != null) {
                        LocalCache.getInstance().setPayType(onlinePayType);
                        payScanFragment.setScanActive(true);
                        currentFragment = payScanFragment;
                    } else if (onlinePayType.equals(tab.getTag()) && wechatOrAlipayFragment != null) {
                        currentFragment = wechatOrAlipayFragment;
                    } else if (cashPayType.equals(tab.getTag())) {
                        LocalCache.getInstance().setPayType(cashPayType);
                        currentFragment = cashFragment;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_item_text)).setTextColor(CommonTools.getColor(R.color.color35Black));
                    tab.getCustomView().findViewById(R.id.tab_item_indicator).setVisibility(View.GONE);
                    // Leaving the online tab pauses decoding, resets the flash and drops any
                    // queued restart, so codes are not acted on while the cash page is shown.
                    if (onlinePayType.equals(tab.getTag()) && payScanFragment != null) {
                        payScanFragment.setScanActive(false);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void handleExtras(Bundle extras) {
        // If the key is absent, tradeUuid keeps its earlier value, which may be null.
        if (extras.containsKey("TradeUuid")) {
            tradeUuid = extras.getString("TradeUuid");
        }
    }

    /**
     * Set by getItem(0) and by the tab listener. It is read only by onBackPressed to decide
     * whether a back press may close the screen.
     */
    private Fragment currentFragment;

    @Override
    public void onBackPressed() {
        // A back press is swallowed while the current page shows its loading view. For example, if
        // the scan page has a pending payment with PayLoadingView open, the method returns without
        // finishing. Otherwise it closes the screen the same way the back button does.
        if (currentFragment != null) {
            if (CashFragment.class.isInstance(currentFragment)) {
                boolean isLoadingShown = ((CashFragment) currentFragment).isPayLoadingShown();
                if (isLoadingShown) return;
            } else if (PayScanFragment.class.isInstance(currentFragment)) {
                boolean isLoadingShown = ((PayScanFragment) currentFragment).isLoadingShown();
                if (isLoadingShown) return;
            } else if (WechatOrAlipayFragment.class.isInstance(currentFragment)) {
                boolean isLoadingShown = ((WechatOrAlipayFragment) currentFragment).isPayLoadingShown();
                if (isLoadingShown) return;
            }
        }
        ActivityManager.getInstance().finishLast();
    }

    /**
     * FragmentPagerAdapter calls getItem only when it needs to create a page, so the fragment
     * fields and currentFragment are set at that time and not in onCreate.
     */
    public class PayPagerAdapter extends FragmentPagerAdapter {

        public PayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Creating the cash page resets the cached pay type to "Cash", which keeps the
                    // scan page from acting on codes until the online tab is selected.
                    LocalCache.getInstance().setPayType(cashPayType);
                    cashFragment = new CashFragment();
                    fragment = cashFragment;
                    currentFragment = cashFragment;
                    break;
                case 1:
                    LoginInfoModel loginInfoModel = LocalCache.getInstance().getLoginInfo();
                    if (loginInfoModel != null && loginInfoModel.storePayment == 1) {//门店设置中开启扫码支付
                        scanPayEnabled = true;
                    }
                    if (scanPayEnabled) {//判断配置参数，选择扫码支付
                        payScanFragment = new PayScanFragment();
                        fragment = payScanFragment;
                    } else {
                        wechatOrAlipayFragment = new WechatOrAlipayFragment();
                        fragment = wechatOrAlipayFragment;
                    }
                    break;
                default:
                    break;
            }
            // With no page created, position values other than 0 and 1 leave fragment null.
            // getCount returns 2, so only 0 and 1 are requested.
            bundle.putString("tradeUUID", tradeUuid);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
