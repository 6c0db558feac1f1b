/*
 * Builds cashier-screen analytics payloads and hands them to Analytics.track. It covers member
 * lookups, cart item edits compared against the previous line, completed payments labelled by pay
 * method, and payment failures or cancellations. Each payment failure, including a manual cancel,
 * is reported under the same event "收银失败" with its reason in "失败原因". Edit events compare the
 * quantity and price of one CartSkuBean before and after the change, and payment events join the
 * method names of all PayMethodRequest entries.
 */
package com.ixvoro.fstorenew.util.analytics;

import android.text.TextUtils;

import com.ixvoro.fstorenew.bean.request.PayMethodRequest;
import com.ixvoro.fstorenew.bean.response.CartSkuBean;
import com.ixvoro.fstorenew.util.CommonTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierAnalytics {
    /**
     * 通用的失败上报
     *
     * @param eventName 事件名
     * @param reason    原因
     * @param action    编号，拼在原因前面
     */
    public static void trackFailure(String eventName, String reason, int action) {
        try {
            JSONObject params = new JSONObject();
            params.put("失败原因", action + ": " + reason);
            Analytics.track(eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackMemberQuery(String keyword) {
        try {
            JSONObject params = new JSONObject();
            params.put("输入内容", keyword);
            Analytics.track("点击会员查询按钮", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackEditSuccess(){
        try {
            JSONObject params = new JSONObject();
            // Both flags are fixed to "否", so this event always reports that neither price nor
            // quantity was edited; trackCartEdit sends the same event name with computed flags.
            String editPrice = "否";
            String editCount = "否";
            params.put("是否编辑价格", editPrice);
            params.put("是否编辑数量", editCount);

            Analytics.track("编辑收银商品成功", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackCartEdit(CartSkuBean oldItem, String newPrice, long newCount) {
        // Nothing is reported without the old item or with an empty new price, since the price
        // comparison below needs both.
        if (oldItem != null && !TextUtils.isEmpty(newPrice)) {
            try {
                JSONObject params = new JSONObject();
                // For quantity, an old count of 2 with newCount 5 gives "调高数量", 5 to 2 gives
                // "调低数量", and equal counts give "否".
                if (newCount > oldItem.count) {
                    params.put("是否编辑数量", "调高数量");
                } else if (newCount < oldItem.count) {
                    params.put("是否编辑数量", "调低数量");
                } else {
                    params.put("是否编辑数量", "否");
                }
                // Both prices are parsed as doubles; a non-numeric price or a null old salesPrice
                // throws, and the empty catch then drops the whole event.
                Double newSalesPrice = Double.parseDouble(newPrice);
                Double oldSalesPrice = Double.parseDouble(oldItem.salesPrice);
                if (newSalesPrice > oldSalesPrice) {
                    params.put("是否编辑价格", "调高价格");
                } else if (newSalesPrice < oldSalesPrice) {
                    params.put("是否编辑价格", "调低价格");
                } else {
                    params.put("是否编辑价格", "否");
                }
                Analytics.track("编辑收银商品成功", params);
            } catch (Exception e) {

            }
        }
    }

    public static void trackPaymentSuccess(List<PayMethodRequest> payments) {
        // When CommonTools.isListEmpty reports the list empty, no event is sent.
        if (!CommonTools.isListEmpty(payments)) {
            try {
                JSONObject params = new JSONObject();
                params.put("收银方式", describePayMethods(payments));
                Analytics.track("收银成功", params);
            } catch (Exception e) {

            }
        }
    }

    public static void trackPaymentFailure(String reason) {
        try {
            JSONObject params = new JSONObject();
            params.put("失败原因", reason);
            Analytics.track("收银失败", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackPaymentCancel() {
        try {
            JSONObject params = new JSONObject();
            params.put("失败原因", "手动取消付款");
            Analytics.track("收银失败", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String describePayMethods(List<PayMethodRequest> payments) {
        StringBuilder sb = new StringBuilder();
        // Names are joined with "+" only between entries, so methods 1 and 6 give "现金+微信支付".
        for (int i = 0; i < payments.size(); i++) {
            if (i != 0) {
                sb.append("+");
            }
            PayMethodRequest payMethodRequest = payments.get(i);
            sb.append(payMethodName(payMethodRequest.payMethod));
        }
        return sb.toString();
    }

    /**
     * Maps numeric payMethod codes to display names; any code not listed, such as 2 or 4, reports
     * "未知类型".
     */
    private static String payMethodName(int payMethod) {
        String payName;
        switch (payMethod) {
            case 1:
                payName = "现金";
                break;
            case 3:
                payName = "支付宝转账";
                break;
            case 5:
                payName = "微信转账";
                break;
            case 6:
                payName = "微信支付";
                break;
            case 7:
                payName = "支付宝支付";
                break;
            case 8:
                payName = "积分抵扣";
                break;
            case 17:
                payName = "整单抹分";
                break;
            default:
                payName = "未知类型";
                break;
        }
        return payName;
    }
}
