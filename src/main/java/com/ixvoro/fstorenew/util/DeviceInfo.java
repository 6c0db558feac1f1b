package com.ixvoro.fstorenew.util;

import android.os.Build;

/**
 * Describes the device for log entries, e.g. "Xiaomi MI 8 Android 9 (API 28)".
 */
public class DeviceInfo {

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
