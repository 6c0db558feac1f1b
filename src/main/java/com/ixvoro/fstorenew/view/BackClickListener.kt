/*
 * A single shared click handler that asks ActivityManager to finish its last activity.
 */
package com.ixvoro.fstorenew.view

import android.view.View
import com.ixvoro.fstorenew.view.manager.ActivityManager

internal object BackClickListener : View.OnClickListener {
  override fun onClick(v: View?) {
    ActivityManager.getInstance().finishLast()
  }
}
