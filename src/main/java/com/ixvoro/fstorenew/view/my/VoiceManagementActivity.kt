/*
 * Shows two switches that mirror the cashVoice and scanVoice settings in SPConfig. initSwitches
 * sets each switch from the stored value, then attaches listeners that write 1 when checked and 0
 * when not. The toolbar's back arrow closes the screen through ActivityManager.finishLast.
 */
package com.ixvoro.fstorenew.view.my

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.CommonActivity
import com.ixvoro.fstorenew.widget.DebouncedClickListener

class VoiceManagementActivity : CommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_management)
        initSwitches()
    }

    fun initSwitches() {
        // Only 0 and 1 are mapped; any other stored value leaves the switch as the layout sets it.
        // These run before the listeners are attached, so the initial state is not written back.
        when (SPConfig.getInstance().cashVoice) {
            0 -> (this.findViewById<View>(ViewIds.switchCash) as Switch).isChecked = false
            1 -> (this.findViewById<View>(ViewIds.switchCash) as Switch).isChecked = true
        }

        when (SPConfig.getInstance().scanVoice) {
            0 -> (this.findViewById<View>(ViewIds.switchScan) as Switch).isChecked = false
            1 -> (this.findViewById<View>(ViewIds.switchScan) as Switch).isChecked = true
        }

        (this.findViewById<View>(ViewIds.switchCash) as Switch).setOnCheckedChangeListener(CashModeListener)
        (this.findViewById<View>(ViewIds.switchScan) as Switch).setOnCheckedChangeListener(ScanModeListener)
        (findViewById<View>(ViewIds.toolBar) as Toolbar).setNavigationOnClickListener(BackClickListener())
    }

    /**
     * A singleton that ignores buttonView, so it always writes the cash setting whichever switch
     * it is attached to.
     */
    private object CashModeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                SPConfig.getInstance().setCashVoice(1)
            } else {
                SPConfig.getInstance().setCashVoice(0)
            }
        }
    }

    private object ScanModeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                SPConfig.getInstance().setScanVoice(1)
            } else {
                SPConfig.getInstance().setScanVoice(0)
            }
        }
    }

    /**
     * v is not read; back navigation goes through ActivityManager rather than this activity's own
     * finish.
     */
    private class BackClickListener : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            ActivityManager.getInstance().finishLast()
        }
    }
}
