/*
 * Writes a message to Android's Log at the given priority, using "NO_TAG" for a null tag and
 * rejecting a null message.
 */
package com.ixvoro.fstorenew.util.log;

import android.util.Log;

public class AndroidLogPrinter implements LogPrinter {
    @Override
    public void print(int priority, String tag, String message) {
        LogUtils.requireNonNull(message);
        if (tag == null) {
            tag = "NO_TAG";
        }
        Log.println(priority, tag, message);
    }
}
