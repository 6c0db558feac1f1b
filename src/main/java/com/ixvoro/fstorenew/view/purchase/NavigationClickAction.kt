/*
 * On click, calls ActivityManager's finishLast; the purchase list screen uses it as its toolbar
 * navigation listener.
 */
package com.ixvoro.fstorenew.view.purchase

import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.widget.ThrottledClickListener

class NavigationClickAction : ThrottledClickListener() {
    override fun onThrottledClick() {
        ActivityManager.getInstance().finishLast()
    }
}
