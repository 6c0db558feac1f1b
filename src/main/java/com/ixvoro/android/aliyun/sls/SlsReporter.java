package com.ixvoro.android.aliyun.sls;

import android.util.Log;

/**
 * Reports failures inside the log uploader itself. They go to logcat only, never to the log
 * service, so a broken upload cannot feed itself.
 */
public class SlsReporter {
    private static final String TAG = "SlsReporter";

    public static void reportException(Exception e) {
        Log.e(TAG, "sls error: " + (e == null ? null : e.getMessage()), e);
    }
}
