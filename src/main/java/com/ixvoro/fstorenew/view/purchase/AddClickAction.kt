/*
 * Opens PurchaseAddActivity in its new-entry mode: on click it puts that activity's new-type value
 * under its page key in a Bundle and passes the Bundle to ActivityManager.
 */
package com.ixvoro.fstorenew.view.purchase

import android.os.Bundle
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.widget.ThrottledClickListener

// 点击新建入库
class AddClickAction : ThrottledClickListener() {
    override fun onThrottledClick() {
        val bundle = Bundle()
        bundle.putInt(PurchaseAddActivity.getPageKeyValue(), PurchaseAddActivity.getNewTypeValue())
        ActivityManager.getInstance().jumpToActivity(PurchaseAddActivity::class.java, false, bundle) // 启动新页面
    }
}
