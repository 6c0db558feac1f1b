package com.ixvoro.fstorenew.util;

import android.util.Log;

/**
 * Writes app messages to the Android log at the named level.
 */
public class LogUtils {

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
