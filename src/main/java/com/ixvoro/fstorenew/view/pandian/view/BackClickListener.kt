/*
 * Shared click handler that closes the most recent activity tracked by ActivityManager.
 */
package com.ixvoro.fstorenew.view.pandian.view

import android.view.View
import com.ixvoro.fstorenew.view.manager.ActivityManager

object BackClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityManager.getInstance().finishLast()
    }
}
