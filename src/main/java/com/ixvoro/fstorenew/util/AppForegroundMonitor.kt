/*
 * Tracks whether any of the application's activities is started and reports the switch between
 * foreground and background to one listener. register stores the listener and installs lifecycle
 * callbacks, and only the start and stop callbacks act on startedCount.
 */
package com.ixvoro.fstorenew.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppForegroundMonitor {
    var listener: ForegroundListener? = null
        private set
    /**
     * Number of activities between onStart and onStop. Going from 0 to 1 means foreground, and
     * going from 1 to 0 means background.
     */
    var startedCount = 0
    private var application: Application? = null

    fun register(application: Application, appStatusChangeListener: ForegroundListener) {
        this.application = application
        listener = appStatusChangeListener
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
            }

            override fun onActivityResumed(activity: Activity?) {

            }

            // When one activity opens another, the new one starts before the old one stops, so the
            // count goes 1, 2, 1 and neither callback fires.
            override fun onActivityStarted(activity: Activity?) {
                startedCount++
                if (startedCount == 1) {
                    listener?.onForeground()
                }
            }

            override fun onActivityDestroyed(activity: Activity?) {

            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

            }

            override fun onActivityStopped(activity: Activity?) {
                startedCount--
                if (startedCount == 0) {
                    listener?.onBackground()
                }
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

            }
        })
    }

    interface ForegroundListener {
        fun onForeground()
        fun onBackground()
    }
}
