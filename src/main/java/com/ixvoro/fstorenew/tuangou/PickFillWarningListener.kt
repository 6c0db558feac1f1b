/*
 * Dialog button listener whose confirm and cancel callbacks both do nothing.
 */
package com.ixvoro.fstorenew.tuangou

import com.ixvoro.fstorenew.widget.AlertDialog

class PickFillWarningListener : AlertDialog.ButtonListener {
    override fun onSure() {
    }

    override fun onCancel() {
    }
}
