/*
 * Singleton tab listener that matches both tab fragment types but takes no action for either.
 */
package com.ixvoro.fstorenew.tuangou

import android.support.v4.app.Fragment
import com.ixvoro.fstorenew.widget.BottomBar

object TabSelectionListener : BottomBar.OnTabClickListener {
    override fun onTabClick(fragment: Fragment) {
        when (fragment) {
            is TuangouWorkbenchFragment -> {
            }

            is TuangouSettingsFragment -> {
            }
        }
    }
}
