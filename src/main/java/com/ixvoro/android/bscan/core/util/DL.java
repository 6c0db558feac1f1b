/*
 * Developer log calls that forward to android.util.Log only while BScan.enableDevLog is true; the
 * flag is read on every call, so changing it takes effect at once.
 */
package com.ixvoro.android.bscan.core.util;

import android.util.Log;

import com.ixvoro.android.bscan.core.BScan;

/**
 * Developer log (timings and internals), written only when BScan.enableDevLog is set.
 */
public class DL {

    public static void d(String tag, String msg) {
        if (BScan.enableDevLog) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (BScan.enableDevLog) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BScan.enableDevLog) {
            Log.e(tag, msg);
        }
    }
}
