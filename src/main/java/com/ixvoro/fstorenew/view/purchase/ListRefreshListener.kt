/*
 * Dialog button handler that, when confirmed, jumps to PurchaseListActivity with true as the
 * second argument and a needRefreshList string extra; cancel does nothing.
 */
package com.ixvoro.fstorenew.view.purchase

import android.os.Bundle

import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.widget.AlertDialog

class ListRefreshListener : AlertDialog.ButtonListener {
    override fun onSure() {
        var bundle = Bundle()
        bundle.putString("needRefreshList", "needRefreshList")
        ActivityManager.getInstance().jumpToActivity(PurchaseListActivity::class.java, true, bundle)
    }

    override fun onCancel() {

    }
}
