/*
 * Dialog button listener whose confirm and cancel both do nothing.
 */
package com.ixvoro.fstorenew.view.pandian.view

import com.ixvoro.fstorenew.widget.AlertDialog

class ConfirmDialogListener : AlertDialog.ButtonListener {
    override fun onSure() {

    }

    override fun onCancel() {

    }
}
