/*
 * Reports whether any running app process has exactly the given name, by comparing each entry of
 * the system's running-process list with equals.
 */
package com.ixvoro.fstorenew.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Looks up running processes by name.
 */
public class ProcessUtil {

    public static boolean isProcessAlive(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; that case, an empty list and no match all give
        // false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
