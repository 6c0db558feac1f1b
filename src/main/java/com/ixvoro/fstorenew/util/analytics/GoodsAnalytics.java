/*
 * Reports the fields of a loaded goods detail response as one analytics event, whose name depends
 * on which screen loaded it: from values 1, 2 and 3 select the view, edit and save event names.
 * Any exception inside the block, such as a null skuStatus, drops the event silently.
 */
package com.ixvoro.fstorenew.util.analytics;

import com.ixvoro.fstorenew.bean.response.GoodsDetailsResponse;

import org.json.JSONObject;

public class GoodsAnalytics {
    public static void reportGoodsDetails(GoodsDetailsResponse response, int from) {
        if (response != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("名称", response.skuName);
                params.put("条码", response.minBarCode);
                params.put("类目", response.category);
                params.put("最小单位", response.minStandardName);
                params.put("最小售卖规格", response.unit);
                params.put("进价", response.minCostPrice);
                params.put("售价", response.minSalesPrice);
                // Only a skuStatus of exactly "1" counts as listed; any other value reports "未上架".
                if (response.skuStatus.equals("1")) {
                    params.put("上下架状态", "已上架");
                } else {
                    params.put("上下架状态", "未上架");
                }
                String eventName = "";
                // A from value other than 1, 2 or 3 leaves eventName at its initial value, and the
                // event is still passed to track.
                switch (from) {
                    case 1:
                        eventName = "查看商品详情加载完成";
                        break;
                    case 2:
                        eventName = "编辑商品详情加载完成";
                        break;
                    case 3:
                        eventName = "保存商品详情加载完成";
                        break;
                }
                Analytics.track(eventName, params);
            } catch (Exception e) {

            }
        }
    }
}
