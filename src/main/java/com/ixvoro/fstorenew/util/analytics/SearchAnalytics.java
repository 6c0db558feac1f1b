/*
 * Reports a product search with its keyword, source page and result count as one "商品搜索" event,
 * dropping any failure silently.
 */
package com.ixvoro.fstorenew.util.analytics;

import org.json.JSONObject;

public class SearchAnalytics {
    public static void trackSearch(String keyword, String page, int count) {
        try {
            JSONObject object = new JSONObject();
            object.put("搜索内容", keyword);
            object.put("来源页面", page);
            object.put("搜索结果数量", count);
            Analytics.track("商品搜索", object);
        } catch (Exception e) {

        }
    }
}
