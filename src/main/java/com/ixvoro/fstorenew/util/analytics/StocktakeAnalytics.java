/*
 * Reports stocktake actions (submitting, viewing a draft, adding all unchecked goods and temporary
 * save) as Analytics.track events that carry the elapsed time in milliseconds and the number of
 * SKU kinds. Submit and temporary save can also carry a failure reason. That reason is added only
 * when both the code and the message are present, and it is joined as "code:message" with no
 * space, unlike Analytics.trackFailure, which uses ": ".
 */
package com.ixvoro.fstorenew.util.analytics;

import org.json.JSONObject;

public class StocktakeAnalytics {
    /**
     * 点击提交盘点单
     *
     * @param stocktakeType 按钮选项
     * @param costTimeMs    耗时
     * @param errorMessage  失败原因
     * @param errorCode     错误编号
     */
    public static void trackSubmit(String stocktakeType, Long costTimeMs, String errorMessage, Integer errorCode) {
        try {
            JSONObject params = new JSONObject();
            params.put("按钮选项", stocktakeType);
            // A null costTimeMs omits the "耗时" key instead of sending a null value.
            if (costTimeMs != null) {
                params.put("耗时", costTimeMs);
            }
            // Code 500 with message "busy" gives "500:busy"; if either is null the key is left
            // out, so a successful submit carries no "失败原因".
            if (errorCode != null && errorMessage != null) {
                params.put("失败原因", errorCode + ":" + errorMessage);
            }
            Analytics.track("点击提交盘点单", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击查看草稿单
     *
     * @param skuCount   商品种数
     * @param costTimeMs 耗时
     */
    public static void trackViewDraft(int skuCount, long costTimeMs) {
        JSONObject params = new JSONObject();
        try {
            params.put("耗时", costTimeMs);
            params.put("商品种数", skuCount);
            Analytics.track("点击查看草稿单", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击全部添加未盘
     *
     * @param skuCount   商品种数
     * @param costTimeMs 耗时
     */
    public static void trackAddAllUnchecked(int skuCount, long costTimeMs) {
        JSONObject params = new JSONObject();
        try {
            params.put("耗时", costTimeMs);
            params.put("商品种数", skuCount);
            Analytics.track("点击全部添加未盘商品", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackTempSave(int skuCount, long costTimeMs, String errorMessage, Integer errorCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("耗时", costTimeMs);
            params.put("商品种数", skuCount);
            if (errorCode != null && errorMessage != null) {
                params.put("失败原因", errorCode + ":" + errorMessage);
            }
            Analytics.track("点击暂时保存", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
