/*
 * Standard log calls that forward to android.util.Log only while BScan.enableLog is true, read on
 * every call; the overloads with a Throwable pass it on, so logcat also prints its stack trace.
 */
package com.ixvoro.android.bscan.core.util;

import android.util.Log;

import com.ixvoro.android.bscan.core.BScan;

/**
 * Standard log, written only when BScan.enableLog is set.
 */
public class SL {

    public static void d(String tag, String msg) {
        if (BScan.enableLog) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (BScan.enableLog) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (BScan.enableLog) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (BScan.enableLog) {
            Log.e(tag, msg, tr);
        }
    }
}
