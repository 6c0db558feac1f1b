/*
 * Sends every back-navigation click to ActivityManager's finishLast, whichever view was clicked.
 */
package com.ixvoro.fstorenew.view.chart

import android.view.View
import com.ixvoro.fstorenew.view.manager.ActivityManager

object BackNavigationClickListener : View.OnClickListener {
  override fun onClick(v: View?) {
    ActivityManager.getInstance().finishLast()
  }
}
