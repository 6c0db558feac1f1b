/*
 * Sends the scan-button and add-button events through Analytics.track, each tagged under "来源页面"
 * with the page the tap came from.
 */
package com.ixvoro.fstorenew.util.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationAnalytics {
    public static void trackScan(String page) {
        JSONObject params = new JSONObject();
        try {
            params.put("来源页面", page);
            Analytics.track("扫码按钮", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackAdd(String page) {
        JSONObject params = new JSONObject();
        try {
            params.put("来源页面", page);
            Analytics.track("新增按钮", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
