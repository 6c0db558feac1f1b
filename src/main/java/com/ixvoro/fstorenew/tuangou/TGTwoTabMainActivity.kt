/*
 * Hosts two bottom-bar tabs, a workbench fragment and a settings fragment, inside one container.
 * When the extras hold the key toDaiYanshou, it also opens TGOrderActivity on tab 1. Back presses
 * go through NavigationHelper when AccountManager asks for a return to main; otherwise they use
 * the default behaviour.
 */
package com.ixvoro.fstorenew.tuangou

import android.os.Bundle
import com.ixvoro.fstorenew.NavigationHelper
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.account.AccountManager
import com.ixvoro.fstorenew.view.manager.CommonActivity
import com.ixvoro.fstorenew.widget.BottomBar

class TGTwoTabMainActivity : CommonActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tgtwo_tab_main)
        setupBottomBar()
        setupTabClickListener()
    }

    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        // Only the key's presence matters; its value is never read.
        if (extras != null && extras.containsKey("toDaiYanshou")) {
            TGOrderActivity.startWithTab(1)
        }
    }

    fun setupBottomBar() {
        val bottomBar = findViewById<BottomBar>(ViewIds.activity_tg_main_bottom_bar)
        bottomBar.setTextSize(12)
        bottomBar.setDefaultIndex(0)
        bottomBar.setIconWidth(28)
        bottomBar.setIconHeight(28)
        // Tab 0, the workbench, is selected by default. Colours are passed as unselected then
        // selected, and icons as unselected then selected.
        bottomBar.setContainerId(R.id.activity_tg_main_container)
                .setTextColors("#777777", "#8FC31F")
                .addTab(TuangouWorkbenchFragment::class.java, "团购工作台", R.mipmap.workbench_unselect_icon, R.mipmap.group_workbench_icon)
                .addTab(TuangouSettingsFragment::class.java, "惠选匠", R.mipmap.tab_setting, R.mipmap.group_tab_setting_selected)
                .loadTabs()
    }

    /**
     * Routed through handleBackPress so the account check runs before the default behaviour.
     */
    override fun onBackPressed() {
        handleBackPress()
    }

    fun setupTabClickListener() {
        findViewById<BottomBar>(ViewIds.activity_tg_main_bottom_bar).setTabClickListener(TabSelectionListener)
    }

    fun handleBackPress() {
        if (AccountManager.shouldReturnToMain()) {
            NavigationHelper.handleBackPress(this)
        } else {
            super.onBackPressed()
        }
    }
}
