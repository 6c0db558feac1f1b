package com.ixvoro.fstorenew.util;

/**
 * Groups the analytics trackers under the names some screens use.
 */
public class Logger {

    public static class NavigationAnalytics extends com.ixvoro.fstorenew.util.analytics.NavigationAnalytics {
    }
}
