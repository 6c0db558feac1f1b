/*
 * Shows one image on its own screen. launch packs the caller's name and the image path into a
 * Bundle and asks ActivityManager to open this activity. handleExtras then loads that path into
 * imageView and makes a tap on rootLayout act as back.
 */
package com.ixvoro.fstorenew.view

import android.os.Bundle
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity
import kotlinx.android.synthetic.main.activity_show_big_picture.*

class ShowBigPictureActivity : BaseActivity() {
  companion object {
    var activityName = "ShowBigPictureActivity"
    var detailActivityName = "OnlineGoodDetailActivity"
    private const val editActivityName = "OnlineGoodEditActivity"
    var imagePathKey = "imagePath"

    private var emptyPath = ""

    /**
     * from is stored under the activityName key and path under imagePathKey, so handleExtras has
     * to read them back with the same keys.
     */
    fun launch(from:String, path: String) {
      val extras = Bundle().apply {
        putString(activityName, from)
        putString(imagePathKey, path)
      }

      ActivityManager.getInstance().jumpToActivity(ShowBigPictureActivity::class.java, false, extras)
    }
  }

  private var pendingPath = emptyPath

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_show_big_picture)
  }

  override fun handleExtras(extras: Bundle?) {
    super.handleExtras(extras)

    extras?.let {
      it.containsKey(activityName)

      // Without a path, no image is loaded, but the tap-to-close listener below is still set.
      if (it.containsKey(imagePathKey)) {
        val string = it.getString(imagePathKey)
        ImageLoader.setImage(this, string, imageView)
      }

      rootLayout.setOnClickListener (BackClickListener)
    }
  }
}
