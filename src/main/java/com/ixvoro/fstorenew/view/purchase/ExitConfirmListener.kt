/*
 * Dialog button handler that closes the most recent activity when confirmed and does nothing on
 * cancel.
 */
package com.ixvoro.fstorenew.view.purchase

import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.widget.AlertDialog

class ExitConfirmListener : AlertDialog.ButtonListener {
    override fun onSure() {
        ActivityManager.getInstance().finishLast()
    }

    override fun onCancel() {

    }
}
