/*
 * Shared toolbar handler that finishes the last activity through ActivityManager, the same as
 * PayOrderActivity's back button.
 */
package com.ixvoro.fstorenew.view.cashier

import android.view.View
import com.ixvoro.fstorenew.view.manager.ActivityManager

internal object ToolbarBackListener : View.OnClickListener{
    override fun onClick(v: View?) {
        ActivityManager.getInstance().finishLast()
    }
}
