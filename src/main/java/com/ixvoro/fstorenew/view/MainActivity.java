/*
 * Hosts the main screen: a bottom bar swaps workbench, cashier and settings fragments into one
 * container, and a floating checkout button sits above it. Tab clicks cache the clicked fragment,
 * ask it to refresh, and set the button's visibility. The shared CashierCart singleton reports
 * when the cart turns empty or non-empty, which sets the bar's state and shows or hides the
 * button. Keyed messages arriving through handleMapData are routed to the cashier fragment, which
 * is looked up from the bar if no tab click has cached it yet. The cart listener is registered in
 * onCreate and cleared in onDestroy.
 */
package com.ixvoro.fstorenew.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.fstorenew.NavigationHelper;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.getui.DemoIntentService;
import com.ixvoro.fstorenew.getui.DemoPushService;
import com.ixvoro.fstorenew.util.analytics.Analytics;
import com.ixvoro.fstorenew.view.cashier.CashierCart;
import com.ixvoro.fstorenew.view.cashier.CashierFragment2;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.manager.BaseActivity;
import com.ixvoro.fstorenew.view.my.SettingsFragment;
import com.ixvoro.fstorenew.view.my.WorkbenchFragment;
import com.ixvoro.fstorenew.view.order.OnlineOrderActivity;
import com.ixvoro.fstorenew.widget.BottomBar;
import com.ixvoro.fstorenew.widget.ThrottledClickListener;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

public class MainActivity extends BaseActivity {
    @BindView(R.id.activity_main_container) FrameLayout mContainer;
    @BindView(R.id.activity_main_bottom_bar) public BottomBar mBottomBar;
    @BindView(R.id.imCash) Button imCash;
    private WorkbenchFragment workbenchFragment;
    /**
     * Set when the cashier tab is clicked, or found through the bottom bar in handleMapData; the
     * checkout button's click handler calls into it.
     */
    private CashierFragment2 cashierFragment;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Binding has to follow setContentView so the ids resolve; every bound field used below
        // depends on it.
        ButterKnife.bind(this);

        mBottomBar.setTextSize(11);
        // Index 0 is the workbench tab, the first one added below.
        mBottomBar.setDefaultIndex(0);
        mBottomBar.setIconWidth(20);
        mBottomBar.setIconHeight(20);
        // Index 1 in setCenterTabConfig is the cashier tab, the second one added; loadTabs comes
        // last in the chain so it sees every tab and setting.
        mBottomBar
            .setContainerId(R.id.activity_main_container)
            .setTextColors("#777777", "#2751A3")
            .addTab(WorkbenchFragment.class, "工作台", R.mipmap.workbench_unselect_icon, R.mipmap.workbench_icon)
            .addTab(CashierFragment2.class, "收银", R.mipmap.cashier_unselected, R.mipmap.cashier_selected)
            .addTab(SettingsFragment.class, "我的", R.mipmap.tab_setting, R.mipmap.tab_setting_selected)
            .setCenterTabConfig(1, 20, 20, R.mipmap.cashier_unselected,48,48,R.mipmap.check_cashier)
            .loadTabs();

        // The callback receives the fragment instance of the clicked tab, so each branch tells the
        // tabs apart by its type.
        mBottomBar.setTabClickListener(new BottomBar.OnTabClickListener() {
            @Override public void onTabClick(Fragment fragment) {
                if (fragment instanceof WorkbenchFragment) {
                    Analytics.trackEvent("点击工作台");
                    // The cached reference is replaced on every click, so it always points at the
                    // instance the bar currently holds.
                    workbenchFragment = (WorkbenchFragment) fragment;
                    workbenchFragment.refreshOnlineFragments();
                    imCash.setVisibility(View.GONE);
                }else if(fragment instanceof  CashierFragment2){
                    Analytics.trackEvent("点击收银");
                    cashierFragment = (CashierFragment2) fragment;
                    // State 1 is set by onCartNotEmpty below, so returning to the cashier tab
                    // shows the checkout button only while the cart has items.
                    if(mBottomBar.getState() == 1) {
                        imCash.setVisibility(View.VISIBLE);
                    }

                }else if(fragment instanceof  SettingsFragment){
                    Analytics.trackEvent("点击我的");
                    ((SettingsFragment)fragment).queryStoreInfo();
                    imCash.setVisibility(View.GONE);
                }

            }
        });
        // The singleton keeps this listener, which refers to the activity's views; onDestroy
        // clears it again.
        CashierCart.getInstance().setListener(new CashierCart.CartListener() {
            @Override public void onCartEmpty() {
                mBottomBar.setState(0);
                imCash.setVisibility(View.GONE);
            }

            @Override public void onCartNotEmpty() {
                mBottomBar.setState(1);
                imCash.setVisibility(View.VISIBLE);
                // A fresh click listener replaces the old one each time the cart becomes
                // non-empty; checkout goes to the cached cashier fragment.
                imCash.setOnClickListener(new ThrottledClickListener() {
                    @Override public void onThrottledClick() {
                        cashierFragment.checkout();
                    }
                });
            }
        });

        //个推 初始化
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class); PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
        //是否有intent 如果有跳转到onlineorderactivity 处理逻辑
        Bundle bundle = getIntent().getExtras();
        // The key defaults to false, so extras without it stay on this screen; when it is true,
        // the same extras are passed on to OnlineOrderActivity.
        if(bundle!=null&& bundle.getBoolean("is_switch_tab", false)){
            ActivityManager.getInstance().jumpToActivity(OnlineOrderActivity.class, false, bundle);
        }
    }


    /**
     * Each key group is checked separately, so one map can trigger several refreshes. For example,
     * a map holding "skuCount" and "cleanCart" calls refreshMemberNumber twice.
     */
    @Override public void handleMapData(HashMap<String, Object> map) {
        if(map!=null){
            if(map.containsKey("memberInfo")){
            }
            if(map.containsKey("clearMember")){
            }
            if(map.containsKey("skuCount")||map.containsKey("actualAmount")||map.containsKey("originalAmount")||map.containsKey("memberInfo")){
                // If the cashier fragment does not exist yet, the lookup leaves the field null and
                // the refresh is skipped.
                if(cashierFragment==null){
                    cashierFragment = ((CashierFragment2)mBottomBar.findFragmentByClass(CashierFragment2.class));
                }
                if(cashierFragment!=null){
                    cashierFragment.refreshMemberNumber();
                }
            }
            // A chart edit refreshes the total price rather than the member number.
            if(map.containsKey("editChart")){
                if(cashierFragment==null){
                    cashierFragment = ((CashierFragment2)mBottomBar.findFragmentByClass(CashierFragment2.class));
                }
                if(cashierFragment!=null){
                    cashierFragment.refreshTotalPrice();
                }
            }
            if(map.containsKey("cleanCart")){
                if(cashierFragment==null){
                    cashierFragment = ((CashierFragment2)mBottomBar.findFragmentByClass(CashierFragment2.class));
                }
                if(cashierFragment!=null){
                    cashierFragment.refreshMemberNumber();
                }
            }
        }
    }

    @Override public void onBackPressed() {
        // Back presses go to the shared navigation helper instead of the default finish.
        NavigationHelper.handleBackPress(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps the cart singleton from calling into this destroyed
        // activity's views.
        CashierCart.getInstance().setListener(null);
    }
    
}
